/*
 * Base activity that builds a toolbar-over-content screen, an optional navigation drawer and one
 * or two fragment panes described by a FragmentContainer carried in the launching intent. onCreate
 * inflates the light or dark toolbar according to KEY_ACTION_BAR_LIGHT. It then either adds the
 * drawer fragment or lifts the content out of the DrawerLayout, and finally calls initFragments.
 * Fragments are tagged with their class's simple name, and getMainFragment, getListFragment,
 * update and onBackPressed find them again by that tag. onResume and onPause start and stop the
 * application's dialog manager and time executer around this activity, and throwException shows
 * network errors on the UI thread.
 */
package com.dalvaro.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvaro.engine.dialog.AbstractDialog;
import com.dalvaro.engine.dialog.DialogContainer;
import com.dalvaro.engine.fragment.MyFragment;
import com.dalvaro.engine.fragment.NavigationDrawerFragment;
import com.dalvaro.engine.network.IActivity;
import com.dalvaro.engine.network.IDownloadStatus;
import com.dalvaro.engine.network.NetworkException;
import com.dalvaro.engine.network.NetworkTask;
import com.dalvaro.engine.network.SupportConnection;
import com.dalvaro.engine.util.SystemUtil;
import com.dalvaro.engine.util.Util;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses add a drawer by overriding createNavigationFragment and can veto fragments by
 * overriding canAccessFragment. update, from IActivity, refreshes the list, main and drawer
 * fragments.
 */
public abstract class MyActionBarActivity extends ActionBarActivity implements IActivity {

    public static final String KEY_ACTION_BAR_LIGHT = "actionBarTheme";

    /**
     * Drawable last passed to setActionBarBackground. setActionBarTransparency changes its alpha,
     * and while it is null only the title colour changes.
     */
    private Drawable mActionBarBackground;

    protected ActionBar mActionBar;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * The simple name of this class doubles as the tag that getMainFragment uses to find the
     * fragment in R.id.container.
     */
    private Class<? extends MyFragment> mMainFragmentClass;

    private Class<? extends MyFragment> mListFragmentClass;

    /**
     * True when the last container held two fragments. Two panes are used only when the context
     * also reports a tablet.
     */
    private boolean mIsMultiPane;

    private boolean mActionBarOverlay;

    /**
     * Zero means no custom title colour, so the action_bar_text_color resource is used. An
     * explicit colour value of 0 is therefore treated as unset.
     */
    private int mActionBarTextColor = 0;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();

        // initToolbar inflates the toolbar into R.id.main_content, so this base layout must be set
        // before it runs.
        setContentView(R.layout.base_activity);

        // The notice toast is shown only on non-debuggable builds while the support configuration
        // reports developer mode.
        if (!getContext().isDebuggable() && getContext().getSupportConfig().isDeveloperMode()) {
            Toast.makeText(this, getString(R.string.crashlytics_enabled), Toast.LENGTH_SHORT).show();
        }

        // The toolbar is installed as the support action bar before super.onCreate is called.
        initToolbar(intent);

        super.onCreate(savedInstanceState);

        mNavigationDrawerFragment = createNavigationFragment();

