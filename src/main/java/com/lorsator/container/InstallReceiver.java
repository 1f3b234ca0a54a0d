/*
 * Passes every broadcast it receives, unchanged, to a new AdjustReferrerReceiver, so that Adjust
 * reads the install referrer.
 */
package com.lorsator.container;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
