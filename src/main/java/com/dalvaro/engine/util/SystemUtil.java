/*
 * Android helpers: API-level flags, dp and sp to pixel conversion, and a memory-cache size derived
 * from the app's heap class.
 */
package com.dalvaro.engine.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.TypedValue;

public class SystemUtil {
    
    /**
     * Each flag is evaluated once at class load from the device's SDK level.
     */
    public static final boolean IS_MIN_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean IS_MIN_HONEYCOMB_MR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    public static final boolean IS_MIN_ICE_CREAM_SANDWICH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean IS_MIN_JELLY_BEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean IS_MIN_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    
    

    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // The cast truncates toward zero: 1 dp at density 1.5 gives 1.5, which becomes 1 px.
        return (int) px;
    }

    public static int sp2px(Context context, float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * Returns the memory cache size in bytes.
     */
    public static int calculateMemoryCacheSize(Context context) {
        final ActivityManager am = getService(context, Context.ACTIVITY_SERVICE);
        // The large-heap flag comes from the app manifest. The larger memory class is used only
        // when that flag is set and the device runs API 11 or later.
        final boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap && IS_MIN_HONEYCOMB) {
            memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(am);
        }
        // Target ~15% of the available heap.
        return 1024 * 1024 * memoryClass / 7;
    }
    
    @SuppressWarnings("unchecked")
    static <T> T getService(Context context, String service) {
        return (T) context.getSystemService(service);
    }
    
    /**
     * Keeps the API 11 call in its own class, which is reached only behind IS_MIN_HONEYCOMB.
     */
    @TargetApi(11)
    private static class ActivityManagerHoneycomb {
        static int getLargeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }
}
