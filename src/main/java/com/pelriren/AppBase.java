/*
 * Creates the platform object when the application starts and fills its four settings from the
 * manifest meta-data, using the shown defaults for absent keys. It then publishes the object to
 * the engine helper; if the package lookup fails, the field is not assigned.
 */
package com.pelriren;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelriren.cy.CYPlatform;
import com.mitalio.Platform;

import org.cocos2dx.lib.Cocos2dxHelper;

// 从 manifest 的 meta-data 读取平台配置
public class AppBase extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Platform platform = new CYPlatform();
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			platform.setDebugable(bundle.getBoolean(Platform.DEBUGABLE_KEY, false));
			platform.setUsedSDK(bundle.getInt(Platform.USED_SDK_KEY, 0));
			platform.setUsedEntirePack(bundle.getBoolean(Platform.USED_ENTIRE_PACK_KEY, true));
			platform.setLazySetGLView(bundle.getBoolean(Platform.LAZY_SET_GLVIEW_KEY, false));

			// Assigned only after all four settings are applied.
			Cocos2dxHelper.PLATFORM_INST = platform;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
