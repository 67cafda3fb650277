/*
 * Answers device questions from Android system services: whether an active network is connected,
 * whether it is Wi-Fi, and how many bytes are free on external or internal storage. Both storage
 * methods go through availableSize.
 */
package com.mitalio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DeviceUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// unavailable.
		return info != null && info.isConnected() && info.isAvailable();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// free bytes on the SD card
	public static long getSdcardAvailableSize() {
		return availableSize(Environment.getExternalStorageDirectory());
	}

	// free bytes in internal storage
	public static long getRomAvailableMemorySize() {
		return availableSize(Environment.getDataDirectory());
	}

	private static long availableSize(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// The cast to long comes before the multiply so the product cannot overflow int; 4096-byte
		// blocks times 1,000,000 blocks is about 4.1e9, which is past the int maximum.
		return (long) stat.getBlockSize() * stat.getAvailableBlocks();
	}
}
