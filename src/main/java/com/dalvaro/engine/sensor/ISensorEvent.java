package com.dalvaro.engine.sensor;

/**
 * Receives shakes from DeviceShakeListener. onAction runs once per detected shake, and detection
 * then starts over.
 */
public interface ISensorEvent 
{
	/**
	 * Called when shaking detected
	 */
	public void onAction();
}
