/*
 * Static helpers for the SDK screens: network checks, the enciphered request string, the local
 * account list, platform defaults in SharedPreferences, startup device info, background art, a
 * background update check and input validation. Each account method writes a row through UserDao
 * and then calls refresh, which re-reads every row so that Conet.usersData and Conet.user match
 * what is stored.
 */
package wxd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import game.Game;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.backgroundInfo.NotificationService;
import wxd.bean.GameTerraceInfor;
import wxd.bean.LoadData;
import wxd.bean.User;
import wxd.biz.FatherBiz;
import wxd.biz.UserDao;
import wxd.biz.UtilBiz;
import wxd.view.DownLoadActivity;
import wxd.view.R;

/**
 * SDK工具类
 */
public class util {
	/**
	 * 检查网络
	 * @param isStart 是否为启动页
	 * @return 无网络返回true
	 */
	public static boolean checkInter(Context context, boolean isStart) {
		// getActiveNetworkInfo returns null when no network is active. That case and an
		// unavailable network both count as offline, and the method returns true for offline, not
		// for connected.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			Toast.makeText(context, isStart ? "无网络连接,请设置网络" : "无网络连接,请检查网络...", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/** 打开网络设置 */
	public static void startWifiSetting(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * 拼接请求参数并加密
	 * @param data 参数
	 * @return 加密后的请求字符串
	 */
	public static String SplitJointStr(HashMap<String, String> data) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Pairs come in HashMap order, which is unspecified, and only values are URL-encoded.
			// For example, {g=uv} yields g=uv before it is enciphered.
			sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return ParseData.enciphering(sb.toString());
	}

	/** 保存新账号并设为当前账号 */
	public static void saveUserInfor(User user, Context context) {
		new UserDao(context).insert(user);
		Conet.user = user;
	}

	/** 保存登陆返回的用户信息 */
	public static void saveUserInfor(String json) {
		try {
			// uid and session_id are required: if either is missing, the JSONException ends the
			// method and any fields already set stay set. A missing mobile or nickname becomes an
			// empty string.
			JSONObject obj = new JSONObject(json);
			Conet.uid = obj.getString("uid");
			Conet.session_id = obj.getString("session_id");
			Conet.phone = obj.optString("mobile");
			Conet.nickName = obj.optString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 读取本地账号 */
	public static void GetUsersData(Context context) {
		refresh(new UserDao(context));
	}

	/**
	 * 设为最后登陆的账号
	 * @return 数据库中没有该账号返回false
	 */
	public static boolean updateUserLastTime(Context context, UserDao userDao, String userName, int state) {
		// A name with no row returns false and leaves Conet untouched.
		User user = userDao.find(userName);
		if (user == null) {
			return false;
		}
		user.setIsLastTime(1);
		user.setState(state);
		userDao.update(user);
		Conet.user = user;
		refresh(userDao);
		return true;
	}

	/** 记住密码状态 */
	public static void updateUserState(UserDao userDao, String userName, int state) {
		User user = userDao.find(userName);
		if (user != null) {
			user.setState(state);
			userDao.update(user);
			refresh(userDao);
		}
	}

	public static void updateUserPassword(UserDao userDao, String userName, String passWord) {
		User user = userDao.find(userName);
		if (user != null) {
			user.setPassword(passWord);
			userDao.update(user);
			refresh(userDao);
		}
	}

	// 重新读取账号,当前账号指向新数据
	private static void refresh(UserDao userDao) {
		// Conet.user is swapped for the re-read entry with the same username, so it carries the
		// saved values. With no current user, or no matching entry, it is left unchanged.
		Conet.usersData = userDao.findAll();
		for (User user : Conet.usersData) {
			if (Conet.user != null && user.getUsername().equals(Conet.user.getUsername())) {
				Conet.user = user;
			}
		}
	}

	/** 读取平台信息,未保存时pid为-1 */
	public static GameTerraceInfor getXmlTerraceInfor(SharedPreferences pf) {
		GameTerraceInfor infor = new GameTerraceInfor();
		// A pid of -1 means setXmlTerraceInfor has never written these preferences; the other
		// fields then read as empty strings or 0.
		infor.setPid(pf.getInt("pid", -1));
		infor.setP_app_url(pf.getString("p_app_url", ""));
		infor.setP_pay_url(pf.getString("p_pay_url", ""));
		infor.setP_message_url(pf.getString("p_message_url", ""));
		infor.setP_message_port(pf.getInt("p_message_port", 0));
		infor.setP_name(pf.getString("p_name", ""));
		infor.setP_name_english(pf.getString("p_name_english", ""));
		infor.setP_icon_name(pf.getString("p_icon_name", ""));
		infor.setP_kf_qq(pf.getString("p_kf_qq", ""));
		infor.setP_kf_tel(pf.getString("p_kf_tel", ""));
		return infor;
	}

	/** 写入平台默认信息 */
	public static void setXmlTerraceInfor(SharedPreferences.Editor editor) {
		// The keys must match those read by getXmlTerraceInfor, and commit writes synchronously
		// before it returns.
		editor.putInt("pid", Conet.PID);
		editor.putString("p_app_url", Conet.P_APP_URL);
		editor.putString("p_pay_url", Conet.P_PAY_URL);
		editor.putString("p_message_url", Conet.P_MESSAGE_URL);
		editor.putInt("p_message_port", Conet.P_MESSAGE_PORT);
		editor.putString("p_name", Conet.P_NAME);
		editor.putString("p_name_english", Conet.P_NAME_ENGLISH);
		editor.putString("p_icon_name", Conet.P_ICON_NAME);
		editor.putString("p_kf_qq", Conet.P_KF_QQ);
		editor.putString("p_kf_tel", Conet.P_KF_TEL);
		editor.commit();
	}

	/** 读取设备号与渠道号,启动通知服务 */
	public static void init(SharedPreferences pfData, Activity activity) {
		String imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// getDeviceId can return null, which is stored as an empty string.
		Conet.imei = imei == null ? "" : imei;
		try {
			// qid comes from the application's package_source meta-data entry. If the package
			// lookup fails, qid keeps its previous value.
			Conet.qid = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("package_source");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		activity.startService(new Intent(activity, NotificationService.class));
	}

	/**
	 * 启动页动画
	 * @param HS 0:横屏, 1:竖屏
	 */
	public static AnimationDrawable setBG(int HS, ImageView iv, Activity activity) {
		AnimationDrawable anim = new AnimationDrawable();
		// Any HS other than 0 counts as portrait. Landscape gets one 500 ms frame and portrait
		// alternates two. The animation loops and is returned without being started.
		if (HS == 0) {
			anim.addFrame(activity.getResources().getDrawable(R.drawable.landscape_0), 500);
		} else {
			anim.addFrame(activity.getResources().getDrawable(R.drawable.portrait_0), 500);
			anim.addFrame(activity.getResources().getDrawable(R.drawable.portrait_1), 500);
		}
		anim.setOneShot(false);
		iv.setImageDrawable(anim);
		return anim;
	}

	/**
	 * 页面背景
	 * @param HS 0:横屏, 1:竖屏
	 */
	public static void setBG(int HS, LinearLayout layout, Activity activity, LinearLayout second) {
		if (layout != null) {
			layout.setBackgroundResource(HS == 0 ? R.drawable.landscape_0 : R.drawable.portrait_0);
		}
		if (second != null) {
			second.setBackgroundResource(R.drawable.layout_white_bg);
		}
	}

	/** 顶部首页按钮的背景 */
	public static void getBitMap(Context context) {
		Conet.drawable = context.getResources().getDrawable(R.drawable.top_include_main_up);
		Conet.bdrawable = context.getResources().getDrawable(R.drawable.top_include_main_down);
	}

	/** 可选的充值金额,以逗号分隔 */
	public static String[] getHowMoney(String howMoney) {
		// String.split drops trailing empty pieces, so "10,50," gives [10, 50].
		return howMoney.split(",");
	}

	/** 检查新版本,有更新时打开下载窗口 */
	public static void detectionVersion(final Activity activity) {
		// The request does network work, so it runs on a new thread, and the download screen is
		// started back on the UI thread.
		new Thread() {
			public void run() {
				HashMap<String, String> data = new HashMap<String, String>();
				// The request carries g=uv, the game id and the installed versionName, enciphered
				// by SplitJointStr.
				data.put("g", "uv");
				data.put("gid", Game.gid);
				try {
					data.put("version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
					final LoadData load = new UtilBiz().getLoadData(FatherBiz.getString(SplitJointStr(data), false));
					// Only isUpdate == 1 opens DownLoadActivity; it passes the screen text as
					// content and the path as path.
					if (load != null && load.getIsUpdate() == 1) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent(activity, DownLoadActivity.class);
								intent.putExtra("content", load.getScreen());
								intent.putExtra("path", load.getPath());
								activity.startActivity(intent);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 用户名:4到20位字母、数字或下划线 */
	public static boolean checkUserName(String userName) {
		// matches needs the whole string to fit: ab_1 passes with 4 characters, while abc fails,
		// as does any name with a space.
		return userName.matches("[A-Za-z0-9_]{4,20}");
	}

	/** 密码:6到20位 */
	public static boolean checkPassWord(String passWord) {
		// length counts UTF-16 chars and allows 6 to 20 inclusive, so abcdef passes and abcde
		// fails.
		return passWord.length() >= 6 && passWord.length() <= 20;
	}

	public static boolean isMobileNO(String mobile) {
		// The whole string must be 11 digits: a 1, then a digit from 3 to 9, then nine more
		// digits. A number starting 12 fails.
		return mobile.matches("1[3-9]\\d{9}");
	}
}
