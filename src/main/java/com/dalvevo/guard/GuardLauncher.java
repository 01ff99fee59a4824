/*
 * Two static helpers: one keeps the last context passed in, replacing any earlier one, and the
 * other finishes whichever activity it is given.
 */
package com.dalvevo.guard;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the application context the app runs in, and handles Back for every screen.
 */
public class GuardLauncher {
	private static Context appContext;

	public static void checkContext(Context context) {
		appContext = context;
	}

	/**
	 * Back on any screen closes that screen.
	 */
	public static void checkActivity(Activity activity) {
		activity.finish();
	}
}
