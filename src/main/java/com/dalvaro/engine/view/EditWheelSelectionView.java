package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvaro.engine.R;

/**
 * This view can be used to create <code>SectionItem</code>.
 * It contains two <code>MyNumberPicker</code><br>
 * <img alt="Screenshot" src='man-docs/WheelSelectionView.png' width="300">
 */
public class EditWheelSelectionView extends AbstractSectionItemView {
    private MyNumberPicker mWheel1;
    private MyNumberPicker mWheel2;

    public EditWheelSelectionView(Context context) {
        this(context, null);
    }

    public EditWheelSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_layout, this);
        mWheel1 = (MyNumberPicker) view.findViewById(R.id.wheel_1);
        // Blocks focus on the picker's children, so the inner text field does not take focus.
        mWheel1.setDescendantFocusability(MyNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheel2 = (MyNumberPicker) view.findViewById(R.id.wheel_2);
        mWheel2.setDescendantFocusability(MyNumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Set first wheel
     *
     * @param pValues        (required) values in wheel
     * @param pSelectedValue selected value
     */
    public void setWheel1(String[] pValues, String pSelectedValue) {
        // If no entry equals pSelectedValue, or it is null, idx ends at pValues.length. A null
        // entry in pValues throws here.
        int idx = 0;
        for (String s : pValues) {
            if (s.equals(pSelectedValue)) {
                break;
            }
            idx++;
        }
        // The old values go first, so that a shorter array never meets the old range.
        mWheel1.setDisplayedValues(null);
        mWheel1.setMinValue(0);
        mWheel1.setMaxValue(pValues.length - 1);
        mWheel1.setDisplayedValues(pValues);
        // Must come before setValue. With wrapping off, an out-of-range index is clamped to the
        // last entry instead of wrapping. Example: 3 values with no match gives idx 3, which shows
        // entry 2.
        mWheel1.setWrapSelectorWheel(false);
        mWheel1.setValue(idx);
        mWheel1.setVisibility(VISIBLE);
    }

    /**
     * Set second wheel
     *
     * @param pValues        (required) values in wheel
     * @param pSelectedValue selected value
     */
    public void setWheel2(String[] pValues, String pSelectedValue) {
        int idx = 0;
        for (String s : pValues) {
            if (s.equals(pSelectedValue)) {
                break;
            }
            idx++;
        }
        // The old values go first, so that a shorter array never meets the old range.
        mWheel2.setDisplayedValues(null);
        mWheel2.setMinValue(0);
        mWheel2.setMaxValue(pValues.length - 1);
        mWheel2.setDisplayedValues(pValues);
        mWheel2.setWrapSelectorWheel(false);
        mWheel2.setValue(idx);
        mWheel2.setVisibility(VISIBLE);
    }

    /**
     * Wheels keep their values and range across rebinds.
     */
    @Override
    public void reset() {
    }
}
