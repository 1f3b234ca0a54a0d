/*
 * Hosts a ViewPager of child list fragments built from a DefaultDataSource through a
 * MyPagerAdapter, showing either a page indicator or a tab strip depending on the arguments.
 * onViewCreated wires things in order: it finds the views, installs a page transformer, picks
 * indicator or tabs, lets the subclass init() create dataSource and mAdapter, then attaches the
 * adapter and a page listener. actionType is the state shared between animatedUpdate and the
 * transformer: add and remove steps set a type and post a scroll, and the transformer animates by
 * that type and, once every page rests on a whole position, moves the type on and rebuilds.
 * mLastPageIndex carries the selected page across pause, resume and rebuilds.
 */
package com.dalvaro.engine.fragment.viewpager;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.IChildFragment;
import com.dalvaro.engine.fragment.MyFragment;
import com.dalvaro.engine.fragment.list.IRefreshableList;
import com.dalvaro.engine.fragment.list.MyListFragment;
import com.dalvaro.engine.fragment.viewpager.indicator.MyPageIndicator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyPagerFragment extends MyFragment implements
        IPagerFragment, IParentFragment, IRefreshableList {

    /**
     * Only the key's presence matters, not its boolean value; see hasIndicator.
     */
    public static final String KEY_SHOW_TABS = "showTabs";

    protected RelativeLayout layer;

    protected MyViewPager viewPager;

    protected MyPagerAdapter mAdapter;

    private MyPageIndicator mPageIndicator;

    /**
     * Lowered by animatedUpdate while it removes and adds pages; update() skips the indicator
     * refresh while it is false.
     */
    private final AtomicBoolean mReadyForIndicatorUpdate = new AtomicBoolean(true);

    private PagerTabStrip mPagerTabs;

    /**
     * Index of the last selected page, -1 for none; it is reapplied on resume and after rebuilds,
     * and tells onPageSelected which page just became hidden.
     */
    private int mLastPageIndex = -1;

    /**
     * Read by the page transformer on every frame to choose the slide, add or delete motion;
     * setActionType also changes the scroll speed.
     */
    protected ACTION_TYPE actionType = ACTION_TYPE.NORMAL;

    protected DefaultDataSource dataSource;

    /**
     * Last transform position of each page view the transformer has seen; allPagesDone reads it to
     * detect the end of an add or delete scroll.
     */
    private Map<View, Float> mPageViews = new HashMap<View, Float>();

    /**
     * NORMAL is user paging; ADD_PAGE_START and ADD_PAGE_END cover the two scrolls of an
     * insertion, and DELETE_PAGE_START covers the scroll away from a removed page.
     */
    public static enum ACTION_TYPE {
        NORMAL, ADD_PAGE_START, ADD_PAGE_END, DELETE_PAGE_START
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must not be null here; when the fragment is wrapped in a dialog, no view
        // is built and null is returned.
        updateOnResumeOnce = true;

        ViewGroup rootView = null;
        if (!getArguments().getBoolean(KEY_WRAPPED_IN_DIALOG)) {
            rootView = createView(inflater, container);
            initView(rootView);
        }

        return rootView;
    }

    @Override
    protected ViewGroup createView(LayoutInflater pInflater, ViewGroup pContainer) {
        return (ViewGroup) pInflater.inflate(R.layout.base_pager_view,
                pContainer, false);
    }

    /**
     * @return true, when pager has an indicator and no tabs
     */
    public boolean hasIndicator() {
        // showTabs=false still selects tabs, since only containsKey is tested. MyPagerAdapter
        // reads this in its constructor, so the arguments must be set before the adapter is built.
        return !getArguments().containsKey(KEY_SHOW_TABS);
    }

    @Override
    public void initView(ViewGroup pRootView) {
        final Bundle b = getArguments();
        if (b != null) {
            // Absent keys keep the inherited defaults; the flags are copied before onViewCreated
            // so that it, and the super call inside it, see them.
            if (b.containsKey(KEY_IS_REFRESHABLE)) {
                isRefreshable = b.getBoolean(KEY_IS_REFRESHABLE);
            }
            if (b.containsKey(KEY_HAS_FOOTER)) {
                hasFooter = b.getBoolean(KEY_HAS_FOOTER);
            }
        }
        onViewCreated(pRootView);
    }

    public abstract void init();

    /**
     * -1 means no preferred page; onViewCreated stores it in mLastPageIndex and passes it to
     * setCurrentItem, which ViewPager clamps to the first page.
     */
    public int getInitialPageIndex() {
        return -1;
    }

    public MyPageIndicator createIndicator() {
        /* the default implementation uses the page indicator */
        return new MyPageIndicator(getActivity());
    }

    /**
     * User swipes scroll with pager_user_animation_duration, and add or delete scrolls with
     * pager_modification_animation_duration; the speed is set before actionType changes, so the
     * next scroll already uses it.
     */
    public void setActionType(ACTION_TYPE pType) {
        if (ACTION_TYPE.NORMAL.equals(pType)) {
            viewPager.setAnimationSpeed(getResources().getInteger(
                    R.integer.pager_user_animation_duration));
        } else {
            viewPager.setAnimationSpeed(getResources().getInteger(
                    R.integer.pager_modification_animation_duration));
        }
        actionType = pType;
    }

    /**
     * Passed to setOffscreenPageLimit: the number of pages kept on each side of the current one.
     */
    public int getMaxPages() {
        return 3;
    }

    /**
     * Pages within one width of the centre shrink to no less than 0.85 and fade towards 0.5 alpha,
     * while farther pages are hidden. Example: position 0.1 gives scale 0.9 and alpha 0.5 + (0.05
     * / 0.15) × 0.5 ≈ 0.67; position 0.5 or beyond hits the 0.85 floor and alpha 0.5.
     */
    public void onSlideAnimation(View pPage, float pPosition) {
        int pageWidth = pPage.getWidth();
        int pageHeight = pPage.getHeight();

        if (pPosition < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            pPage.setAlpha(0f);
        } else if (pPosition <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(0.85f, 1 - Math.abs(pPosition));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (pPosition < 0) {
                // Pulls the shrunken page toward the centre by its horizontal margin less half its
                // vertical margin, mirrored for pages on the right.
                pPage.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                pPage.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between 0.85 and 1)
            pPage.setScaleX(scaleFactor);
            pPage.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            pPage.setAlpha(0.5f
                    + (((scaleFactor - 0.85f) / (1 - 0.85f)) * (1 - 0.5f)));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            pPage.setAlpha(0f);
        }
    }

    @Override
    public void onViewCreated(ViewGroup rootView) {

        layer = (RelativeLayout) rootView.findViewById(R.id.layer);

        viewPager = (MyViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            // Adds up the fractional part of each stored position (f - floor(f), so -0.25 counts
            // as 0.75) and reports done when the sum is a whole number: positions -1, 0 and 1 sum
            // to 0 and are done, while -0.25 and 0.5 sum to 1.25 and are not. When done, every
            // tracked page is reset to no rotation, translation or scaling and full alpha.
            public boolean allPagesDone() {
                float ret = 0f;
                for (Iterator iterator = mPageViews.values().iterator(); iterator
                        .hasNext(); ) {
                    Float pageValue = (Float) iterator.next();
                    float f = pageValue.floatValue();
                    ret += f - Math.floor(f);
                }

                boolean allDone = ret
                        - Math.floor(ret) == 0.0D;
                if (allDone) {
                    for (View v : mPageViews.keySet()) {
                        v.setRotationY(0f);
                        v.setAlpha(1f);
                        v.setTranslationX(0f);
                        v.setTranslationY(0f);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }
                }
                return allDone;
            }

            @Override
            public void transformPage(View pPage, float pPosition) {
                // A pager that is not laid out yet (0 px wide) gives NaN: the page stays as it
                // is, shown, and is neither faded nor counted until it scrolls.
                if (Float.isNaN(pPosition)) {
                    return;
                }
                // Stored before any branch, so allPagesDone sees this frame's position.
                mPageViews.put(pPage, pPosition);
                // Only NORMAL uses the slide effect; the add and delete types first reset scale
                // and alpha, then draw their own motion.
                if (ACTION_TYPE.NORMAL.equals(actionType)) {
                    onSlideAnimation(pPage, pPosition);
                }

                if (ACTION_TYPE.DELETE_PAGE_START.equals(actionType)) {

                    pPage.setScaleX(1f);
                    pPage.setScaleY(1f);
                    pPage.setAlpha(1f);

                    // A page leaving to the left (position in (-1, 0]) gets translationX of width
                    // × -position, which cancels the pager's own shift so it stays put
                    // horizontally, and it rises by height × position; at -0.5 it sits in place,
                    // half its height up. Every other page shifts by an extra width × position.
                    if (pPosition <= 0f && pPosition > -1f) {
                        pPage.setTranslationY(pPage.getHeight() * pPosition);
                        pPage.setTranslationX(pPage.getWidth() * -pPosition);
                    } else {
                        pPage.setTranslationX(pPage.getWidth() * pPosition);
                    }

                    // Once every page rests on a whole position, the removal scroll has ended:
                    // NORMAL is restored and update() rebuilds the adapter and pager from the data
                    // source.
                    if (allPagesDone()) {
                        setActionType(ACTION_TYPE.NORMAL);
                        update();
                    }
                } else if (ACTION_TYPE.ADD_PAGE_START.equals(actionType)
                        || ACTION_TYPE.ADD_PAGE_END.equals(actionType)) {

                    pPage.setScaleX(1f);
                    pPage.setScaleY(1f);
                    pPage.setAlpha(1f);

                    // Neighbours get an extra shift of 0.8 of a width-based amount: the left page
                    // by width × position × -0.8, the right page by width × (1 - position) × 0.8,
                    // which is 0.4 widths at position 0.5.
                    if (pPosition < 0f && pPosition >= -1f) {
                        pPage.setTranslationX(pPage.getWidth() * pPosition
                                * -0.8f);
                    } else if (pPosition > 0f && pPosition <= 1f) {
                        pPage.setTranslationX(pPage.getWidth()
                                * (1f - pPosition) * 0.8f);
                    }

                    if (allPagesDone()) {
                        // An insertion takes two scrolls: after the first reaches the new page,
                        // ADD_PAGE_END steps back one page, and when that scroll settles the type
                        // returns to NORMAL.
                        if (ACTION_TYPE.ADD_PAGE_START.equals(actionType)) {
                            setActionType(ACTION_TYPE.ADD_PAGE_END);
                            viewPager.setCurrentItem(viewPager
                                    .getCurrentItem() - 1);
                        } else if (ACTION_TYPE.ADD_PAGE_END.equals(actionType)) {
                            setActionType(ACTION_TYPE.NORMAL);
                        }
                    }
                }
            }

        });

        // The tab strip and the indicator both use getIndicatorBackgroundColor.
        mPagerTabs = (PagerTabStrip) rootView.findViewById(R.id.tab_bar);
        mPagerTabs.setBackgroundColor(getIndicatorBackgroundColor());

        if(hasIndicator()) {
            mPageIndicator = createIndicator();
            // mPageIndicator is only created when there are no tabs. Every other use must check
            // hasIndicator() or null. It sits centred at the bottom, over the pages.
            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layer.addView(mPageIndicator, indicatorParams);
            mPageIndicator.setBackgroundColor(getIndicatorBackgroundColor());
            mPageIndicator.setVisibility(View.VISIBLE);
            mPagerTabs.setVisibility(View.GONE);
        }
        else {
            mPagerTabs.setVisibility(View.VISIBLE);
        }
        // init() must assign dataSource and mAdapter; it runs only when either is missing, so a
        // view recreated on the same fragment instance reuses the existing ones.
        if (dataSource == null ||
                mAdapter == null) {
            init();
        }

        viewPager.setOffscreenPageLimit(getMaxPages());
        super.onViewCreated(rootView);
        if (hasIndicator()) {
            mPageIndicator.setPagerFragment(this);
        }

        if (overridesActionBar()) {
            getActionBarActivity().setActionBarBackground(
                    createActionBarDrawable(), getActionBarTextColor(),
                    getActionBarInitialTransparency());
            getActionBarActivity().updateActionBarTitle(this);
        }
        // The initial index replaces any saved index each time the view is created.
        mLastPageIndex = getInitialPageIndex();

        // Runs before setAdapter below, so the pager first queries the adapter after the data
        // source is initialised.
        dataSource.init();

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pPosition, float pPositionOffset,
                                       int pPositionOffsetPixels) {
                /**
                 * update action bar title for the current page
                 */

                MyListFragment currentFragment = getCurrentFragment();
                // getCurrentFragment returns null when the current page's fragment is not found;
                // the value is passed on as it is.
                getActionBarActivity().updateActionBarTitle(currentFragment);

            }

            @Override
            public void onPageScrollStateChanged(int pScrollState) {
            }

            // The previous page is told it is hidden while mLastPageIndex still holds it, then
            // mLastPageIndex moves to the pager's current item and that page is told it is
            // visible.
            @Override
            public void onPageSelected(int pIndex) {
                    /* inform the previous fragment that it is invisible */
                if (mLastPageIndex > -1) {
                    MyListFragment fragment = getFragmentByIndex(mLastPageIndex);
                    /*fragment may already have been destroyed*/
                    if (fragment != null &&
                            (fragment instanceof IChildFragment)) {
                        ((IChildFragment) fragment)
                                .onFragmentInvisible();
                    }
                }
                mLastPageIndex = viewPager.getCurrentItem();

                if(hasIndicator()) {
                    mPageIndicator.onPageChanged();
                    updateIndicator();
                }
                MyListFragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof IChildFragment) {
                    ((IChildFragment) currentFragment)
                            .onFragmentVisible();
                }

            }

        };

        // The listener is attached before setCurrentItem, so a selection made by that call reaches
        // onPageSelected.
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        viewPager.setCurrentItem(mLastPageIndex);
    }

    public void selectPage(int pIdx) {
        viewPager.setCurrentItem(pIdx);
    }

    @Override
    public void onPause() {
        // Saved on pause and reapplied after super.onResume, so returning to the fragment reopens
        // the same page.
        mLastPageIndex = viewPager.getCurrentItem();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.setCurrentItem(mLastPageIndex);
    }

    @Override
    public MyListFragment getCurrentFragment() {
        return getFragmentByIndex(viewPager.getCurrentItem());
    }

    /**
     * pPosition must not be negative: only the upper bound is checked before getItemId reads the
     * list.
     */
    public MyListFragment getFragmentByIndex(final int pPosition) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>". This
        // returns null when that page, or its fragment, does not exist.
        if (pPosition >= mAdapter.getCount()) {
            return null;
        }
        return (MyListFragment) getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":"
                        + mAdapter.getItemId(pPosition));
    }

    /**
     * mLastPageIndex is taken from the pager before the list is regenerated and swapped, and falls
     * back to getInitialPageIndex only if it is still -1. Setting the adapter again makes the
     * pager rebuild its pages, and notifyChange then reselects the saved index; the indicator
     * refreshes only when it exists and animatedUpdate is not running.
     */
    public void update() {
        if (mLastPageIndex == -1) {
            mLastPageIndex = viewPager.getCurrentItem();
        }
        mAdapter.generateList();
        dataSource.swapData();
        if (mLastPageIndex == -1) {
            mLastPageIndex = getInitialPageIndex();
        }

        viewPager.setAdapter(mAdapter);
        notifyChange();

        if (mPageIndicator != null) {
            if (mReadyForIndicatorUpdate.get()) {
                updateIndicator();
            }
        }
    }

    @Override
    public boolean overridesStatusBar() {
        return false;
    }

    /**
     * The indicator and then the adapter are notified; afterwards the pager is moved back to
     * mLastPageIndex if it shows another page, so a change that shifts pages keeps the remembered
     * index selected.
     */
    public void notifyChange() {
        if (mPageIndicator != null) {
            mPageIndicator.notifyDataSetChanged();
        }
        mAdapter.notifyDataSetChanged();

        if (mLastPageIndex < 0 && mLastPageIndex >= viewPager.getChildCount()) {
            mLastPageIndex = -1;
        }

        if (viewPager.getCurrentItem() != mLastPageIndex) {
            viewPager.setCurrentItem(mLastPageIndex);
        }
    }

    /**
     * Public and overridable; by default both the tab strip and the indicator are transparent.
     */
    public int getIndicatorBackgroundColor() {
        return context.getResources().getColor(android.R.color.transparent);
    }

    public MyPagerAdapter getPagerAdapter() {
        return mAdapter;
    }

    /**
     * Both steps set actionType at once and post their scrolls to run 50 ms later, so when items
     * are both removed and added, the later ADD_PAGE_START is the type in force when the scrolls
     * run.
     */
    public void animatedUpdate() {
        mReadyForIndicatorUpdate.set(false);
        mAdapter.generateList();
        final List<Integer> removed = dataSource.determineRemovedItems();
        removeItems(removed);

        final List<Pair<Integer, AbstractSectionItem>> added = dataSource
                .determineAddedItems();
        addItem(added);
        mReadyForIndicatorUpdate.set(true);
    }

    /**
     * An empty list does nothing; otherwise only the first pair is applied: the data source
     * receives the item at its index, notifyChange refreshes the pager, and 50 ms later the pager
     * scrolls to that index so transformPage plays the add motion.
     */
    private void addItem(List<Pair<Integer, AbstractSectionItem>> pItems) {
        if (!pItems.isEmpty()) {
            final Pair<Integer, AbstractSectionItem> pair = pItems.get(0);
            dataSource.add(pair.first, pair.second);
            notifyChange();
            setActionType(ACTION_TYPE.ADD_PAGE_START);
            viewPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    viewPager.setCurrentItem(pair.first);
                }
            }, 50);
        }
    }

    public Bundle getChildArguments(int pPosition) {
        return null;
    }

    private void removeItems(List<Integer> pPositions) {
        // Captured once before the loop, so every posted scroll starts from the same page. The
        // pages themselves are not removed here; the DELETE_PAGE_START branch of transformPage
        // calls update() when the scroll ends.
        final int currentPosition = getCurrentPosition();
        for (final Integer item : pPositions) {
            final int pos = item;
            setActionType(ACTION_TYPE.DELETE_PAGE_START);
            viewPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Scrolls to the next page, or to the previous one when the current page is
                    // last: with 3 pages and current page 2 the target is 1, and with current page
                    // 0 it is 1. The count is read when the runnable runs.
                    int lastAvailablePage = mAdapter.getCount() - 1;
                    viewPager.setCurrentItem(
                            currentPosition + 1 > lastAvailablePage ? currentPosition - 1
                                    : currentPosition + 1, true);
                    if (mPageIndicator != null) {
                        mPageIndicator.onPageRemoved(pos);
                    }

                }
            }, 50);
        }
    }

    @Override
    public DefaultDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public int getActionBarInitialTransparency() {
        return 100;
    }

    @Override
    public boolean overridesActionBar() {
        return false;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    public void updateIndicator() {
        if (mPageIndicator != null) {
            mPageIndicator.update();
        }
    }

    @Override
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public ImageView getCurrentIndicator() {
        return mPageIndicator.getIndicatorAt(viewPager.getCurrentItem());
    }

    public MyPageIndicator getPageIndicator() {
        return mPageIndicator;
    }

    public ImageView getIndicatorAt(int pPosition) {
        return mPageIndicator.getIndicatorAt(pPosition);
    }

    /**
     * Forwards to each page whose fragment is currently found; pages without a fragment are
     * skipped.
     */
    @Override
    public void onStartRefreshing() {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            MyListFragment fragment = getFragmentByIndex(i);
            if(fragment != null) {
                fragment.onStartRefreshing();
            }
        }
    }

    @Override
    public void onStopRefreshing() {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            MyListFragment fragment = getFragmentByIndex(i);
            if(fragment != null) {
                fragment.onStopRefreshing();
            }
        }
    }

    /**
     * Same pattern as the refresh callbacks: each page that has a fragment re-runs its own
     * update().
     */
    @Override
    public void updateChildFragments() {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            MyListFragment fragment = getFragmentByIndex(i);
            if(fragment != null) {
                fragment.update();
            }
        }
    }
}
