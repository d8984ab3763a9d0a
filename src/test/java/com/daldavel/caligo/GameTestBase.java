package com.daldavel.caligo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/**
 * Starts the game for each test as the app does: the activity set up by Robolectric with an
 * accelerometer, the GL surface created through the real renderer, and the frames drawn that take
 * up a pause and resume left pending. NativeGame keeps the native game's calls; the app's clock is
 * Robolectric's, set to a device's wall time and moved on by advance. One JVM runs one test class,
 * so the singletons carry over only between the tests of a class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.daldavel.caligo", shadows = NativeGame.class)
public abstract class GameTestBase {
	ActivityController<WrapperActivity> controller;
	WrapperActivity activity;
	WrapperManager manager = WrapperManager.getInstance();

	@Before
	public void startGame() {
		SystemClock.setCurrentTimeMillis(1765000000000L);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(WrapperActivity.class).setup();
		activity = controller.get();
		manager.destroyMe = false;
		WrapperRenderer.getInstance().onSurfaceCreated(null, null);
		// a pause left by the test before takes a frame, the resume of this start another
		frame();
		frame();
		NativeGame.calls.clear();
	}

	static void frame() {
		WrapperRenderer.getInstance().onDrawFrame(null);
	}

	static void advance(long milliseconds) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(milliseconds));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The MediaPlayer behind a streamed sound. */
	static MediaPlayer player(int sound) {
		Map<Integer, AudioClip> clips = ReflectionHelpers.getStaticField(SoundManager.class, "clipMap");
		return ReflectionHelpers.getField(clips.get(sound), "player");
	}
}
