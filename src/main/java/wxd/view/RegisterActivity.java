/*
 * Lets a player create an account by typing a user name and password, plus a nickname from the
 * server when in nickname mode. login checks the input through checkUserInformation, then sends a
 * registration request on a worker thread. NiChengClick fetches a suggested nickname the same way.
 * Each worker posts a Message whose what picks the request and whose arg1 holds the server result
 * code, and handler turns it into a toast or starts the game. While Conet.gameInfor is active,
 * touching a footer text starts a download.
 */
package wxd.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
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
import wxd.util.DownloaderTask;
import wxd.util.Operate;
import wxd.util.util;

/**
 * 
 * 注册页面
 */
public class RegisterActivity extends MyActivity {
	/* 控件区 */
	private EditText etUserName, etPassWord, etNickName;// 用户名,密码,昵称
	/**
	 * Filled only by NiChengClick from the server reply, and sent by login in nickname mode;
	 * etNickName is never read.
	 */
	private String nickName;

	private LinearLayout second_layout;

	private TableRow trNickName;

	/* handler */
	private Handler handler = new Handler() {

		// Registration result codes: 0 is success, 1 means the user name is taken and 2 means the
		// nickname is taken. Any other code only dismisses the dialog.
		@Override
		public void handleMessage(Message msg) {
			dismissMDialog();
			if (msg.arg1 == -1) {
				showToast("网络连接异常");
			} else {

				switch (msg.what) {
				case 0:// 注册
					switch (msg.arg1) {
					case 0:// 注册成功
						showToast("注册成功");
						// Before this message the worker has already saved the user and set
						// Conet.user, so the game starts with the stored account.
						Conet.userName = userName;
						Operate.startGame(RegisterActivity.this);
						break;

					case 1:
						showToast("用户名已被占用");
						break;
					case 2:
						showToast("昵称已被占用");
						break;
					}
					break;

				case 1:// 获取昵称
					switch (msg.arg1) {
					case -1:
						showToast("网络连接异常");
						break;

					}
					break;
				}

			}
		}
	};

