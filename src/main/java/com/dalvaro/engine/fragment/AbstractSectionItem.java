/*
 * Describes one entry of a sectioned list: the view class that renders it, a payload container, a
 * subtype, interaction flags and a mutable column span. Items are compared by isEqual, which
 * requires the same view class and subtype and then null-safe equality of both payload objects, so
 * two items built from equal payloads count as the same entry.
 */
package com.dalvaro.engine.fragment;

public abstract class AbstractSectionItem<T> {
    public static final int TYPE_NONE = -4;
    public static final int TYPE_NO_CONTENT = -5;
    private final Class<? extends T> mViewClass;
    private final SectionItemContainer mObject;
    private final int mSubType;
    private final boolean mIsClickable;
    private final boolean mIsLongPress;
    private final boolean mHasRippleEffect;
    private final boolean mForceRippleEffect;
    /**
     * Defaults to one column. setColumnSpan changes it after construction and returns this, so it
     * can be chained.
     */
    private int mColumnSpan = 1;

    /**
     * Section item
     *
     * @param pViewClass  view class
     * @param pObject item container
     */
    public AbstractSectionItem(Class<? extends T> pViewClass, SectionItemContainer pObject, int pSubType, boolean pIsClickable, boolean pIsLongPress, boolean pHasRippleEffect, boolean pForceRippleEffect) {
        mViewClass = pViewClass;
        mObject = pObject;
        mSubType = pSubType;
        mIsClickable = pIsClickable;
        mIsLongPress = pIsLongPress;
        mHasRippleEffect = pHasRippleEffect;
        mForceRippleEffect = pForceRippleEffect;
    }

    public AbstractSectionItem(Class<? extends T> pViewClass, SectionItemContainer pObject, int pSubType) {
        // Shorthand for an item that is clickable and has a ripple effect, with no long press and
        // no forced ripple.
        this(pViewClass, pObject, pSubType, true, false, true, false);
    }

    public Class<? extends T> getViewClass() {
        return mViewClass;
    }

    public SectionItemContainer getContainer() {
        return mObject;
    }

    public boolean isInstanceOf(Class pClass) {
        // Requires an exact class match, so a subclass of pClass yields false.
        return mViewClass.equals(pClass);
    }

    public int getSubType() {
        return mSubType;
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean isEqual(AbstractSectionItem pItm) {
        // check whether minimum section configurations are met
        if (!mViewClass.equals(pItm.getViewClass())) return false;
        if (mSubType != pItm.getSubType()) return false;

        // check whether payload is the same
        if (mObject == null || pItm.getContainer() == null) return false;

        // Two null objects count as equal. Otherwise equals is called on this item's object, so a
        // null here against a non-null object fails.
        if (!(mObject.getObj1() == null && pItm.getContainer().getObj1() == null || mObject.getObj1() != null && mObject.getObj1().equals(pItm.getContainer().getObj1())))
            return false;
        if (!(mObject.getObj2() == null && pItm.getContainer().getObj2() == null || mObject.getObj2() != null && mObject.getObj2().equals(pItm.getContainer().getObj2())))
            return false;

        return true;
    }

    public boolean isLongPress() {
        return mIsLongPress;
    }

    public AbstractSectionItem setColumnSpan(int pColumnSpan) {
        mColumnSpan = pColumnSpan;
        return this;
    }

    public int getColumnSpan() {
        return mColumnSpan;
    }

    public boolean hasRippleEffect() {
        return mHasRippleEffect;
    }

    public boolean isForceRippleEffect() {
        return mForceRippleEffect;
    }
}
