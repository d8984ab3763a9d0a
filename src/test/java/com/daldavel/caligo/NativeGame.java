package com.daldavel.caligo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Plays the native game in the tests: each call that WrapperManager makes into it is kept as one
 * line, and nativeInit keeps the arrays it is handed.
 */
@DoNotInstrument
@Implements(WrapperManager.class)
public class NativeGame {
	static List<String> calls = new ArrayList<String>();
	static long[] systemTime;
	static int[] pixel;
	static float[] gyro;
	/** Runs inside nativeRender with the timer's id, as the game's timer callback does. */
	static IntConsumer onRender;

	@Implementation
	protected static void nativeInit(long[] time, int[] pixels, float[] gyros) {
		calls.add("nativeInit");
		systemTime = time;
		pixel = pixels;
		gyro = gyros;
	}

	@Implementation
	protected static void nativeRender(int timerID) {
		calls.add("nativeRender " + timerID);
		if (onRender != null) onRender.accept(timerID);
	}

	@Implementation
	protected static void nativeEvent(int type, int param1, int param2) {
		calls.add("nativeEvent " + type + " " + param1 + " " + param2);
	}

	@Implementation
	protected static void nativeUserInput(int cb, String userString, int length) {
		calls.add("nativeUserInput " + cb + " " + userString + " " + length);
	}

	@Implementation
	protected static void nativeReDraw() {
		calls.add("nativeReDraw");
	}

	@Implementation
	protected static void nativeDone() {
		calls.add("nativeDone");
	}

	@Implementation
	protected static void nativePause() {
		calls.add("nativePause");
	}

	@Implementation
	protected static void nativeResume() {
		calls.add("nativeResume");
	}

	@Implementation
	protected static void nativeDownloadProcess() {
		calls.add("nativeDownloadProcess");
	}
}