        if (mNavigationDrawerFragment != null) {
            // onAttach is called directly before the fragment is added to navigation_drawer,
            // tagged with its simple class name.
            mNavigationDrawerFragment.onAttach(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .disallowAddToBackStack()
                    .add(R.id.navigation_drawer, mNavigationDrawerFragment, mNavigationDrawerFragment.getClass().getSimpleName())
                    .commit();
        } else {
            // Without a drawer fragment the DrawerLayout is dismantled: content_wrapper moves into
            // main_content and the empty DrawerLayout is removed. Later code must therefore cope
            // with R.id.drawer_layout being absent, as setActionBarOverlay does.
            RelativeLayout main = (RelativeLayout) findViewById(R.id.main_content);
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            if (drawerLayout != null) {
                RelativeLayout content = (RelativeLayout) drawerLayout.findViewById(R.id.content_wrapper);
                // A view can have only one parent, so the wrapper must leave the drawer before it
                // is added to main_content.
                drawerLayout.removeView(content);

                main.addView(content);
                main.removeView(drawerLayout);
            }
        }

        // Any failure while reading the bundle or building fragments is only printed and leaves
        // the panes empty. An intent without KEY_FRAGMENT_DATA also leaves them empty.
        try {
            if (intent.hasExtra(FragmentContainer.KEY_FRAGMENT_DATA)) {
                initFragments(new FragmentContainer(getIntent().getBundleExtra(FragmentContainer.KEY_FRAGMENT_DATA)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void initToolbar(Intent pIntent) {
        // A missing extra defaults to true, so activities opened without it get the light toolbar.
        // openActivityDarkActionBar and openSupportApp pass false.
        boolean isLightToolbar = pIntent.getBooleanExtra(KEY_ACTION_BAR_LIGHT, true);

        if (isLightToolbar) {
            getLayoutInflater().inflate(R.layout.toolbar_light, (ViewGroup) findViewById(R.id.main_content), true);
        } else {
            getLayoutInflater().inflate(R.layout.toolbar_dark, (ViewGroup) findViewById(R.id.main_content), true);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        mActionBar = getSupportActionBar();

        // Moves the freshly inflated toolbar to the end of main_content's children.
        updateToolbarView();
    }

    /**
     * The same drawable serves as both the normal and the stacked background, so a later alpha
     * change affects both. A pTextColor of 0 falls back to the resource colour. Nothing happens
     * while mActionBar is null.
     */
    public void setActionBarBackground(Drawable pBackground, int pTextColor, int pTransparency) {
        if (mActionBar != null) {
            mActionBarBackground = pBackground;
            mActionBar.setBackgroundDrawable(mActionBarBackground);
            mActionBar.setStackedBackgroundDrawable(mActionBarBackground);
            mActionBarTextColor = pTextColor;

            setActionBarTransparency(pTransparency);
        }
    }

    public Drawable createFlatActionBarDrawable(int pColor) {
        return new ColorDrawable(pColor);
    }

    /**
     * pAlpha uses the 0 to 255 Drawable alpha range and is applied to the background and to the
     * title colour through Util.getColorWithAlpha. For example, 0 hides both and 255 makes both
     * opaque. The title step needs mToolbar, whereas the background step is skipped when no
     * background is set.
     */
    public void setActionBarTransparency(int pAlpha) {
        if (mActionBarBackground != null) {
            mActionBarBackground.setAlpha(pAlpha);
        }
        int title = getResources().getColor(R.color.action_bar_text_color);

        if (mActionBarTextColor != 0) {
            title = mActionBarTextColor;
        }

        mToolbar.setTitleTextColor(Util.getColorWithAlpha(title, pAlpha));
    }

    public void initFragments(FragmentContainer pContainer) {
        // Two panes require both a two-fragment container and a tablet. Otherwise the single class
        // and arguments are used, even on a tablet.
        mIsMultiPane = pContainer.hasTwoFragments();
        int leftPaneSize = pContainer.getListFragmentWidth();

        // A width of 0 from the container means use the left_pane_width dimension resource,
        // converted to pixels.
        if (leftPaneSize == 0) {
            leftPaneSize = getResources().getDimensionPixelSize(R.dimen.left_pane_width);
        }

        // containerList is made visible for two panes and hidden on tablets for one pane.
        // runOnUiThread runs these changes at once on the UI thread and posts them from any other
        // thread.
        final View view = findViewById(R.id.containerList);

        try {
            if (getContext().isTablet() && mIsMultiPane) {
                mMainFragmentClass = pContainer.getMainClass();
            } else {
                mMainFragmentClass = pContainer.getSingleClass();
            }

            // newInstance needs an accessible no-argument constructor. Its two checked exceptions
            // land in the catch below, and no fragment is added.
            MyFragment mainFragment = mMainFragmentClass.newInstance();

            if (getContext().isTablet() && mIsMultiPane) {
                mainFragment.setArguments(pContainer.getMainArguments());
            } else {
                mainFragment.setArguments(pContainer.getSingleArguments());
            }

            if (getContext().isTablet() && mIsMultiPane) {
                mListFragmentClass = pContainer.getListClass();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                });

                MyFragment listFragment = mListFragmentClass.newInstance();

                listFragment.setArguments(pContainer.getListArguments());

                // Only a positive size updates the pane width; a negative value from the container
                // leaves the layout's width.
                if (leftPaneSize > 0) {
                    updateLeftPaneWidth(leftPaneSize);
                }

                // If canAccessFragment refuses either fragment, neither pane is replaced and the
                // previous content stays.
                if (canAccessFragment(listFragment) && canAccessFragment(mainFragment)) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .disallowAddToBackStack()
                            .replace(R.id.containerList, listFragment, listFragment.getClass().getSimpleName())
                            .replace(R.id.container, mainFragment, mainFragment.getClass().getSimpleName())
                            .commit();
                }

            } else {
                if (canAccessFragment(mainFragment)) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                    // Only the single-pane path honours addToBackstack; two-pane replacements
                    // never enter the back stack.
                    if (pContainer.addToBackstack()) {
                        fragmentTransaction.addToBackStack(null);
                    } else {
                        fragmentTransaction.disallowAddToBackStack();
                    }

                    fragmentTransaction.replace(R.id.container, mainFragment, mainFragment.getClass().getSimpleName())
                            .commit();
                }

                // On phones containerList keeps whatever visibility the layout gives it.
                if (getContext().isTablet()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    });
                }
            }

        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    public void setStatusBarColor(int pColor) {
        // Below Lollipop nothing happens. Otherwise translucent status is cleared so the window
        // draws its own status bar background, coloured with Util.getDarkerColor of pColor.
        if (SystemUtil.IS_MIN_LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Util.getDarkerColor(pColor));
        }
    }

    /**
     * Without a toolbar nothing changes, not even mActionBarOverlay. With overlay the content
     * fills main_content behind the toolbar; without it, a BELOW rule places the content under the
     * toolbar's id. Fresh params replace any earlier rules.
     */
    public void setActionBarOverlay(boolean pOverlay) {
        if(mToolbar != null) {
            mActionBarOverlay = pOverlay;
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            if (!pOverlay) {
                lp.addRule(RelativeLayout.BELOW, mToolbar.getId());
            }

            // drawer_layout is missing when onCreate moved content_wrapper out of it, so the
            // wrapper gets the params instead.
            if (drawerLayout != null) {
                drawerLayout.setLayoutParams(lp);
            } else {
                findViewById(R.id.content_wrapper).setLayoutParams(lp);
            }

            updateToolbarView();
        }
    }

    /**
     * Removing and re-adding places the toolbar last among main_content's children, so
     * RelativeLayout draws it above the content. This runs after toolbar inflation, overlay
     * changes and each resume.
     */
    private void updateToolbarView() {
        RelativeLayout mainContent = (RelativeLayout) findViewById(R.id.main_content);

        mainContent.removeView(mToolbar);

        mainContent.addView(mToolbar);
    }

    /**
     * to override
     * <p/>
     * return always true if not needed
     *
     * @return true if access to fragment is allowed otherwise false
     */
    public boolean canAccessFragment(MyFragment pFragment) {
        return true;
    }

    /**
     * sets the width of the list pane once a valid display size is known
     */
    private void updateLeftPaneWidth(int pLeftPaneSize) {
        // The display size only acts as a guard against a zero or negative size. The width is
        // written into the existing params, and the cast requires containerList's parent to be a
        // LinearLayout.
        int width;
        int height;

        if (SystemUtil.IS_MIN_HONEYCOMB_MR2) {
            Point size = getDisplaySize();
            width = size.x;
            height = size.y;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
        }

        if (width > 0 && height > 0) {
            FrameLayout layout = (FrameLayout) findViewById(R.id.containerList);
            if (layout != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.width = pLeftPaneSize;
            }
        }
    }

    @TargetApi(13)
    private Point getDisplaySize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size;
    }

