/*
 * A SwitchCompat bound to a stored boolean value. init records the value holder, the parent row,
 * the section item and a list listener, then shows the stored state. Each later user toggle writes
 * the new state back and reports a CLICK section event for this switch's id to the listener. init
 * must run before the first toggle, because the listener reads every field it sets.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.fragment.list.ListEventListener;

public class MySwitch extends SwitchCompat {
	private PersistentData<Boolean> mData;
	private AbstractSectionItem mItem;
	private ListEventListener mEventListener;
	private View mParentView;

	/** Checked change listener of the switch. Updates the underlying data and notifies the list event listener. */
	private final OnCheckedChangeListener mCheckBoxListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// The stored value is updated before the event is sent, so a listener that reads the
			// data sees the new state.
			mData.setData(Boolean.valueOf(isChecked));
			mEventListener.onActionPerformed(mParentView, mItem, mItem.getContainer(), new SectionItemEvent(mParentView, getId(), SectionItemEvent.TYPE.CLICK, mItem));
		}
	};

	public MySwitch(final Context pContext) {
		super(pContext);
	}

	public MySwitch(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void init(final PersistentData<Boolean> pData, final AbstractSectionItemView pParentView, final AbstractSectionItem pItem, final ListEventListener pListener) {
		mData = pData;
		mParentView = pParentView;
		mItem = pItem;
		mEventListener = pListener;

		// The listener is detached while the stored state is applied, so setChecked neither writes
		// the value back nor fires a CLICK event; this also holds when init is called again with
		// other data.
		setOnCheckedChangeListener(null);
		setChecked(mData.getData().booleanValue());
		setOnCheckedChangeListener(mCheckBoxListener);
	}
}
