/*
 * Mutable input and validation state kept inside PersistentData: which IME action to show, which
 * sub-type takes focus next, a validity flag and an auto-focus flag. With the no-argument
 * constructor it starts on IME_ACTION_GO, next-focus -1, valid and no auto-focus.
 */
package com.dalvaro.engine.fragment;

import android.view.inputmethod.EditorInfo;

public class SectionValidationPersistentContainer {

    private int mImeType = EditorInfo.IME_ACTION_GO;
    /**
     * Holds -1 whenever no next sub-type was given, either as the default or through the
     * two-argument constructor.
     */
    private int mNextFocusSubType = -1;
    private boolean mIsValid = true;
    private boolean mAutoFocus = false;

    public SectionValidationPersistentContainer() {

    }

    /**
     * Leaves mImeType at IME_ACTION_GO even when a next sub-type is passed; only setImeNext
     * switches the action to NEXT.
     */
    public SectionValidationPersistentContainer(int pNextFocusSubType, boolean pAutoFocus, boolean pIsValid) {
        mNextFocusSubType = pNextFocusSubType;
        mAutoFocus = pAutoFocus;
        mIsValid = pIsValid;
    }

    public SectionValidationPersistentContainer(boolean pAutoFocus, boolean pIsValid) {
        this(-1, pAutoFocus, pIsValid);
    }

    public boolean hasAutoFocus() {
        return this.mAutoFocus;
    }

    public void setAutoFocus(boolean pHasAutoFocus) {
        mAutoFocus = pHasAutoFocus;
    }

    public SectionValidationPersistentContainer setImeGo() {
        mImeType = EditorInfo.IME_ACTION_GO;
        return this;
    }

    /**
     * Switches the action and records the target together. setImeGo later leaves the stored target
     * unchanged.
     */
    public SectionValidationPersistentContainer setImeNext(int pNextFocusSubType) {
        mImeType = EditorInfo.IME_ACTION_NEXT;
        mNextFocusSubType = pNextFocusSubType;
        return this;
    }

    public void setIsValid(boolean pIsValid) {
        this.mIsValid = pIsValid;
    }

    public int getNextFocusSubType() {
        return mNextFocusSubType;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public int getImeType() {
        return mImeType;
    }
}
