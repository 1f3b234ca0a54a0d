/*
 * Check box bound to a Boolean PersistentData for a section list item. init restores the stored
 * value and attaches the listener, and each later toggle writes the new state back and reports it
 * to the ListEventListener.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.fragment.list.ListEventListener;

public class MyCheckBox extends CheckBox {
    private PersistentData<Boolean> mData;
    private View mParentView;
    private AbstractSectionItem mItem;
    private ListEventListener mEventListener;

    public MyCheckBox(final Context pContext) {
        super(pContext);
    }

    public MyCheckBox(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);

        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    public void init(final PersistentData<Boolean> pData, final AbstractSectionItemView pParentView,
                     final AbstractSectionItem pItem, final ListEventListener pListener) {
        mData = pData;
        // The parent row is kept only as a View and is passed as the source of every event this
        // box raises.
        mParentView = pParentView;
        mItem = pItem;
        mEventListener = pListener;

        // The listener is detached while the stored value is restored, so restoring neither writes
        // it back nor fires an event. Call init before any user toggle, because the listener uses
        // mData, mEventListener and mItem directly.
        this.setOnCheckedChangeListener(null);
        this.setChecked(mData.getData());
        this.setOnCheckedChangeListener(mCheckBoxListener);
    }

    /**
     * Runs on every checked-state change after init, whether the user or code made it. It stores
     * isChecked first, then sends a CLICK SectionItemEvent whose source is the parent row view,
     * not the check box, along with this box's id and the item's container.
     */
    private final OnCheckedChangeListener mCheckBoxListener = new OnCheckedChangeListener() {
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            mData.setData(isChecked);
            mEventListener.onActionPerformed(
                    mParentView,
                    mItem,
                    mItem.getContainer(),
                    new SectionItemEvent(mParentView, MyCheckBox.this.getId(), SectionItemEvent.TYPE.CLICK, mItem));
        }
    };
}
