/*
 * Listener that TimerTickExecuter calls on the UI thread per tick and at expiry.
 */
package com.dalvaro.engine.timer;

public interface ICountdownTimer {
    void onTick(CountdownItemTimer pItem);

    void onFinished(CountdownItemTimer pItem);
}
