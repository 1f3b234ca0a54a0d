/*
 * A vertical menu of three image buttons inflated from a layout. The first button either calls a
 * fragment directly or toggles the other two in and out. The init methods set each button's icon,
 * click listener and colored background. showButtons animates buttons two and three and rotates
 * button one while they change. Whether the secondary buttons count as shown is read from their
 * visibility, so the menu keeps no separate open flag.
 */
package com.dalvaro.engine.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.dalvaro.engine.AnimationManager;
import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.list.IListFragment;
import com.dalvaro.engine.view.MyImageButton;

public class FloatingActionMenu extends LinearLayout {
    private MyImageButton floatingAction1;
    private MyImageButton floatingAction2;
    private MyImageButton floatingAction3;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.floating_action_menu, this);
        floatingAction1 = (MyImageButton) view.findViewById(R.id.floating_action1);
        // Each button starts without a ripple effect; its colored background is set later in
        // setFloationAction.
        floatingAction1.setRippleEffect(null);
        floatingAction2 = (MyImageButton) view.findViewById(R.id.floating_action2);
        floatingAction2.setRippleEffect(null);
        floatingAction3 = (MyImageButton) view.findViewById(R.id.floating_action3);
        floatingAction3.setRippleEffect(null);
        setOrientation(LinearLayout.VERTICAL);
    }


    /**
     * Applies the icon, the listener and a background drawable colored with pColor; all three init
     * methods use this step.
     */
    private void setFloationAction(MyImageButton pFloationButton, int pIconId, int pColor, OnClickListener pClickListener) {
        pFloationButton.setImageResource(pIconId);
        pFloationButton.setOnClickListener(pClickListener);
        pFloationButton.setColorAndBackground(R.drawable.floating_action_button, pColor);
    }

    public void showFloationAction1() {
        showFloationAction(floatingAction1);
    }

    public void showFloationAction2() {
        showFloationAction(floatingAction2);
    }

    public void showFloationAction3() {
        showFloationAction(floatingAction3);
    }

    private void showFloationAction(MyImageButton pFloationAction) {
        // Shows the button through AnimationManager with the bottom-to-top fade-in;
        // hideFloatingAction uses the matching top-to-bottom fade-out.
        AnimationManager.animateShow(getContext(), pFloationAction, R.anim.fade_bottom_to_top_in);
    }

    public void hideFloationAction1() {
        hideFloatingAction(floatingAction1);
    }

    private void hideFloationAction2() {
        hideFloatingAction(floatingAction2);
    }

    private void hideFloationAction3() {
        hideFloatingAction(floatingAction3);
    }

    private void hideFloatingAction(MyImageButton pFloatingAction) {
        AnimationManager.animateHide(getContext(), pFloatingAction, R.anim.fade_top_to_bottom_out);
    }

    /**
     * Toggle variant: button one opens or closes the secondary buttons instead of notifying a
     * fragment. Only the visibility of button two decides which way it goes.
     */
    public void initFloatingAction1(int pIconId, int pColor) {
        setFloationAction(floatingAction1, pIconId, pColor, new OnClickListener() {
            @Override
            public void onClick(View pView) {
                // invert shown state
                if (floatingAction2.getVisibility() == View.VISIBLE)
                    showButtons(false);
                else
                    showButtons(true);
            }
        });
    }

    /**
     * Button one is disabled first so that repeated taps cannot start a second toggle while the
     * rotation runs. It is enabled again when the rotation ends.
     */
    public void showButtons(boolean pShow) {
        floatingAction1.setEnabled(false);
        Animation animRotate = null;
        if (!pShow) {
            // The rotation plays only on a real change of state. Hiding while the buttons are
            // shown rotates left, and showing while they are hidden rotates right. A repeated call
            // in the same state gets no rotation.
            if (areButtonsShown())
                animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.floating_action_rotate_left);
            hideFloationAction2();
            hideFloationAction3();
        } else {
            if (!areButtonsShown())
                animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.floating_action_rotate_right);
            showFloationAction2();
            showFloationAction3();
        }
        // With no rotation there is no end callback, so the else branch must re-enable button one
        // at once, or it would stay disabled.
        if (animRotate != null) {
            animRotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    floatingAction1.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            floatingAction1.startAnimation(animRotate);
        } else
            floatingAction1.setEnabled(true);
    }

    /**
     * Direct variant: button one forwards each click to the fragment and never toggles the other
     * buttons.
     */
    public void initFloatingAction1(int pIconId, int pColor, final IListFragment pFragment) {
        setFloationAction(floatingAction1, pIconId, pColor, new OnClickListener() {
            @Override
            public void onClick(View view) {
                pFragment.onFloatingAction1Clicked();
            }
        });
    }

    public void initFloatingAction2(int pIconId, int pColor, final IListFragment pFragment) {
        setFloationAction(floatingAction2, pIconId, pColor, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The collapse starts before the click is handed to the fragment.
                showButtons(false);
                pFragment.onFloatingAction2Clicked();
            }
        });
    }

    public void initFloatingAction3(int pIconId, int pColor, final IListFragment pFragment) {
        setFloationAction(floatingAction3, pIconId, pColor, new OnClickListener() {
            @Override
            public void onClick(View view) {
                showButtons(false);
                pFragment.onFloatingAction3Clicked();
            }
        });
    }

    /**
     * Fades the whole menu out, regardless of which buttons inside it are shown.
     */
    public void hideMenu() {
        AnimationManager.animateHide(getContext(), this, R.anim.fade_top_to_bottom_out);
    }

    public void showMenu() {
        AnimationManager.animateShow(getContext(), this, R.anim.fade_bottom_to_top_in);
    }

    public MyImageButton getFloatingAction1() {
        return floatingAction1;
    }

    public MyImageButton getFloatingAction2() {
        return floatingAction2;
    }

    public MyImageButton getFloatingAction3() {
        return floatingAction3;
    }

    /**
     * Either secondary button being visible counts as shown, so closing still rotates left if only
     * one of them is visible.
     */
    public boolean areButtonsShown() {
        return floatingAction2.getVisibility() == View.VISIBLE || floatingAction3.getVisibility() == View.VISIBLE;
    }
}
