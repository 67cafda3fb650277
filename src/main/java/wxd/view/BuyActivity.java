/*
 * Hosts the recharge flow as a local HTML page in a WebView and registers this activity with it
 * under the JavaScript name "pay". The page calls the public methods, which post messages to
 * Handlers, so dialogs and view changes happen on the main thread. Each choice goes back to the
 * page by loading a "javascript:" URL that names a callback. Background threads fetch the game
 * list, the server list and the wallet balance through FatherBiz. The lists are kept in static
 * fields and the wallet data in Conet, and the handlers then push these values into the page.
 */
package wxd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import game.Game;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.bean.GameInformation;
import wxd.bean.GameServer;
import wxd.biz.FatherBiz;
import wxd.biz.PayBiz;
import wxd.util.Conet;
import wxd.util.util;

public class BuyActivity extends Activity {

	/**
	 * Static lists, written by the fetch threads and read by the handlers and dialog listeners.
	 * getGameServerList replaces gameServerList with an empty list before each fetch, so readers
	 * see size 0 until that fetch returns.
	 */
	public static ArrayList<GameInformation> gameList = null;
	public static ArrayList<GameServer> gameServerList = null;

	private WebView webview;
	private ProgressDialog mdialog;
	private TelephonyManager telephonyManager;
	private PayBiz biz;

	private SharedPreferences pf;

	private AlertDialog.Builder gnBuilder;
	private AlertDialog.Builder seBuilder;
	private AlertDialog.Builder moneyBuilder;
	private AlertDialog.Builder messageBuilder;

	/**
	 * game_name and server_name are index-aligned with gameList and gameServerList, so a dialog's
	 * "which" index selects the matching bean.
	 */
	private String[] game_name;
	private String[] server_name;
	/**
	 * The amounts in the last money dialog, read by that dialog's click listener through the
	 * chosen index.
	 */
	private String[] dataMoney;

	/**
	 * Stays true until the first onPageFinished. GetWallet and GetWalletMoney redirect to login
	 * only once it is false.
	 */
	private boolean isFirst = true;
	private ScrollView scrollView;
	private TextView tvTitle;
	private TextView tvDoing;
	private ImageView iv_close;

