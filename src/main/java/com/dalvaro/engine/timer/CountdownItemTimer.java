/*
 * Immutable holder for one countdown: its end time, the section item and view it updates, and
 * whether a non-forced TimerTickExecuter.clearReceivers call drops it. TimerTickExecuter reads the
 * end date on each tick to choose between onTick and onFinished.
 */
package com.dalvaro.engine.timer;

import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.view.AbstractSectionItemView;

import java.util.Date;

public class CountdownItemTimer {
    private final Date mEndDate;
    private final AbstractSectionItem mItem;
    private final AbstractSectionItemView mView;
    private final boolean mClearOnFragment;

    public CountdownItemTimer(Date pEndDate, AbstractSectionItem pItem, AbstractSectionItemView pView, boolean pClearOnFragment) {
        mEndDate = pEndDate;
        mItem = pItem;
        mView = pView;
        mClearOnFragment = pClearOnFragment;
    }

    /**
     * Defaults the clear flag to true, so a non-forced clear removes this timer.
     */
    public CountdownItemTimer(Date pEndDate, AbstractSectionItem pItem, AbstractSectionItemView pView) {
        this(pEndDate, pItem, pView, true);
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public AbstractSectionItem getItem() {
        return mItem;
    }

    public AbstractSectionItemView getView() {
        return mView;
    }

    public boolean isClearOnFragment() {
        return mClearOnFragment;
    }
}
