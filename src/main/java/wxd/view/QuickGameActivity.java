/*
 * Shows a quick-play account and lets the player enter the game with it. setUpView looks in
 * Conet.usersData for the first stored user flagged as quick. If there is one, its saved
 * credentials are shown; otherwise quickLogin asks the server for a fresh account on a background
 * thread. Worker threads report back through handler: what picks the request and arg1 carries the
 * server result code, and handler updates the screen. GoGameClick then either starts the game at
 * once or, for an account that was already stored, checks it with the server first.
 */
package wxd.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import game.Game;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.bean.User;
import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.Operate;
import wxd.util.util;

/**
 * 快速登录类
 */
public class QuickGameActivity extends MyActivity {

	/* 控件区 */
	private TextView tvUserName, tvPassWord, tvNickName, tvNick_Name;// 用户名,密码

	private LinearLayout second_layout;

	/**
	 * Set to 1 only when setUpView finds a stored quick user. GoGameClick reads 0 as an account
	 * just created on this screen, which needs no server check.
	 */
	private int quickIndex = 0; // 判断是否已有快速登录用户

	/**
	 * Built with the default constructor on the activity's thread, so handleMessage runs on the UI
	 * thread even though the requests run on worker threads. An arg1 of -1 is treated as a network
	 * failure for every request type before what is looked at.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismissMDialog();
			if (msg.arg1 == -1) {
				showToast("网络连接异常");
			} else {
				switch (msg.what) {
				// Reply to quickLogin: on 0 the worker has already saved the new credentials, and
				// showing them here lets GoGameClick use them.
				case 0:// 注册
					switch (msg.arg1) {
					case 0:
						showToast("注册成功");
						tvUserName.setText(userName);
						tvPassWord.setText(passWord);

						break;
					case 1:
						showToast("注册失败,请稍后再试..");
						break;

					}
					break;
				// Reply to checkUserInformation: 0 means the stored password is still accepted, so
				// the game starts; 1 means the server rejected it.
				case 1:// 判断是否需要重新登录
					switch (msg.arg1) {
					case 0:// 不需要登录

						Conet.userName = userName;
						Operate.startGame(QuickGameActivity.this);
						break;

					case 1:// 需要登录
						showToast("您的密码已经修改.请通过其他方式登录");
						break;
					}
					break;
				}
			}
		}
	};

	/* OnCreate区 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_quick_game);
		layout_2 = (LinearLayout) findViewById(R.id.quick_game_layout);
		second_layout = (LinearLayout) findViewById(R.id.quick_game_second_layout);

		// Landscape uses background mode 0 without the second layout, and portrait uses mode 1
		// with it. Any other orientation value leaves the background unset.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			util.setBG(0, layout_2, this, null);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			util.setBG(1, layout_2, this, second_layout);
		}
		setUpView();
	}

	/** 初始化所有控件会调类 */
	public void setUpView() {
		rb = (RadioButton) findViewById(R.id.top_include_main);
		rb_main = (RadioButton) findViewById(R.id.top_include_main);

		isMain = true;
		tv_bottom_msg = (TextView) findViewById(R.id.bottom_include_includemessage_tv);
		tv_msgCount = (TextView) findViewById(R.id.top_include_message_tvNumber);

		tvUserName = (TextView) findViewById(R.id.quick_game_tvUserName);
		tvPassWord = (TextView) findViewById(R.id.quick_game_tvPassWord);

		createMDialog("验证信息..请稍后..");

		if (Conet.userWay == 0 && tvNick_Name != null) {// 选择为用户名+昵称登陆(此布局没有昵称控件)

			tvNick_Name.setVisibility(View.VISIBLE);
			tvNickName.setVisibility(View.VISIBLE);
		}

		// The first stored user with isQuick equal to 1 wins and becomes Conet.user; any later
		// quick users are ignored.
		for (int i = 0; i < Conet.usersData.size(); i++) {
			User user = Conet.usersData.get(i);
			if (1 == user.getIsQuick()) {
				Conet.user = user;
				quickIndex = 1;
				break;
			}
		}
		if (quickIndex > 0) {// 有快速登陆用户
			getQuickUser();
		} else {
			quickLogin();
		}
	}

