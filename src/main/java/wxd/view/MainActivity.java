/*
 * Runs the start screen. onCreate loads three preference files, then either opens Wi-Fi settings
 * or loads platform info and requests game info on a worker thread. The reply reaches handler as
 * what 3; if game info is present, init sets server values, migrates old accounts once, picks the
 * last-used user and posts what 0 after 3 s. That opens registration on first launch and login
 * otherwise. isResult makes the timer and DoClick open the next screen at most once per init;
 * onResume posts what 1 after 200 ms to start the animation.
 */
package wxd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import game.Game;

import java.io.IOException;
import java.util.HashMap;

import wxd.bean.User;
import wxd.biz.FatherBiz;
import wxd.biz.GameInforBiz;
import wxd.biz.UserDao;
import wxd.message.MyConstants;
import wxd.util.Conet;
import wxd.util.Operate;
import wxd.util.ParseData;
import wxd.util.util;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
	private Intent intent;
	// 判断是否是第一次进入
	private int isFirstIndex;
	private GameInforBiz biz;
	/**
	 * True only between init and the first startNextActivity or back press.
	 */
	private Boolean isResult = false;
	// 动画
	private AnimationDrawable anim;
	private ImageView iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_main);
		iv = (ImageView) findViewById(R.id.one_iv);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Both orientations pass 0, so the background is the same; any other orientation
			// leaves anim null, which case 1 checks.
			anim = util.setBG(0, iv, this);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			anim = util.setBG(0, iv, this);
		}
		setUpView();
		Conet.PhoneinfoVERSION=Build.VERSION.RELEASE;
	}

	public void setUpView() {
		pfUser = getSharedPreferences("userInfor.xml", Activity.MODE_PRIVATE);
		pfData = getSharedPreferences("loadDate.xml", Activity.MODE_PRIVATE);
		pfTerraceInfor = getSharedPreferences("terraceInfor", Activity.MODE_PRIVATE);
		// 0 until startNextActivity first writes 1, which picks registration over login.
		isFirstIndex = pfData.getInt("isFirstIndex", 0);
		biz = new GameInforBiz();
		getTerraceInfor();
	}

	/**
	 * 获取平台信息
	 */
	public void getTerraceInfor() {
		// A true result from util.checkInter(this, true) sends the user to Wi-Fi settings and
		// stops here.
		if (util.checkInter(this, true)) {
			util.startWifiSetting(this);
		} else {
			Conet.terraceInfor = util.getXmlTerraceInfor(pfTerraceInfor);
			// A pid of -1 means nothing was stored: defaults are written, then read back.
			if (Conet.terraceInfor.getPid() == -1) {
				util.setXmlTerraceInfor(pfTerraceInfor.edit());
				Conet.terraceInfor = util.getXmlTerraceInfor(pfTerraceInfor);
			}
			getGameInformation();
		}
	}

	/**
	 * 初始化部分东西
	 */
	public void init() {
		// Combines the platform's English name with the game id, e.g. name "abc" and gid "7" give
		// "abc7".
		Conet.DirName = Conet.terraceInfor.getP_name_english()+Game.gid;
		MyConstants.serverUrl = Conet.terraceInfor.getP_message_url();
		MyConstants.serverHost = Conet.terraceInfor.getP_message_url();
		MyConstants.serverPort = Conet.terraceInfor.getP_message_port();
		util.init(pfData, this);
		// Runs before GetUsersData, so migrated accounts are already in the reloaded list.
		addUser();
		// 刷新一次用户数据
		util.GetUsersData(this);
		// Leaves Conet.user at the first user whose isLastTime is 1, or at the last user if none
		// is. An empty list leaves Conet.user unchanged.
		for (int i = 0; i < Conet.usersData.size(); i++) {
			Conet.user = Conet.usersData.get(i);
			if (Conet.user.getIsLastTime() == 1) {
				break;
			}
		}
		isResult = true;
		// Waits 3000 ms before posting what 0, giving the splash screen time on screen.
		new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	/***
	 * 转移用户数据并加入新用户
	 */
	public void addUser() {
		// The migration runs once: newUserIndex becomes 1 at the end, even if both old entries
		// were empty.
		if (pfData.getInt("newUserIndex", 0) != 1) {
			UserDao userDao = new UserDao(MainActivity.this);
			// 拿取旧账户
			String pfUn = pfUser.getString("userName", "");
			String pfPw = pfUser.getString("passWord", "");
			boolean isRemember = pfUser.getBoolean("isRemember", true);
			int isRb = isRemember ?1:0;
			String pfUserName = "";
			String pfPassWord = "";
			try {
				if (!TextUtils.isEmpty(pfUn)) {
					pfUserName = ParseData.deciphering(pfUn);
				}
				if (!TextUtils.isEmpty(pfPw)) {
					pfPassWord = ParseData.deciphering(pfPw);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(pfUserName)) {
				User user = new User(pfUserName, pfPassWord, "", 1, 0, isRb);
				userDao.insert(user);
			}
			// 拿取快速账户
			pfUn = pfUser.getString("quickUserName", "");
			pfPw = pfUser.getString("quickPassWord", "");
			pfUserName = "";
			pfPassWord = "";
			try {
				if (!TextUtils.isEmpty(pfUn)) {
					pfUserName = ParseData.deciphering(pfUn);
				}
				if (!TextUtils.isEmpty(pfPw)) {
					pfPassWord = ParseData.deciphering(pfPw);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(pfUserName)) {
				// Quick accounts are inserted with flags 0, 1, 1, unlike 1, 0, isRb for the
				// ordinary account.
				User user = new User(pfUserName, pfPassWord, "", 0, 1, 1);
				userDao.insert(user);
			}
			SharedPreferences.Editor editor = pfData.edit();
			editor.putInt("newUserIndex", 1);
			editor.commit();
		}
	}

	public void getGameInformation() {
		if (!util.checkInter(this, false)) {
			new Thread() {
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("g", "get");
					data.put("gid", Game.gid);
					data.put("new", "true");
					try {
						String strResult = FatherBiz.getString(util.SplitJointStr(data), false);
						int result = FatherBiz.getResult(strResult);
						if (result == 0) {
							Conet.gameInfor = biz.getGameInformation(strResult);
						}
						Message msg = new Message();
						msg.arg1 = result;
						// what=3 carries the result; on IOException no message is sent.
						msg.what = 3;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			util.startWifiSetting(this);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Result -1 opens Wi-Fi settings only when checkInter still reports true; otherwise
			// the switch runs.
			if (msg.arg1 == -1 && util.checkInter(MainActivity.this, false)) {
				util.startWifiSetting(MainActivity.this);
			} else {
				switch (msg.what) {
				case 0:
					startNextActivity();
					break;
				case 1:
					if (anim != null) {
						anim.start();
					}
					break;
				case 2:
					if (Conet.terraceInfor != null) {
						// Writes platform info again and re-requests game info, but only when
						// Conet.terraceInfor is set.
						util.setXmlTerraceInfor(pfTerraceInfor.edit());
						getGameInformation();
					}
					break;
				case 3:
					if (Conet.gameInfor != null) {
						init();
					} else {// 有网络但取不到游戏信息
						Toast.makeText(MainActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
	};

	public void startNextActivity() {
		// The flag is cleared before starting, so a second call from the timer or DoClick does
		// nothing.
		if (isResult) {
			isResult = false;
			if (isFirstIndex == 0) {
				SharedPreferences.Editor editor = pfData.edit();
				editor.putInt("isFirstIndex", 1);
				editor.commit();
				startIntent(RegisterActivity.class);
			} else {
				startIntent(LandingActivity.class);
			}
			finish();
		}
	}

	/***
	 * 点击切换页面
	 * 
	 * @param c
	 */
	public void startIntent(Class<?> c) {
		intent = new Intent(this, c);
		startActivity(intent);
		// Called right after startActivity so the zoom animations apply to this transition.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Clearing isResult stops the pending 3 s timer from opening the next screen after
			// back.
			isResult = false;
			if (Conet.loginback) {
				Operate.backListener.loginBackKey(false);
			} else {
				Operate.backListener.loginBackKey(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 页面跳转 */
	public void DoClick(View view) {
		// Lets a tap skip the wait; the isResult guard prevents a double start.
		startNextActivity();
	}

	/**
	 * Static, so other classes can reach these preferences after setUpView assigns them.
	 */
	public static SharedPreferences pfUser;
	public static SharedPreferences pfData;
	public static SharedPreferences pfTerraceInfor;

	/** 功能统计 */
	@Override
	protected void onResume() {
		super.onResume();
		// Baidu StatService must be paired with the onPause call below.
		StatService.onResume(this);
		// A 200 ms delay before posting what 1 lets the animation start once the screen is shown.
		new Thread() {
			public void run() {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
