package com.pelriren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.util;

/** A device with the app installed and the stand-in server running; helpers to follow the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected StubServer server;
	protected Application app;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// installing an old-target app grants what its manifest asks for; the SD card is in
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process: the SDK's shared state as it starts
		Conet.user = null;
		Conet.usersData = new ArrayList<>();
		Conet.userName = Conet.uid = Conet.session_id = Conet.phone = "";
		Conet.loginback = false;
		Conet.gameInfor = null;
		Conet.terraceInfor = null;
		server = StubServer.start(seed());
	}

	protected File seed() throws Exception {
		return new File("stubs/seed/catalogue.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Waits for the activity to start another one, and opens it. */
	protected static Activity next(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (background work posts to it), at most 15 s. */
	protected static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(20); // what a thread posts right after the condition holds
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** From the launcher through the splash to the first SDK screen. */
	protected static Activity launch() {
		Activity splash = next(open(com.pelriren.cy.One.class));
		assertNotNull(splash);
		return next(splash);
	}

	/** Clicks the visible view that shows text: its android:onClick handler runs. */
	protected static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for the toast with this text. */
	protected static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A platform request sent the way the screens send it, and its answer. */
	protected static JSONObject request(String... keysAndValues) throws Exception {
		HashMap<String, String> data = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(FatherBiz.getString(util.SplitJointStr(data), false));
	}

	/** From the launcher to the first-run register screen, which registers the account: the bind phone screen. */
	protected static Activity registered(String name, String password) {
		Activity register = launch();
		type(register, wxd.view.R.id.main_EVuserName, name);
		type(register, wxd.view.R.id.main_EVpassWord, password);
		click(register, "注册");
		return next(register);
	}
}
