/*
 * A NumberPicker subclass that adds no behaviour: both constructors pass their arguments straight
 * to the platform picker, and layout inflation uses the two-argument one.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The engine's wheel, inflated from dialog_wheel_layout.
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(final Context pContext) {
        super(pContext);
    }

    public MyNumberPicker(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }
}