	/**
	 * Receives the results of the list fetches. It first hides the progress dialog that
	 * getGameServerList shows. arg1 holds the FatherBiz result code: -1 and 1 each show an error
	 * toast. Any other value lets what choose the list: 1 for games, 2 for servers.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mdialog.isShowing()) {
				mdialog.dismiss();
			}
			if (msg.arg1 == -1) {
				Toast.makeText(BuyActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == 1) {
				Toast.makeText(BuyActivity.this, "服务器繁忙..请稍后再试..", Toast.LENGTH_LONG).show();
			} else {
				switch (msg.what) {
				case 1:
					// Builds the dialog names only for a non-empty list; with 3 games, game_name
					// gets 3 entries in list order.
					if (gameList != null && gameList.size()> 0) {
						int num = gameList.size();
						game_name = new String[num];
						for (int i = 0; i < game_name.length; i++) {
							game_name[i] = gameList.get(i).getGameName();
						}
						initGame();

					}
					break;
				case 2:
					if (gameServerList != null  && gameServerList.size()>0 ) {
						int num = gameServerList.size();
						server_name = new String[num];
						for (int i = 0; i < server_name.length; i++) {
							server_name[i] = gameServerList.get(i).getName();
						}
						initServer();
					}
					break;
				}
			}
		}
	};

	/**
	 * Both codes scroll to the top. The page calls upScrollView or upScroll, and this handler
	 * carries the scroll onto the main thread.
	 */
	private Handler scrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (1 == msg.what) {
				scrollView.scrollTo(0, 0);
			} else if (2 == msg.what) {
				scrollView.scrollTo(0, 0);
			}
		};
	};
	//获取web发送值 
	private Handler pageHandler = new Handler() {
		// Carries out requests from the page on the main thread. The what codes are 0 game dialog,
		// 1 server dialog, 2 amount dialog, 3 alert, 4 title and step, 6 wallet result.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String id = (String) msg.obj;
				// The page must pass a decimal integer string; 0 means no preselection.
				int gid = Integer.parseInt(id);
				int checkedGame = 0;
				if (gid != 0 && gameList != null) {// 列表未取到时不预选
					int num = gameList.size();
					// Keeps the last index whose gid matches. With no match, the first item is
					// preselected.
					for (int i = 0; i < num; i++) {
						if (gid == gameList
								.get(i).getGid()) {
							checkedGame = i;
						}
					}
				}
				gnBuilder.setTitle("选择游戏列表");
				gnBuilder
						.setSingleChoiceItems(game_name, checkedGame,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										GameInformation gameInfor = gameList
												.get(which);
										// Sends five fields, including the pay-rate flag, and then
										// fetches the servers for the chosen game, so the server
										// dialog matches the new game.
										webview.loadUrl("javascript:ClickGameCallback('"
												+ gameInfor.getGid()
												+ "','"
												+ gameInfor.getGameName()
												+ "','"
												+ gameInfor.getExchange()
												+ "','"
												+ gameInfor.getCurrency()
												+ "','"
												+ gameInfor.getHas_pay_rate()
												+ "')");
										
										getGameServerList(gameList.get(which)
												.getGid() + "");
										dialog.dismiss();
									}
								}).create().show();

				break;
			case 1:
				// Covers both a game with no servers and a fetch that has not returned yet, since
				// the list is emptied before each fetch.
				if (gameServerList.size() == 0) {
					Toast.makeText(BuyActivity.this, "无区服信息,请选择其他游戏充值.", Toast.LENGTH_LONG)
							.show();
				} else {
					String code = (String) msg.obj;
					int gameCode = Integer.parseInt(code);
					int checkedServer = 0;
					if (gameCode != 0) {
						int num = gameServerList.size();
						for (int i = 0; i < num; i++) {
							if (gameCode == gameServerList
									.get(i).getCode()) {
								checkedServer = i;
							}
						}
					}
					seBuilder.setTitle("选择服务器列表");
					seBuilder
							.setSingleChoiceItems(server_name, checkedServer,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											GameServer area = gameServerList
													.get(which);
											webview.loadUrl("javascript:ClickServerCallback('"
													+ area.getCode()
													+ "','"
													+ area.getName()
													+ "')");
											dialog.dismiss();
										}
									}).create().show();
				}
				break;
			case 2:
				// Holds the two strings from HowMoney. util.getHowMoney turns the first into the
				// options, and the second is matched against them by string equality.
				String mData [] = (String[]) msg.obj;
				String howMoney = mData[0];//充值比例
				String defaultMoney = mData[1];//默认值
				moneyBuilder.setTitle("选择支付金额");
				int checkedMoney = 0;
				String array[] = util.getHowMoney(howMoney);
				int num = array.length;
				for (int i = 0; i < num; i++) {
					if (array[i].equals(defaultMoney)) {
						checkedMoney = i;
					}
				}
				// For "sampleuser", 0.01 is put first and the preselected index moves with it.
				// Example: options [10,50,100] with default "50" give index 1, which becomes
				// dataMoney [0.01,10,50,100] with index 2. Other users see the options unchanged.
				dataMoney = new String[array.length + 1];
				if (Conet.userName.equals("sampleuser")) {
					dataMoney[0] = "0.01";
					checkedMoney++;// 默认值随列表后移一位
					for (int i = 0; i < array.length; i++) {
						dataMoney[i + 1] = array[i];
					}
				} else {
					dataMoney = array;
				}
				moneyBuilder.setSingleChoiceItems(dataMoney, checkedMoney,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								webview.loadUrl("javascript:HowMoneyCallback('"
										+ dataMoney[which] + "')");
								dialog.dismiss();
							}
						}).create().show();
				break;
			case 3:
				// 提示信息
				try {
					// The alert reuses one builder, so each call sets the message, title and
					// button again before showing.
					String str = (String) msg.obj;
					messageBuilder.setMessage(str).setTitle("提示")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
				} catch (Exception e) {
				}

				break;
			case 4:
				//更改顶部标题与当前步骤高亮
				tvTitle.setText((String) msg.obj);
				// arg1 picks the step, and [st,e) covers that step's label in the fixed text
				// below. Step 1 is chars 0–6 "01订单填写", step 2 is 9–15, and step 3 is 18–24. Any
				// other value leaves 0–0, so nothing is highlighted.
				int position = msg.arg1;
				int st = 0;int e = 0;
				switch (position) {
				case 1:
					st = 0;e=6;
					break;
				case 2:
					st = 9;e=15;
					break;
				case 3:
					st = 18;e=24;
					break;
				}
				SpannableStringBuilder style=new SpannableStringBuilder("01订单填写 > 02订单确认 > 03完成充值");  
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#DC6A0E")),st,e,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				tvDoing.setText(style);
				break;
			case 6:
				//显示回调
				if(msg.arg1==1){
					Toast.makeText(BuyActivity.this, "用户名或密码不正确", Toast.LENGTH_LONG).show();
				}else if(msg.arg1 == 0){
					webview.loadUrl("javascript:WallTotalCallback('"
							+ Conet.WallMoney + "')");
					webview.loadUrl("javascript:keyCallback('"
							+ Conet.wallet_key + "')");
				}
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		// Android needs requestWindowFeature before setContentView. setUpView must run before the
		// wallet calls, because they use webview and pageHandler.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_buy);
		setUpView();
		GetWalletMoney();
		startwebWall();
		
	}
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);//统计
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);//统计
	}
	public void upScrollView() {
		scrollHandler.sendEmptyMessage(1);
	}

	public void upScroll() {
		scrollHandler.sendEmptyMessage(2);
	}

	/**
	 * The page calls these interface methods. None of them touches a view directly; each posts to
	 * pageHandler, which does the work on the main thread.
	 */
	public void ClickGame(String gid) {
		Message msg = new Message();
		msg.obj = gid;
		msg.what = 0;
		pageHandler.sendMessage(msg);
	}

	public void ClickServer(String code) {
		Message msg = new Message();
		msg.obj = code;
		msg.what = 1;
		pageHandler.sendMessage(msg);
	}

	/**
	 * s1 is the exchange-ratio string that becomes the option list, and s2 is the default amount.
	 */
	public void HowMoney(String s1, String s2) {
		Message msg = new Message();
		msg.obj = new String[] { s1, s2 };
		msg.what = 2;
		pageHandler.sendMessage(msg);
	}

	// 提示信息
	public void ClickAlert(String str) {
		Message msg = new Message();
		msg.obj = str;
		msg.what = 3;
		pageHandler.sendMessage(msg);
	}

	/**
	 * Creates one builder per dialog kind for reuse. webInit runs before the WebViewClient below
	 * is set, so the page load starts first.
	 */
	public void setUpView() {
		mdialog = new ProgressDialog(this);
		mdialog.setMessage("加载中..请稍后..");
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		iv_close = (ImageView) findViewById(R.id.g_buy_iv);
		tvTitle = (TextView) findViewById(R.id.buy_top_tvTitle);
		tvDoing = (TextView) findViewById(R.id.buy_top_tvDoing);
		
		webview = (WebView) findViewById(R.id.webview);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "pay");
		biz = new PayBiz();
		gnBuilder = new AlertDialog.Builder(this);
		seBuilder = new AlertDialog.Builder(this);
		moneyBuilder = new AlertDialog.Builder(this);
		messageBuilder = new AlertDialog.Builder(this);
		webInit();
		if (Conet.user != null) {
			Conet.userName = Conet.user.getUsername();
		}

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs only on the first page finish. It enables the close icon and sends the user
				// name and phone when present. The pay URL, phone and QQ go only if all three are
				// non-empty. Last it re-sends the current game and server.
				if (isFirst) {
					isFirst = false;
					iv_close.setClickable(true);
					if (!TextUtils.isEmpty(Conet.userName)) {
						webview.loadUrl("javascript:UserCallback('"
								+ Conet.userName + "')");
					}
					if (Conet.user != null && !TextUtils.isEmpty(Conet.phone)) {
						webview.loadUrl("javascript:PhoneCallback('"
								+ Conet.phone + "')");
					}
					String url1 = Conet.terraceInfor.getP_pay_url();
					String phone = Conet.terraceInfor.getP_kf_tel();
					String qq = Conet.terraceInfor.getP_kf_qq();
					if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(phone)
							&& !TextUtils.isEmpty(qq))
						webview.loadUrl("javascript:InitCallback('" + url1
								+ "','" + phone + "','" + qq + "')");
					initGame();
					initServer();
				}
			}
		});
	}

	/**
	 * Sends the user name and the phone to the page's show functions, skipping any value that is
	 * empty.
	 */
	public void startwebWall() {
		if(!TextUtils.isEmpty(Conet.userName)){
			webview.loadUrl("javascript:showUser('"+Conet.userName+"')");
		}
		if(Conet.user!=null&&!TextUtils.isEmpty(Conet.phone)){
			webview.loadUrl("javascript:showTel('"+Conet.phone+"')");
		}
	}

	/**
	 * Sends only four fields, without the pay-rate flag that the dialog path adds.
	 */
	public void initGame() {
		// 回调显示游戏
		if (Conet.gameInfor != null) {
			webview.loadUrl("javascript:ClickGameCallback('"
					+ Conet.gameInfor.getGid() + "','"
					+ Conet.gameInfor.getGameName() + "','"
					+ Conet.gameInfor.getExchange() + "','"
					+ Conet.gameInfor.getCurrency() + "')");
		}
	}

	/**
	 * Picks the last server whose sid equals Conet.sid. With a null list, or no match, nothing is
	 * sent.
	 */
	public void initServer() {
		// 显示选中服务器
		if (gameServerList != null) {

			GameServer server = null;
			for (int i = 0; i < gameServerList.size(); i++) {
				if (gameServerList.get(i).getSid() == Conet.sid) {
					server = gameServerList.get(i);
				}
			}
			if (server != null) {
				webview.loadUrl("javascript:ClickServerCallback('"
						+ server.getCode() + "','" + server.getName() + "')");
			}
		} else {
			return;
		}
	}

	/**
	 * Shows step 1, starts loading the asset page, then starts both list fetches, using Game.gid
	 * for the servers.
	 */
	public void webInit() {
		ChangeTextView("充值中心",   "1");
		webview.loadUrl("file:///android_asset/C1wan/local.html");
		getGameList();
		// 服务器列表
		getGameServerList(Game.gid);

	}

	// 获得游戏列表
	public void getGameList() {
		// The fetch runs only when util.checkInter returns false; otherwise no request is made and
		// no message is sent.
		boolean flag = util.checkInter(this, false);
		if (!flag) {
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("g", "als");
					map.put("page", "1");
					map.put("limit", "20");
					try {
						String strResult = FatherBiz.getString(
								util.SplitJointStr(map), false);
						int result = FatherBiz.getResult(strResult);
						Message msg = new Message();
						// The result code goes in arg1 even when it is not 0, so the handler can
						// show the error. The list is replaced only on 0.
						msg.arg1 = result;
						if (result == 0) {
							gameList = biz.getGameList(strResult);
						}
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}.start();
		}
	}

	// 获得游戏服务器列表
	public void getGameServerList(final String GameGid) {
		// Cleared at once, so the server dialog sees an empty list during the fetch.
		gameServerList = new ArrayList<GameServer>();
		boolean flag = util.checkInter(this, false);
		if (!flag) {
			mdialog.show();
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("g", "psl");
					map.put("gid", GameGid);
					try {
						String strResult = FatherBiz.getString(
								util.SplitJointStr(map), false);
						int result = FatherBiz.getResult(strResult);
						Message msg = new Message();
						msg.arg1 = result;
						if (result == 0) {
							gameServerList = biz.getGameServerList(strResult);
						}
						msg.what = 2;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public void startTenpay(String data) {
		// At least six underscore-separated parts are required, and only the first five fill the
		// Conet order fields. With fewer parts, the previous values are kept.
		String[] strArray = data.split("_");
		if (strArray.length >= 6) {
			Conet.orderID = strArray[0];
			Conet.money = strArray[1];
			Conet.detailsName = strArray[2];
			Conet.uid = strArray[3];
			Conet.gameMoney = strArray[4];
		}
	}
	//html5改变顶部文字与当前步骤
	public void ChangeTextView(String title,String index){
		Message msg = new Message();
		msg.what = 4;
		msg.obj=title;
		// index must be a decimal integer string; it is parsed on the calling thread before the
		// post.
		msg.arg1=Integer.parseInt(index);
		pageHandler.sendMessage(msg);
	}
	//关闭交易界面。
	public void finishFunction() {
		closeThis();//关闭了充值界面。
	}

	public void showValue() {

	}

	public void CancelClick(View v) {
		closeThis();
	}

	/**
	 * Tells Conet.operateGame the payment flow has ended, passing userName for userWay 0 or uid
	 * for userWay 1. The activity closes either way.
	 */
	public void closeThis() {
		if (Conet.operateGame != null) {
			switch (Conet.userWay) {
			case 0:
				Conet.operateGame.payFinish(Conet.userName);
				break;
			case 1:
				Conet.operateGame.payFinish(Conet.uid);
				break;
			}
		}
		finish();
	}

	public void GetWallet() {
		// The login redirect happens only after the first page load. While isFirst is true, a
		// missing user or an empty password does nothing.
		if (Conet.user == null || Conet.user.getPassword().equals("")) {
			if (!isFirst) {
				Toast.makeText(getApplicationContext(), "请先登陆游戏", 2000).show();
				Intent wxd_intent = new Intent(getApplicationContext(),
						LandingActivity.class);
				startActivity(wxd_intent);
				finish();
			}
		}
	}

	// 显示余额
	public void GetWalletMoney() {
		// With no active or available network, only a toast is shown. Otherwise the wallet query
		// runs for a user with a non-empty password.
		ConnectivityManager con = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			// 当前网络不可用
			Toast.makeText(getApplicationContext(), "无网络连接,请检查网络...", 2000)
					.show();
		} else {
			if (Conet.user != null && !Conet.user.getPassword().equals("")) {
				new Thread() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("g", "wi");
						map.put("username", Conet.userName);
						map.put("password", Conet.user.getPassword());
						try {
							String strResult = FatherBiz.getString(
									util.SplitJointStr(map), false);
							int result = FatherBiz.getResult(strResult);
							// Only on result 0 are the name, balance and wallet_key URL-decoded
							// into Conet. The what 6 message is sent for any code that was parsed.
							if (result == 0) {
								try {
									JSONObject jsonObject = new JSONObject(
											strResult);
									Conet.userName = URLDecoder
											.decode(jsonObject
													.getString("username"));
									Conet.WallMoney = URLDecoder
											.decode(jsonObject
													.getString("money"));
									Conet.wallet_key = URLDecoder
											.decode(jsonObject
													.getString("wallet_key"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 6;
							pageHandler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				// From onCreate, isFirst is still true, so a user who is not logged in sees no
				// toast and no redirect at startup.
				if (!isFirst) {
					Toast.makeText(getApplicationContext(), "请先登陆游戏", 2000)
							.show();
					Intent wxd_intent = new Intent(getApplicationContext(),
							LandingActivity.class);
					startActivity(wxd_intent);
					finish();
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
