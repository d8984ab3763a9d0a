/*
 * Stand-in for the Flurry analytics SDK, which is not rebuilt here: it only prints one line for
 * each call, with what it was given.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
		System.out.println("FlurryAgent.onStartSession " + context.getClass().getSimpleName() + " " + apiKey);
	}

	public static void onEndSession(Context context) {
		System.out.println("FlurryAgent.onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		System.out.println("FlurryAgent.logEvent " + eventId + " " + parameters);
	}
}
