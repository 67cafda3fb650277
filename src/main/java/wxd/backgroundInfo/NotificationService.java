/*
 * A background service that polls a server every ten minutes for a notice and posts it as a
 * status-bar notification. onCreate starts a worker thread, which first checks through checkInfo
 * that Conet.terraceInfor holds an http URL and otherwise stops the service. Each poll sends the
 * last stored pub_time, read from the "notice_time" preferences, and parses the reply's "data"
 * JSON into title, content, pub_time and path. A non-empty path opens that address when tapped;
 * otherwise the game's main activity is launched. onDestroy ends the loop and, while stopService
 * is false, restarts the service five seconds later.
 */
package wxd.backgroundInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import game.Game;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.util;
import wxd.view.R;

public class NotificationService extends Service {
	/**
	 * Latest raw server reply; only the polling thread writes it.
	 */
	private String result;
	private SharedPreferences sp;
	/**
	 * Keeps the polling loop running; cleared by onDestroy or when checkInfo fails at start-up,
	 * and read again only after each ten-minute sleep.
	 */
	private boolean isUpdate = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so the service runs only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The thread can start before sp is assigned on the next line, which is why getTime and
		// setTime create sp themselves when it is null.
		updateInfo();
		sp = getSharedPreferences("notice_time", MODE_PRIVATE);
	}

	/**
	 * 更新信息
	 */
	void updateInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Checked once before the loop; later polls still call checkInfo inside
					// getNotificationInfo and get an empty string if it fails.
					if (checkInfo()) {
						while (isUpdate) {
							// 获取通知信息
							result = getNotificationInfo();

							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject json = new JSONObject(result);
									// "data" holds JSON as a string, so it is parsed a second
									// time; a missing key among the four throws JSONException and
									// skips this notice.
									JSONObject json1 = new JSONObject(json.getString("data"));
									String title = json1.getString("title");
									String content = json1.getString("content");
									String time = json1.getString("pub_time");
									String path = json1.getString("path");
									if (!TextUtils.isEmpty(title)) {
										if (!TextUtils.isEmpty(time)) {
											// Saved before posting, so the next request sends this
											// pub_time instead of the default "0".
											setTime(time);
										}
										if (!TextUtils.isEmpty(path)) {
											// 点击打开浏览器
											sendNotice(title, content, path);
										} else {
											// 点击打开本程序
											sendNotice(Game.packageName,
													Game.mainActivityName, title, content);
										}
									}
								} catch (JSONException e) {// 这次的通知不可读,下次照常获取
									e.printStackTrace();
								}
							}
							// 10分钟一更新
							Thread.sleep(10 * 60 * 1000);
						}
					} else {
						isUpdate = false;
						stopSelf();
					}
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the loop and the thread, but the service
					// itself keeps running.
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 发送通知
	 */
	void sendNotice(String packageName, String mainActivityName,
			String theTitle, String theContent) {
		// Notification Title
		CharSequence contentTitle = theTitle;
		// The message of Notification
		CharSequence contentText = theContent;
		int icon = R.drawable.notification_icon_little; // 通知图标
		CharSequence tickerText = contentTitle; // 状态栏提示信息
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		// The notification's look comes from the custom RemoteViews layout, not the standard title
		// and text.
		Notification notification = new Notification(icon, tickerText, when);
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.g_notification_layout);
		contentView.setTextViewText(R.id.tv_notice_icon_name,
				Conet.terraceInfor.getP_icon_name());
		contentView.setTextViewText(R.id.tv_notice_title, contentTitle);
		contentView.setTextViewText(R.id.tv_notice_content, contentText);
		// When Conet.PhoneinfoVERSION starts with "4", all three text views are forced to white;
		// other values keep the layout's colours.
		if (Conet.PhoneinfoVERSION.startsWith("4")) {
			contentView.setTextColor(R.id.tv_notice_icon_name, Color.WHITE);
			contentView.setTextColor(R.id.tv_notice_title, Color.WHITE);
			contentView.setTextColor(R.id.tv_notice_content, Color.WHITE);
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName cname = new ComponentName(packageName, mainActivityName);
		intent.setComponent(cname);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 点击后执行意图
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 1, intent, 0);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Both sendNotice overloads use id 1, so each new notice replaces the one still showing.
		int id = 1; // 通知的id
		nm.notify(id, notification);

	}

	/**
	 * 发送通知
	 */
	void sendNotice(String theTitle, String theContent, String thePath) {
		// Notification Title
		CharSequence contentTitle = theTitle;
		// The message of Notification
		CharSequence contentText = theContent;
		int icon = R.drawable.notification_icon_little; // 通知图标
		CharSequence tickerText = contentTitle; // 状态栏提示信息
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		Notification notification = new Notification(icon, tickerText, when);
		// The tap opens this URI with ACTION_VIEW, so path must be a full address the device can
		// handle, for example a web link.
		Uri uri = Uri.parse(thePath);
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.g_notification_layout);
		contentView.setTextViewText(R.id.tv_notice_icon_name,
				Conet.terraceInfor.getP_icon_name());
		contentView.setTextViewText(R.id.tv_notice_title, contentTitle);
		contentView.setTextViewText(R.id.tv_notice_content, contentText);
		if (Conet.PhoneinfoVERSION.startsWith("4")) {
			contentView.setTextColor(R.id.tv_notice_icon_name, Color.WHITE);
			contentView.setTextColor(R.id.tv_notice_title, Color.WHITE);
			contentView.setTextColor(R.id.tv_notice_content, Color.WHITE);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 点击后执行意图
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 1, intent, 0);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int id = 1; // 通知的id
		nm.notify(id, notification);

	}

	/**
	 * Returns an empty string when checkInfo fails, on an IOException, or when the reply is "-1";
	 * the caller then skips parsing and just sleeps.
	 */
	public String getNotificationInfo() {
		String strResult = "";
		if (checkInfo()) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("g", "msg");
			data.put("gid", Game.gid);
			data.put("time", getTime());
			try {
				String str = util.SplitJointStr(data);
				if (!FatherBiz.getString(str, false).equals("-1")) {
					strResult = FatherBiz.getString(str, false);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}

	/**
	 * Defaults to "0" before any notice has been stored, so the first request sends time=0.
	 */
	public String getTime() {
		if (sp == null) {
			sp = getSharedPreferences("notice_time", Context.MODE_PRIVATE);
		}
		return sp.getString("time", "0");
	}

	public void setTime(String time) {
		if (sp == null) {
			sp = getSharedPreferences("notice_time", Context.MODE_PRIVATE);
		}
		Editor edit = sp.edit();
		edit.putString("time", time);
		edit.commit();
	}

	boolean checkInfo() {
		String strMatchUrl = "http://.+";
		if (Conet.terraceInfor == null
				|| TextUtils.isEmpty(Conet.terraceInfor.getP_app_url())
				|| !Conet.terraceInfor.getP_app_url().matches(strMatchUrl)) {
			SharedPreferences pfTerraceInfor = getSharedPreferences(
					"terraceInfor", Context.MODE_PRIVATE);
			Conet.terraceInfor = util.getXmlTerraceInfor(pfTerraceInfor);
			if (Conet.terraceInfor == null
					|| TextUtils.isEmpty(Conet.terraceInfor.getP_app_url())
					|| !Conet.terraceInfor.getP_app_url().matches(strMatchUrl)) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}

	}

	/**
	 * Only read in onDestroy; while it stays false, every destroy schedules a restart.
	 */
	private boolean stopService = false;
	private TimerTask task = new TimerTask() {
		public void run() {
			Intent service = new Intent(NotificationService.this,
					NotificationService.class);
			startService(service);
		}
	};

	@Override
	public void onDestroy() {
		this.isUpdate = false;
		// The Timer fires task once after 5000 ms, and task calls startService, which runs
		// onCreate again and starts a new polling thread.
		if (!stopService) {
			Timer timer = new Timer();
			timer.schedule(task, 5000);
		}
		super.onDestroy();
	}
}
