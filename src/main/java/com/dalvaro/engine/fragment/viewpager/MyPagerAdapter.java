/*
 * Turns the data source's render list into pager pages: each item's view class is instantiated as
 * the page fragment and handed an argument bundle. generateList() builds the list, and getCount,
 * getPageTitle, getItemId and getItem all index into it, so it must be regenerated before the
 * pager is told of a change. Subclasses supply the page icons, the extra page arguments and the
 * update-on-resume flag.
 */
package com.dalvaro.engine.fragment.viewpager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.IChildFragment;
import com.dalvaro.engine.fragment.MyFragment;

import java.util.Arrays;

public abstract class MyPagerAdapter extends FragmentPagerAdapter {

    private final boolean mHasTabs;
    private MyPagerFragment mFragment;

    public static final String HAS_TABS = "HAS_TABS";

    protected final DefaultDataSource mData;

    protected final EngineContext context;

    public MyPagerAdapter(MyPagerFragment pFragment) {
        super(pFragment.getChildFragmentManager());
        mFragment = pFragment;
        context = pFragment.getContext();
        mData = pFragment.getDataSource();
        // Tabs are used exactly when the fragment has no indicator, so the fragment's arguments
        // must be set before this constructor runs; every page receives the value as HAS_TABS.
        mHasTabs = !pFragment.hasIndicator();
    }

    public MyPagerAdapter generateList() {
        mData.generateRenderList();
        return this;
    }

    public Drawable getDrawable(int pPosition, boolean pSelected) {

        // Every list item must be a PagerSectionItem, or this cast fails.
        return getDrawable(((PagerSectionItem) mData.getList()
                .get(pPosition)), pPosition, pSelected);
    }

    public abstract Drawable getDrawable(PagerSectionItem pItem, int pPosition, boolean pSelected);

    public abstract void setupFragment(final AbstractSectionItem pItem, final Bundle pArguments);

    public abstract boolean updatePageOnResume();

    @Override
    public CharSequence getPageTitle(int position) {
        // The container's second object is the page title and must be a CharSequence.
        return (CharSequence) mData.getList().get(position)
                .getContainer().getObj2();
    }

    @Override
    public int getCount() {
        return mData.getList().size();
    }

    /**
     * A page's fragment is kept under its item's content (view class, subtype and payload, as
     * AbstractSectionItem.isEqual compares them), so it stays with its item when pages are
     * inserted or deleted before it.
     */
    @Override
    public long getItemId(int position) {
        final AbstractSectionItem item = mData.getList().get(position);
        return Arrays.hashCode(new Object[]{item.getViewClass(), item.getSubType(),
                item.getContainer().getObj1(), item.getContainer().getObj2()});
    }

    /**
     * After a change a page moves to its item's new position, or goes when its item is gone.
     */
    @Override
    public int getItemPosition(Object object) {
        // Each index is looked up through the fragment's tag, which comes from getItemId, so a
        // fragment whose item moved is found at, and reports, its new index.
        for (int i = 0; i < getCount(); i++) {
            if (mFragment.getFragmentByIndex(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        final AbstractSectionItem item = mData.getList()
                .get(position);
        MyFragment fragment = null;
        try {
            // The view class needs a public no-argument constructor; if creating it fails, the
            // exception is printed and null is returned as the page.
            fragment = (MyFragment) item.getViewClass().newInstance();
            if (fragment instanceof IChildFragment) {
                ((IChildFragment) fragment).setParentFragment(mFragment);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (fragment != null) {
            final Bundle arguments = new Bundle();
            arguments.putBoolean(HAS_TABS, mHasTabs);
            arguments.putBoolean(MyFragment.KEY_UPDATE_ON_RESUME, updatePageOnResume());
            // setupFragment runs after the two flags are written, so a subclass can read or
            // replace them, and before setArguments attaches the bundle to the fragment.
            setupFragment(item, arguments);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

}
