/*
 * Serializable holder that pairs a primary and a secondary display string with an arbitrary
 * payload object; each setter returns the same instance, so calls can be chained when building an
 * item.
 */
package com.dalvaro.engine;

import java.io.Serializable;

public class DialogSelectionItemContainer implements Serializable {
    private String mPrimaryName;
    private String mSecondaryName;
    /**
     * Java serialization of the container also writes this object, so it throws if the object held
     * here is not serializable.
     */
    private Object mObject;

    public String getPrimaryName() {
        return mPrimaryName;
    }

    public DialogSelectionItemContainer setPrimaryName(String pPrimaryName) {
        mPrimaryName = pPrimaryName;
        return this;
    }

    public String getSecondaryName() {
        return mSecondaryName;
    }

    public DialogSelectionItemContainer setSecondaryName(String pSecondaryName) {
        mSecondaryName = pSecondaryName;
        return this;
    }

    public Object getObject() {
        return mObject;
    }

    public DialogSelectionItemContainer setObject(Object pObject) {
        mObject = pObject;
        return this;
    }
}
