/*
 * Drives PelrirenActivity the way it runs once the update has left the engine library in the app's
 * files directory. The first test registers an account through FatherBiz. It passes the account's
 * session_id and uid to the activity as extras, then checks the login result the engine side
 * reports, the pay screen and the exit dialog on the back key. The second test stops the server
 * first and expects the login-failed message instead.
 */
package com.pelriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.pelriren.cy.PelrirenActivity;

import game.Game;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import wxd.biz.FatherBiz;
import wxd.util.util;
import wxd.view.BuyActivity;

public class GameTest extends AppRun {
	@Test
	public void updatedGameStartsEngineLogsInPaysAndConfirmsExit() throws Exception {
		// The fields are joined by util.SplitJointStr and sent by FatherBiz.getString. The JSON
		// answer supplies the session_id and uid that the intent below carries.
		HashMap<String, String> register = new HashMap<>();
		register.put("g", "r");
		register.put("gid", Game.gid);
		register.put("username", "player01");
		register.put("password", "secret01");
		JSONObject account = new JSONObject(FatherBiz.getString(util.SplitJointStr(register), false));
		Files.copy(Paths.get(ENGINE), new File(app.getFilesDir(), "liblongjiang.so").toPath()); // as the update leaves it
		// Both fields are static, so they are reset here; a value left by an earlier test could
		// otherwise satisfy the asserts below.
		Cocos2dxHelper.started = false;
		Cocos2dxHelper.opLoginResult = null;
		Intent intent = new Intent(app, PelrirenActivity.class).putExtra("pid", "111").putExtra("runable", true)
				.putExtra("session_id", account.getString("session_id")).putExtra("user", account.getString("uid"));
		PelrirenActivity game = Robolectric.buildActivity(PelrirenActivity.class, intent).setup().get();
		assertTrue(Cocos2dxHelper.started);
		// opLoginResult is checked through until rather than right after setup, because it is not
		// yet set when setup returns.
		until(() -> Cocos2dxHelper.opLoginResult != null);
		JSONObject login = new JSONObject(Cocos2dxHelper.opLoginResult);
		assertEquals(account.getLong("uid"), login.getLong("opId"));
		// opName and opNickName, joined by a space, must give the fixed name shown and the user
		// name registered above.
		assertEquals("c1wanwaplj player01", login.getString("opName") + " " + login.getString("opNickName"));
		// Only the length of opKey is checked, 32 characters, since its value changes from run to
		// run.
		assertEquals(32, login.getString("opKey").length());

		Cocos2dxHelper.PLATFORM_INST.payment("{\"serverID\":1}");
		assertEquals(BuyActivity.class, next(game).getClass());
		// The back key on the game screen must raise the dialog titled confirm_exit_title; the
		// screen itself is not expected to close.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(game.getString(com.mitalio.R.string.confirm_exit_title), dialog());
	}

	@Test
	public void loginCheckThatCannotReachItsServerSaysLoginFailed() throws Exception {
		Files.copy(Paths.get(ENGINE), new File(app.getFilesDir(), "liblongjiang.so").toPath());
		// The server is stopped before launch, so the session "s1" for user "10001" can't be
		// checked and the screen must report the failure.
		server.stop();
		Intent intent = new Intent(app, PelrirenActivity.class).putExtra("pid", "111").putExtra("runable", true)
				.putExtra("session_id", "s1").putExtra("user", "10001");
		PelrirenActivity game = Robolectric.buildActivity(PelrirenActivity.class, intent).setup().get();
		until(() -> dialog().equals(game.getString(com.mitalio.R.string.login_failed_msg)));
	}
}
