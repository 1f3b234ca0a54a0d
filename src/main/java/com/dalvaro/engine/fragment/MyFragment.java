/*
 * Base fragment that reads its behaviour from the argument bundle and styles the action bar and
 * status bar when its view is built. The arguments are never null: onAttach installs an empty
 * bundle, and setArguments merges later bundles into the existing one instead of replacing it. The
 * subclass creates the view in createView. initView then copies the refresh, footer and
 * multi-selection flags before onViewCreated styles the bars. Every resume runs update until a
 * false updateOnResume argument turns it off.
 */
package com.dalvaro.engine.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.IActivityBackPressed;
import com.dalvaro.engine.MyActionBarActivity;
import com.dalvaro.engine.R;
import com.dalvaro.engine.view.MyGradientDrawable;

public abstract class MyFragment extends Fragment implements IFragment {

    public static final String KEY_IS_REFRESHABLE = "refreshable";
    public static final String KEY_HAS_FOOTER = "hasFooter";
    public static final String KEY_HAS_MULTISELECTION = "hasMultiSelection";
    public static final String KEY_WRAPPED_IN_DIALOG = "isDialog";
    public static final String KEY_UPDATE_ON_RESUME = "updateOnResume";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IS_ACTION_BAR_OVERLAY = "actionBarOverlay";

    protected MyActionBarActivity activity;
    protected Context context;

    protected boolean updateOnResumeOnce = false;
    private boolean updateOnResume = true;
    protected boolean isRefreshable = false;
    protected boolean hasFooter = false;

    protected boolean multiSelectionEnabled = false;

    protected FloatingActionMenu floationActionMenu;

    /**
     * Allows the fragment to override the action bar overlay
     */
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        if (overridesActionBar()) {
            // getBoolean yields false when the key is absent, so a fragment without this argument
            // turns the overlay off.
            getActionBarActivity().setActionBarOverlay(getArguments().getBoolean(KEY_IS_ACTION_BAR_OVERLAY));
        }
    }

    /**
     * Controls whether the fragment should override the status bar color
     */
    public boolean overridesStatusBar() {
        return true;
    }

    /**
     * Returns the color that should be used for the status bar color
     */
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setArguments(Bundle pArguments) {
        // A null bundle is replaced by an empty one, so neither putAll nor the base call receives
        // null. Merging keeps the keys already present unless pArguments redefines them; for
        // example, an existing {title} plus {refreshable=true} leaves both keys set.
        if (pArguments == null)
            pArguments = new Bundle();
        if (getArguments() != null)
            getArguments().putAll(pArguments);
        else
            super.setArguments(pArguments);
    }

    public int getActionBarInitialTransparency() {
        // With an overlay action bar the initial value is the overlay transparency (0 by default);
        // otherwise it is the maximum (255).
        return getActionBarActivity().isActionBarOverlay() ? getInitialActionBarOverlayTransparency() : getMaximumActionBarTransparency();
    }

    public int getInitialActionBarOverlayTransparency() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
        ViewGroup rootView = null;
        // For a fragment wrapped in a dialog, no view is created and null is returned, so initView
        // and the bar styling are skipped.
        if (getArguments().getBoolean(KEY_WRAPPED_IN_DIALOG) == false) {
            rootView = createView(pInflater, pContainer);
            initView(rootView);
        }
        return rootView;
    }

    public void initView(ViewGroup pRootView) {
        // process additional arguments
        Bundle b = getArguments();
        if (b != null) {
            // enable refresh layout
            if (b.containsKey(KEY_IS_REFRESHABLE))
                isRefreshable = b.getBoolean(KEY_IS_REFRESHABLE);
            // set footer
            if (b.containsKey(KEY_HAS_FOOTER))
                hasFooter = b.getBoolean(KEY_HAS_FOOTER);
            // set multi selection
            if (b.containsKey(KEY_HAS_MULTISELECTION))
                multiSelectionEnabled = b.getBoolean(KEY_HAS_MULTISELECTION);
        }
        // Calls the single-argument overload defined here, not the framework callback, and only
        // after the flags are set.
        onViewCreated(pRootView);
    }

    /**
     * Indicates whether the sub class overrides the current action bar
     */
    public abstract boolean overridesActionBar();

    public void onAttach(Activity pActivity) {
        // add to prevent NPE
        setArguments(new Bundle());
        super.onAttach(pActivity);
        activity = (MyActionBarActivity) pActivity;
        context = activity.getContext();
    }

    @Override
    public MyActionBarActivity getActionBarActivity() {
        return activity;
    }

    @Override
    public EngineContext getContext() {
        return (EngineContext) context;
    }

    public String getTitle() {
        // Returns null when there is no bundle or no title key.
        if (getArguments() != null && getArguments().containsKey(MyFragment.KEY_TITLE)) {
            return getArguments().getString(MyFragment.KEY_TITLE);
        }
        return null;
    }

    /**
     * Forwards the back press to the given listener
     *
     * @param pBackPressedListener the listener
     */
    public void onBackPressed(IActivityBackPressed pBackPressedListener) {
        if (pBackPressedListener != null)
            pBackPressedListener.onBackPressed();
    }

    public void onViewCreated(ViewGroup rootView) {
        // Subclasses skip either step by returning false from overridesActionBar or
        // overridesStatusBar. By default the status bar is set to a transparent color.
        if (overridesActionBar()) {
            Drawable actionBarDrawable = createActionBarDrawable();
            getActionBarActivity().setActionBarBackground(actionBarDrawable, getActionBarTextColor(), getActionBarInitialTransparency());
            getActionBarActivity().updateActionBarTitle(this);

        }
        if (overridesStatusBar()) {
            getActionBarActivity().setStatusBarColor(getStatusBarColor());
        }
    }

    public abstract boolean requiresLogin();

    public boolean hasBackButtonInActionBar() {
        return true;
    }

    public FloatingActionMenu getFloationActionMenu() {
        return floationActionMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with updateOnResume=false in the arguments, the first resume still calls update
        // and only then clears the flag, so later resumes skip it. Without the key, every resume
        // updates.
        if(updateOnResume) {
            update();
        }
        if(getArguments().containsKey(KEY_UPDATE_ON_RESUME) && !getArguments().getBoolean(KEY_UPDATE_ON_RESUME)) {
            updateOnResume = false;
        }
    }

    @Override
    public void onFloatingAction1Clicked() {

    }

    public Drawable createActionBarDrawable() {
        return MyGradientDrawable.createActionBarGradientWithIds(getContext(), R.color.ll_gradient_start, R.color.ll_gradient_end);
    }

    protected abstract ViewGroup createView(LayoutInflater pInflater, ViewGroup pParent);

    @Override
    public int getMaximumActionBarTransparency() {
        return 255;
    }

    @Override
    public int getMinimumActionBarTransparency() {
        return 0;
    }

    public int getActionBarTextColor() {
        return Color.BLACK;
    }

    @Override
    public void onFloatingAction2Clicked() {

    }

    @Override
    public void onFloatingAction3Clicked() {

    }

    public abstract void update();
}
