package com.dalvaro.engine.fragment;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvaro.engine.FragmentContainer;
import com.dalvaro.engine.R;
import com.dalvaro.engine.view.NavigationItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation drawer listing the entries of createNavigationItems() in NavigationItemView rows.
 * Picking an entry shows its fragment in the activity, or in a new activity when the entry asks
 * for one. Subclasses return their entries from createNavigationItems().
 */
public class NavigationDrawerFragment extends MyFragment {

    private final List<NavigationItemContainer> mItems = new ArrayList<>();
    private ArrayAdapter<NavigationItemContainer> mAdapter;
    private DrawerLayout mDrawerLayout;
    private View mDrawerView;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * @return the drawer's entries, none by default
     */
    protected List<NavigationItemContainer> createNavigationItems() {
        return new ArrayList<>();
    }

    @Override
    protected ViewGroup createView(LayoutInflater pInflater, ViewGroup pParent) {
        ListView listView = new ListView(getActivity());
        mAdapter = new ArrayAdapter<NavigationItemContainer>(getActivity(), 0, mItems) {
            @Override
            public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
                NavigationItemView view = pConvertView instanceof NavigationItemView ? (NavigationItemView) pConvertView : new NavigationItemView(getContext());
                view.reset();
                view.setLabel(getItem(pPosition).getTitle());
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                selectItem(mItems.get(pPosition));
            }
        });
        return listView;
    }

    private void selectItem(NavigationItemContainer pItem) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, pItem.getTitle());
        FragmentContainer container = new FragmentContainer(pItem.getFragmentClass(), arguments);

        if (pItem.isNewActivity()) {
            getActionBarActivity().openActivityLightActionBar(container, getActionBarActivity().getClass());
        } else {
            getActionBarActivity().initFragments(container);
        }

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mDrawerView);
        }
    }

    /**
     * Binds the drawer to the toolbar's home button.
     *
     * @param pFragmentId   id of the view holding this fragment inside the drawer
     * @param pDrawerLayout the activity's drawer
     */
    public void setup(int pFragmentId, DrawerLayout pDrawerLayout) {
        if (pDrawerLayout == null || mDrawerToggle != null) {
            return;
        }
        mDrawerView = getActionBarActivity().findViewById(pFragmentId);
        mDrawerLayout = pDrawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActionBarActivity(), mDrawerLayout, getActionBarActivity().getToolbar(), R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Opens or closes the drawer when the home button is tapped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(pItem)) || super.onOptionsItemSelected(pItem);
    }

    @Override
    public void update() {
        mItems.clear();
        mItems.addAll(createNavigationItems());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean overridesActionBar() {
        return false;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}
