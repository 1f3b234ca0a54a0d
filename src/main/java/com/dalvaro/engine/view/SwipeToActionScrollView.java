/*
 * Keeps a left action layer, a main layer and a right action layer in one horizontal scroll. init
 * must be called after the layers are inflated, because the touch listener and onLayout read the
 * layer views and margins it looks up. The first three layout passes scroll past the left layer so
 * the main layer starts in view. A finger lift is turned into a snap to one of three scroll
 * offsets.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalvaro.engine.R;

/**
 * Wrapper around the layers that appear when swiping left + right. The left action layer, the main layer and the right action layer lie side by
 * side; in idle mode the view is scrolled so that the main layer is shown. When a swipe ends the view snaps to the left layer, the right layer or back
 * to the main layer.
 */
public class SwipeToActionScrollView extends HorizontalScrollView {
    private LinearLayout mSwipeToActionRight;
    private LinearLayout mSwipeToActionLeft;
    LinearLayout.LayoutParams mRightLayerParams;
    LinearLayout.LayoutParams mLeftLayerParams;
    /**
     * Counts the layout passes that reapply the initial scroll; it is capped at 3 and reset to 0
     * by init.
     */
    private int mReset;

    public SwipeToActionScrollView(final Context pContext) {
        this(pContext, null);
    }

    public SwipeToActionScrollView(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent ev) {

                // Only the lift is handled; returning false for every other action leaves dragging
                // to HorizontalScrollView, and returning true on the lift consumes it.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // With L as the left layer width plus its margins, a lift below L/2 snaps to 0
                    // and shows the left layer; for L = 200 that means any scrollX under 100.
                    if (getScrollX() < (mSwipeToActionLeft.getWidth() + mLeftLayerParams.leftMargin + mLeftLayerParams.rightMargin) / 2) {
                        SwipeToActionScrollView.this.scrollTo(0, getScrollY());
                        return true;
                    } else if (getScrollX() > (mSwipeToActionRight.getWidth() + mRightLayerParams.leftMargin + mRightLayerParams.rightMargin) * 1.5f) {
                        SwipeToActionScrollView.this.scrollTo(getWidth(), getScrollY());
                        return true;
                    } else {
                        // Any position in between returns to offset L, where the main layer
                        // starts.
                        SwipeToActionScrollView.this.scrollTo(
                                mSwipeToActionLeft.getWidth() + mLeftLayerParams.leftMargin + mLeftLayerParams.rightMargin, getScrollY());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void init() {
        mReset = 0;
        mSwipeToActionRight = (LinearLayout) findViewById(R.id.swipe_to_action_right);
        mRightLayerParams = (LinearLayout.LayoutParams) mSwipeToActionRight.getLayoutParams();
        mSwipeToActionLeft = (LinearLayout) findViewById(R.id.swipe_to_action_left);
        mLeftLayerParams = (LinearLayout.LayoutParams) mSwipeToActionLeft.getLayoutParams();
    }

    @Override
    public void onLayout(final boolean pChanged, final int pL, final int pT, final int pR, final int pB) {
        super.onLayout(pChanged, pL, pT, pR, pB);
        // The scroll to the main layer is reapplied on each of the first three layout passes, so
        // later passes' layer widths are used too; it is skipped until init has set the layer
        // params.
        if (mReset < 3) {
            mReset++;
            if (mLeftLayerParams != null) {
                scrollTo(mSwipeToActionLeft.getWidth() + mLeftLayerParams.leftMargin + mLeftLayerParams.rightMargin, getScrollY());
            }
        }
    }

    public void enableSwipe(final boolean pEnabled) {
        // Does nothing before init; hiding both layers with GONE leaves only the main layer in the
        // scroll.
        if (mSwipeToActionLeft != null && mSwipeToActionRight != null) {
            if (!pEnabled) {
                mSwipeToActionRight.setVisibility(View.GONE);
                mSwipeToActionLeft.setVisibility(View.GONE);
            } else {
                mSwipeToActionRight.setVisibility(View.VISIBLE);
                mSwipeToActionLeft.setVisibility(View.VISIBLE);
            }
        }
    }
}
