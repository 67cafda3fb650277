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
			platform.setDebugable(bundle.getBoolean("debugable", false));
			platform.setUsedSDK(bundle.getInt("usedSDK", 0));
			platform.setUsedEntirePack(bundle.getBoolean("usedEntirePack", true));
			platform.setLazySetGLView(bundle.getBoolean("lazySetGLView", false));

			Cocos2dxHelper.PLATFORM_INST = platform;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