    public MyFragment getMainFragment() {
        // Returns null before initFragments has chosen a class, or when no fragment with that tag
        // is in the manager, for example after canAccessFragment refused it.
        return mMainFragmentClass != null ? (MyFragment) getSupportFragmentManager().findFragmentByTag(mMainFragmentClass.getSimpleName()) : null;
    }

    public MyFragment getListFragment() {
        return mListFragmentClass != null ? (MyFragment) getSupportFragmentManager().findFragmentByTag(mListFragmentClass.getSimpleName()) : null;
    }

    @Override
    public void onNewIntent(Intent pIntent) {
        super.onNewIntent(pIntent);

        // Storing the new intent makes later getIntent calls, such as the test-crash check in
        // onStart, see it. Fragments are not rebuilt here.
        setIntent(pIntent);
    }

    @Override
    public void onStart() {
        // The toolbar is installed again on every start and mActionBar is refreshed to match.
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();

        super.onStart();

        // deliberate crash to test crash reporting
        if (getIntent() != null && getIntent().hasExtra(SupportAppConfig.CRASHLYTICS_TEST)) {
            throw new RuntimeException();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Both services are started after super.onResume and stopped in onPause before
        // super.onPause, so they run only while this activity is resumed. The timer is started
        // with 1, 1 and seconds.
        getContext().getDialogManager().onResume(this);

        getContext().getTimeExecuter().start(this, 1, 1, TimeUnit.SECONDS);

        updateToolbarView();

        // Rebuilding the menu makes onPrepareOptionsMenu read developer mode again.
        supportInvalidateOptionsMenu();
    }

    /**
     * Dialogs and toasts go through the application's dialog manager, which is handed this
     * activity in onResume and onPause.
     */
    public boolean showDialog(Dialog pDialog) {
        return getContext().getDialogManager().showDialog(this, pDialog);
    }

    public void showToast(Toast pToast) {
        getContext().getDialogManager().showToast(pToast);
    }

    /**
     * returns the application instance as EngineContext
     *
     * @return EngineContext
     */
    public EngineContext getContext() {
        // The cast requires the application object to be an EngineContext; any other Application
        // throws ClassCastException.
        return (EngineContext) getApplicationContext();
    }

    @Override
    public void onPause() {

        getContext().getDialogManager().onPause(this);

        getContext().getTimeExecuter().stop();

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        super.onCreateOptionsMenu(pMenu);

        getActionBarActivity().getMenuInflater().inflate(R.menu.support_app_menu, pMenu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
        // The support menu item is shown only in developer mode, and the check repeats each time
        // the menu is prepared.
        MenuItem supportAppItem = pMenu.findItem(R.id.action_supportapp);

        if (supportAppItem != null) {
            if (getContext().getSupportConfig().isDeveloperMode()) {
                supportAppItem.setVisible(true);
            } else {
                supportAppItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(pMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is passed to the drawer fragment when one exists and otherwise acts as back. The
        // support item opens the support app with the default app id.
        boolean handled = true;

        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            if (mNavigationDrawerFragment != null) {
                handled = mNavigationDrawerFragment.onOptionsItemSelected(item);
            } else {
                onBackPressed();
            }
        } else if (itemId == R.id.action_supportapp) {
            openSupportApp(null);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // show exceptions
    @Override
    public void throwException(final NetworkException pException) {

        // runOnUiThread lets callers on any thread use this. The message comes from the
        // application's error mapper, with the exception's debug info appended when the support
        // app counts as installed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String content = getContext().getErrorMapper().getErrorMessage(getContext(), pException);

                if (getContext().isSupportAppInstalled()) {
                    content += "\n\ndebug-info:\n" + pException.getDebuggableInfo();
                }

                AbstractDialog.showDialog(MyActionBarActivity.this, getContext().getString(R.string.error_occurred), content);
            }
        });
    }

    public void openSupportApp(String pAppId) {
        // Starts a fixed configuration activity of the support package. A null or empty pAppId is
        // replaced by the application's own support app id, and the dark toolbar flag is set for
        // the opened screen.
        Intent openAppIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.dalvaro.supportapp");

        openAppIntent.setComponent(new ComponentName("com.dalvaro.supportapp", "com.dalvaro.supportapp.SupportConfigActivity"));

        if (TextUtils.isEmpty(pAppId)) {
            openAppIntent.putExtra(SupportAppConfig.KEY_APP_ID, getContext().getSupportAppId());
        } else {
            openAppIntent.putExtra(SupportAppConfig.KEY_APP_ID, pAppId);
        }

        openAppIntent.putExtra(KEY_ACTION_BAR_LIGHT, false);

        startActivity(openAppIntent);
    }

    @Override
    public void update() {
        // Each fragment is looked up by tag twice: once for the null test and once for the call.
        if (getListFragment() != null) {
            getListFragment().update();
        }

        if (getMainFragment() != null) {
            getMainFragment().update();
        }

        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.update();
        }
    }

    /**
     * @return always null if there should no NavigationDrawerFragment be shown otherwise include your Fragment here
     */
    public NavigationDrawerFragment createNavigationFragment() {
        // Returning null makes onCreate dismantle the drawer layout.
        return null;
    }

    public void updateActionBarTitle(final MyFragment pFragment) {
        // Runs on the UI thread. Title display and the up button change only when the fragment
        // overrides the action bar, and an empty title keeps the current one. The drawer is set up
        // again on every call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mActionBar != null) {
                    if (pFragment.overridesActionBar()) {
                        mActionBar.setDisplayShowTitleEnabled(true);

                        boolean backButton = pFragment.hasBackButtonInActionBar();

                        mActionBar.setDisplayHomeAsUpEnabled(backButton);
                    }

                    final String title = pFragment.getTitle();

                    if (!TextUtils.isEmpty(title)) {
                        mActionBar.setTitle(title);
                    }
                }

                if (mNavigationDrawerFragment != null) {
                    mNavigationDrawerFragment.setup(
                            R.id.navigation_drawer,
                            (DrawerLayout) findViewById(R.id.drawer_layout));
                }
            }
        });
    }

    /**
     * Only the container's arguments travel in the intent, and the started activity rebuilds them
     * in onCreate. Light is the default, so no flag is added.
     */
    public void openActivityLightActionBar(FragmentContainer pContainer, Class<? extends Activity> pActivityClass) {
        Intent intent = new Intent(this, pActivityClass);
        intent.putExtra(FragmentContainer.KEY_FRAGMENT_DATA, pContainer.getArguments());

        startActivity(intent);
    }

    public void openActivityDarkActionBar(FragmentContainer pContainer, Class<? extends Activity> pActivityClass) {
        Intent intent = new Intent(this, pActivityClass);
        intent.putExtra(FragmentContainer.KEY_FRAGMENT_DATA, pContainer.getArguments());
        intent.putExtra(KEY_ACTION_BAR_LIGHT, false);

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Fallback for fragments: pop the fragment back stack, and finish the activity when
        // nothing was popped.
        IActivityBackPressed listener = new IActivityBackPressed() {
            @Override
            public void onBackPressed() {
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    finish();
                }
            }
        };

        // Without a fragment, as when none was given or it was denied, back goes straight on.
        if (getContext().isTablet() && mIsMultiPane && getListFragment() != null) {
            // In two-pane mode only the list fragment receives the fallback. The main fragment is
            // passed null, so only the list can lead to popping or finishing.
            getListFragment().onBackPressed(listener);
            getMainFragment().onBackPressed(null);
        } else if (getMainFragment() != null) {
            getMainFragment().onBackPressed(listener);
        } else {
            listener.onBackPressed();
        }
    }

    public boolean isActionBarOverlay() {
        return mActionBarOverlay;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * @param pUrl      download url from the file
     * @param pFilename the filename of the downloaded file
     */
    public void downloadAndInstallApk(final String pUrl, final String pFilename, final IDownloadStatus pListener, final boolean pShowDialog) {
        // The progress dialog exists only when pShowDialog is set and cannot be cancelled. The
        // same container goes to the download and to runNetworkTask.
        final SupportConnection supportConnection = new SupportConnection(getContext());

        DialogContainer dialogContainer = null;

        if (pShowDialog) {
            dialogContainer = new DialogContainer()
                    .setTitle(getContext().getString(R.string.downloading))
                    .setContent(getContext().getString(R.string.downloading_app, getContext().getString(R.string.app_name)))
                    .setCancelable(false);
        }
        // Effectively final copy so the anonymous task can capture it.
        final DialogContainer finalDialogContainer = dialogContainer;

        NetworkTask.runNetworkTask(this, null, new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException {
                supportConnection.downloadApk(pUrl, getContext().getDownloadDirectory(), pFilename, finalDialogContainer, pListener);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();

                // After the task finishes, a prompt offers installation. OK opens the downloaded
                // file as an APK in a new task; both buttons dismiss the prompt and finish this
                // activity.
                DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String path = getContext().getDownloadDirectory();

                        // Directory and file name must match what downloadApk wrote: the download
                        // directory and pFilename.
                        intent.setDataAndType(Uri.fromFile(new File(path, pFilename)), "application/vnd.android.package-archive");

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);

                        pDialogInterface.dismiss();
                        finish();
                    }
                };
                DialogInterface.OnClickListener onCancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int which) {
                        pDialogInterface.dismiss();
                        finish();
                    }
                };

                AbstractDialog.showDialog(getActionBarActivity(), null, getString(R.string.install_version_content), onOkClickListener, onCancelClickListener);
            }
        }, dialogContainer);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

}
