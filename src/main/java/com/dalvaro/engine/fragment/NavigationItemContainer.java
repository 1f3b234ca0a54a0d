/*
 * Serializable description of a navigation entry: a key, the fragment class to show, a title, and
 * whether it opens fullscreen or in a new activity.
 */
package com.dalvaro.engine.fragment;

import java.io.Serializable;

@SuppressWarnings("serial")
public class NavigationItemContainer implements Serializable {
    private final String mKey;
    private final Class<? extends MyFragment> mFragment;
    private final String mTitle;
    private final boolean mFullscreen;
    private final boolean mNewActivity;

    /**
     * The parameter order has newActivity before fullscreen, the reverse of the field
     * declarations.
     */
    public NavigationItemContainer(String pKey, Class<? extends MyFragment> pFragment, String pTitle, boolean newActivity, boolean fullscreen) {
        mKey = pKey;
        mFragment = pFragment;
        mTitle = pTitle;
        mNewActivity = newActivity;
        mFullscreen = fullscreen;
    }

    /**
     * Equivalent to the full constructor with both newActivity and fullscreen set to false.
     */
    public NavigationItemContainer(String pKey, Class<? extends MyFragment> pFragment, String pTitle) {
        mKey = pKey;
        mFragment = pFragment;
        mTitle = pTitle;
        mNewActivity = false;
        mFullscreen = false;
    }

    public String getTitle() {
        return mTitle;
    }

    public Class<? extends MyFragment> getFragmentClass() {
        return mFragment;
    }

    public String getKey() {
        return mKey;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public boolean isNewActivity() {
        return mNewActivity;
    }
}