	/***
	 * 获取已保存的快速登录帐号
	 */
	public void getQuickUser() {
		// Reads credentials from Conet.user, which setUpView has just chosen, so this must run
		// after that search.
		userName = Conet.user.getUsername();
		passWord = Conet.user.getPassword();
		// In nickname mode an empty stored nickname falls back to the user name, so a user saved
		// without a nickname plays under its user name.
		if (Conet.userWay == 0) {
			String nick = Conet.user.getNickname();
			if (TextUtils.isEmpty(nick)) {
				Conet.nickName = userName;
			} else {
				Conet.nickName = nick;
			}
		}
		// Only a complete pair is shown and marked as the last logged-in user. If either value is
		// empty the fields stay blank and GoGameClick refuses to start.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {

			tvUserName.setText(userName);
			tvPassWord.setText(passWord);
			Conet.user.setState(1); // 设置为最后登录用户
			userDao.update(Conet.user);
		}

	}

	/**
	 * loading a quickly login user information
	 */
	public void quickLogin() {
		// The request runs only when util.checkInter returns false; otherwise nothing is sent and
		// no dialog appears.
		if (!util.checkInter(this, false)) {
			mdialog.show();
			new Thread() {
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					// util.SplitJointStr joins these parameters, and g selects the server action.
					data.put("g", "qr");
					data.put("gid", Game.gid);
					data.put("qid", Conet.qid);
					data.put("imei", Conet.imei);
					try {
						String strResult = FatherBiz.getString(util
								.SplitJointStr(data), false);
						int result = FatherBiz.getResult(strResult);
						if (result == 0) {
							try {
								JSONObject obj = new JSONObject(strResult);
								// The server returns URL-encoded credentials. They are decoded
								// here, stored as a new local user, and the local user list is
								// reloaded.
								userName = URLDecoder.decode(obj
										.getString("username"));
								passWord = URLDecoder.decode(obj
										.getString("password"));
								User user;
								if (Conet.userWay == 0) {
									user = new User(userName, passWord,
											Conet.nickName, 0, 1, 1);
								} else {
									user = new User(userName, passWord, "", 0,
											1, 1);
								}
								util.saveUserInfor(user,
										QuickGameActivity.this);
								util.GetUsersData(QuickGameActivity.this);
								util.saveUserInfor(strResult);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Posted for every result code the server returns, so handler dismisses
						// the dialog and reports the outcome; an IOException skips it.
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}

				};
			}.start();
		}
	}

	/**
	 * checkUserInformation
	 */
	public void checkUserInformation() {
		// Checks a stored quick account again with the server. No progress dialog is shown, but
		// handler still calls dismiss when the reply arrives.
		if (!util.checkInter(this, false)) {
			new Thread() {
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("g", "l");
					data.put("gid", Game.gid);
					data.put("username", userName);
					data.put("password", passWord);
					data.put("imei", Conet.imei);
					data.put("qid", Conet.qid);
					try {
						String strResult = FatherBiz.getString(util
								.SplitJointStr(data), false);
						int result = FatherBiz.getResult(strResult);
						// On success the account's last login time is refreshed and the response
						// is saved before handler starts the game.
						if (result == 0) {
							util.updateUserLastTime(QuickGameActivity.this,
									userDao, userName, 1);
							util.saveUserInfor(strResult);
						}
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				};
			}.start();
		}
	}

	/**
	 * Opens the messaging app with a draft listing the account, the password and, in nickname
	 * mode, the nickname. The address is empty, so the player picks the recipient.
	 */
	public void SaveUserClick(View view) {
		StringBuilder sb = new StringBuilder();

		sb.append("恭喜您在" + Conet.terraceInfor.getP_name() + "成功注册.\n账号 : "
				+ userName).append("\n密码 : " + passWord);

		if (Conet.userWay == 0) {
			sb.append("\n昵称 : " + Conet.nickName);
		}
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.putExtra("address", "");
		mIntent.putExtra("sms_body", sb.toString());
		mIntent.setType("vnd.android-dir/mms-sms");
		startActivity(mIntent);
	}

	/**
	 * 进入游戏,账号或密码为空时提示获取失败
	 * 
	 * @param view
	 */
	public void GoGameClick(View view) {

		// Blank fields mean that neither getQuickUser nor a successful quickLogin reply has filled
		// them.
		if (tvUserName.getText().toString().equals("")
				|| tvPassWord.getText().toString().equals("")) {
			showToast("获取随机账号失败,请检查网络...");
			return;
		}
		if (quickIndex == 0) {// 无快速登录记录,直接进入游戏
			Conet.userName = userName;
			Operate.startGame(this);
		} else {// 已有快速登录记录.验证是否需要重新登陆
			checkUserInformation();
		}
	}

	/**
	 * Switches screens and finishes this activity so it does not stay behind on the back stack.
	 */
	public void LoginClick(View view) {
		startIntent(RegisterActivity.class);
		finish();
	}

	public void LandingClick(View view) {
		startIntent(LandingActivity.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is reported, passing the inverse of
		// Conet.loginback. The event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (Conet.loginback) {
				Operate.backListener.loginBackKey(false);
			} else {
				Operate.backListener.loginBackKey(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
