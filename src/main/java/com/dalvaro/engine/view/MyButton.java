/*
 * Button that tints a background drawable with a chosen color, can force its label to upper case,
 * and passes touch and draw calls to a RippleEffect. The constructors turn focus off and create
 * the ripple. setColorId and setColor resolve a color and the default shadowed background and
 * padding, and both end in setColorAndBackground.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.dalvaro.engine.R;

public class MyButton extends Button {

    /**
     * While true, which is the default, each setVisibility call replaces the current text with its
     * upper-case form. setUppercaseText upper-cases its argument whatever this flag holds.
     */
    private boolean mUpperCase = true;
    private RippleEffect mRippleEffect;

    public MyButton(final Context pContext) {
        this(pContext, null);
    }

    public MyButton(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);

        this.init();
    }

    public MyButton(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        this.init();
    }

    private void init() {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        mRippleEffect = new RippleEffect(this);
    }

    public void setColorId(final int pColorId) {
        this.setColor(this.getContext().getResources().getColor(pColorId));
    }

    public void setColor(final int pColor) {
        // The same shadow margin dimensions become the left/right and top/bottom padding.
        final int h = this.getContext().getResources().getDimensionPixelSize(R.dimen.button_shadow_margin_horizontal);
        final int v = this.getContext().getResources().getDimensionPixelSize(R.dimen.button_shadow_margin_vertical);
        this.setColorAndBackground(R.drawable.shadowed_item_button, pColor, h, v);
    }

    public void setColorAndBackground(final int pBackgroundId, final int pColor, final int pPaddingHorizontal, final int pPaddingVertical) {
        final Drawable drawable = this.getContext().getResources().getDrawable(pBackgroundId);

        if (drawable != null) {
            // Copying through the constant state and then mutating gives this button its own
            // drawable, so the MULTIPLY filter does not tint other views loaded from the same
            // resource.
            final Drawable tinted = drawable.getConstantState().newDrawable().mutate();
            tinted.setColorFilter(pColor, PorterDuff.Mode.MULTIPLY);
            this.setBackgroundDrawable(tinted);
        }

        // Padding is applied even when the resource yields no drawable.
        this.setPadding(pPaddingHorizontal, pPaddingVertical, pPaddingHorizontal, pPaddingVertical);
    }

    @Override
    public void setVisibility(final int pVisibility) {
        // For example, a label of "Save" becomes "SAVE" whenever the view is shown, hidden or set
        // to any other visibility.
        if (mUpperCase) {
            final String text = this.getText().toString();
            this.setText(text.toUpperCase());
        }

        super.setVisibility(pVisibility);
    }

    public void setUppercaseText(final String pText) {
        this.setText(pText.toUpperCase());
    }

    public void setUpperCase(final boolean pUpperCase) {
        mUpperCase = pUpperCase;
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent pEvent) {
        if (mRippleEffect != null) {
            mRippleEffect.onTouchEvent(pEvent);
        }
        return super.onTouchEvent(pEvent);
    }

    @Override
    protected void onDraw(@NonNull final Canvas pCanvas) {
        // The ripple is painted before super.onDraw, so the button's text is drawn over it. A null
        // ripple from setRippleEffect skips both the touch and the draw forwarding.
        if (mRippleEffect != null) {
            mRippleEffect.onDraw(pCanvas);
        }
        super.onDraw(pCanvas);
    }

    public void setRippleEffect(final RippleEffect rippleEffect) {
        this.mRippleEffect = rippleEffect;
    }
}
