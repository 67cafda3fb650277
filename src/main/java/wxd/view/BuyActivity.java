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

	public static ArrayList<GameInformation> gameList = null;
	public static ArrayList<GameServer> gameServeList = null;

	private WebView webview;
	private ProgressDialog mdialog;
	private TelephonyManager telephonyManager;
	private PayBiz biz;

	private SharedPreferences pf;

	private AlertDialog.Builder gnBuilder;
	private AlertDialog.Builder seBuilder;
	private AlertDialog.Builder moneyBuilder;
	private AlertDialog.Builder messageBuilder;

	private String[] game_name;
	private String[] server_name;
	private String[] dataMoney;

	private boolean isFirst = true;
	private ScrollView scrollView;
	private TextView tvTitle;
	private TextView tvDoing;
	private ImageView iv_close;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mdialog.isShowing()) {
				mdialog.dismiss();
			}
			if (msg.arg1 == -1) {
				Toast.makeText(BuyActivity.this, "网络连接异常", 1).show();
			} else if (msg.arg1 == 1) {
				Toast.makeText(BuyActivity.this, "服务器繁忙..请稍后再试..", 1).show();
			} else {
				switch (msg.what) {
				case 1:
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
					if (gameServeList != null  && gameServeList.size()>0 ) {
						int num = gameServeList.size();
						server_name = new String[num];
						for (int i = 0; i < server_name.length; i++) {
							server_name[i] = gameServeList.get(i).getName();
						}
						initServer();
					}
					break;
				}
			}
		}
	};

	private Handler handler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (1 == msg.what) {
				scrollView.scrollTo(0, 0);
			} else if (2 == msg.what) {
				scrollView.scrollTo(0, 0);
			}
		};
	};
	//获取web发送值 
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String id = (String) msg.obj;
				int Gid = Integer.parseInt(id);
				int game_id = 0;
				if (Gid != 0 && gameList != null) {// 列表未取到时不预选
					int num = gameList.size();
					for (int i = 0; i < num; i++) {
						if (Gid == gameList
								.get(i).getGid()) {
							game_id = i;
						}
					}
				}
				gnBuilder.setTitle("选择游戏列表");
				gnBuilder
						.setSingleChoiceItems(game_name, game_id,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										GameInformation gameInfor = gameList
												.get(which);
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
										
										getGameServeList(gameList.get(which)
												.getGid() + "");
										dialog.dismiss();
									}
								}).create().show();

				break;
			case 1:
				if (gameServeList.size() == 0) {
					Toast.makeText(BuyActivity.this, "无区服信息,请选择其他游戏充值.", 1)
							.show();
				} else {
					String code = (String) msg.obj;
					int GameCode = Integer.parseInt(code);
					int sid = 0;
					if (GameCode != 0) {
						int num = gameServeList.size();
						for (int i = 0; i < num; i++) {
							if (GameCode == gameServeList
									.get(i).getCode()) {
								sid = i;
							}
						}
					}
					seBuilder.setTitle("选择服务器列表");
					seBuilder
							.setSingleChoiceItems(server_name, sid,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											GameServer area = gameServeList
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
				String mData [] = (String[]) msg.obj;
				String HowMoney = mData[0];//充值比例
				String money0 = mData[1];//默认值
				moneyBuilder.setTitle("选择支付金额");
				int how_money = 0;
				String array[] = util.getHowMoney(HowMoney);
				int num = array.length;
				for (int i = 0; i < num; i++) {
					if (array[i].equals(money0)) {
						how_money = i;
					}
				}
				dataMoney = new String[array.length + 1];
				if (Conet.userName.equals("sampleuser")) {
					dataMoney[0] = "0.01";
					how_money++;// 默认值随列表后移一位
					for (int i = 0; i < array.length; i++) {
						dataMoney[i + 1] = array[i];
					}
				} else {
					dataMoney = array;
				}
				moneyBuilder.setSingleChoiceItems(dataMoney, how_money,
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
					Toast.makeText(BuyActivity.this, "用户名或密码不正确", 1).show();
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
		handler3.sendEmptyMessage(1);
	}

	public void upScroll() {
		handler3.sendEmptyMessage(2);
	}

	public void ClickGame(String gid) {
		Message msg = new Message();
		msg.obj = gid;
		msg.what = 0;
		handler2.sendMessage(msg);
	}

	public void ClickServer(String code) {
		Message msg = new Message();
		msg.obj = code;
		msg.what = 1;
		handler2.sendMessage(msg);
	}

	public void HowMoney(String s1, String s2) {
		Message msg = new Message();
		msg.obj = new String[] { s1, s2 };
		msg.what = 2;
		handler2.sendMessage(msg);
	}

	// 提示信息
	public void ClickAlert(String str) {
		Message msg = new Message();
		msg.obj = str;
		msg.what = 3;
		handler2.sendMessage(msg);
	}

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
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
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

	public void startwebWall() {
		if(!TextUtils.isEmpty(Conet.userName)){
			webview.loadUrl("javascript:showUser('"+Conet.userName+"')");
		}
		if(Conet.user!=null&&!TextUtils.isEmpty(Conet.phone)){
			webview.loadUrl("javascript:showTel('"+Conet.phone+"')");
		}
	}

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

	public void initServer() {
		// 显示选中服务器
		if (gameServeList != null) {

			GameServer server = null;
			for (int i = 0; i < gameServeList.size(); i++) {
				if (gameServeList.get(i).getSid() == Conet.sid) {
					server = gameServeList.get(i);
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

	public void webInit() {
		ChangeTextView("充值中心",   "1");
		webview.loadUrl("file:///android_asset/C1wan/local.html");
		getGameList();
		// 服务器列表
		getGameServeList(Game.gid);

	}

	// 获得游戏列表
	public void getGameList() {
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
	public void getGameServeList(final String GameGid) {
		gameServeList = new ArrayList<GameServer>();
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
							gameServeList = biz.getGameServeList(strResult);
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
		String[] strArray = data.split("_");
		if (strArray.length >= 6) {
			Conet.orderID = strArray[0];
			Conet.money = strArray[1];
			Conet.detailsName = strArray[2];
			Conet.uid = strArray[3];
			Conet.gameMoney = strArray[4];
			String url = strArray[5];
		}
	}
	//html5改变顶部文字与当前步骤
	public void ChangeTextView(String titile,String index){
		Message msg = new Message();
		msg.what = 4;
		msg.obj=titile;
		msg.arg1=Integer.parseInt(index);
		handler2.sendMessage(msg);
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
							handler2.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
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
