/*
 * Checks that ExceptionHandler, set as a worker thread's uncaught-exception handler, stores the
 * crash time under last_crash in app_rate_prefs and then passes the same thread and throwable to
 * the handler it wraps. The wrapped handler reads the preference when it is called, so the value
 * it sees proves the write came first. AtomicReferences carry the results out of the worker
 * thread, and join makes them visible to the assertions.
 */
package com.lormerel;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    @Test
    public void crashTimeIsStoredThenTheCrashGoesToTheDefaultHandler() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<Thread> crashedThread = new AtomicReference<>();
        final AtomicReference<Throwable> crash = new AtomicReference<>();
        final AtomicReference<Long> storedBefore = new AtomicReference<>();
        final SharedPreferences prefs = context.getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE);
        final RuntimeException thrown = new IllegalStateException("boom");
        Thread.UncaughtExceptionHandler defaultHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread pThread, Throwable pThrowable) {
                // Defaults to 0, so if nothing was stored yet the time-range check fails.
                storedBefore.set(prefs.getLong("last_crash", 0));
                crashedThread.set(pThread);
                crash.set(pThrowable);
            }
        };

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw thrown;
            }
        });
        worker.setUncaughtExceptionHandler(new ExceptionHandler(defaultHandler, context));
        long start = System.currentTimeMillis();
        worker.start();
        worker.join();

        assertSame(worker, crashedThread.get());
        assertSame(thrown, crash.get());
        long stored = storedBefore.get();
        // The stored time must lie between the worker's start and the end of the run.
        assertTrue(stored >= start && stored <= System.currentTimeMillis());
    }
}
