package com.dalvaro.engine.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dalvaro.engine.MyActionBarActivity;

/**
 * Reports a shake when more than MIN_MOVEMENTS readings, so at least three, exceed
 * MIN_SHAKE_ACCELERATION within MAX_SHAKE_DURATION ms of the first of them.
 */
public class DeviceShakeListener implements SensorEventListener 
{

	// Constants for defining X, Y and Z axis values.
	private static final int X = 0;
	private static final int Y = 1;
	private static final int Z = 2;

	// Minimum acceleration of movement to be qualified as a shake.
	private static final int MIN_SHAKE_ACCELERATION = 5;

	// Maximum duration in ms of a sequence of movements. Otherwise, don't
	// qualify as a shake.
	private static final int MAX_SHAKE_DURATION = 500;

	// Number of movements that must be exceeded to qualify as a shake.
	private static final int MIN_MOVEMENTS = 2;

	// Arrays to store gravity and linear acceleration values.
	private float[] mGravity;

	private float[] mLinearAcceleration = { 0.0f, 0.0f, 0.0f };

	// Start time for the current sequence of movements. If 0, there is
	// no movement.
	private long startTime = 0;

	// Number of movements in the current sequence.
	private int moveCount = 0;
	private MyActionBarActivity mActivity;
	private ISensorEvent mISensorEvent;


	public DeviceShakeListener(MyActionBarActivity pActivity,ISensorEvent pSensorEvent) 
	{
		mActivity = pActivity;
		mISensorEvent = pSensorEvent;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// Get gravity and linear acceleration values.
		setCurrentAcceleration(event);

		// Maximum acceleration experienced in any one dimension.
		float maxLinearAcceleration = getMaxCurrentLinearAcceleration();

		// Start a movement if this acceleration qualifies.
		if (maxLinearAcceleration > MIN_SHAKE_ACCELERATION) 
		{
			long now = System.currentTimeMillis();

			// Set the startTime if it was reset to zero.
			if (startTime == 0) 
			{
				startTime = now;
			}

			// Measured from the first qualifying reading, not the previous one. Readings at 0, 300
			// and 600 ms give 600 > 500, so the third resets instead of counting. The next
			// qualifying reading starts a new sequence.
			long elapsedTime = now - startTime;

			// Check to see if the max elapsed time has been reached.
			if (elapsedTime > MAX_SHAKE_DURATION) 
			{
				// This movement is disqualified - reset.
				resetShakeDetection();
			} 
			else 
			{
				// Otherwise, count this as a movement.

				moveCount++;

				// If we've exceeded the minimum movements to register a shake.
				if (moveCount > MIN_MOVEMENTS) 
				{
					// Fired on the third qualifying reading; counting then starts over.
					mISensorEvent.onAction();
					resetShakeDetection();
				}
			}

		}

	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * With alpha 0.8, the gravity estimate keeps 80% of its old value. Gravity starts at the first
	 * reading, so a device at rest shows no linear acceleration. The estimates persist across
	 * onPause and onResume.
	 */
	private void setCurrentAcceleration(SensorEvent event) 
	{
		if (mGravity == null)
		{
			mGravity = event.values.clone();
		}
		// Smoothing factor of the low pass filter.
		final float alpha = 0.8f;

		/*
		 * Gravity components x,y,z are calculated by a low pass filter for each
		 * acceleration.
		 */

		mGravity[X] = alpha * mGravity[X] + (1 - alpha) * event.values[X];
		mGravity[Y] = alpha * mGravity[Y] + (1 - alpha) * event.values[Y];
		mGravity[Z] = alpha * mGravity[Z] + (1 - alpha) * event.values[Z];
		// Get the linear accelerations by subtracting gravity from acceleration
		mLinearAcceleration[X] = event.values[X] - mGravity[X];
		mLinearAcceleration[Y] = event.values[Y] - mGravity[Y];
		mLinearAcceleration[Z] = event.values[Z] - mGravity[Z];

	}

	// Get the maximum linear acceleration in any one dimension.
	private float getMaxCurrentLinearAcceleration() 
	{

		// Signed comparison, so only a push in the positive direction of an axis counts. X = -8
		// with Y and Z at 0 yields 0.
		float maxLinearAcceleration = mLinearAcceleration[X];

		if (mLinearAcceleration[Y] > maxLinearAcceleration) 
		{
			maxLinearAcceleration = mLinearAcceleration[Y];
		}

		if (mLinearAcceleration[Z] > maxLinearAcceleration) 
		{
			maxLinearAcceleration = mLinearAcceleration[Z];
		}

		return maxLinearAcceleration;
	}

	// Reset all the values back to zero. Essentially, stop the
	// current sequence of movements.
	private void resetShakeDetection() 
	{
		startTime = 0;
		moveCount = 0;
	}

	/**
	 * Call this method in onResume()
	 */
	public void onResume() 
	{
		SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		
		// Readings arrive at SENSOR_DELAY_NORMAL. Pair this with onPause so the sensor stops while
		// the activity is paused.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Call this method in onPause()
	 */
	public void onPause() 
	{
		SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		
		// Removes this listener from every sensor it was registered for.
		sensorManager.unregisterListener(this);
	}
}
