/*
 * Stand-in for the MobclickAgent analytics SDK: each call logs what it is given; nothing is sent.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setDefaultReportPolicy(Context context, int policy) {
		Log.i(TAG, "setDefaultReportPolicy " + policy + " " + context);
	}

	/**
	 * Only logs here, unlike the real SDK, which installs crash reporting.
	 */
	public static void onError(Context context) {
		Log.i(TAG, "onError " + context);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}
}
