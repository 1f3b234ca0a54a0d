/*
 * Base for views that show one section item in a list. It holds the bound ListEventListener and
 * AbstractSectionItem, and forwards clicks and long clicks on itself or its sub-views to that
 * listener as SectionItemEvent objects. It also draws a touch ripple. Binding goes through
 * reset(listener, item): it unregisters any earlier countdown timer, resolves the layer and swipe
 * views, clears the swipe flag and layer background, stores the new pair and then runs the
 * subclass reset(). The click listeners and startTimer read the stored pair, so they expect that
 * binding to have happened first.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.fragment.list.ListEventListener;
import com.dalvaro.engine.timer.CountdownItemTimer;
import com.dalvaro.engine.timer.ICountdownTimer;

import java.util.Date;

public abstract class AbstractSectionItemView extends RelativeLayout {

    protected ListEventListener mEventListener;
    protected AbstractSectionItem mSectionItem;
    protected RelativeLayout layer;
    private RippleEffect mRippleEffect;
    private SwipeToActionScrollView mSwipeToActionScrollView;
    private boolean mSwipeToActionEnabled;
    /**
     * Timer pair from startTimer, kept so the next reset(listener, item) can unregister it from
     * the engine's time executer.
     */
    private Pair<ICountdownTimer, CountdownItemTimer> mTimerPair;

    public AbstractSectionItemView(Context context) {
        this(context, null);
    }

    public AbstractSectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.item_min_height));
        setFocusable(false);
        setFocusableInTouchMode(false);
        mRippleEffect = new RippleEffect(this);
    }

    /**
     * The clicked view's id becomes the event's sub-view id, which isViewClicked and subclass
     * checks such as isButton1Clicked compare against to tell sources apart.
     */
    protected final View.OnClickListener onClickListener = new View.OnClickListener() {
        private final AbstractSectionItemView abstractView = AbstractSectionItemView.this;

        @Override
        public void onClick(View view) {
            mEventListener.onActionPerformed(abstractView, mSectionItem, mSectionItem.getContainer(), new SectionItemEvent(abstractView, view.getId(), SectionItemEvent.TYPE.CLICK, mSectionItem));
        }
    };
    /**
     * Returning true consumes the long press, so no click event follows it.
     */
    protected final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        private final AbstractSectionItemView abstractView = AbstractSectionItemView.this;

        @Override
        public boolean onLongClick(View view) {
            mEventListener.onActionPerformed(abstractView, mSectionItem, mSectionItem.getContainer(), new SectionItemEvent(abstractView, view.getId(), SectionItemEvent.TYPE.LONG_CLICK, mSectionItem));
            return true;
        }
    };

    public abstract void reset();

    public void focus(MyEditText pEditText, boolean pFocus) {
    }

    /**
     * Check if View is clicked and <code>SectionItemEvent</code> is part of this View
     * @param pEvent event
     * @return
     */
    public boolean isViewClicked(SectionItemEvent pEvent) {
        // True only for a CLICK event whose view has this view's id and whose sub-view id is 0 or
        // the layer's id; an id of 0 short-circuits, so layer is read only otherwise. An event
        // from a button inside the row carries the button's id and gives false.
        return pEvent.getView().getId() == this.getId() && ((pEvent.getSubViewId() == 0 || pEvent.getSubViewId() == layer.getId()) && pEvent.getType().equals(SectionItemEvent.TYPE.CLICK));
    }

    public boolean isViewLongClicked(SectionItemEvent pEvent) {
        return pEvent.getView().getId() == this.getId() && ((pEvent.getSubViewId() == 0 || pEvent.getSubViewId() == layer.getId()) && pEvent.getType().equals(SectionItemEvent.TYPE.LONG_CLICK));
    }

    /**
     * Reset this <code>View</code>, during configuration
     * also set and/or unregister timers
     * @param pEventListener
     * @param pListSectionItem
     */
    public void reset(ListEventListener pEventListener, AbstractSectionItem pListSectionItem) {
        // Stops ticks for the previously bound item before the new item is stored.
        if (mTimerPair != null) {
            getCoreContext().getTimeExecuter().unregisterTimer(this.mTimerPair);
        }

        if (layer == null) {
            layer = (RelativeLayout) findViewById(R.id.layer);
        }

        mSwipeToActionScrollView = (SwipeToActionScrollView) findViewById(R.id.swipe_to_action_scrollview);

        // Swipe stays off unless the caller enables it after this call; drawChild applies the flag
        // to the swipe view.
        setSwipeToActionEnabled(false);
        setLayerBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

        this.mEventListener = pEventListener;
        this.mSectionItem = pListSectionItem;

        reset();
    }

    public void setLayerBackgroundColor(int pColor) {
        if (layer != null) {
            layer.setBackgroundColor(pColor);
        }
    }

    public void setLayerBackgroundResource(int pRes) {
        if (layer != null) {
            layer.setBackgroundResource(pRes);
        }
    }

    public void setLayerBackgroundDrawable(Drawable pDrawable) {
        if (layer != null) {
            layer.setBackgroundDrawable(pDrawable);
        }
    }

    /**
     * Start a timer, with given <code>ICountdownTimer</code> and <code>Date</code>
     *
     * @param pListener timer listener
     * @param pEndDate
     */
    public void startTimer(ICountdownTimer pListener, Date pEndDate) {
        // Built from the currently bound item, so reset(listener, item) must run first; the pair
        // is kept for unregistering on the next reset.
        this.mTimerPair = Pair.create(pListener, new CountdownItemTimer(pEndDate, this.mSectionItem, this));
        getCoreContext().getTimeExecuter().registerTimer(this.mTimerPair);
        // The listener gets one tick immediately at registration, without waiting on the executer.
        pListener.onTick(this.mTimerPair.second);
    }

    public void setTextColor(TextView pView, int pColorResId) {
        pView.setTextColor(getContext().getResources().getColor(pColorResId));
    }

    @Override
    public void setEnabled(boolean pEnabled) {
        // enable/disable this view
        super.setEnabled(pEnabled);
        // and all children
        setEnabled(this, pEnabled);
    }

    public void setSwipeToActionEnabled(boolean pEnabled) {
        this.mSwipeToActionEnabled = pEnabled;
    }

    /**
     * Depth-first walk that sets the enabled state of every descendant, not only direct children.
     */
    private void setEnabled(ViewGroup pView, boolean pEnabled) {
        for (int i = 0; i < pView.getChildCount(); i++) {
            pView.getChildAt(i).setEnabled(pEnabled);
            // if child is of instance ViewGroup
            if (pView.getChildAt(i) instanceof ViewGroup) {
                setEnabled((ViewGroup) pView.getChildAt(i), pEnabled);
            }
        }
    }

    public void startShakeAnimation() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        startAnimation(shake);
    }

    public void hideSeparator() {
        View separator = findViewById(R.id.separatorLayout);
        if (separator != null) {
            separator.setVisibility(GONE);
        }
    }

    public AbstractSectionItem getSectionItem() {
        return mSectionItem;
    }

    public RelativeLayout getLayer() {
        return layer;
    }

    /**
     * Requires the application context to be an EngineContext; the cast throws otherwise.
     */
    public EngineContext getCoreContext() {
        return ((EngineContext) super.getContext().getApplicationContext());
    }

    @Override
    protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // Only when the swipe scroll view is drawn: the layer's params are cast to
        // LinearLayout.LayoutParams, so the layer must sit in a LinearLayout. Its width becomes
        // this view's measured width minus its margins, e.g. 1080 - 16 - 16 = 1048, and the
        // current swipe flag is applied.
        if (mSwipeToActionScrollView != null && child.equals(mSwipeToActionScrollView)) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layer.getLayoutParams();
            lp.width = getMeasuredWidth() - lp.leftMargin - lp.rightMargin;
            layer.setLayoutParams(lp);
            mSwipeToActionScrollView.enableSwipe(this.mSwipeToActionEnabled);
        }
        return more;
    }

    public void initSwipeToAction() {
        if (mSwipeToActionScrollView != null) {
            mSwipeToActionScrollView.init();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent pEvent) {
        if (mSectionItem != null) {
            // The ripple gets the touch if the item forces it, or if it has a ripple and responds
            // to a click or long press; super still handles every event.
            if (mSectionItem.isForceRippleEffect() || (mSectionItem.hasRippleEffect() && (mSectionItem.isClickable() || mSectionItem.isLongPress()))) {
                mRippleEffect.onTouchEvent(pEvent);
            }
        }
        return super.onTouchEvent(pEvent);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas pCanvas) {
        // Drawn before the children, so they paint over the ripple.
        mRippleEffect.onDraw(pCanvas);
        super.dispatchDraw(pCanvas);
    }
}
