/*
 * An immutable record of one user interaction with a section item: the view it happened on, a
 * sub-view id, the kind of event and the item. All four fields are final and are set once in the
 * constructor.
 */
package com.dalvaro.engine.fragment;

import android.view.View;

public class SectionItemEvent {
    private final View mView;
    private final AbstractSectionItem mItem;
    private final int mSubViewId;
    private final TYPE mType;

    public SectionItemEvent(View pView, int pSubViewId, TYPE pType, AbstractSectionItem pItem) {
        mView = pView;
        mSubViewId = pSubViewId;
        mType = pType;
        mItem = pItem;
    }

    public TYPE getType() {
        return mType;
    }

    public View getView() {
        return mView;
    }

    public int getSubViewId() {
        return mSubViewId;
    }

    public AbstractSectionItem getItem() {
        return mItem;
    }

    /**
     * The kinds of interaction: plain and long clicks, text edits, submit and next actions, and
     * focus gained or lost.
     */
    public enum TYPE {
        CLICK,
        LONG_CLICK,
        TEXT_CHANGED,
        TEXT_SUBMIT,
        TEXT_NEXT,
        FOCUSED,
        NOT_FOCUSED
    }
}
