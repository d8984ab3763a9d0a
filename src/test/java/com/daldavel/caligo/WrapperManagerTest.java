/*
 * Checks WrapperManager's timers against frames, and the device facts it reads. Timers are set
 * with an id and a due time on the app clock. A due timer reaches the game as nativeRender during
 * a frame. Device facts come from Robolectric's shadow services, and they are filled in before the
 * activity's setup when they must be read at start.
 */
package com.daldavel.caligo;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Display;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Locale;

public class WrapperManagerTest extends GameTestBase {
	@After
	public void noTimerCallback() {
		// onRender is static, so clearing it keeps one test's timer callback out of the next.
		NativeGame.onRender = null;
	}

	@Test
	public void dueTimerReachesTheGameOnceOnAFrame() {
		WrapperManager.Add(5, WrapperManager.GetCurTime() + 100);
		frame();
		advance(100);
		frame();
		frame();
		// Due exactly at 100 ms, the timer fires on the next frame, before that frame's redraw,
		// and only once.
		assertEquals(asList("nativeReDraw", "nativeRender 5", "nativeReDraw", "nativeReDraw"), NativeGame.calls);
	}

	@Test
	public void timersFireOneAFrameKeepARescheduleFromTheCallbackAndNeverFireUnset() {
		long now = WrapperManager.GetCurTime();
		WrapperManager.Add(1, now);
		WrapperManager.Add(3, now);
		WrapperManager.Add(2, now);
		// Timer 3 is unset before any frame runs, so it must never fire.
		WrapperManager.UnsetTimer(3);
		int[] fired = new int[1];
		NativeGame.onRender = timer -> {
			// On its first firing only, timer 2 sets itself again for 50 ms later, from inside the
			// callback.
			if (timer == 2 && fired[0]++ == 0)
				WrapperManager.Add(2, WrapperManager.GetCurTime() + 50);
		};
		for (int frame = 0; frame < 4; frame++)
			frame();
		advance(50);
		frame();
		frame();
		NativeGame.calls.removeIf(call -> !call.startsWith("nativeRender"));
		// Due timers fire one per frame: 1 and 2 fill the first two frames and the next two are
		// empty. After 50 ms the kept reschedule fires 2 once more, and the last frame adds
		// nothing.
		assertEquals(asList("nativeRender 1", "nativeRender 2", "nativeRender 2"), NativeGame.calls);
	}

	@Test
	public void deviceFactsComeFromTheDevice() throws Exception {
		ActivityController<WrapperActivity> phoneController = Robolectric.buildActivity(WrapperActivity.class);
		// The activity is built but not set up yet, so the fakes below are in place when setup
		// reads them.
		WrapperActivity phone = phoneController.get();
		TelephonyManager telephony = (TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setLine1Number("+821012345678");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 3221225472L;
		memory.totalMem = 987654321;
		shadowOf((ActivityManager) phone.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowBuild.setModel("Caligo Phone");
		Locale.setDefault(Locale.FRANCE);
		phoneController.setup();
		assertEquals("356938035643809", WrapperManager.GetPhoneNumber());
		// The expected value is the line number's last ten characters.
		assertEquals("1012345678", WrapperManager.GetMIN());
		assertEquals("Caligo Phone", WrapperManager.GetModel());
		assertEquals("Android ", WrapperManager.GetSystemversion());
		assertEquals("FR", WrapperManager.GetLocale());
		assertEquals("French", WrapperManager.GetLanguageName());
		assertEquals("France", WrapperManager.GetCountryName());
		Display display = phone.getWindowManager().getDefaultDisplay();
		assertEquals(display.getWidth(), WrapperManager.GetScreenWidth());
		assertEquals(display.getHeight(), WrapperManager.GetScreenHeight());
		// availMem is above Integer.MAX_VALUE, so free memory is expected to be capped at that
		// value, while total memory fits and comes back as set.
		assertEquals(Integer.MAX_VALUE, WrapperManager.GetFreeMemory());
		assertEquals(987654321, WrapperManager.GetTotalMemory());
		assertEquals("1.0", WrapperManager.GetVersionName());
	}

	@Test
	public void shortLineNumbersStayWhole() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("0101234567");
		manager.setTelephonyManager(telephony);
		// A line number of exactly ten digits comes back whole.
		assertEquals("0101234567", WrapperManager.GetMIN());
		shadowOf(telephony).setDeviceId(null);
		shadowOf(telephony).setLine1Number(null);
		manager.setTelephonyManager(telephony);
		assertEquals("NULLERROR", WrapperManager.GetPhoneNumber());
		// With both values null, the phone number becomes NULLERROR and the line number
		// 1000000000.
		assertEquals("1000000000", WrapperManager.GetMIN());
	}

	@Test
	public void vibrationRunsAndStops() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		WrapperManager.vibrate(300);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		WrapperManager.StopVibrate();
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	@Test
	public void tiltReadingsSettleInTheGameArray() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The same reading is sent fifty times, 20 ms apart, and only the final state is checked,
		// so the array need not match any single reading at once.
		for (int reading = 0; reading < 50; reading++) {
			advance(20);
			SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 9.8f}).build();
			shadowOf(sensors).sendSensorEventToListeners(event);
		}
		assertArrayEquals(new float[] {1, 2, 9.8f}, NativeGame.gyro, 0.01f);
	}
}
