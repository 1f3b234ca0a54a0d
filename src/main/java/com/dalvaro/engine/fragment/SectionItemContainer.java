/*
 * A mutable holder of generic slots for one section item: three booleans, three ints, three
 * objects, three PersistentData values (String, Boolean, Integer), a poster flag and a resource
 * id. Each slot has a getter and a setter, and every setter returns this so calls can be chained
 * in one expression. Setters only assign, with no checks, so a slot never set keeps the Java
 * default of false, 0 or null.
 */
package com.dalvaro.engine.fragment;

public class SectionItemContainer {

    private boolean mBoolean1;
    private boolean mBoolean2;
    private boolean mBoolean3;
    private int mInt1;
    private int mInt2;
    private int mInt3;
    /**
     * Protected so subclasses can read it directly; SectionItemValidationContainer.isValid uses
     * it. It stays null until setPersistenString is called.
     */
    protected PersistentData<String> persistenString;
    private PersistentData<Boolean> mPersistentBoolean;
    private PersistentData<Integer> mPersistenInteger;
    private Object mObj1;
    private Object mObj2;
    private Object mObj3;
    private boolean mIsPoster;
    private int mResourceId;

    public Object getObj1() {
        return mObj1;
    }

    public SectionItemContainer setObj1(Object obj1) {
        mObj1 = obj1;
        return this;
    }

    public PersistentData<Boolean> getPersistentBoolean() {
        return mPersistentBoolean;
    }

    public SectionItemContainer setPersistentBoolean(PersistentData<Boolean> persistenBoolean) {
        mPersistentBoolean = persistenBoolean;
        return this;
    }

    public Object getObj2() {
        return mObj2;
    }

    public SectionItemContainer setObj2(Object obj2) {
        mObj2 = obj2;
        return this;
    }

    public Object getObj3() {
        return mObj3;
    }

    public SectionItemContainer setObj3(Object obj3) {
        mObj3 = obj3;
        return this;
    }

    public boolean getBoolean1() {
        return mBoolean1;
    }

    public SectionItemContainer setBoolean1(boolean aBoolean1) {
        mBoolean1 = aBoolean1;
        return this;
    }

    public boolean getBoolean2() {
        return mBoolean2;
    }

    public SectionItemContainer setBoolean2(boolean aBoolean2) {
        mBoolean2 = aBoolean2;
        return this;
    }

    public boolean getBoolean3() {
        return mBoolean3;
    }

    public SectionItemContainer setBoolean3(boolean aBoolean3) {
        mBoolean3 = aBoolean3;
        return this;
    }

    public int getInt1() {
        return mInt1;
    }

    public SectionItemContainer setInt1(int anInt1) {
        mInt1 = anInt1;
        return this;
    }

    public int getInt2() {
        return mInt2;
    }

    public SectionItemContainer setInt2(int anInt2) {
        mInt2 = anInt2;
        return this;
    }

    public int getInt3() {
        return mInt3;
    }

    public SectionItemContainer setInt3(int anInt3) {
        mInt3 = anInt3;
        return this;
    }

    /**
     * Sets only the first two object slots; mObj3 keeps whatever it held before.
     */
    public SectionItemContainer setObjects(Object object1, Object object2) {
        mObj1 = object1;
        mObj2 = object2;
        return this;
    }

    /**
     * Reuses the two-argument overload for the first two slots and then fills mObj3, so both
     * overloads write slots in the same order.
     */
    public SectionItemContainer setObjects(Object object1, Object object2, Object object3) {
        setObjects(object1, object2);
        mObj3 = object3;
        return this;
    }

    public boolean isPoster() {
        return mIsPoster;
    }

    public SectionItemContainer setPoster(boolean poster) {
        mIsPoster = poster;
        return this;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public SectionItemContainer setResourceId(int resourceId) {
        mResourceId = resourceId;
        return this;
    }

    public PersistentData<Integer> getPersistenInteger() {
        return mPersistenInteger;
    }

    public SectionItemContainer setPersistenInteger(PersistentData<Integer> persistenInteger) {
        mPersistenInteger = persistenInteger;
        return this;
    }

    public PersistentData<String> getPersistenString() {
        return persistenString;
    }

    public SectionItemContainer setPersistenString(PersistentData<String> persistenString) {
        this.persistenString = persistenString;
        return this;
    }
}
