/*
 * Draws a touch ripple for a host view that forwards its touch events and its onDraw calls here. A
 * press records the touch point and starts a 400 ms animator that grows the radius from 0 to just
 * past the distance to the farther side edge. Each animation step rebuilds the shaders and
 * invalidates the host. While the radius is below its maximum, onDraw fills the clip bounds with
 * the background tint and draws the circle over it.
 */
package com.dalvaro.engine.view;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.dalvaro.engine.R;
import com.dalvaro.engine.util.Util;

import java.util.concurrent.atomic.AtomicBoolean;

public class RippleEffect {
    private Rect mTmpCanvasRect = new Rect();
    private Paint mBackgroundPaint;
    private Paint mCirclePaint;
    private View mView;
    private float mMaxRadius = 0;
    private float mRadius;
    private float mDownX;
    private float mDownY;
    private int mBackgroundColor;
    private int mCircleColor;
    private AtomicBoolean mStopAnimation = new AtomicBoolean();

    public RippleEffect(View pView) {
        mView = pView;
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAlpha(100);
        mBackgroundColor = mView.getContext().getResources().getColor(R.color.ripple_background);
        mCirclePaint = new Paint();
        mCirclePaint.setAlpha(100);
        mCircleColor = mView.getContext().getResources().getColor(R.color.ripple_foreground);
    }

    public void setBackgroundColor(int pBackgroundColor) {
        mBackgroundColor = pBackgroundColor;
        // The circle color is derived from the background through Util.getDarkerColor, so this
        // replaces any circle color set earlier with setColor.
        mCircleColor = Util.getDarkerColor(mBackgroundColor);
    }

    public void setColor(int pBackgroundColor, int pCircleColor) {
        mBackgroundColor = pBackgroundColor;
        mCircleColor = pCircleColor;
    }

    public void onTouchEvent(MotionEvent event) {
        if (mView.isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStopAnimation.set(false);
            mDownX = event.getX();
            mDownY = event.getY();
            // The radius ends at the horizontal distance to the farther side edge: on a 300 wide
            // view, a press at x 100 gives 200 and a press at x 250 gives 250.
            mMaxRadius = mDownX;
            if (mView.getWidth() - mDownX > mDownX) {
                mMaxRadius = mView.getWidth() - mDownX;
            }
            // The target is mMaxRadius + 1, so the final frame exceeds the maximum and the radius
            // < mMaxRadius check in onDraw stops drawing once the ripple finishes.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "radius", new float[] { 0F, mMaxRadius + 1 });
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(400);
            animator.start();
        }
    }

    /**
     * The ripple's ObjectAnimator sets the radius through this setter, found by its name.
     */
    public void setRadius(float radius) {
        // The host is invalidated on every step, even when the shaders are not rebuilt.
        mRadius = radius;
        if (mRadius > 0 && !mStopAnimation.get()) {
            // Both gradients use the same color at each end, so they act as flat fills; the
            // background gradient is centered on the touch point with the view width as its
            // radius.
            RadialGradient radialGradient = new RadialGradient(mDownX, mDownY, mRadius, mCircleColor, mCircleColor, Shader.TileMode.MIRROR);
            mCirclePaint.setShader(radialGradient);
            radialGradient = new RadialGradient(mDownX, mDownY, mView.getWidth(), mBackgroundColor, mBackgroundColor, Shader.TileMode.MIRROR);
            mBackgroundPaint.setShader(radialGradient);
        }
        mView.invalidate();
    }

    public void onDraw(Canvas canvas) {
        if (!mStopAnimation.get()) {
            // Nothing is drawn at radius 0 or at the end value, so the host shows its plain look
            // before and after the animation.
            if (mRadius > 0 && mRadius < mMaxRadius) {
                canvas.getClipBounds(mTmpCanvasRect);
                canvas.drawRect(mTmpCanvasRect, mBackgroundPaint);
                canvas.drawCircle(mDownX, mDownY, mRadius, mCirclePaint);
            }
        }
    }
}
