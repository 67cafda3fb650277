/*
 * Abstract base for one platform's integration, holding four settings (lazy GL view, SDK id, debug
 * flag, entire-pack flag) and declaring the hooks the game calls for login, payment, server config
 * and the post-update activity. Subclasses must supply the four abstract methods. The remaining
 * hooks are empty or constant defaults to override as needed, except back-key handling, which
 * shows an exit confirmation.
 */
package com.mitalio;

import android.app.Activity;

import com.mitalio.util.UIHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class Platform {

	protected static final String TAG = Platform.class.getSimpleName();

	/**
	 * Key strings whose names match the four setting fields below; nothing in this class reads
	 * them.
	 */
	public static final String USED_SDK_KEY = "usedSDK";
	public static final String DEBUGABLE_KEY = "debugable";
	public static final String LAZY_SET_GLVIEW_KEY = "lazySetGLView";
	public static final String USED_ENTIRE_PACK_KEY = "usedEntirePack";

	private boolean lazySetGLView; 
	private int usedSDK;

	private boolean debugable; 
	private boolean usedEntirePack; 

	public void setLazySetGLView(boolean lazy) {
		lazySetGLView = lazy;
	}

	public boolean isLazySetGLView() {
		return lazySetGLView;
	}

	public void setUsedSDK(int usedSDK) {
		this.usedSDK = usedSDK;
	}

	public int getUsedSDK() {
		return usedSDK;
	}

	public void setDebugable(boolean debugable) {
		this.debugable = debugable;
	}

	public boolean isDebugable() {
		return debugable;
	}

	public boolean isUsedEntirePack() {
		return usedEntirePack;
	}

	public void setUsedEntirePack(boolean usedEntirePack) {
		this.usedEntirePack = usedEntirePack;
	}

	public abstract String getServerConfigUrl();

	public abstract Class<? extends Activity> getNextActivityAfterUpdate();

	public abstract void startOPLogin();

	public void logout() {
	}

	public void openNdCommunity() {
	}

	public void openNdBBS() {
	}

	public int changeBBS() {
		return 0;
	}

	public String getBBSURL() {
		return "";
	}

	public void openNdFeedback() {
	}

	public abstract void payment(String jsonStr);

	public void onBackKeyDown() {
		// Uses the activity held in the static Cocos2dxActivity field, so that field must point at
		// the live main activity when the back key arrives.
		UIHelper.showConfirmExitDialog(Cocos2dxActivity.mMainActivity);
	}

	public void enterGame(String serverid) {
	}

	public void createRole(String roleid) {
	}

	public void realnamelogin() {
	}

	public void entryMoreGame() {
	}

	/**
	 * Inverts the flag into an int: usedEntirePack true gives 0, false gives 1.
	 */
	public int IsUseZipRes() {
		return usedEntirePack ? 0 : 1;
	}

	public void ExistSDKAPI() {
	}

	public void SelectServerID(int id) {
	}
}
