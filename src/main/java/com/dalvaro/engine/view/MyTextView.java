package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The engine's text view; layouts and rows use it wherever a text is shown.
 */
public class MyTextView extends TextView {

    public MyTextView(final Context pContext) {
        super(pContext);
    }

    public MyTextView(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }
}
