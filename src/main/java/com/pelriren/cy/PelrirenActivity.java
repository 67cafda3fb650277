/*
 * Hosts the game engine and keeps the login credentials passed from One in static fields that
 * CYPlatform reads. On create, it picks how to load native code. If the platform uses the entire
 * pack, it loads the bundled library. Otherwise it loads the updated library from private storage
 * when the runnable flag is set, and hands over to UpdateActivity and closes when it is not.
 * UIHandler takes login results on the main thread: 0 forwards a reduced JSON to the engine on the
 * GL thread, -1 shows a failure dialog, and other codes are ignored.
 */
package com.pelriren.cy;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.mitalio.LibConfig;
import com.mitalio.UpdateActivity;
import com.mitalio.util.UIHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PelrirenActivity extends Cocos2dxActivity{
	public static final String TAG = PelrirenActivity.class.getSimpleName();
	private static PelrirenActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent runIntent = getIntent();
		if (runIntent != null) 
		{
			  String pid = runIntent.getStringExtra("pid");
			  String sessionId = runIntent.getStringExtra("session_id");
			  String user = runIntent.getStringExtra("user");
			  // An absent extra keeps the earlier static value instead of clearing it.
			  if(pid!=null)
			  PID=pid;
			  if(sessionId!=null)
			  SESSION_ID=sessionId;
			  if(user!=null)
			  USER=user;	  



		}
		// CYPlatform reads both of these statically, so they must exist before the engine can
		// start a login.
		instance = this;
		mHandler = new UIHandler(this);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		if(Cocos2dxHelper.PLATFORM_INST.isUsedEntirePack())
		{
			System.loadLibrary("pelriren");
			 String packageName = getApplication().getPackageName();  
		        setPackageName(packageName);  
		        Cocos2dxHelper.init(this, this); 
		}
		else
		{
			boolean runable=false;
			final Intent intent = getIntent();
			if(intent!=null)
				runable=intent.getBooleanExtra(LibConfig.KEY_RUNABLE, false);
			// Without the flag, control passes to UpdateActivity instead of loading native code.
			if(runable)
			{
				// 加载更新后下载到私有目录的 so
				File soFile = new File(getFilesDir(), "liblongjiang.so"); 
				String soPath = soFile.getAbsolutePath(); 
				System.load(soPath); 
				 String packageName = getApplication().getPackageName();  
			        setPackageName(packageName);  
			        Cocos2dxHelper.init(this, this); 
				
			}
			else
			{
				Intent sIntent = new Intent();
	    		sIntent.setClass(this, UpdateActivity.class);
	    		startActivity(sIntent);
	    		finish();
			}
		}
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// After this, getInstance returns null while the static handler stays set.
		instance = null;
	}
	public static PelrirenActivity getInstance() {
		return instance;
	}

	private static UIHandler mHandler;
	public static UIHandler getHandler() {
		return mHandler;
	}

	public static class UIHandler extends Handler {

		/**
		 * The weak reference keeps a queued message from holding a destroyed activity.
		 */
		private WeakReference<PelrirenActivity> activityRef;

		public UIHandler(PelrirenActivity activity) {
			activityRef = new WeakReference<PelrirenActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = activityRef.get();
			switch (msg.what) {
			case 0:
				try {
					MobclickAgent.onEvent(PelrirenActivity.getInstance(), "caiyun_login_success");
					final String jsonStr = toOPJsonString((JSONObject) msg.obj);
					PelrirenActivity.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxHelper.nativeSetOPLoginResult(jsonStr);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1: // the login check got no answer that it could read
				UIHelper.showLoginFailedTipDialog(activity);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Renames channel fields to the names the engine expects. For example,
	 * {memberId:42,nickName:"a"} yields opId 42 and opNickName "a", and missing fields become 0 or
	 * an empty string.
	 */
	private static String toOPJsonString(JSONObject resultObj)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("timeStamp", resultObj.optLong("create_time"));
		obj.put("opId", resultObj.optLong("memberId"));
		obj.put("opNickName", resultObj.optString("nickName"));
		obj.put("opName", resultObj.optString("opname"));
		obj.put("opKey", resultObj.optString("key"));
		return obj.toString();
	}
	public static String PID;
	public static String SESSION_ID;
	public static String USER;
	 public static boolean runnable = false;
	public static boolean isLibraryLoaded = false;
}
