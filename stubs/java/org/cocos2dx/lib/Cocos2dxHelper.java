package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.mitalio.Platform;

import java.io.File;

/**
 * Stand-in for the Cocos2d-x engine's helper: the members the game calls. What the game hands to the native engine
 * is kept in fields so that a run can read it.
 */
public class Cocos2dxHelper {
	public static Platform PLATFORM_INST;
	public static String packageName;
	public static Activity activity;
	public static boolean started;
	public static int playerDataCleared;
	public static String opLoginResult;

	public static void init(Activity activity, Cocos2dxActivity listener) {
		Cocos2dxHelper.activity = activity;
		started = true;
		// the engine's first scene asks the platform for the operator login
		PLATFORM_INST.startOPLogin();
	}

	/** Where the engine keeps its resources: the SD card when there is one, else the app's files. */
	public static File getOutDir(Context context) {
		File dir = isUseRom() ? context.getFilesDir() : new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		dir.mkdirs();
		return dir;
	}

	public static boolean isUseRom() {
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getPackageSource() {
		try {
			return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("package_source");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void nativeClearPlayerData() {
		playerDataCleared++;
	}

	public static void nativeSetOPLoginResult(String json) {
		opLoginResult = json;
	}
}
