/*
 * A Button that carries an arbitrary object beside its label, so a click handler can read back
 * what the button stands for through getObject; it never takes focus and centers its text.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class MyToggleButton extends Button {
	private Object mObj;

	public MyToggleButton(final Context pContext) {
		this(pContext, null);
	}

	public MyToggleButton(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setGravity(Gravity.CENTER);
	}

	protected void setObject(final Object pObj, final CharSequence pText) {
		mObj = pObj;
		setLabel(pText);
	}

	protected void setLabel(final CharSequence pText) {
		// String.valueOf turns a null label into the text "null" rather than clearing it.
		setText(String.valueOf(pText));
	}

	public Object getObject() {
		return mObj;
	}
}
