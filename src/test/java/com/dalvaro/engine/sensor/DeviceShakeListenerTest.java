/*
 * Checks, under Robolectric's shadow sensor manager, that a DeviceShakeListener held by an
 * activity reports one shake for a burst of strong accelerometer pushes, ignores stillness and
 * small moves, and stops listening once the activity pauses. ShakeActivity builds the listener in
 * onCreate with itself as both context and ISensorEvent callback, forwards onResume and onPause to
 * it, and counts each onAction call. The accelerometer is added to the shadow before setup() runs
 * onResume, so it is present when the listener starts.
 */
package com.dalvaro.engine.sensor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.*;
import android.os.Bundle;

import com.dalvaro.engine.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * E9: a caller's activity that reacts to a shake while it is resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceShakeListenerTest {

    public static class ShakeActivity extends MyActionBarActivity implements ISensorEvent {
        /**
         * Built in onCreate, so it is null until then; onResume and onPause rely on onCreate
         * having run first.
         */
        DeviceShakeListener mShake;
        /**
         * Counts onAction callbacks, that is, reported shakes; the test reads it directly between
         * bursts.
         */
        int mShakes;

        @Override
        protected void onCreate(Bundle pSavedInstanceState) {
            super.onCreate(pSavedInstanceState);
            mShake = new DeviceShakeListener(this, this);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener starts after the activity's own resume, so hasListener is already true
            // right after setup().
            mShake.onResume();
        }

        @Override
        public void onPause() {
            // Stopped before super.onPause so that no reading reaches the activity once it is
            // paused; the burst sent after pause() must leave the count at 1.
            mShake.onPause();
            super.onPause();
        }

        @Override
        public void onAction() {
            mShakes++;
        }

        @Override
        public MyActionBarActivity getActionBarActivity() {
            return this;
        }
    }

    /** Accelerometer readings with gravity on z and the given x. */
    private static void feed(ShadowSensorManager pSensors, float... pXs) {
        // Each value becomes one event with that x, y at 0 and z at standard gravity, so a still
        // device reads about 9.81 in total; the events go to every registered listener one after
        // another within this call.
        for (float x : pXs) {
            pSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{x, 0f, SensorManager.GRAVITY_EARTH}).build());
        }
    }

    @Test
    public void aShakeCallsTheListenerSmallMovesDoNot() {
        TestSupport.signWithReleaseKey();
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setup() runs create, start and resume, so the listener is registered before the next
        // assertion.
        ActivityController<ShakeActivity> controller = Robolectric.buildActivity(ShakeActivity.class).setup();
        ShakeActivity activity = controller.get();
        assertTrue(sensors.hasListener(activity.mShake));

        // the device lies still, then moves a little
        feed(sensors, new float[30]);
        assertEquals(0, activity.mShakes);
        // Pushes of up to 4 on x count as small moves and report nothing.
        feed(sensors, 2f, -2f, 3f, -3f, 2f, 4f, -4f, 0f);
        assertEquals(0, activity.mShakes);
        // three strong pushes within half a second are one shake
        feed(sensors, 15f, -15f, 15f, -15f, 15f);
        // Five alternating pushes of 15 give exactly one shake, not one per push.
        assertEquals(1, activity.mShakes);

        // pause() runs onPause, which unregisters the listener, so the seven pushes after it reach
        // no listener and the count stays at 1.
        controller.pause();
        assertFalse(sensors.hasListener(activity.mShake));
        feed(sensors, 15f, -15f, 15f, -15f, 15f, -15f, 15f);
        assertEquals(1, activity.mShakes);
    }
}
