/*
 * Image button that tints a background resource through Util.tintDrawable, dims its image when
 * disabled and passes touch and draw calls to a RippleEffect. init turns off focus and clicking,
 * applies a white tint to the default shadowed background and creates the ripple. The color
 * setters resolve ids and all end in setColorAndBackground.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.dalvaro.engine.R;
import com.dalvaro.engine.util.Util;

public class MyImageButton extends ImageButton {
    private RippleEffect mRippleEffect;

    public MyImageButton(final Context pContext) {
        this(pContext, null);
    }

    public MyImageButton(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);

        init();
    }

    public MyImageButton(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);

        init();
    }

    private void init() {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        // The button starts non-clickable. View.setOnClickListener turns clicking back on when a
        // listener is attached.
        this.setClickable(false);

        this.setColor(Color.WHITE);
        mRippleEffect = new RippleEffect(this);
    }

    @Override
    public void setEnabled(final boolean pEnabled) {
        super.setEnabled(pEnabled);

        if (this.getDrawable() != null) {
            if (pEnabled) {
                // Disabled images are drawn at alpha 80 of 255, roughly 31% opacity. Only the
                // drawable present at the time of the call is changed.
                this.getDrawable().setAlpha(255);
            } else {
                this.getDrawable().setAlpha(80);
            }
        }
    }

    public void setColorId(final int pTintColorId) {
        this.setColorAndBackground(R.drawable.shadowed_item_button, this.getContext().getResources().getColor(pTintColorId));
    }

    public void setColor(final int pTintColor) {
        this.setColorAndBackground(R.drawable.shadowed_item_button, pTintColor);
    }

    public void setColorAndBackgroundId(final int pBackgroundId, final int pTintColorId) {
        this.setColorAndBackground(pBackgroundId, this.getContext().getResources().getColor(pTintColorId));
    }

    public void setColorAndBackground(final int pBackgroundId, final int pTintColor) {
        this.setBackgroundDrawable(Util.tintDrawable(this.getContext(), pBackgroundId, pTintColor));
        final int h = this.getContext().getResources().getDimensionPixelSize(R.dimen.button_shadow_margin_horizontal);
        final int v = this.getContext().getResources().getDimensionPixelSize(R.dimen.button_shadow_margin_vertical);

        // Padding always comes from the shadow margin dimensions, whatever background is passed.
        this.setPadding(h, v, h, v);
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent pEvent) {
        // Touches reach the ripple before super handles them, and the return value is always
        // super's.
        if (mRippleEffect != null) {
            mRippleEffect.onTouchEvent(pEvent);
        }
        return super.onTouchEvent(pEvent);
    }

    @Override
    protected void onDraw(@NonNull final Canvas pCanvas) {
        // The ripple is drawn first, so the image is painted over it.
        if (mRippleEffect != null) {
            mRippleEffect.onDraw(pCanvas);
        }
        super.onDraw(pCanvas);
    }

    public void setRippleEffect(final RippleEffect rippleEffect) {
        this.mRippleEffect = rippleEffect;
    }
}
