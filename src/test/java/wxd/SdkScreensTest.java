/*
 * Runs each SDK screen from the screen the app first opens, with the test server behind the
 * requests. Device state is prepared through SharedPreferences, UserDao and server requests. The
 * tests then check the screens' toasts, their text fields, the activities they start and the
 * shared Conet fields. The game helper checks the PelrirenActivity intent that is started once a
 * login is handed back, using Conet.uid and Conet.session_id. ranBefore marks the splash as seen
 * so that launch reaches the login screen instead of register.
 */
package wxd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.AppRun;
import com.pelriren.cy.CYPlatform;
import com.pelriren.cy.PelrirenActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wxd.bean.User;
import wxd.biz.UserDao;
import wxd.util.Conet;
import wxd.util.Operate;
import wxd.util.ParseData;
import wxd.view.BindPhoneActivity;
import wxd.view.BuyActivity;
import wxd.view.LandingActivity;
import wxd.view.QuickGameActivity;
import wxd.view.R;
import wxd.view.RegisterActivity;

/** One run for each of the SDK screens, from the screen the app reaches, against the stand-in server. */
public class SdkScreensTest extends AppRun {
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The page calls "pay" on its own thread: what it posts runs on the main looper. */
	private static void idle() {
		// Runs the tasks posted to the main looper, such as the dialogs the page's pay calls
		// raise.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The game that One starts when the SDK hands back a login (loginReback). */
	private Intent game() {
		// This is the next activity the application context started. Conet.uid and
		// Conet.session_id must already hold the login's values.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PelrirenActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("111", intent.getStringExtra("pid"));
		assertEquals(Conet.uid, intent.getStringExtra("user"));
		assertEquals(Conet.session_id, intent.getStringExtra("session_id"));
		// The intent is returned so a caller can add extras and start the game with it.
		return intent;
	}

	/** A device where the app ran before: the splash was seen, these accounts are saved. */
	private void ranBefore(User... users) {
		// Accounts go straight into UserDao, so they are saved locally and not registered on the
		// server.
		for (User user : users) {
			new UserDao(app).insert(user);
		}
		// With these flags at 1 the tests that call ranBefore reach LandingActivity, while
		// registerOnTheFirstRun, which sets neither flag, reaches RegisterActivity.
		app.getSharedPreferences("loadDate.xml", 0).edit().putInt("isFirstIndex", 1).putInt("newUserIndex", 1).commit();
	}

	@Test
	public void splashMovesOldAccountsAndOpensLoginWithTheLastUser() throws Exception {
		// The old accounts are kept enciphered in userInfor.xml. The splash must move them into
		// UserDao, giving the 2 users checked below.
		app.getSharedPreferences("userInfor.xml", 0).edit().putString("userName", ParseData.enciphering("olduser"))
				.putString("passWord", ParseData.enciphering("oldpass1"))
				.putString("quickUserName", ParseData.enciphering("quick01")).putString("quickPassWord",
						ParseData.enciphering("quickpw1")).commit();
		// Only isFirstIndex is set here, with newUserIndex left unset.
		app.getSharedPreferences("loadDate.xml", 0).edit().putInt("isFirstIndex", 1).commit();
		// offline, the splash says so and opens the network settings
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// The active network is kept so that it can be restored once the offline case is done.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the device offline for the splash.
		shadowOf(cm).setActiveNetworkInfo(null);
		next(open(com.pelriren.cy.One.class));
		assertEquals("无网络连接,请设置网络", toast());
		// The splash opens the wireless settings as well as showing the toast.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		shadowOf(cm).setActiveNetworkInfo(network);

		Activity login = launch();
		assertEquals(LandingActivity.class, login.getClass());
		// The splash must have loaded the platform info (pid 111 and its English name) and the
		// game info before login.
		assertEquals(111, Conet.terraceInfor.getPid());
		assertEquals("c1wan", app.getSharedPreferences("terraceInfor", 0).getString("p_name_english", ""));
		assertEquals("彩云天劫", Conet.gameInfor.getGameName());
		assertEquals(2, Conet.usersData.size());
		// quick01 came from the quick-game keys, so it is marked as a quick account.
		assertEquals(1, new UserDao(app).find("quick01").getIsQuick());
		assertEquals("olduser", text(login, R.id.landing_EVuserName));
		assertEquals("oldpass1", text(login, R.id.landing_EVpassWord));
	}

	@Test
	public void loginBySinaAndWithAnotherSavedAccount() throws Exception {
		// second1 is registered on the server so its login can succeed; first01 exists only
		// locally.
		request("g", "r", "username", "second1", "password", "secret22");
		ranBefore(new User("first01", "secret11", "", 1, 0, 1), new User("second1", "secret22", "", 0, 0, 0));
		Activity login = launch();
		// first01 is saved as the last user, so its name is prefilled.
		assertEquals("first01", text(login, R.id.landing_EVuserName));
		// Sina's app hands its token over by broadcast: sl gives the account
		app.sendBroadcast(new Intent(LandingActivity.ACTION_NAME).putExtra("accesstoken", "sina-token-1"));
		assertEquals(BindPhoneActivity.class, next(login).getClass());
		String sina = Conet.user.getUsername();
		// The account made from the token becomes the last user, which is why the login screen
		// shows it next.
		assertEquals(1, new UserDao(app).find(sina).getIsLastTime());
		// the login screen again: another saved account, chosen in the switch dialog
		login = open(LandingActivity.class);
		assertEquals(sina, text(login, R.id.landing_EVuserName));
		click(login, "切换账号");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Index 1 of the switch dialog lists second1.
		assertEquals("second1", shadowOf(dialog).getItems()[1]);
		shadowOf(dialog).clickOnItem(1);
		assertEquals("second1", text(login, R.id.landing_EVuserName));
		// second1 was saved with its password not remembered, so the field is empty and login
		// refuses.
		click(login, "登录"); // its password is not remembered
		assertEquals("密码不能为空", toast());
		// "secret2" is one character short of the registered password, so the server rejects it.
		type(login, R.id.landing_EVpassWord, "secret2");
		click(login, "登录");
		toast("用户名或密码不正确");
		type(login, R.id.landing_EVpassWord, "secret22");
		// Clicking the remember box is what makes the saved state 1 below.
		login.findViewById(R.id.landing_remember_password).performClick();
		click(login, "登录");
		assertEquals(BindPhoneActivity.class, next(login).getClass());
		User user = new UserDao(app).find("second1");
		assertEquals(1, user.getIsLastTime());
		assertEquals(1, user.getState());
		// Only one account stays last: the token account loses the flag when second1 logs in.
		assertEquals(0, new UserDao(app).find(sina).getIsLastTime());
		assertEquals(request("g", "l", "username", "second1", "password", "secret22").getString("uid"), Conet.uid);
	}

	@Test
	public void registerOnTheFirstRun() throws Exception {
		// Nothing is saved on a fresh device, so launch reaches the register screen.
		Activity register = launch();
		assertEquals(RegisterActivity.class, register.getClass());
		type(register, R.id.main_EVuserName, "newplayer");
		// An empty password is refused on the screen, before any request is sent.
		click(register, "注册");
		assertEquals("密码不能为空", toast());
		type(register, R.id.main_EVpassWord, "goodpass1");
		click(register, "注册");
		toast("注册成功");
		assertEquals(BindPhoneActivity.class, next(register).getClass());
		assertEquals(0, request("g", "l", "username", "newplayer", "password", "goodpass1").getInt("r"));
		// The new account is saved locally as the last user and becomes Conet.user.
		assertEquals(1, new UserDao(app).find("newplayer").getIsLastTime());
		assertEquals("newplayer", Conet.user.getUsername());
	}

	@Test
	public void quickGameAccountIsMadeSavedAndReChecked() throws Exception {
		Activity register = launch();
		click(register, "快速游戏");
		Activity quick = next(register);
		// The quick-game screen registers a random account on open; its name and password are
		// shown.
		toast("注册成功");
		String name = text(quick, R.id.quick_game_tvUserName), password = text(quick, R.id.quick_game_tvPassWord);
		assertEquals(1, new UserDao(app).find(name).getIsQuick());
		click(quick, "保存账号");
		// The save button starts an SMS intent whose body must hold both the name and the
		// password.
		String sms = shadowOf(app).getNextStartedActivity().getStringExtra("sms_body");
		assertTrue(sms, sms.contains(name) && sms.contains(password));
		click(quick, "进入游戏");
		assertEquals(BindPhoneActivity.class, next(quick).getClass());
		// the next time the saved quick account is checked again
		quick = open(QuickGameActivity.class);
		assertEquals(name, text(quick, R.id.quick_game_tvUserName));
		click(quick, "进入游戏");
		assertEquals(BindPhoneActivity.class, next(quick).getClass());
		// The password is changed on the server, so the next check of the saved quick account must
		// fail with a message.
		request("g", "cp", "username", name, "password", password, "newpass", "changed1");
		quick = open(QuickGameActivity.class);
		click(quick, "进入游戏");
		toast("您的密码已经修改.请通过其他方式登录");
	}

	@Test
	public void findPasswordByTheSecurityQuestion() throws Exception {
		// The account and its two security questions are set on the server through the r and spp
		// requests.
		request("g", "r", "username", "forgetful", "password", "lostpass9");
		request("g", "spp", "username", "forgetful", "password", "lostpass9", "question1", "您的出生地",
				"question2", "您最喜欢的颜色", "answer1", "杭州", "answer2", "蓝色");
		Activity register = launch();
		// Cancel on the register screen leads to the login screen, which has the forgot-password
		// link.
		click(register, "取消");
		Activity login = next(register);
		click(login, "忘记密码");
		Activity find = next(login);
		click(find, "下一步");
		// An empty account is refused before any request.
		assertEquals("账号不能为空", toast());
		type(find, R.id.find_password_etUserName, "forgetful");
		click(find, "下一步");
		// The question comes back from the server, so the test waits for it.
		until(() -> "您的出生地".equals(text(find, R.id.find_password_tvQuestion)));
		type(find, R.id.find_password_etAnswer, "杭州");
		click(find, "下一步");
		// A correct answer makes the screen show the password from the server.
		until(() -> "lostpass9".equals(text(find, R.id.find_password_tvPassword)));
		find.findViewById(R.id.find_password_tvCopy).performClick();
		assertEquals("复制成功", toast());
		// The copy button puts the shown password on the clipboard.
		assertEquals("lostpass9", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void accountCentreSetsProfileAndPasswordThenGoesToTheGame() throws Exception {
		request("g", "r", "username", "centre01", "password", "oldpass1");
		ranBefore(new User("centre01", "oldpass1", "", 1, 0, 1));
		Activity login = launch();
		click(login, "用户中心");
		Activity centre = next(login);
		// The user center fills its fields from the server, so the test waits for the name.
		until(() -> "centre01".equals(text(centre, R.id.user_set_tvUserName)));
		// An account with no nickname shows this prompt text.
		assertEquals("请设置昵称", text(centre, R.id.user_set_tvNickname));
		click(centre, "个人资料");
		type(centre, R.id.user_set_center_layout_Two_etNickname, "天山客");
		click(centre, "提交");
		// The profile submit requires a phone number.
		assertEquals("请填写手机号码", toast());
		type(centre, R.id.user_set_center_layout_Two_etPhoneNum, "13800138000");
		click(centre, "提交");
		toast("提交信息成功!");
		until(() -> "天山客".equals(text(centre, R.id.user_set_tvNickname)));
		click(centre, "修改密码");
		type(centre, R.id.user_set_center_layout_Five_etOldPassword, "oldpass1");
		type(centre, R.id.user_set_center_layout_Five_etNewPassword, "newpass2");
		type(centre, R.id.user_set_center_layout_Five_etReNewPassword, "newpass2");
		click(centre, "提交");
		toast("修改密码成功,建议您重新登录后继续操作");
		// A password change also updates the saved local account.
		assertEquals("newpass2", new UserDao(app).find("centre01").getPassword());
		click(centre, "进入游戏");
		// Entering the game sets Conet.loginback before the game is started.
		until(() -> Conet.loginback);
		game();
		// The phone number submitted in the profile is stored on the server.
		assertEquals("13800138000", request("g", "l", "username", "centre01", "password", "newpass2").getString("mobile"));
	}

	@Test
	public void bindPhoneSavesTheNumber() throws Exception {
		Activity bind = registered("binder01", "bindpass1");
		click(bind, "绑定");
		// Binding with an empty number is refused on the screen.
		assertEquals("请先填写手机号", toast());
		type(bind, R.id.nd_bind_edit_phone_number, "13900139000");
		click(bind, "绑定");
		until(() -> Conet.loginback);
		game();
		// The bound number is kept in Conet.phone and sent to the server.
		assertEquals("13900139000", Conet.phone);
		assertEquals("13900139000", request("g", "l", "username", "binder01", "password", "bindpass1").getString("mobile"));
	}

	@Test
	public void payCentreFromTheGame() throws Exception {
		// Back on the bind screen skips the binding and still hands the login back, which starts
		// the game.
		click(registered("payer001", "paypass1"), "返回"); // skips the phone binding (its other way)
		Intent intent = game().putExtra("runable", true); // as after the update
		// The native library is copied in under the engine's file name, replacing any earlier
		// copy, so the game screen can start.
		Files.copy(new File("target/native/libpelriren.so").toPath(), new File(app.getFilesDir(), "liblongjiang.so")
				.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Activity game = Robolectric.buildActivity(PelrirenActivity.class, intent).setup().get();
		String[] paid = new String[1];
		// The hook records the id that the final pay button passes, checked against Conet.uid
		// below.
		Operate.setOperateGame(oid -> paid[0] = oid);
		// The wallet balance of 25 must reach Conet.WallMoney.
		server.setWallet("payer001", "25");
		((CYPlatform) Cocos2dxHelper.PLATFORM_INST).payment("{\"serverID\":2}");
		BuyActivity buy = (BuyActivity) next(game);
		WebView web = buy.findViewById(R.id.webview);
		assertEquals("充值中心", text(buy, R.id.buy_top_tvTitle));
		// Three loads finish on their own: the wallet, the game list and the servers of the
		// current game (2 of them).
		until(() -> "25".equals(Conet.WallMoney) && BuyActivity.gameList != null && BuyActivity.gameServerList.size() == 2);
		// Only the wallet key's length, 16, is checked.
		assertEquals(16, Conet.wallet_key.length());
		// When the page finishes loading, BuyActivity tells the page which server is preselected.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/C1wan/local.html");
		assertEquals("javascript:ClickServerCallback('102','二区 昆仑')", shadowOf(web).getLastLoadedUrl());
		// The page's "pay" interface is the BuyActivity itself, so its methods can be called as
		// the page would call them.
		BuyActivity pay = (BuyActivity) shadowOf(web).getJavascriptInterface("pay");
		// ClickAlert shows the page's message in a native dialog once the looper runs.
		pay.ClickAlert("请选择游戏、区服和金额"); // the page's check: no amount chosen yet
		idle();
		assertEquals("请选择游戏、区服和金额", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// ClickGame opens the game chooser; item 1 picks game 1006, whose name, rate, currency and
		// amounts go back to the page.
		pay.ClickGame("1005");
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("javascript:ClickGameCallback('1006','龙将','100','金币','6,30,98,328,648')", shadowOf(web).getLastLoadedUrl());
		// Choosing a game reloads its server list, which holds one server for game 1006.
		until(() -> BuyActivity.gameServerList.size() == 1);
		pay.ClickServer("0");
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("javascript:ClickServerCallback('201','龙将一区')", shadowOf(web).getLastLoadedUrl());
		// The comma list becomes the items of the amount dialog.
		pay.HowMoney("6,30,98,328,648", "6"); // as the page does with the picked game's rate
		idle();
		ShadowAlertDialog amounts = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "6", "30", "98", "328", "648" }, amounts.getItems());
		// Item 2 of the list is "98", which goes back to the page.
		amounts.clickOnItem(2);
		assertEquals("javascript:HowMoneyCallback('98')", shadowOf(web).getLastLoadedUrl());
		// ChangeTextView replaces the title at the top of the screen.
		pay.ChangeTextView("订单确认", "2");
		idle();
		assertEquals("订单确认", text(buy, R.id.buy_top_tvTitle));
		// The buy button passes Conet.uid to the Operate hook and closes the screen.
		buy.findViewById(R.id.g_buy_iv).performClick();
		assertEquals(Conet.uid, paid[0]);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void announcementsPageOnAndOpen() throws Exception {
		Activity register = launch();
		click(register, "公告");
		Activity news = next(register);
		ListView list = news.findViewById(R.id.moregame_lv);
		// The first page shows 3 entries, and the more button is visible because more entries
		// exist.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, news.findViewById(R.id.moregame_more).getVisibility());
		news.findViewById(R.id.moregame_more).performClick();
		// The second page adds one entry, giving 4.
		until(() -> list.getAdapter().getCount() == 4);
		news.findViewById(R.id.moregame_more).performClick();
		// A further press finds no more entries and only shows a toast.
		toast("最新活动,敬请关注！");
		// Clicking an entry switches to the detail panel, which shows the entry's title, time and
		// content.
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, news.findViewById(R.id.moregame_lin2).getVisibility());
		assertEquals("1.新服开启", text(news, R.id.moregame_title2));
		assertEquals("发布时间:2026-12-01 10:00:00", text(news, R.id.moregame_time));
		assertEquals("二区今日开启", text(news, R.id.moregame_content));
		// Back on the detail panel returns to the list panel without closing the screen.
		click(news, "返回");
		assertEquals(View.VISIBLE, news.findViewById(R.id.moregame_lin1).getVisibility());
	}
}
