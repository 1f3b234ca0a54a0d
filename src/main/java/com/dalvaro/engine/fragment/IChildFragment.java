/*
 * Lets a fragment be told when it becomes visible or invisible, and be given its parent.
 */
package com.dalvaro.engine.fragment;

import com.dalvaro.engine.fragment.viewpager.IParentFragment;

public interface IChildFragment {
    void onFragmentVisible();

    void onFragmentInvisible();

    void setParentFragment(IParentFragment pParent);
}
