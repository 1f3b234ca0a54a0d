/*
 * Holds two separate wheel setups, each an array of values plus the value chosen in it. The
 * setters return the same instance, so calls can be chained. A selected value is stored exactly as
 * given and is not checked against its array.
 */
package com.dalvaro.engine.view;

public class WheelContainer {
    /**
     * Values and selection for the first wheel. The fields ending in 2 hold the same data for the
     * second wheel.
     */
    private Object[] mValues1;
    private Object mSelectedValue1;
    private Object[] mValues2;
    private Object mSelectedValue2;

    public Object[] getValues1() {
        return mValues1;
    }

    public WheelContainer setValues1(Object[] values1) {
        this.mValues1 = values1;
        return this;
    }

    public Object getSelectedValue1() {
        return mSelectedValue1;
    }

    public WheelContainer setSelectedValue1(Object selectedValue1) {
        this.mSelectedValue1 = selectedValue1;
        return this;
    }

    public Object[] getValues2() {
        return mValues2;
    }

    public WheelContainer setValues2(Object[] values2) {
        this.mValues2 = values2;
        return this;
    }

    public Object getSelectedValue2() {
        return mSelectedValue2;
    }

    public WheelContainer setSelectedValue2(Object selectedValue2) {
        this.mSelectedValue2 = selectedValue2;
        return this;
    }
}
