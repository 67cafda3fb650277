/*
 * Runs the login screen. Typed or prefilled credentials are checked locally, then sent on a worker
 * thread as a "g=l" request. A broadcast that carries an access token sends a "g=sl" request
 * instead. Both threads read the reply through FatherBiz, record the account through util and
 * userDao, and post a Message to handler, which closes the progress dialog and starts the game on
 * result 0. The receiver is registered in onCreate and unregistered in onDestroy, so those two
 * calls must stay paired; the other buttons hand off to registration, quick game, other login ways
 * or password recovery.
 */
package wxd.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
 * 登陆界面
 */
public class LandingActivity extends MyActivity {
	/**
	 * Action the receiver filters on; whoever sends the token broadcast must use this same string.
	 */
	public static final String ACTION_NAME = "com.wxd.sina";
	private EditText etUserName, etPassWord;
	private CheckBox remember_password;

	// 0表示不记住，1表示记住
	private int isRb = 1;
	private Button elseWaybtn;
	private LinearLayout elseWayLayout;
	private SharedPreferences preToken;
	/**
	 * Starts empty and is filled from the broadcast before sendSinaToken's thread reads it.
	 */
	public String accesstoken = "";
	public String expires_in = "";
	/**
	 * Assigns accesstoken and expires_in before calling sendSinaToken, because that method's
	 * thread reads accesstoken. Both values are then persisted under the "sinaToken" preferences.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		/**
		 * 处理广播返回的数据
		 * 
		 * @param context
		 * @param intent
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_NAME)) {
				accesstoken = intent.getStringExtra("accesstoken");
				expires_in = intent.getStringExtra("expires_in");
				sendSinaToken();
				Toast.makeText(LandingActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
				preToken = getSharedPreferences("sinaToken", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preToken.edit();
				editor.putString("accessToken", accesstoken);
				editor.putString("expires_in", expires_in);
				// commit() writes synchronously, so the token is on disk before onReceive returns.
				editor.commit();

			}
		}
	};

	/** 广播注册 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_landing);
		layout_2 = (LinearLayout) findViewById(R.id.landing_layout);
		// Landscape passes 0 and portrait passes 1 to setBG; any other orientation value calls
		// neither.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setBG(0);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setBG(1);
		}
		// setUpView must run before setListener, because the listeners attach to the views it
		// looks up.
		setUpView();
		setListener();
		registerBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the fields are refilled from Conet.user each time the screen
		// returns to the front.
		init();
	}

	/**
	 * 把当前用户的信息填入输入框
	 */
	public void init() {
		// With state 1 the saved password is filled in; any other state leaves it blank. If
		// Conet.user is null, isRb keeps its previous value (initially 1) and only the checkbox is
		// updated.
		if (Conet.user != null) {
			isRb = Conet.user.getState();
			// The username is set before the password on purpose: beforeTextChanged on etUserName
			// clears the password, so the reverse order would wipe the prefilled value.
			etUserName.setText(Conet.user.getUsername());
			etPassWord.setText(isRb == 1 ? Conet.user.getPassword() : "");
		}
		if (remember_password != null) {
			remember_password.setChecked(isRb == 1);
		}
	}

	public void setUpView() {
		tv_bottom_box = (TextView) findViewById(R.id.bottom_include_includemessage_tv_down);
		// rb and rb_main both refer to the same top_include_main view.
		rb = (RadioButton) findViewById(R.id.top_include_main);
		rb_main = (RadioButton) findViewById(R.id.top_include_main);
		isMain = true;
		tv_msgCount = (TextView) findViewById(R.id.top_include_message_tvNumber);
		tv_bottom_msg = (TextView) findViewById(R.id.bottom_include_includemessage_tv);
		etUserName = (EditText) findViewById(R.id.landing_EVuserName);
		etPassWord = (EditText) findViewById(R.id.landing_EVpassWord);
		remember_password = (CheckBox) findViewById(R.id.landing_remember_password);
		elseWaybtn = (Button) findViewById(R.id.landing_elseWay_btn);
		elseWayLayout = (LinearLayout) findViewById(R.id.landing_elseWay_layout);
		// Builds the dialog that checkUserInformation shows and handler dismisses.
		createMDialog("登录中..请稍后..");
		util.detectionVersion(this);
		// The bottom text is filled only when game info exists and its status is 1.
		if (Conet.gameInfor != null) {
			if (Conet.gameInfor.getStatus() == 1) {
				tv_bottom_box.setVisibility(1);
				tv_bottom_box.setText(Conet.gameInfor.getTitle());
			}
		}
	}

