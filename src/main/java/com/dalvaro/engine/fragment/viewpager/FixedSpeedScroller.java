package com.dalvaro.engine.fragment.viewpager;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller whose scrolls last the duration given to setFixedDuration, whatever the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 250;

    public FixedSpeedScroller(Context pContext) {
        super(pContext);
    }

    /**
     * @param pDuration length of every following scroll in milliseconds
     */
    public void setFixedDuration(int pDuration) {
        mDuration = pDuration;
    }

    @Override
    public void startScroll(int pStartX, int pStartY, int pDx, int pDy, int pDuration) {
        super.startScroll(pStartX, pStartY, pDx, pDy, mDuration);
    }

    @Override
    public void startScroll(int pStartX, int pStartY, int pDx, int pDy) {
        super.startScroll(pStartX, pStartY, pDx, pDy, mDuration);
    }
}
