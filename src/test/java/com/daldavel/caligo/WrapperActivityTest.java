/*
 * Checks how WrapperActivity links Android to the game: the views, sensor listener and shared
 * arrays after start, then the touch, key, text-input, dialog, download-view, lifecycle,
 * store-link and analytics paths. Input is queued on the UI thread and reaches the calls that
 * NativeGame records only when a frame drains it, so the tests compare that list after frame().
 * Dialogs are answered in the order they appear, each checked by its title.
 */
package com.daldavel.caligo;

import static com.daldavel.caligo.WrapperEventHandler.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class WrapperActivityTest extends GameTestBase {
	@Test
	public void startWiresTheGameAndEachFrameReachesIt() {
		assertTrue(activity.findViewById(R.id.glsurfaceview) instanceof GLSurfaceView);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(GyroManager.getInstance()));
		// The gyro array the game received must be the same object that GyroManager fills, so
		// later readings land in the game without copying.
		assertSame(GyroManager.getInstance().getGyro(), NativeGame.gyro);
		assertSame(activity, WrapperManager.activity);
		assertEquals(WrapperManager.GetScreenWidth() / 4, activity.findViewById(R.id.userinput).getLayoutParams().width);
		// A second surface creation adds no nativeInit call, since the list afterwards holds only
		// the frame's nativeReDraw.
		WrapperRenderer.getInstance().onSurfaceCreated(null, null);
		long time = NativeGame.systemTime[0];
		advance(40);
		frame();
		// Each frame brings the shared time array up to date: 40 ms on the clock gives a value 40
		// larger.
		assertEquals(time + 40, NativeGame.systemTime[0]);
		assertEquals(asList("nativeReDraw"), NativeGame.calls);
	}

	@Test
	public void touchesReachTheGameInOrderWithDragsAfterTheDelayAndDistanceFromTheLastEvent() {
		View view = activity.findViewById(R.id.glsurfaceview);
		// Event times are all zero, so the delays that decide which moves count come only from the
		// clock moved by advance.
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		advance(150);
		touch(view, MotionEvent.ACTION_MOVE, 110, 100);
		advance(1);
		touch(view, MotionEvent.ACTION_MOVE, 103, 100);
		touch(view, MotionEvent.ACTION_MOVE, 100, 96);
		advance(150);
		touch(view, MotionEvent.ACTION_MOVE, 120, 96);
		advance(1);
		touch(view, MotionEvent.ACTION_MOVE, 120, 96);
		touch(view, MotionEvent.ACTION_UP, 120, 96);
		assertTrue(NativeGame.calls.isEmpty());
		frame();
		// Traced from the expected list: the move at exactly 150 ms is dropped although it is 10
		// pixels away. One more millisecond lets a 4-pixel move through while a 3-pixel one is
		// dropped. The second drag is timed from the first in the same way, and the release passes
		// at once.
		assertEquals(asList("nativeEvent " + CS_APP_EVENT_TOUCH + " 100 100", "nativeEvent " + CS_APP_EVENT_DRAG + " 100 96",
				"nativeEvent " + CS_APP_EVENT_DRAG + " 120 96", "nativeEvent " + CS_APP_EVENT_RELEASE + " 120 96", "nativeReDraw"),
				NativeGame.calls);
	}

	@Test
	public void mappedKeysQueueTheGameCodeUnmappedAreEatenAndVolumeGoesToTheSystem() {
		// Q is pressed and released as game code 49, Y is handled yet queues nothing, and the
		// volume keys return false so the system keeps them.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_Q, null));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_Q, null));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_Y, null));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		frame();
		assertEquals(asList("nativeEvent " + CS_KEY_PRESSEVENT + " 49 -1", "nativeEvent " + CS_KEY_RELEASEEVENT + " 49 -1",
				"nativeReDraw"), NativeGame.calls);
	}

	@Test
	public void inputBoxBeepsAndHandsItsTextToTheGameOnEnter() {
		int beep = WrapperManager.SoundCreate("Message_Beep", false);
		WrapperManager.CreateUserInput(7, 1);
		idle();
		EditText edit = activity.findViewById(R.id.userinput);
		View box = activity.findViewById(R.id.hideInputContainer);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		edit.setText("2024");
		assertEquals(beep, WrapperManager.GetCurrentPlaying(false));
		// Setting the text has played the beep; Enter empties the field and queues the callback
		// id, the text and its length, 4 for 2024.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("", edit.getText().toString());
		frame();
		assertEquals(asList("nativeUserInput 7 2024 4", "nativeReDraw"), NativeGame.calls);
		WrapperManager.DestroyUserInput();
		idle();
		assertEquals(View.GONE, box.getVisibility());
	}

	@Test
	public void agreeingWithStorageAndWifiStartsTheDownloadOnTheNextFrame() {
		wifi(SupplicantState.COMPLETED);
		agreeToLicenseAndSdCard(Environment.MEDIA_MOUNTED);
		answer("Wi-fi Notice", AlertDialog.BUTTON_POSITIVE);
		frame();
		// The frame that runs the download draws nothing, as the next test shows, so the single
		// nativeReDraw comes from the second frame.
		frame();
		assertEquals(asList("nativeDownloadProcess", "nativeReDraw"), NativeGame.calls);
	}

	@Test
	public void withoutWifiTheRecheckOffersTheMobileNetwork() {
		wifi(SupplicantState.DISCONNECTED);
		agreeToLicenseAndSdCard(Environment.MEDIA_MOUNTED);
		answer("Wi-fi Error", AlertDialog.BUTTON_POSITIVE);
		// Without wifi, the error's positive button leads to a recheck, and accepting that too
		// starts the download on the next frame.
		answer("Wifi recheck error", AlertDialog.BUTTON_POSITIVE);
		frame();
		assertEquals(asList("nativeDownloadProcess"), NativeGame.calls);
	}

	@Test
	public void withoutStorageTheSdCardErrorShowsAndSoDoesTheDownloadError() {
		agreeToLicenseAndSdCard(Environment.MEDIA_UNMOUNTED);
		assertEquals("SD-Card Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		WrapperManager.ShowDownloadError();
		idle();
		assertEquals("Download error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void downloadViewShowsTheImageProgressAndMessageUntilUninitialized() throws Exception {
		ImageView image = activity.findViewById(R.id.image_background);
		// A path with no file leaves the background image empty rather than failing.
		WrapperManager.InitializeDownloadView("/no/such/background.png");
		assertNull(image.getDrawable());
		File file = File.createTempFile("background", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		WrapperManager.InitializeDownloadView(file.getPath());
		WrapperManager.DownloadViewStatus(30, 120, "Downloading maps");
		idle();
		View view = activity.findViewById(R.id.hideDViewContainer);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertNotNull(image.getDrawable());
		// Progress is a percent of the two counts: 30 of 120 gives 25.
		assertEquals(25, ((ProgressBar) activity.findViewById(R.id.progress_download)).getProgress());
		assertEquals("Downloading maps", ((TextView) activity.findViewById(R.id.download_status_text)).getText().toString());
		WrapperManager.UninitializeDownloadView();
		idle();
		assertEquals(View.GONE, view.getVisibility());
		file.delete();
	}

	@Test
	public void pauseAndResumeKeepTheMusicAndReachTheGame() {
		int music = WrapperManager.SoundCreate("town.ogg", true);
		WrapperManager.SoundPlay(music, true);
		// Pausing the activity stops the music at once, while the game learns of it only on the
		// next frame, as nativePause with no redraw in that frame.
		controller.pause();
		assertFalse(player(music).isPlaying());
		frame();
		controller.resume();
		assertTrue(player(music).isPlaying());
		frame();
		assertEquals(asList("nativePause", "nativeResume"), NativeGame.calls);
	}

	@Test
	public void destroyUnregistersStopsTheMusicAndEndsTheGameOnce() {
		int music = WrapperManager.SoundCreate("ending.ogg", true);
		WrapperManager.SoundPlay(music, false);
		// The pause before the destroy never reaches the game. The frames after it bring a single
		// nativeDone, and the second frame adds neither another one nor a redraw.
		controller.pause().stop().destroy();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertFalse(shadowOf(sensors).hasListener(GyroManager.getInstance()));
		assertEquals(-1, WrapperManager.GetCurrentPlaying(true));
		frame();
		assertTrue(manager.destroyed);
		frame();
		assertEquals(asList("nativeDone"), NativeGame.calls);
	}

	@Test
	public void storeLinksStartViewIntents() {
		WrapperManager.GotoBuyGames();
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("market://details?id=com.daldavel.caligo", buy.getDataString());
		WrapperManager.GotoMoreGames();
		assertEquals("http://moregames.example", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void analyticsGetsTheSessionAndTheEventWithItsParameter() {
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// FlurryAgent prints each call to standard output, so the output is captured here and
		// restored in finally even if a call throws.
		System.setOut(new PrintStream(seen, true));
		try {
			// Stopping ends the analytics session, and restart opens a new one before the event is
			// logged with its parameter map.
			controller.pause().stop().restart();
			WrapperManager.FlurryEvent("stage_clear", "stage", "3");
		} finally {
			System.setOut(out);
		}
		assertEquals("FlurryAgent.onEndSession WrapperActivity\n"
				+ "FlurryAgent.onStartSession WrapperActivity YOUR_FLURRY_API_KEY\n"
				+ "FlurryAgent.logEvent stage_clear {stage=3}\n", seen.toString());
	}

	@Test
	public void ownGlViewHasTheTouchHandlerAndTheRenderer() {
		WrapperGLSurfaceView view = new WrapperGLSurfaceView(activity);
		assertSame(WrapperEventHandler.getInstance(), shadowOf(view).getOnTouchListener());
		// mRenderer is a field of GLSurfaceView, read by reflection to see which renderer the view
		// was given.
		assertSame(WrapperRenderer.getInstance(), ReflectionHelpers.getField(view, "mRenderer"));
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void wifi(SupplicantState state) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(state);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private static void agreeToLicenseAndSdCard(String storageState) {
		// The storage state is set before ShowLicense, because the dialog that follows the SD-card
		// notice depends on it.
		ShadowEnvironment.setExternalStorageState(storageState);
		WrapperManager.ShowLicense();
		idle();
		answer("License", AlertDialog.BUTTON_POSITIVE);
		answer("SD-Card Notice", AlertDialog.BUTTON_POSITIVE);
	}

	private static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title first makes a test fail at the dialog that came out of order, not at
		// some later step.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		idle();
	}
}
