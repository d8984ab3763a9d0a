/*
 * Smooths three-axis sensor readings into one shared array with a time-weighted exponential blend.
 * A single eagerly built instance receives the events, and getGyro hands out that same live array,
 * which later events keep overwriting.
 */
package com.daldavel.caligo;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class GyroManager implements SensorEventListener {
	
	private static GyroManager manager = new GyroManager();
	private float[] gyro = new float[3];
	private long g_preTime;
	private long g_curTime = System.currentTimeMillis();
	
	private GyroManager() {
		
	}
	
	public static GyroManager getInstance() {
		return manager;
	}
	
	public float[] getGyro() {
		return gyro;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
				
		float[] value = event.values;
		float dt;
		final float K = 0.007f;
		
		g_preTime = g_curTime;
		g_curTime = System.currentTimeMillis();
		
		// blend factor grows with the time elapsed since the previous event
		dt = (g_curTime - g_preTime) * K;
		
		// Each axis moves toward the new reading by dt; for example, 20 ms between events gives dt
		// = 0.14, so the axis becomes 0.86 × old + 0.14 × reading.
		gyro[0] = (1-dt) * gyro[0] + dt * value[0];
		gyro[1] = (1-dt) * gyro[1] + dt * value[1];
		gyro[2] = (1-dt) * gyro[2] + dt * value[2];
		

	}

}
