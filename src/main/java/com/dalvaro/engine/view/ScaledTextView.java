/*
 * A single-line, end-ellipsized text view that shrinks its text size to fit the available width.
 * It refits after each measure, text change and size change. refit binary-searches a pixel size
 * between 9 and the size first seen, measuring with a scratch paint. It then fixes the height to
 * the original font's line height, so the view does not shrink with its text.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Textview that automatically resizes text to fit within its bounds.
 */
public class ScaledTextView extends MyTextView {
    private static final float THRESHOLD = 0.5f;
    private float originalSize;
    private float originalHeight;
    private final Paint mTestPaint = new Paint();

    public ScaledTextView(final Context context) {
        this(context, null);
    }

    public ScaledTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        originalSize = -1;
        originalHeight = -1;
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    private void refit() {

        if (getTextSize() == 0) {
            return;
        }
        if (getText() == null || mTestPaint == null) {
            return;
        }

        // The first non-zero size and its font height are captured only once; later searches start
        // from this size, so the text can grow back to it but never beyond it.
        if (originalSize == -1) {
            originalSize = getTextSize();
            originalHeight = getPaint().getFontMetrics().bottom - getPaint().getFontMetrics().top;
        }

        // The width excludes compound padding; before the first layout getWidth is 0, the limit is
        // negative, and the search settles at the lower bound.
        final int widthLimit = getWidth() - (this.getCompoundPaddingLeft() + this.getCompoundPaddingRight());
        float hi = originalSize;
        float lo = 9;

        mTestPaint.set(getPaint());
        // The halving stops once the interval is 0.5 px or less; lo holds the largest tested size
        // that fit, or 9 if none did. Example: from 30 and 9, the first size tested is 19.5.
        while (hi - lo > THRESHOLD) {
            final float size = (hi + lo) / 2;
            mTestPaint.setTextSize(size);

            if (mTestPaint.measureText(getText().toString()) >= widthLimit) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
        // The height stays at the original line height plus vertical compound padding, rounded up,
        // whatever size was chosen.
        setHeight((int) Math.ceil(originalHeight) + this.getCompoundPaddingBottom() + this.getCompoundPaddingTop());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        refit();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        refit();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }
}
