/*
 * Exercises the engine's static helpers from the caller's side under Robolectric, with each test
 * standing alone. Dates come from march, which builds local times in March 2024 with fixed minutes
 * and seconds, and the expected strings are English. Drawables are checked through the
 * descriptions Robolectric's shadow bitmaps and canvases record. Animation and ripple timing
 * advance by idling the main looper for a second rather than by waiting.
 */
package com.dalvaro.engine.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;

import com.dalvaro.engine.*;
import com.dalvaro.engine.misc.AvatarDrawable;
import com.dalvaro.engine.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

/**
 * E7: the engine's helpers as a caller uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * The application context; only the animation test needs an activity.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static Date march(int pDay, int pHour) {
        Calendar cal = Calendar.getInstance();
        // Minute 5 and second 9 are fixed, but the milliseconds keep whatever Calendar.getInstance
        // held, which is why the parse check compares whole seconds.
        cal.set(2024, Calendar.MARCH, pDay, pHour, 5, 9);
        return cal.getTime();
    }

    @Test
    public void dateUtilNamesDaysFormatsAndParses() {
        Date friday = march(15, 14);
        // The first date is the reference and the second is compared with it; the hours differ,
        // but the same calendar day gives Today.
        assertEquals("Today", DateUtil.getSimpleCompareString(mContext, friday, march(15, 8)));
        assertEquals("Tomorrow", DateUtil.getSimpleCompareString(mContext, friday, march(16, 8)));
        assertEquals("Yesterday", DateUtil.getSimpleCompareString(mContext, friday, march(14, 8)));
        // Five days ahead gets no name and falls back to the long date.
        assertEquals("March 20, 2024", DateUtil.getSimpleCompareString(mContext, friday, march(20, 8)));
        // a month's end: 31 March is no yesterday of 1 March, 29 February (March 0) is
        assertEquals("March 31, 2024", DateUtil.getSimpleCompareString(mContext, march(1, 14), march(31, 8)));
        assertEquals("Yesterday", DateUtil.getSimpleCompareString(mContext, march(1, 14), march(0, 8)));
        assertEquals("March 15, 2024 2:05 PM", DateUtil.getFormatttedDateAndTime(mContext, friday));
        assertEquals("Mar. 15, 2024", DateUtil.getShortFormatttedDate(mContext, friday));
        assertEquals("March 15", DateUtil.getFormatttedDateWithoutYear(mContext, friday).trim());
        // The set has no order, yet the result lists Monday before Wednesday, so the helper orders
        // days by weekday.
        assertEquals("Mon & Wed", DateUtil.getDayOfWeeksByIndices(new HashSet<>(Arrays.asList(Calendar.WEDNESDAY, Calendar.MONDAY))));

        // 26 h 3 min 4 s plus 500 ms; the array is days, hours, minutes and seconds, so 26 h
        // splits into 1 day and 2 hours, and the extra half second keeps the 4 while the clock
        // moves on.
        long left = ((26 * 60 + 3) * 60 + 4) * 1000L + 500;
        assertArrayEquals(new long[]{1, 2, 3, 4}, DateUtil.getTimeLeftAsArray(System.currentTimeMillis() + left));

        // Divided by 1000 because march carries leftover milliseconds and the parsed date has
        // none.
        assertEquals(march(15, 14).getTime() / 1000, DateUtil.getDateFrom("2024-03-15T14:05:09").getTime() / 1000);
        // A dotted, day-first date does not match the parsed pattern and yields null rather than
        // an exception.
        assertNull(DateUtil.getDateFrom("15.03.2024"));
    }

    @Test
    public void utilAndSystemUtil() {
        // The red channel goes from 255 to 204, that is, times 0.8.
        assertEquals(Color.rgb(204, 0, 0), Util.getDarkerColor(Color.RED));
        assertEquals(Color.argb(128, 0, 0, 255), Util.getColorWithAlpha(Color.BLUE, 128));
        // 1 and 2 are excluded by the set, and a fixed result of 3 holds only if the upper bound 4
        // is itself excluded.
        assertEquals(3, Util.getRandom(1, 4, new HashSet<>(Arrays.asList(1, 2))));
        assertEquals("Germany", Util.getDefaultCountryNameForCode("DE"));

        // The cast truncates; at a density of 1.0 the result is 10.
        assertEquals((int) (10 * mContext.getResources().getDisplayMetrics().density), SystemUtil.dp2px(mContext, 10));
        shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(70);
        // 70 MB in bytes is 73400320, and a seventh of it is 10485760.
        assertEquals(70 * 1024 * 1024 / 7, SystemUtil.calculateMemoryCacheSize(mContext));
    }

    @Test
    public void avatarAndGradientDrawables() {
        // 48dp touch target less 2 x 4dp; the picture fits 40 - 2 x 8 and is centred
        AvatarDrawable avatar = AvatarDrawable.createDrawable(mContext, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), Color.RED);
        assertEquals(40, avatar.getIntrinsicWidth());
        assertEquals(40, avatar.getIntrinsicHeight());
        // 300 x 200 scaled to 24 x 16 keeps the 3:2 ratio; centring in 40 gives (40-24)/2 = 8 and
        // (40-16)/2 = 12.
        assertTrue(shadowOf(avatar.getBitmap()).getDescription().contains("scaled to 24 x 16 at (8,12)"));
        // A drawable resource gives the same 40 size as a bitmap.
        assertEquals(40, AvatarDrawable.createDrawable(mContext, R.drawable.floating_action_button).getIntrinsicWidth());

        Bitmap shadowed = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        MyGradientDrawable.createFullShadowedVerticalGradient(mContext, Color.RED, Color.BLUE).draw(new Canvas(shadowed));
        // Only the full-shadowed variant draws shadow_bottom; the plain action-bar gradient built
        // from colour ids draws none.
        assertTrue(shadowOf(shadowed).getDescription().contains("drawable/shadow_bottom"));
        Bitmap plain = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        MyGradientDrawable.createActionBarGradientWithIds(mContext, R.color.ll_gradient_start, R.color.ll_gradient_end).draw(new Canvas(plain));
        assertFalse(shadowOf(plain).getDescription().contains("shadow_bottom"));
    }

    @Test
    public void animationsAndRipple() {
        // setup() makes the activity visible, so the animations run on an attached view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View fab = new View(activity);
        fab.setVisibility(View.GONE);
        root.addView(fab, 100, 100);
        int[] ended = new int[1];
        IAnimationListener listener = () -> ended[0]++;

        // The view stays GONE until the looper runs; idling one second lets the show finish and
        // leaves it VISIBLE.
        AnimationManager.animateShow(activity, fab, R.anim.fade_bottom_to_top_in, listener);
        assertEquals(View.GONE, fab.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // A second show on a view that is already visible starts no animation and does not call
        // the listener, as the final count of 2 shows.
        AnimationManager.animateShow(activity, fab, R.anim.fade_bottom_to_top_in, listener);
        assertNull(fab.getAnimation());
        // Hide makes the view GONE and disabled at once, before its animation ends; its listener
        // call is the second.
        AnimationManager.animateHide(activity, fab, R.anim.fade_top_to_bottom_out, listener);
        assertEquals(View.GONE, fab.getVisibility());
        assertFalse(fab.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, ended[0]);

        // a caller's button draws its ripple on each frame (here: each invalidate)
        Canvas frames = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        RippleEffect[] ripple = new RippleEffect[1];
        // The one-element array lets the anonymous view reach the ripple that is built from it
        // afterwards.
        View button = new View(activity) {
            @Override
            public void invalidate() {
                super.invalidate();
                ripple[0].onDraw(frames);
            }
        };
        ripple[0] = new RippleEffect(button);
        root.addView(button, 200, 50);
        // ACTION_DOWN at (50, 20) in the 200 x 50 button starts the ripple, and idling one second
        // runs its frames.
        ripple[0].onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // the circle grows from the touch point towards the far edge
        org.robolectric.shadows.ShadowCanvas canvas = shadowOf(frames);
        int circles = canvas.getCirclePaintHistoryCount();
        assertTrue(circles > 5);
        // A delta of 0 requires the first circle's centre to be exactly the touch x of 50.
        assertEquals(50, canvas.getDrawnCircle(0).centerX, 0);
        assertTrue(canvas.getDrawnCircle(0).radius < canvas.getDrawnCircle(circles - 1).radius);
    }
}
