/*
 * Adds validation to SectionItemContainer, using a shared PersistentData that holds a
 * SectionValidationPersistentContainer. That container's validity flag decides whether the
 * inherited String data is checked.
 */
package com.dalvaro.engine.fragment;

import android.util.Pair;

public class SectionItemValidationContainer extends SectionItemContainer {
    private PersistentData<String> mValidationText = new PersistentData<>("");
    private PersistentData<SectionValidationPersistentContainer> mPersistantContainer;


    public SectionItemValidationContainer(PersistentData<SectionValidationPersistentContainer> pContainer) {
        mPersistantContainer = pContainer;
    }

    /**
     * When the shared flag reads invalid, the result comes from validating the String data;
     * otherwise it is (true, ""). The String data must be set before calling this while the flag
     * is false, or persistenString is null.
     */
    public Pair<Boolean, String> isValid() {
        if (!mPersistantContainer.getData().isValid()) {
            return persistenString.validate();
        }
        return Pair.create(true, "");
    }

    public void init() {
    }

    public SectionItemValidationContainer setValidationText(String pValidationText) {
        mValidationText.setData(pValidationText);
        return this;
    }

    public PersistentData<SectionValidationPersistentContainer> getPersistantContainer() {
        return mPersistantContainer;
    }

    /**
     * Overridden only to narrow the return type, so chained calls keep the subclass type.
     */
    @Override
    public SectionItemValidationContainer setPersistenString(PersistentData<String> persistenString) {
        super.setPersistenString(persistenString);
        return this;
    }
}