	public void setListener() {
		remember_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores 1 or 0 and immediately persists that state for whatever username is typed
				// at that moment.
				isRb = isChecked ?1:0;
				util.updateUserState(userDao, etUserName.getText().toString().trim(), isRb);
			}
		});
		etUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 如果用户名发生变化，密码为空
				etPassWord.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The touch listener is attached only if game info exists at setup; the check is repeated
		// on each touch. Returning false leaves the event unconsumed.
		if (Conet.gameInfor != null) {
			tv_bottom_box.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (Conet.gameInfor != null) {
							if (Conet.gameInfor.getStatus() == 1) {
								DownloaderTask task = new DownloaderTask(LandingActivity.this);
								task.execute(new String[] { Conet.gameInfor.getUrl() });
							}
						}
						break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Writes the trimmed fields into the inherited userName and passWord, which the worker thread
	 * and handler read later.
	 */
	public void LandingClick(View view) {
		// 登陆接口
		userName = etUserName.getText().toString().trim();
		passWord = etPassWord.getText().toString().trim();
		checkUserInformation();
	}

	/**
	 * 游戏开始的时候有账号直接登陆，另外的方式由上面的一个按钮可以进入其他界面
	 * 
	 * @param view
	 */
	public void startLoginClick(View view) {
		// finish() removes this screen, so back from registration does not return here.
		startIntent(RegisterActivity.class);
		finish();
	}

	/**
	 * 快速游戏按钮
	 * 
	 * @param view
	 */
	public void quickGameClick(View view) {
		startIntent(QuickGameActivity.class);
		finish();
	}

	/**
	 * 其他登陆方式
	 * 
	 * @param view
	 */
	public void ElseClick(View view) {
		startIntent(MoreGameChange.class);
		finish();
	}

	/**
	 * 忘记密码
	 * 
	 * @param view
	 */
	public void FindPasswordClick(View view) {
		// No finish(), so leaving password recovery comes back to this screen.
		startIntent(FindPassWordActivity.class);
	}

	/**
	 * 发送新浪登陆的token
	 */
	public void sendSinaToken() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// With no active or available network, the method shows a toast and sends nothing.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			Toast.makeText(getApplicationContext(), "无网络连接,请检查网络...", 2000).show();
			return;
		} else {
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					// "sl" sends the token instead of username and password; the server supplies
					// the credentials in its reply.
					data.put("g", "sl");
					data.put("token", accesstoken);
					data.put("gid", Game.gid);
					data.put("qid", Conet.qid);
					data.put("imei", Conet.imei);
					try {
						String strResult = FatherBiz.getString(util.SplitJointStr(data), false);
						int result = FatherBiz.getResult(strResult);
						// On result 0, the URL-decoded username and password from the reply are
						// marked as last used. If updateUserLastTime returns false, a new User
						// with state 1 is saved and the user list is reloaded.
						if (result == 0) {
							try {
								JSONObject obj = new JSONObject(strResult);
								userName = URLDecoder.decode(obj.getString("username"));
								passWord = URLDecoder.decode(obj.getString("password"));
								// 更新最后一次登录的时间
								boolean mResult = util.updateUserLastTime(LandingActivity.this, userDao, userName, 1);
								if (!mResult) {
									// 如果数据库里面没有增加一条记录
									User user = new User(userName, passWord, "", 1, 0, 1);
									util.saveUserInfor(user, LandingActivity.this);
									// 刷新一次用户数据
									util.GetUsersData(LandingActivity.this);
								}
								// 保存用户信息(json)字符串
								util.saveUserInfor(strResult);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = new Message();
						msg.arg1 = result;
						// what=1 marks this path; handler's case 1 adds nothing to the shared arg1
						// handling.
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (IOException e) {
						// On IOException only the stack trace is printed and no message reaches
						// handler.
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * 接口请求(用户登陆)
	 */
	public void checkUserInformation() {
		// 检查输入是否符合要求
		if (TextUtils.isEmpty(userName)) {
			// An empty username is reported before an empty password; e.g. both empty shows only
			// the username toast.
			showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(passWord)) {
			showToast("密码不能为空");
		} else if (!util.checkInter(this, false)) {
			mdialog.show();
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
						String strResult = FatherBiz.getString(util.SplitJointStr(data), false);
						int result = FatherBiz.getResult(strResult);
						if (result == 0) {
							// 登陆后获取电话号码
							try {
								JSONObject json=new JSONObject(strResult);
								// A reply without "mobile" only prints the exception; the login
								// still continues.
								Conet.phone = json.getString("mobile");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 更新最后一次登录的时间
							boolean mResult = util.updateUserLastTime(LandingActivity.this, userDao, userName, isRb);
							if (!mResult) {
								// 如果数据库里面没有增加一条记录
								User user = new User(userName, passWord, "", 1, 0, isRb);
								util.saveUserInfor(user, LandingActivity.this);
								// 刷新一次用户数据
								util.GetUsersData(LandingActivity.this);
							} else {
								util.updateUserPassword(userDao, userName, passWord);
							}
							// 保存用户信息(json)字符串
							util.saveUserInfor(strResult);
						}
						Message msg = new Message();
						msg.arg1 = result;
						// what=0 marks the password login, so handler can show the
						// wrong-credentials toast.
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
	 * Created on the UI thread, so both workers' messages run there. arg1 -1 shows a network error
	 * and 0 sets Conet.userName and starts the game. For example, a password login answered with 1
	 * closes the dialog and shows "用户名或密码不正确"; a token login answered with 1 only closes the
	 * dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissMDialog();
			if (msg.arg1 == -1) {
				showToast("网络连接异常");
			} else if (msg.arg1 == 0) {
				Conet.userName = userName;
				Operate.startGame(LandingActivity.this);
			}
			switch (msg.what) {
			case 0:
				if (msg.arg1 == 1) {
					showToast("用户名或密码不正确");
				}
				break;
			// sina登陆接口
			case 1:
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 点击切换用户
	 * 
	 * @param view
	 */
	public void ChangeUserClick(View view) {
		// Names are listed in Conet.usersData order, so the dialog's "which" indexes the same
		// list; a pick becomes Conet.user and init refills the fields.
		if (Conet.usersData.size() != 0) {
			String[] data = new String[Conet.usersData.size()];
			for (int i = 0; i < Conet.usersData.size(); i++)
				data[i] = Conet.usersData.get(i).getUsername();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(data, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Conet.user = Conet.usersData.get(which);
					init();
				}
			}).show();
		} else {
			showToast("无账号信息");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) notifies Operate.backListener, passing the
		// negation of Conet.loginback; super still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (Conet.loginback) {
				Operate.backListener.loginBackKey(false);
			} else {
				Operate.backListener.loginBackKey(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void MainClick(View view) {

	}

}
