package com.daldavel.caligo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android would: Robolectric builds and sets up WrapperActivity, then this
 * plays the GL thread's part, which Robolectric has none of: the surface is created once, then a
 * few frames are drawn through the real renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		Robolectric.buildActivity(WrapperActivity.class).setup();
		WrapperRenderer renderer = WrapperRenderer.getInstance();
		renderer.onSurfaceCreated(null, null);
		for (int frame = 0; frame < 5; frame++) {
			renderer.onDrawFrame(null);
			Thread.sleep(16);
		}
	}
}
