/*
 * Contract for a pager fragment that exposes its data source, refreshes the pager after changes
 * and updates all child pages.
 */
package com.dalvaro.engine.fragment.viewpager;

import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.IFragment;

public interface IPagerFragment extends IFragment {

    public void notifyChange();

    public DefaultDataSource getDataSource();

    public void updateChildFragments();

}
