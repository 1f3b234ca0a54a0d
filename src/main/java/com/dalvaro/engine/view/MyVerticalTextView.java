/*
 * Draws a text view's laid-out text turned a quarter turn, so it reads down or up along the view's
 * height. Measuring swaps the width and height specs, so the inherited layout runs along the
 * height. Drawing then rotates the canvas back into that frame before drawing the layout.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.dalvaro.engine.R;

/**
 * A TextView subclass that draws vertically.<br>
 * <p/>
 * The textOrientation attribute selects the direction: 0 draws the text top-down, any other value bottom-up.
 */
public class MyVerticalTextView extends MyTextView {
	final boolean topDown;

	public MyVerticalTextView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);

		final int gravity = getGravity();

		final TypedArray typedArray = pContext.obtainStyledAttributes(pAttrs, R.styleable.MyVerticalTextView);
		try {
			final int orientation = typedArray.getInteger(R.styleable.MyVerticalTextView_textOrientation, 0);
			topDown = orientation == 0;
		} finally {
			typedArray.recycle();
		}

		// A bottom vertical gravity is replaced by top while the horizontal part is kept; any
		// other vertical gravity is left as it is.
		if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
		}
	}

	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		// The specs are passed swapped so the parent class lays the text out against the height,
		// and the result is swapped back: a text measuring 200 wide and 40 tall yields a view 40
		// wide and 200 tall.
		super.onMeasure(pHeightMeasureSpec, pWidthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(@NonNull final Canvas pCanvas) {
		final TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		pCanvas.save();

		// Top-down shifts right by the width and turns 90 degrees clockwise, so the text's top
		// edge faces right; bottom-up shifts down by the height and turns 90 degrees
		// counterclockwise, so the top edge faces left.
		if (topDown) {
			pCanvas.translate(getWidth(), 0);
			pCanvas.rotate(90);
		} else {
			pCanvas.translate(0, getHeight());
			pCanvas.rotate(-90);
		}

		// Padding is applied after the rotation, so it is measured in the text's own unrotated
		// frame.
		pCanvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

		getLayout().draw(pCanvas);
		pCanvas.restore();
	}
}
