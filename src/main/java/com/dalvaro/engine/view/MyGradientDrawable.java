/*
 * Drawable that paints its own two-color linear gradient, overriding draw without calling
 * GradientDrawable's drawing. The static factories fix the colors, a GradientType and sometimes a
 * band height or a bottom padding. At each draw the type decides mHeight, and drawGradient builds
 * a LinearGradient shader from both colors with mAlpha applied and fills rectangles on the canvas.
 * setAlpha feeds mAlpha, so the gradient colors and the white band fade together.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;

import com.dalvaro.engine.R;
import com.dalvaro.engine.util.Util;

public class MyGradientDrawable extends GradientDrawable {
    private final GradientType mType;
    private Context mContext;
    private Paint mPaint;
    /**
     * Height in pixels of the gradient band at the bottom of the canvas. draw recomputes it on
     * every call.
     */
    private int mHeight;
    private int mGradientStart;
    private int mGradientEnd;
    private int mAlpha = 255;
    /**
     * Strip at the bottom of the canvas that the gradient leaves uncovered. It is nonzero only for
     * the shadowed vertical factory; every other factory passes 0.
     */
    private int mPaddingBottom;

    private MyGradientDrawable(final Context pContext, final int pGradientStart, final int pGradientEnd, final GradientType pGradientType) {
        this(pContext, pGradientStart, pGradientEnd, pGradientType, 0);
    }

    private MyGradientDrawable(final Context pContext, final int pGradientStart, final int pGradientEnd, final GradientType pGradientType, final int pPaddingBottom) {
        mContext = pContext;
        mGradientStart = pGradientStart;
        mGradientEnd = pGradientEnd;
        mType = pGradientType;

        mPaint = new Paint();
        mHeight = 0;
        mPaddingBottom = pPaddingBottom;
    }

    public static MyGradientDrawable createActionBarGradient(final Context pContext, final int pGradientStart, final int pGradientEnd) {
        final MyGradientDrawable gradient = new MyGradientDrawable(pContext, pGradientStart, pGradientEnd, MyGradientDrawable.GradientType.ACTION_BAR);
        return gradient;
    }

    public static MyGradientDrawable createActionBarGradientWithIds(final Context pContext, final int pGradientStartId, final int pGradientEndId) {
        final MyGradientDrawable gradient = new MyGradientDrawable(
                pContext,
                pContext.getResources().getColor(pGradientStartId),
                pContext.getResources().getColor(pGradientEndId),
                MyGradientDrawable.GradientType.ACTION_BAR);
        gradient.mHeight = pContext.getResources().getDimensionPixelSize(R.dimen.actionbar_gradient_height);

        return gradient;
    }

    public static MyGradientDrawable createGradient(final Context pContext, final int pGradientStart, final int pGradientEnd) {
        final MyGradientDrawable gradient = new MyGradientDrawable(pContext, pGradientStart, pGradientEnd, MyGradientDrawable.GradientType.MATCH);
        gradient.mHeight = pContext.getResources().getDimensionPixelSize(R.dimen.actionbar_gradient_height);
        return gradient;
    }

    public static MyGradientDrawable createGradientWithIds(final Context pContext, final int pGradientStartId, final int pGradientEndId) {
        final MyGradientDrawable gradient = new MyGradientDrawable(
                pContext,
                pContext.getResources().getColor(pGradientStartId),
                pContext.getResources().getColor(pGradientEndId),
                MyGradientDrawable.GradientType.MATCH);
        gradient.mHeight = pContext.getResources().getDimensionPixelSize(R.dimen.actionbar_gradient_height);

        return gradient;
    }

    public static MyGradientDrawable createFullHorizontalGradient(final Context pContext, final int pGradientStart, final int pGradientEnd) {
        // The full-size factories pass pGradientEnd as the drawable's start color and
        // pGradientStart as its end color.
        return new MyGradientDrawable(pContext, pGradientEnd, pGradientStart, MyGradientDrawable.GradientType.MATCH);
    }

    public static MyGradientDrawable createFullVerticalGradient(final Context pContext, final int pGradientStart, final int pGradientEnd) {
        return new MyGradientDrawable(pContext, pGradientEnd, pGradientStart, MyGradientDrawable.GradientType.VERTICAL);
    }

    public static MyGradientDrawable createFullShadowedVerticalGradient(final Context pContext, final int pGradientStart, final int pGradientEnd) {
        return new MyGradientDrawable(pContext,
                pGradientEnd,
                pGradientStart,
                MyGradientDrawable.GradientType.VERTICAL_SHADOWED,
                pContext.getResources().getDimensionPixelSize(R.dimen.shadow_padding_bottom));
    }

    @Override
    public int getOpacity() {
        // UNKNOWN makes no opacity claim, since mAlpha can make the colors translucent.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(final Canvas canvas) {
        // ACTION_BAR takes its band height from the actionbar_gradient_height dimension. Every
        // other type uses the full canvas height, so the gradient fills the canvas and the white
        // band has zero height.
        switch (mType) {
            case ACTION_BAR:
                drawGradient(canvas);
                mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_gradient_height);
                break;
            case MATCH:
                mHeight = canvas.getHeight();
            case VERTICAL_SHADOWED:
            case VERTICAL:
                mHeight = canvas.getHeight();
                break;
        }

        drawGradient(canvas);
    }

    private void drawGradient(final Canvas pCanvas) {
        // Worked example: a 200 px canvas with mHeight 56 gives a white band 144 px tall above a
        // 56 px gradient. When mHeight equals the canvas height, the band is 0 px.
        final int whiteBandHeight = pCanvas.getHeight() - mHeight;
        Shader gradient;
        // Vertical types run the gradient straight down over mHeight. The others run it diagonally
        // from the top-left corner to (width, mHeight). CLAMP extends the end colors past those
        // points.
        if (GradientType.VERTICAL_SHADOWED.equals(mType) || GradientType.VERTICAL.equals(mType)) {
            gradient = new LinearGradient(0, 0, 0, mHeight, new int[]{
                    Util.getColorWithAlpha(mGradientStart, mAlpha), Util.getColorWithAlpha(mGradientEnd, mAlpha)
            }, null, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(0, 0, pCanvas.getWidth(), mHeight, new int[]{
                    Util.getColorWithAlpha(mGradientStart, mAlpha), Util.getColorWithAlpha(mGradientEnd, mAlpha)
            }, null, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(gradient);

        final Paint plainPaint = new Paint();
        if (mType.equals(GradientType.VERTICAL_SHADOWED)) {
            // The shadowed type first draws the shadow_bottom nine-patch stretched over the whole
            // canvas, then the same resource as a bitmap at the origin, and only then the
            // gradient.
            final NinePatchDrawable npd = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.shadow_bottom);
            final Rect npdBounds = new Rect(0, 0, pCanvas.getWidth(), pCanvas.getHeight());
            npd.setBounds(npdBounds);
            npd.draw(pCanvas);

            pCanvas.drawBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shadow_bottom), 0, 0, plainPaint);
            // The gradient stops mPaddingBottom pixels above the bottom, leaving the shadow
            // visible in that strip.
            pCanvas.drawRect(0, 0, pCanvas.getWidth(), pCanvas.getHeight() - mPaddingBottom, mPaint);
        } else {
            // The white band gets the same alpha as the gradient colors.
            plainPaint.setColor(Util.getColorWithAlpha(Color.WHITE, mAlpha));
            pCanvas.drawRect(0, 0, pCanvas.getWidth(), whiteBandHeight - mPaddingBottom, plainPaint);
            pCanvas.drawRect(0, whiteBandHeight, pCanvas.getWidth(), pCanvas.getHeight() - mPaddingBottom, mPaint);
        }
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
    }

    @Override
    public void setAlpha(final int pAlpha) {
        // The stored alpha takes effect at the next draw, when the shader and the white paint are
        // rebuilt.
        mAlpha = pAlpha;
        super.setAlpha(mAlpha);
    }

    private enum GradientType {
        ACTION_BAR,
        MATCH,
        VERTICAL,
        VERTICAL_SHADOWED
    }
}
