/*
 * Shows one ImageView per pager page in a horizontally scrolling row and keeps the row in step
 * with a MyPagerFragment. notifyDataSetChanged rebuilds the row from the fragment's adapter count.
 * onPageChanged then wires each icon to select its page, marks the current one selected and
 * scrolls it toward the center. update asks the adapter for each icon's drawable. setPagerFragment
 * must be called before any of these, since each reads mFragment.
 */
package com.dalvaro.engine.fragment.viewpager.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.viewpager.MyPagerFragment;

public class MyPageIndicator extends HorizontalScrollView {

  private LinearLayout mIconLayout;
  private MyPagerFragment mFragment;

  /**
   * Gap in pixels placed after every icon but the last; taken from the space attribute, or from
   * the default dimension when the attribute is absent.
   */
  private int mHorizontalSpace;

  public MyPageIndicator(Context context) {
    this(context, null);
  }

  public MyPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflating with this as root puts the layout inside the scroll view; mIconLayout is the
    // container every icon method reads and changes.
    final View view = LayoutInflater.from(context).inflate(R.layout.page_indicator, this);
    mIconLayout = (LinearLayout) view.findViewById(R.id.indicator_layer);

    setHorizontalScrollBarEnabled(false);
    setHorizontalFadingEdgeEnabled(false);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPageIndicator);
    mHorizontalSpace = a.getDimensionPixelSize(R.styleable.CustomPageIndicator_space, getResources()
            .getDimensionPixelSize(R.dimen.custom_page_indicator_default_space));
    a.recycle();
  }

  public void setPagerFragment(final MyPagerFragment pFragment) {
    mFragment = pFragment;
  }

  public void onPageChanged() {
    final int countOfAvailableIcons = mIconLayout.getChildCount();
    for (int i = 0; i < countOfAvailableIcons; i++) {
      final ImageView iconView = (ImageView) mIconLayout.getChildAt(i);
      // Copied into a final local so each click listener keeps its own page index.
      final int index = i;
      iconView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          mFragment.selectPage(index);
        }
      });
      final boolean isSelected = i == mFragment.getCurrentPosition();
      iconView.setSelected(isSelected);

      if (isSelected) {
        // center the selected icon once the layout has been measured
        postDelayed(new Runnable() {
          @Override
          public void run() {
            // Icon left edge minus half the free width: an icon at left 300, width 40, in a view
            // 200 wide gives 300 - 80 = 220.
            final int scrollPosition =
                    iconView.getLeft() - (getWidth() - iconView.getWidth()) / 2;
            smoothScrollTo(scrollPosition, 0);
          }
        }, 100);
      }
    }
    // Drawables are refreshed after the selection flags, so they match the page just marked
    // current.
    update();
  }

  public void notifyDataSetChanged() {
      mIconLayout.removeAllViews();

      final int count = mFragment.getPagerAdapter().getCount();
      for (int i = 0; i < count; i++) {
        ImageView view = new ImageView(getContext(), null);
        view.setScaleType(ImageView.ScaleType.CENTER);
        // Only icons before the last get the right margin, so the spacing falls between icons and
        // not after the final one.
        if (i < count - 1) {
          LinearLayout.LayoutParams lp =
                  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT);
          lp.setMargins(0, 0, mHorizontalSpace, 0);
          view.setLayoutParams(lp);
        }
        mIconLayout.addView(view);
      }
    onPageChanged();
  }

  public void update() {
    for (int i = 0; i < mIconLayout.getChildCount(); i++) {
      final ImageView iconView = (ImageView) mIconLayout.getChildAt(i);
      // Each icon gets the adapter's drawable for its index and for whether it is the current
      // page.
      iconView.setImageDrawable(mFragment.getPagerAdapter().getDrawable(i,
              mFragment.getCurrentPosition() == i));
    }
  }

  public void onPageRemoved(final int pPosition) {
    int count = mIconLayout.getChildCount();
    // Skips an empty row or a negative index; the remaining icons keep listeners bound to their
    // old indices until onPageChanged runs again.
    if (count != 0 && pPosition >= 0) {
      mIconLayout.removeViewAt(pPosition);
    }
  }

  public ImageView getIndicatorAt(int pPosition) {
    return (ImageView) mIconLayout.getChildAt(pPosition);
  }
}
