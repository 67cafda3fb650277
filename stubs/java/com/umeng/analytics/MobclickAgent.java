/*
 * Unlike the Umeng SDK, no call here records or uploads anything; each only logs.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Umeng analytics service: the members the app calls, logging only. */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.d(TAG, "onError");
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
	}

	public static void onEventBegin(Context context, String event) {
		Log.d(TAG, "onEventBegin " + event);
	}

	public static void onEventEnd(Context context, String event) {
		Log.d(TAG, "onEventEnd " + event);
	}
}
