/*
 * Stand-in for Google Analytics v3's EasyTracker, which no package registry serves. It sends
 * nothing: it only keeps which activities are started, so that a run can read it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {

    private static EasyTracker sInstance;

    private final List<Activity> mStartedActivities = new ArrayList<>();

    public static synchronized EasyTracker getInstance(Context pContext) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity pActivity) {
        mStartedActivities.add(pActivity);
    }

    public void activityStop(Activity pActivity) {
        mStartedActivities.remove(pActivity);
    }

    /**
     * @return the activities started and not yet stopped
     */
    public List<Activity> getStartedActivities() {
        return mStartedActivities;
    }
}
