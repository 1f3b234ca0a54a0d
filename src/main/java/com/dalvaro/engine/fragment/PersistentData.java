package com.dalvaro.engine.fragment;

import android.util.Pair;

import com.dalvaro.engine.util.validation.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic container for data that can be validated and reset.
 */
@SuppressWarnings("serial")
public class PersistentData<T> implements Serializable {
    /**
     * Serializing requires the data and every validator to be serializable.
     */
    private T mData;
    // Ensures that the original data is preserved
    private T mOriginalData;

    public PersistentData(T pData) {
        setData(pData);
        // The original is kept by reference and setData never changes it, so reset() restores the
        // constructor value.
        mOriginalData = pData;
    }

    private final List<Validator> mValidators = new ArrayList<>();

    public void reset() {
        mData = mOriginalData;
    }

    public void setData(T pData) {
        mData = pData;
    }

    public T getData() {
        return mData;
    }

    public void addValidator(Validator pValidator) {
        mValidators.add(pValidator);
    }

    /**
     * Runs all current validators and returns the error message
     *
     * @return state + error message (Success = true, ""), (Error = false, Error message here)
     */
    public Pair<Boolean, String> validate() {
        // Stops at the first failing validator and returns its result. With no validators the
        // result is (true, "").
        for (Validator validator : mValidators) {
            Pair<Boolean, String> ret = validator.validate(this);
            if (!ret.first)
                return ret;
        }
        return Pair.create(true, "");
    }
}
