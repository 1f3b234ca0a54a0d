package com.dalvaro.engine.view.header;

/**
 * Called on list scroll with the share of the header item that is still visible.
 */
public interface IListHeaderScrollListener {
    void onScroll(int firstVisibleItem, int visibleItemCount, float visibleHeaderPercent, int headerItemPos);
}
