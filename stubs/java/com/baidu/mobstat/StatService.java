package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Baidu statistics service: the members the app calls, logging only. */
public class StatService {
	public static void onResume(Context context) {
		Log.d("StatService", "onResume");
	}

	public static void onPause(Context context) {
		Log.d("StatService", "onPause");
	}
}
