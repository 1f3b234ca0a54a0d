/*
 * Operations a pager offers its child pages: the current position and fragment, an indicator
 * refresh, and plain or animated data updates.
 */
package com.dalvaro.engine.fragment.viewpager;

import com.dalvaro.engine.fragment.list.MyListFragment;

public interface IParentFragment {

    public void updateIndicator();

    public int getCurrentPosition();

    public void update();

    public void animatedUpdate();

    public MyListFragment getCurrentFragment();
}
