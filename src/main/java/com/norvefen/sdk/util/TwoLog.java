/*
 * Writes info lines to logcat under one fixed tag, printing a null message as "null".
 */
package com.norvefen.sdk.util;

import android.util.Log;

/**
 * Always-on trace (used for the ad log posts).
 */
public class TwoLog {
	private static final String TAG = "twotwo-sdk";

	public static void log(String msg) {
		Log.i(TAG, msg == null ? "null" : msg);
	}
}
