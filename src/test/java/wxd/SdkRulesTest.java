package wxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.pelriren.AppRun;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import wxd.bean.User;
import wxd.biz.UserDao;
import wxd.util.Conet;
import wxd.util.ParseData;
import wxd.util.util;
import wxd.view.BuyActivity;
import wxd.view.FindPassWordActivity;
import wxd.view.LandingActivity;
import wxd.view.MainActivity;
import wxd.view.MoreGameActivity;
import wxd.view.MoreGameChange;
import wxd.view.QuickGameActivity;
import wxd.view.R;
import wxd.view.RegisterActivity;
import wxd.view.UserSetActivity;

/** The rules the SDK screens rest on: the request cipher, the user database, the register checks, the back key, and
 * what the screens do when the platform can't be reached. */
public class SdkRulesTest extends AppRun {
	@Test
	public void cipherCarriesAnyTextBothWays() throws Exception {
		// The text holds the form separators & = + % and space, a newline, CJK and a surrogate
		// pair, so every escaping path the cipher has is exercised.
		String text = "g=l&username=玩家_01&password=+/= %\n\uD83D\uDE00";
		assertEquals(text, ParseData.deciphering(ParseData.enciphering(text)));
		// what util.SplitJointStr puts in a field is what the server reads, and the answer reads back
		String password = "a&b=c+d e%f中";
		// Login with the full password gives r 0, and without its last CJK character gives r 1, so
		// the whole field reached the server intact.
		assertEquals("cipher01", request("g", "r", "username", "cipher01", "password", password).getString("username"));
		assertEquals(0, request("g", "l", "username", "cipher01", "password", password).getInt("r"));
		assertEquals(1, request("g", "l", "username", "cipher01", "password", "a&b=c+d e%f").getInt("r"));
		// an answer that is not the cipher, or holds an object that is not a text, fails as its throws clause says,
		// so FatherBiz makes it -1
		ByteArrayOutputStream object = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(object)) {
			out.writeObject(new Date(0));
		}
		// Markup, a short base64 text, a cipher text with its first 8 characters cut, and a
		// serialized Date in place of a text must each throw IOException.
		for (String answer : new String[] {"<html>portal</html>", "AAAA", ParseData.enciphering("x").substring(8),
				Base64.getEncoder().encodeToString(object.toByteArray())}) {
			try {
				ParseData.deciphering(answer);
				fail(answer);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void userDatabaseKeepsOneLastUserAndTheRememberFlag() {
		UserDao dao = new UserDao(app);
		util.saveUserInfor(new User("amy01", "pass01", "", 1, 0, 1), app);
		util.saveUserInfor(new User("bob01", "pass02", "", 1, 0, 1), app);
		util.saveUserInfor(new User("quick1", "pass03", "", 0, 1, 1), app);
		// bob01 stays the last user and quick1 is not marked, though quick1 was saved after it and
		// becomes Conet.user.
		assertEquals(1, dao.find("bob01").getIsLastTime());
		assertEquals(0, dao.find("amy01").getIsLastTime());
		assertEquals(0, dao.find("quick1").getIsLastTime());
		assertEquals("quick1", Conet.user.getUsername());
		// a login of a saved account makes it the last and current user, with the login's remember flag
		assertTrue(util.updateUserLastTime(app, dao, "amy01", 0));
		assertEquals(1, dao.find("amy01").getIsLastTime());
		assertEquals(0, dao.find("bob01").getIsLastTime());
		assertEquals(0, dao.find("amy01").getState());
		assertEquals("amy01", Conet.user.getUsername());
		// An unknown name returns false and adds nothing: the cached list stays at 3.
		assertFalse(util.updateUserLastTime(app, dao, "nobody", 1));
		assertEquals(3, Conet.usersData.size());
		// the remember box changes the flag only, and the current user sees it
		util.updateUserState(dao, "amy01", 1);
		assertEquals(1, Conet.user.getState());
		assertEquals(1, dao.find("amy01").getIsLastTime());
		util.updateUserState(dao, "bob01", 0);
		assertEquals(0, dao.find("bob01").getState());
		assertEquals(1, dao.find("amy01").getIsLastTime());
		// An unknown name changes nothing and adds no row.
		util.updateUserState(dao, "nobody", 1);
		assertEquals(3, dao.findAll().size());
	}

	@Test
	public void registerChecksNameAndPasswordBeforeSending() throws Exception {
		RegisterActivity register = (RegisterActivity) launch();
		// Each row is name, password, expected toast: names shorter than 4, longer than 20 or
		// holding '!' fail, as do a password equal to the name and passwords shorter than 6 or
		// longer than 20.
		String[][] wrong = {{"abc", "123456", "用户名格式不正确"}, {"abc!d", "123456", "用户名格式不正确"},
				{"a23456789012345678901", "123456", "用户名格式不正确"}, {"abcd", "abcd", "用户名与密码不能一致"},
				{"abcd", "12345", "密码长度必须大于6位"}, {"abcd", "123456789012345678901", "密码长度必须大于6位,小于20位"}};
		for (String[] c : wrong) {
			ShadowToast.reset();
			type(register, R.id.main_EVuserName, c[0]);
			type(register, R.id.main_EVpassWord, c[1]);
			register.login(null);
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			// A rejected form never shows the loading dialog, so nothing was sent.
			assertFalse(register.mdialog.isShowing());
		}
		// the edges are fine: names of 4 and 20, passwords of 6 and 20
		String[][] right = {{"abcd", "123456"}, {"a_345678901234567890", "12345678901234567890"}};
		for (String[] c : right) {
			ShadowToast.reset();
			type(register, R.id.main_EVuserName, c[0]);
			type(register, R.id.main_EVpassWord, c[1]);
			register.login(null);
			toast("注册成功");
			// The server now accepts a login with the new account.
			assertEquals(0, request("g", "l", "username", c[0], "password", c[1]).getInt("r"));
		}
	}

	@Test
	public void screensThatCannotReachThePlatformCloseTheirLoading() throws Exception {
		Activity register = launch();
		server.stop(); // the device is online, the platform is not
		click(register, "快速游戏");
		QuickGameActivity quick = (QuickGameActivity) next(register);
		until(() -> !quick.mdialog.isShowing());
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
		click(quick, "进入游戏"); // no random account came
		assertEquals("获取随机账号失败,请检查网络...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(quick).getNextStartedActivity());
		MoreGameActivity news = open(MoreGameActivity.class);
		until(() -> !news.mdialog.isShowing());
		MoreGameChange more = open(MoreGameChange.class);
		until(() -> !more.mdialog.isShowing());
		BuyActivity.gameList = null; // as in a fresh process
		BuyActivity buy = open(BuyActivity.class);
		toast("网络连接异常");
		until(() -> !ShadowDialog.getLatestDialog().isShowing()); // its loading dialog
		buy.ClickGame("1005"); // the page lets the player choose a game before the list has come
		// The chooser is posted to the main looper; idling runs it so the dialog exists.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选择游戏列表", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Conet.gameInfor = null; // the app starts again: the splash can't get the game's information
		ShadowToast.reset();
		next(open(com.pelriren.cy.One.class));
		toast("网络连接异常");
	}

	@Test
	public void nicknameModeSendsTheChosenNicknameAndOpensQuickGame() throws Exception {
		Conet.userWay = 0; // the game's choice: user name and nickname
		RegisterActivity register = (RegisterActivity) launch();
		type(register, R.id.main_EVuserName, "nickuser");
		type(register, R.id.main_EVpassWord, "nickpass1");
		// Without a nickname the form stops at a toast; the suggest button fetches one, and its
		// loading dialog closing means it came.
		click(register, "注册");
		assertEquals("请输入昵称,或随机生成昵称", ShadowToast.getTextOfLatestToast());
		click(register, "推荐昵称");
		until(() -> !register.mdialog.isShowing());
		click(register, "注册");
		toast("注册成功");
		// A non-empty nickname on the server shows the chosen one was sent with the register
		// request.
		assertFalse(request("g", "l", "username", "nickuser", "password", "nickpass1").getString("nickname").isEmpty());
		open(QuickGameActivity.class);
	}

	@Test
	public void backKeyExitsOnTheSdkScreensOnlyBeforeTheGame() {
		Activity splash = next(open(com.pelriren.cy.One.class));
		until(() -> Conet.gameInfor != null); // the splash waits its 3 s
		int pid = Process.myPid();
		for (Class<? extends Activity> c : List.of(MainActivity.class, UserSetActivity.class, LandingActivity.class,
				RegisterActivity.class, QuickGameActivity.class, FindPassWordActivity.class, MoreGameActivity.class)) {
			// MainActivity is the screen the splash led to, so it is reused rather than opened
			// again.
			Activity screen = c == MainActivity.class ? splash : open(c);
			// With loginback set, back must leave the process alive; with it cleared it must kill
			// it. The kill record is cleared after each screen.
			Conet.loginback = true;
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(c.getName(), ShadowProcess.wasKilled(pid));
			Conet.loginback = false;
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(c.getName(), ShadowProcess.wasKilled(pid));
			ShadowProcess.clearKilledProcesses();
		}
	}
}
