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
		Platform plaform = new CYPlatform();
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			plaform.setDebugable(bundle.getBoolean("debugable", false));
			plaform.setUsedSDK(bundle.getInt("usedSDK", 0));
			plaform.setUsedEntirePack(bundle.getBoolean("usedEntirePack", true));
			plaform.setLazySetGLView(bundle.getBoolean("lazySetGLView", false));

			Cocos2dxHelper.PLATFORM_INST = plaform;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
