/*
 * Sends one analytics event through FlurryAgent, with its single named parameter packed into a
 * one-entry map.
 */
package com.daldavel.caligo;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryHandler {
	/**
	 * Logs the event with its one parameter.
	 */
	public static void FLURRY_LOG_PARAM(String eventID, String paramId, String paramValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(paramId, paramValue);
		FlurryAgent.logEvent(eventID, params);
	}
}
