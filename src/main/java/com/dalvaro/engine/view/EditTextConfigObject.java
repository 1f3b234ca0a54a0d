package com.dalvaro.engine.view;

import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.PersistentData;

/**
 * Configuration Object for {@link DefaultSectionItemView}
 */
public class EditTextConfigObject {

    /**
     * Default for the weight when withWeight is not called.
     */
    public static final int NOT_DEFINED = -1;

    private AbstractSectionItem mItem;
    private PersistentData<String> mData;
    private String mLabel = null;
    private CharSequence mHint = null;
    /**
     * Stays 0 until with(int) is called.
     */
    private int mInputType = 0;
    private int mWeight = NOT_DEFINED;

    /**
     * Set <code>AbstractSectionItem</code>
     *
     * @param pItem (required)
     * @return <code>EditTextConfigObject</code>
     */
    public EditTextConfigObject with(AbstractSectionItem pItem) {
        // with() is overloaded by argument type: item, PersistentData<String> or int input type. A
        // bare null literal does not compile because the call is ambiguous.
        this.mItem = pItem;
        return this;
    }

    /**
     * optional label
     *
     * @param pLabel
     * @return <code>EditTextConfigObject</code>
     */
    public EditTextConfigObject withLabel(String pLabel) {
        this.mLabel = pLabel;
        return this;
    }

    /**
     * Set PersistentData
     *
     * @param pData (required)
     * @return <code>EditTextConfigObject</code>
     */
    public EditTextConfigObject with(PersistentData<String> pData) {
        this.mData = pData;
        return this;
    }

    /**
     * Set hint in edit text
     *
     * @param pHint
     * @return <code>EditTextConfigObject</code>
     */
    public EditTextConfigObject withHint(CharSequence pHint) {
        this.mHint = pHint;
        return this;
    }

    /**
     * Set InputType
     *
     * @param pInputType (required)
     * @return <code>EditTextConfigObject</code>
     */
    public EditTextConfigObject with(int pInputType) {
        this.mInputType = pInputType;
        return this;
    }

    /**
     * Set label weight
     *
     * @param pWeight
     * @return <code>EditTextConfigObject</code>
     */
    public EditTextConfigObject withWeight(int pWeight) {
        this.mWeight = pWeight;
        return this;
    }

    public String getLabel() {
        return mLabel;
    }

    public CharSequence getHint() {
        return mHint;
    }

    public AbstractSectionItem getItem() {
        return mItem;
    }

    public PersistentData<String> getData() {
        return mData;
    }

    public int getInputType() {
        return mInputType;
    }

    public int getWeight() {
        return mWeight;
    }
}
