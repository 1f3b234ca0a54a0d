package com.dalvaro.engine;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalvaro.engine.view.IAnimationListener;

/**
 * Central Manager for all animations
 */
public class AnimationManager {

    /**
     * Shows a not visible view by animation
     *
     * @param pContext     the context
     * @param pView        the view to animate
     * @param pAnimationId the animation id
     */
    public static void animateShow(Context pContext, final View pView, int pAnimationId) {
        animateShow(pContext, pView, pAnimationId, null);
    }

    /**
     * Animates a view
     *
     * @param pContext     the context
     * @param pView        the view to animate
     * @param pAnimationId the animation id
     */
    public static void animate(Context pContext, final View pView, int pAnimationId) {
        animate(pContext, pView, pAnimationId, null);
    }

    /**
     * Animates a view
     *
     * @param pContext     the context
     * @param pView        the view to animate
     * @param pAnimationId the animation id
     * @param pListener    the callback to execute, when animation finished
     */
    public static void animate(Context pContext, final View pView, int pAnimationId, final IAnimationListener pListener) {
        // Unlike animateShow, this runs whatever the current visibility is. The animation is
        // loaded even when pView is null, and then it is never started.
        final Animation fadeIn = AnimationUtils.loadAnimation(pContext, pAnimationId);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This also runs for views that were already visible, so animate always leaves the
                // view enabled and visible at the end.
                pView.setEnabled(true);
                pView.setVisibility(View.VISIBLE);
                if (pListener != null) {
                    pListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (pView != null) {
            pView.startAnimation(fadeIn);
        }
    }

    /**
     * Shows a not visible view by animation
     *
     * @param pContext     the context
     * @param pView        the view to animate
     * @param pAnimationId the animation id
     */
    public static void animateShow(Context pContext, final View pView, int pAnimationId, final IAnimationListener pAnimationListener) {
        // Views that are already visible are skipped, so repeated calls don't restart the
        // animation and the listener is not called.
        if (pView != null && pView.getVisibility() != View.VISIBLE) {
            Animation fadeIn = AnimationUtils.loadAnimation(pContext, pAnimationId);

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility and enabled state change only when the animation ends, so the
                    // view keeps its prior state while animating.
                    pView.setEnabled(true);
                    pView.setVisibility(View.VISIBLE);
                    if (pAnimationListener != null) {
                        pAnimationListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            pView.startAnimation(fadeIn);
        }
    }

    /**
     * Hides a view by animation
     *
     * @param pContext     the context
     * @param pView        the view to animate
     * @param pAnimationId the animation id
     */
    public static void animateHide(Context pContext, final View pView, int pAnimationId) {
        animateHide(pContext, pView, pAnimationId, null);
    }

    /**
     * Hides a view by animation
     *
     * @param pContext      the context
     * @param pView         the view to animate
     * @param pAnimationId  the animation id
     * @param pAnimationListener the callback, which should be executed, when animation finished
     */
    public static void animateHide(Context pContext, final View pView, int pAnimationId, final IAnimationListener pAnimationListener) {
        // Views that are already gone are skipped, and the listener is then never called.
        if (pView != null && pView.getVisibility() != View.GONE) {
            // The view is hidden and disabled before the animation starts, so input is blocked at
            // once rather than when it ends.
            pView.setVisibility(View.GONE);
            pView.setEnabled(false);
            Animation hideAnimation = AnimationUtils.loadAnimation(pContext, pAnimationId);

            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Nothing is restored here because visibility was already set before starting.
                    if (pAnimationListener != null) {
                        pAnimationListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            pView.startAnimation(hideAnimation);
        }
    }
}
