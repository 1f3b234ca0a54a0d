/*
 * Ticks registered countdowns once per period. A one-thread scheduler posts each run to the given
 * Activity's UI thread, where every listener/timer pair is checked against the current time.
 * Expired pairs get onFinished and are removed, and the rest get onTick. Register, unregister and
 * clear calls share one copy-on-write set with the tick loop, and a start must happen before stop.
 */
package com.dalvaro.engine.timer;

import android.app.Activity;
import android.support.v4.util.Pair;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimerTickExecuter {
    /**
     * The loops walk a snapshot, so removals inside them neither throw nor change the current
     * pass; equal pairs are registered only once.
     */
    private final CopyOnWriteArraySet<Pair<ICountdownTimer, CountdownItemTimer>> mTimers = new CopyOnWriteArraySet<>();
    private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(POOL_SIZE);

    private static final int POOL_SIZE = 1;

    private static final long TICK_SECS = 1;
    private static final long INITIAL_DELAY = 1;

    /**
     * Set only by the start methods, so calling stop before any start throws NullPointerException.
     */
    private ScheduledFuture mSecondHandler;

    public void start(final Activity pActivity) {
        mSecondHandler = mScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The scheduler thread only posts; every listener call happens on the UI thread.
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final long currentTime = System.currentTimeMillis();
                        for (Pair<ICountdownTimer, CountdownItemTimer> timer : mTimers) {
                            try {
                                // The test is strictly before now: an end equal to the current
                                // millisecond gets one more tick and finishes on the next pass.
                                if (timer.second.getEndDate().getTime() < currentTime) {
                                    timer.first.onFinished(timer.second);
                                    mTimers.remove(timer);
                                    continue;
                                }
                                timer.first.onTick(timer.second);
                            } catch (RuntimeException lEx) {
                                lEx.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, INITIAL_DELAY, TICK_SECS, TimeUnit.SECONDS);
    }
    
    public void start(final Activity pActivity, int pInitial, int pDelay, TimeUnit pTimeUnit) {
        // Cancels any earlier schedule first, so only one schedule posts ticks.
        if(mSecondHandler != null) {
            stop();
        }
        mSecondHandler = mScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final long currentTime = System.currentTimeMillis();
                        for (Pair<ICountdownTimer, CountdownItemTimer> timer : mTimers) {
                            try {
                                if (timer.second.getEndDate().getTime() < currentTime) {
                                    timer.first.onFinished(timer.second);
                                    mTimers.remove(timer);
                                    continue;
                                }
                                timer.first.onTick(timer.second);
                            } catch (RuntimeException lEx) {
                                lEx.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, pInitial, pDelay, pTimeUnit);
    }

    public void registerTimer(Pair<ICountdownTimer, CountdownItemTimer> pair) {
        mTimers.add(pair);
    }

    public void unregisterTimer(Pair<ICountdownTimer, CountdownItemTimer> pair) {
        mTimers.remove(pair);
    }

    public void stop() {
        // Interrupts a running task and stops future runs; UI runnables that were already posted
        // still execute.
        mSecondHandler.cancel(true);
    }
    
    public void clearReceivers() {
        clearReceivers(false);
    }
    
    public void clearReceivers(boolean pForce) {
        for (Pair<ICountdownTimer, CountdownItemTimer> timer : mTimers) {
            // Without force, only pairs flagged clearOnFragment are removed; forcing removes all
            // of them.
            if(!pForce && !timer.second.isClearOnFragment()) {
                continue;
            }
            
            mTimers.remove(timer);
        }
    }
}
