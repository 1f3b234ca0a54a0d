package com.dalvaro.engine.view.header;

/**
 * Called on list scroll with how far the header has been scrolled: its scroll position, its
 * height, the scrolled-away ratio (0 to 1) and the action bar alpha.
 */
public interface IListHeaderScrollListener {
    void onScroll(int pHeaderScrollPosition, int pHeaderHeight, float pScrolledRatio, int pActionBarTransparency);
}
