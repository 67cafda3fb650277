/*
 * Entry point the game calls. startMain stores the callback and the application context and opens
 * the platform login. startGame sends a logged-in user either to phone binding or straight to the
 * game's callback. payMoney stores the server id and opens the pay screen. The static handler runs
 * phone binding on a background thread and then, whatever the server answered, posts loginReback
 * to the main thread.
 */
package wxd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import wxd.biz.FatherBiz;
import wxd.view.BindPhoneActivity;
import wxd.view.BuyActivity;
import wxd.view.MainActivity;

/**
 * SDK入口
 */
public class Operate {
	public static CallbackListener backListener;
	static Context context;

	public static void setOperateGame(OperateGame operateGame) {
		Conet.operateGame = operateGame;
	}

	/** 打开平台登陆 */
	public static void startMain(Activity activity, CallbackListener listener) {
		// startMain has to run before startGame or a what=3 message, because loginReback calls
		// backListener.
		backListener = listener;
		// The application context is stored instead of the activity, so it can outlive the login
		// screen.
		context = activity.getApplicationContext();
		activity.startActivity(new Intent(activity, MainActivity.class));
	}

	/** 登陆成功后进入游戏,未绑定手机的账号先绑定 */
	public static void startGame(Activity activity) {
		if (TextUtils.isEmpty(Conet.phone)) {
			activity.startActivity(new Intent(activity, BindPhoneActivity.class));
		} else {
			loginReback();
		}
		// The calling activity is finished in both branches.
		activity.finish();
	}

	// 把登陆结果交给游戏
	private static void loginReback() {
		backListener.loginReback(Conet.terraceInfor.getPid() + "", Conet.session_id, Conet.uid);
	}

	/** 打开充值中心 */
	public static void payMoney(Activity activity, int sid) {
		Conet.sid = sid;
		activity.startActivity(new Intent(activity, BuyActivity.class));
	}

	/** what=3:绑定手机,完成后进入游戏 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				// The map is final so the background thread can read it.
				final HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "bindphone");
				data.put("session_id", msg.getData().getString("session_id"));
				data.put("uid", msg.getData().getString("uid"));
				data.put("phone", msg.getData().getString("phone"));
				new Thread() {
					public void run() {
						try {
							// A result of 0 stores the phone. Any other result, or an IOException,
							// leaves Conet.phone unchanged, but the game is still told about the
							// login.
							if (FatherBiz.getResult(FatherBiz.getString(util.SplitJointStr(data), false)) == 0) {
								Conet.phone = data.get("phone");
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						post(new Runnable() {
							public void run() {
								loginReback();
							}
						});
					}
				}.start();
			}
		}
	};
}