	/* override区 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_register);
		layout_2 = (LinearLayout) findViewById(R.id.register_layout);
		second_layout = (LinearLayout) findViewById(R.id.register_second_layout);
		// Same background choice as the quick-play screen: mode 0 for landscape, and mode 1 with
		// the second layout for portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			util.setBG(0, layout_2, this, null);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			util.setBG(1, layout_2, this, second_layout);
		}
		setUpView();
	}

	/* function区 */
	/**
	 * 初始化控件
	 */
	public void setUpView() {
		rb = (RadioButton) findViewById(R.id.top_include_main);
		rb_main = (RadioButton) findViewById(R.id.top_include_main);
		isMain = true;
		tv_bottom_msg = (TextView) findViewById(R.id.bottom_include_includemessage_tv);
		tv_bottom_box = (TextView) findViewById(R.id.bottom_include_includemessage_tv_down);
		tv_msgCount = (TextView) findViewById(R.id.top_include_message_tvNumber);
		etUserName = (EditText) findViewById(R.id.main_EVuserName);
		etPassWord = (EditText) findViewById(R.id.main_EVpassWord);
		createMDialog("验证信息..请稍后..");
		// The footer text appears, showing the game info title, only while the shared game info
		// has status 1.
		if (Conet.gameInfor != null && Conet.gameInfor.getStatus() == 1) {
			tv_bottom_box.setVisibility(View.VISIBLE);
			tv_bottom_box.setText(Conet.gameInfor.getTitle());
		}

		if(Conet.gameInfor != null && Conet.gameInfor.getStatus() == 1){
			tv_bottom_box.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Status is checked again at touch time because Conet.gameInfor is shared
						// and may change after setup. The listener returns false, so the touch is
						// not consumed.
						if (Conet.gameInfor != null
								&& Conet.gameInfor.getStatus() == 1) {

							DownloaderTask task = new DownloaderTask(RegisterActivity.this);
							task.execute(Conet.gameInfor.getUrl());
						}
						break;

					default:
						break;
					}
					return false;
				}

			});
		}
	}

	/**
	 * 获取推荐昵称
	 * 
	 * @param view
	 */
	public void NiChengClick(View view) {

		// Runs only when util.checkInter returns false. The decoded nickname is written on the
		// worker thread before the message is posted.
		if (!util.checkInter(this, false)) {
			mdialog.show();
			new Thread() {

				@Override
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("g", "pnc");
					data.put("gid", Game.gid);
					try {
						String strResult = FatherBiz.getString(util
								.SplitJointStr(data), false);
						int result = FatherBiz.getResult(strResult);
						if (result == 0) {
							try {
								JSONObject obj = new JSONObject(strResult);
								nickName = URLDecoder.decode(obj
										.getString("nickname"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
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
	 * 用户注册
	 * 
	 * @param view
	 */
	public void login(View view) {

		// Input is trimmed first, so spaces around a five-character password do not count toward
		// its length.
		userName = etUserName.getText().toString().trim();
		passWord = etPassWord.getText().toString().trim();
		// Checks run on the UI thread before any network work, and a failed check has already
		// shown its own toast.
		if (checkUserInformation()) {
			if (!util.checkInter(this, false)) {
				mdialog.show();
				new Thread() {

					@Override
					public void run() {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("g", "r");
						data.put("gid", Game.gid);
						data.put("username", userName);
						data.put("password", passWord);
						data.put("qid", Conet.qid);
						data.put("imei", Conet.imei);
						if (Conet.userWay == 0) {// 昵称已在checkUserInformation中检查
							data.put("nickname", nickName);
						}
						try {
							String strResult = FatherBiz.getString(util
									.SplitJointStr(data), false);
							int result = FatherBiz.getResult(strResult);
							System.out.println("regist======phone=="
									+ strResult);
							if (result == 0) {
								// On success the new account is saved locally, given a fresh login
								// time and made the current user before the message reaches
								// handler.
								User user = new User(userName, passWord, "", 1, 0, 1);
								util.saveUserInfor(user, RegisterActivity.this);
								util.updateUserLastTime(RegisterActivity.this,
										userDao, userName, 1);
								Conet.user=user;
								util.saveUserInfor(strResult);
								
							}
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 0;
							handler.sendMessage(msg);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					};
				}.start();
			}

		}
	}

	/**
	 * 检查用户信息
	 * 
	 * @return false 或者 true
	 */
	public boolean checkUserInformation() {
		// Checks run in order and only the first failure is reported. For example, a user name and
		// password both set to abc123 stop at the equality rule if the name format is accepted,
		// and a five-character password stops at the length rule.
		if (TextUtils.isEmpty(userName)) {
			showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(passWord)) {
			showToast("密码不能为空");
		} else if (!util.checkUserName(userName)) {
			showToast("用户名格式不正确");
		} else if (passWord.equals(userName)) {
			showToast("用户名与密码不能一致");
		} else if (passWord.length() < 6) {
			showToast("密码长度必须大于6位");
		} else if (!util.checkPassWord(passWord)) {
			showToast("密码长度必须大于6位,小于20位");
		} else if (Conet.userWay == 0) {
			if (TextUtils.isEmpty(nickName)) {
				showToast("请输入昵称,或随机生成昵称");
			} else {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 快速游戏
	 * 
	 * @param view
	 */
	public void quickGameClick(View view) {
		// Switches to quick play and finishes this screen so that back does not return to it.
		startIntent(QuickGameActivity.class);
		finish();
	}

	/**
	 * 取消按钮
	 * 
	 * @param view
	 */
	public void CancelClick(View view) {
		startIntent(LandingActivity.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is passed to Operate.backListener, with the
		// inverse of Conet.loginback; the default handling still runs afterwards.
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
