/*
 * Inflates a layout with two number pickers into this view and fills each one on request.
 * initWheel finds the index of the selected value, turns the values into display strings and sets
 * the picker's range to the array's indices. It then shows the strings and selects the found
 * index. Either wheel can be set without the other.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.dalvaro.engine.R;

/**
 * Shows two picker wheels; each is filled via {@link #setWheel1} or {@link #setWheel2}
 * with its values and the initially selected value.
 */
public class WheelSelectionView extends AbstractSectionItemView {

    private MyNumberPicker mWheel1;
    private MyNumberPicker mWheel2;


    public WheelSelectionView(Context context) {
        this(context, null);
    }

    public WheelSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_wheel_layout, this);
        mWheel1 = (MyNumberPicker) view.findViewById(R.id.wheel_1);
        // Blocking focus for the picker's own children means the values can only be scrolled, not
        // typed in.
        mWheel1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheel2 = (MyNumberPicker) view.findViewById(R.id.wheel_2);
        mWheel2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public void setWheel1(Object[] pValues, Object pSelectedValue){
        initWheel(pValues, pSelectedValue, mWheel1);
    }

    public void setWheel2(Object[] pValues, Object pSelectedValue){
        initWheel(pValues, pSelectedValue, mWheel2);
    }

    /**
     * Ties pValues to pWheel, so that picker value i shows pValues[i].
     */
    private void initWheel(Object[] pValues, Object pSelectedValue, MyNumberPicker pWheel) {
        // Gives the position of the first entry equal to pSelectedValue, compared with equals. If
        // no entry matches, idx ends at pValues.length, one past the last index.
        int idx = 0;
        for (Object s : pValues) {
            if (s.equals(pSelectedValue))
                break;
            idx++;
        }

        String[] displayedValues;
        // A String[] is used as it is. Any other array is converted with toString, so Integer[]{5,
        // 10} shows as {"5", "10"}.
        if (pValues instanceof  String[]) {
            displayedValues = (String[]) pValues;
        } else {
            displayedValues = new String[pValues.length];
            for (int i = 0; i < pValues.length; i++) {
                displayedValues[i] = pValues[i].toString();
            }
        }

        // The old values go first, so that a shorter array never meets the old range.
        pWheel.setDisplayedValues(null);
        pWheel.setMinValue(0);
        // The range covers exactly the indices, so 3 values give 0 to 2.
        pWheel.setMaxValue(pValues.length - 1);
        pWheel.setDisplayedValues(displayedValues);
        pWheel.setWrapSelectorWheel(false);
        // This must come after the range is set, so that idx lies inside the current range.
        pWheel.setValue(idx);
        pWheel.setVisibility(VISIBLE);
    }

    /**
     * Has nothing to clear. The wheels keep their values until setWheel1 or setWheel2 is called
     * again.
     */
    @Override
    public void reset() {

    }
}
