/*
 * Describes which fragments a screen shows: a single fragment, or a list fragment beside a main
 * fragment, each slot a class with its argument bundle. getArguments flattens the slots into one
 * Bundle using the string keys, and the Bundle constructor reads them back by loading each class
 * by name. The list width and the back stack flag are not top-level entries; they are read from
 * inside the list and main argument bundles. Whether two panes are used depends only on whether a
 * list class is set.
 */
package com.dalvaro.engine;

import android.os.Bundle;

import com.dalvaro.engine.fragment.MyFragment;

import java.io.Serializable;

public class FragmentContainer implements Serializable {

    /**
     * Each slot is stored as a pair: the fully qualified class name under the class key and its
     * bundle under the arguments key.
     */
    public static final String KEY_SINGLE_FRAGMENT_CLASS = "singleClass";
    public static final String KEY_SINGLE_ARGUMENTS = "singleArguments";

    public static final String KEY_LIST_FRAGMENT_CLASS = "listClass";
    public static final String KEY_LIST_ARGUMENTS = "listArguments";

    public static final String KEY_MAIN_FRAGMENT_CLASS = "mainClass";
    public static final String KEY_MAIN_ARGUMENTS = "mainArguments";

    public static final String KEY_FRAGMENT_DATA = "fragmentData";

    /**
     * Looked up inside the list arguments bundle, not at the top level of the container's bundle.
     */
    public static final String KEY_LIST_FRAGMENT_WIDTH = "listFragmentWidth";

    /**
     * Looked up inside the main arguments bundle by addToBackstack.
     */
    public static final String KEY_MAIN_ADD_TO_BACKSTACK = "mainBackstack";

    private Class<? extends MyFragment> mMainClass;
    private Bundle mMainArguments;

    private Class<? extends MyFragment> mListClass;
    private Bundle mListArguments;

    private Class<? extends MyFragment> mSingleClass;
    private Bundle mSingleArguments;

    /**
     * Stays 0 when there are no list arguments or they lack the width key.
     */
    private int mListFragmentWidth = 0;

    /**
     * Reads back the keys written by getArguments. A section whose key is absent stays null, and
     * the list width comes from the list arguments as in the six-argument constructor.
     */
    public FragmentContainer(Bundle pArguments) {
        // A class that cannot be loaded is logged and leaves its slot null; the generic cast is
        // unchecked, so nothing here verifies that the loaded class extends MyFragment.
        if (pArguments.containsKey(KEY_SINGLE_FRAGMENT_CLASS)) {
            try {
                mSingleClass = (Class<? extends MyFragment>) Class.forName(pArguments.getString(KEY_SINGLE_FRAGMENT_CLASS));
                mSingleArguments = pArguments.getBundle(KEY_SINGLE_ARGUMENTS);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (pArguments.containsKey(KEY_LIST_FRAGMENT_CLASS)) {
            try {
                mListClass = (Class<? extends MyFragment>) Class.forName(pArguments.getString(KEY_LIST_FRAGMENT_CLASS));
                mListArguments = pArguments.getBundle(KEY_LIST_ARGUMENTS);
                if (mListArguments != null) {
                    mListFragmentWidth = mListArguments.getInt(KEY_LIST_FRAGMENT_WIDTH);
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (pArguments.containsKey(KEY_MAIN_FRAGMENT_CLASS)) {
            try {
                mMainClass = (Class<? extends MyFragment>) Class.forName(pArguments.getString(KEY_MAIN_FRAGMENT_CLASS));
                mMainArguments = pArguments.getBundle(KEY_MAIN_ARGUMENTS);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the single slot, so hasTwoFragments() is false and getMainClass() returns null.
     */
    public FragmentContainer(Class<? extends MyFragment> pSingleClass, Bundle pSingleArguments) {
        mSingleClass = pSingleClass;
        mSingleArguments = pSingleArguments;
    }

    /**
     * The list width is read from the list arguments here, so a caller sets it by putting
     * KEY_LIST_FRAGMENT_WIDTH into that bundle.
     */
    public FragmentContainer(Class<? extends MyFragment> pSingleClass,
                             Bundle pSingleArguments,
                             Class<? extends MyFragment> pListClass,
                             Bundle pListArguments,
                             Class<? extends MyFragment> pMainClass,
                             Bundle pMainArguments) {
        mMainClass = pMainClass;
        mMainArguments = pMainArguments;
        mListClass = pListClass;
        mListArguments = pListArguments;

        if (pListArguments != null) {
            mListFragmentWidth = pListArguments.getInt(KEY_LIST_FRAGMENT_WIDTH);
        }

        mSingleClass = pSingleClass;
        mSingleArguments = pSingleArguments;
    }

    public Class<? extends MyFragment> getListClass() {
        return mListClass;
    }

    public Bundle getListArguments() {
        return mListArguments;
    }

    public Class<? extends MyFragment> getMainClass() {
        return mMainClass;
    }

    public Bundle getMainArguments() {
        return mMainArguments;
    }

    /**
     * Only the list class is checked, so this is true even when the main class is null.
     */
    public boolean hasTwoFragments() {
        return mListClass != null;
    }

    public int getListFragmentWidth() {
        return mListFragmentWidth;
    }

    public Class<? extends MyFragment> getSingleClass() {
        return mSingleClass;
    }

    public Bundle getSingleArguments() {
        return mSingleArguments;
    }

    /**
     * Produces the form that the Bundle constructor reads back; slots whose class is null are left
     * out, and a slot's argument bundle is written even when it is null.
     */
    public Bundle getArguments() {
        Bundle b = new Bundle();
        if (mSingleClass != null) {
            b.putString(KEY_SINGLE_FRAGMENT_CLASS, mSingleClass.getName());
            b.putBundle(KEY_SINGLE_ARGUMENTS, mSingleArguments);
        }

        if (mListClass != null) {
            b.putString(KEY_LIST_FRAGMENT_CLASS, mListClass.getName());
            b.putBundle(KEY_LIST_ARGUMENTS, mListArguments);
        }

        if (mMainClass != null) {
            b.putString(KEY_MAIN_FRAGMENT_CLASS, mMainClass.getName());
            b.putBundle(KEY_MAIN_ARGUMENTS, mMainArguments);
        }

        return b;
    }

    /**
     * False when the main arguments are null or do not set the flag.
     */
    public boolean addToBackstack() {
        return mMainArguments != null && mMainArguments.getBoolean(KEY_MAIN_ADD_TO_BACKSTACK, false);
    }
}
