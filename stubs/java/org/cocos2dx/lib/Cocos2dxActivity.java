package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Stand-in for the Cocos2d-x engine's activity: no GL view and no native engine, only the members the game calls.
 * The user id is kept across starts in preferences, as the engine keeps it.
 */
public class Cocos2dxActivity extends Activity {
	public static Activity mMainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainActivity = this;
	}

	public static String getUserId_2() {
		return mMainActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("userId", "");
	}

	public static void saveUserId(String userId) {
		mMainActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
	}

	public void setPackageName(String packageName) {
		Cocos2dxHelper.packageName = packageName;
	}

	/** The engine's GL thread: the stand-in runs the work at once. */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Cocos2dxHelper.PLATFORM_INST.onBackKeyDown();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
