/*
 * Runs a TimerView countdown in real time under Robolectric and checks both the callbacks an
 * ICountdownTimer receives and the text the row shows. startTimer reports its first tick at once
 * on the calling thread, and the later ticks arrive only while waitMillis drains the main looper.
 * Countdown records each callback, marking whether it ran on the thread that built it, and on each
 * tick redraws the row from the item's end date. After the end, the timer must report finished
 * exactly once and then stay silent, and pausing the activity stops a newly started timer.
 */
package com.dalvaro.engine.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvaro.engine.*;
import com.dalvaro.engine.view.TimerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

/**
 * E8: a countdown row in a caller's resumed activity ticks each second until its end.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    public static class DrawActivity extends MyActionBarActivity {
        @Override
        public MyActionBarActivity getActionBarActivity() {
            return this;
        }
    }

    /** Keeps the row's text up to date, as a list's timer listener does. */
    static class Countdown implements ICountdownTimer {
        final List<String> mEvents = new ArrayList<>();
        /**
         * Captured on the thread that runs the test and drains the main looper, so a tick
         * delivered from any other thread is recorded with a different string and breaks the
         * frequency check.
         */
        final Thread mUi = Thread.currentThread();

        @Override
        public void onTick(CountdownItemTimer pItem) {
            ((TimerView) pItem.getView()).setEndDate(pItem.getEndDate(), false);
            mEvents.add(Thread.currentThread() == mUi ? "tick" : "tick off the UI thread");
        }

        @Override
        public void onFinished(CountdownItemTimer pItem) {
            mEvents.add("finished");
        }
    }

    /** The row's numbers and labels. */
    private static String units(View pRow) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.days, R.id.days_label, R.id.hours, R.id.hours_label, R.id.minutes,
                R.id.minutes_label, R.id.seconds, R.id.seconds_label}) {
            // Only visible views are appended, so hidden units such as days drop out, and labels
            // are their own views, so the singular or plural comes from the row.
            TextView text = pRow.findViewById(id);
            sb.append(text.getVisibility() == View.VISIBLE ? text.getText() + " " : "");
        }
        // Removes the space left after the last visible unit.
        return sb.toString().trim();
    }

    /** Waits real time, running what the timer thread posts to the UI thread. */
    private static void waitMillis(long pMillis) throws InterruptedException {
        // Uses wall-clock time because the timer runs on its own clock; idling the looper alone
        // would not advance it.
        long end = System.currentTimeMillis() + pMillis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void timerRowTicksEachSecondThenFinishesOnce() throws Exception {
        TestSupport.signWithReleaseKey();
        ActivityController<DrawActivity> controller = Robolectric.buildActivity(DrawActivity.class).setup();
        TimerView row = new TimerView(controller.get());
        Countdown countdown = new Countdown();
        // End 2.5 s ahead: the immediate tick shows 2 seconds, so the remainder is truncated, not
        // rounded, and days are hidden at zero.
        row.startTimer(countdown, new Date(System.currentTimeMillis() + 2500));
        assertEquals("[tick]", countdown.mEvents.toString());
        assertEquals("0 hours 0 minutes 2 seconds", units(row));

        // 4.2 s covers the 2.5 s end plus time for the finish to be posted and run.
        waitMillis(4200);
        List<String> events = countdown.mEvents;
        // the start's tick, one each second on the UI thread, then one finish
        assertTrue(events.toString(), Collections.frequency(events, "tick") >= 3);
        // All events but one are ticks recorded on the UI thread; together with the last event
        // being finished, this rules out both an off-thread tick and a second finish.
        assertEquals(events.size() - 1, Collections.frequency(events, "tick"));
        assertEquals("finished", events.get(events.size() - 1));
        int count = events.size();
        // A further 1.2 s, longer than one tick interval, adds nothing, because the timer stopped
        // after finishing.
        waitMillis(1200);
        assertEquals(count, events.size());

        // paused, the activity's timer stops
        Countdown later = new Countdown();
        row.startTimer(later, new Date(System.currentTimeMillis() + 60000));
        // Paused right after the start, the timer records only the start's tick over the next 1.5
        // s.
        controller.pause();
        waitMillis(1500);
        assertEquals("[tick]", later.mEvents.toString());

        long now = System.currentTimeMillis();
        // ((24+1)*60+1)*60+1 = 90061 s, which is 1 day 1 hour 1 minute 1 second with singular
        // labels; the extra 500 ms keeps the last second while the clock moves on.
        row.setEndDate(new Date(now + (((24 + 1) * 60 + 1) * 60 + 1) * 1000L + 500), false);
        assertEquals("1 day 1 hour 1 minute 1 second", units(row));
        // 9*24+2 = 218 h, and (218*60+2)*60+2 = 784922 s, shown with plural labels.
        row.setEndDate(new Date(now + (((9 * 24 + 2) * 60 + 2) * 60 + 2) * 1000L + 500), false);
        assertEquals("9 days 2 hours 2 minutes 2 seconds", units(row));
        // With true, the days unit shows even at zero, along with zero hours and minutes.
        row.setEndDate(new Date(now + 5500), true);
        assertEquals("0 days 0 hours 0 minutes 5 seconds", units(row));
    }
}
