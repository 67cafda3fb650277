/*
 * Thin wrappers that send error-level messages, with or without a throwable's stack trace, to the
 * Android log.
 */
package com.mitalio.util;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
