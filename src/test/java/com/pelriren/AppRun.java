package com.pelriren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitalio.UpdateActivity;
import com.pelriren.cy.PelrirenActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Random;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.util;

/** A device with the app installed and the stand-in server running; helpers to follow the app's screens. */
@RunWith(AppRunner.class)
public abstract class AppRun {
	protected StubServer server;
	protected Application app;

	@Before
	public void device() throws Exception {
		// Each test gets its own Application and starts again from here.
		app = RuntimeEnvironment.getApplication();
		// installing an old-target app grants what its manifest asks for; the SD card is in
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Mounted external storage lets the update write its downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process: the SDK's shared state as it starts
		Conet.user = null;
		Conet.usersData = new ArrayList<>();
		Conet.userName = Conet.uid = Conet.session_id = Conet.phone = "";
		Conet.loginback = false;
		Conet.userWay = 1;
		Conet.gameInfor = null;
		Conet.terraceInfor = null;
		// A new server per test, started from the seed catalogue and stopped in stopServer.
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
		// The started intent is only peeked at here, then taken and opened.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (background work posts to it), at most 15 s: also when the main
	 * thread was held past them (a test with a timeout sees it interrupted). */
	protected static void until(Callable<Boolean> condition) {
		// The deadline is 15 s from the call.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				// The sleep lets background threads run and post to the main looper before it is
				// idled.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Fails if the condition held only after the deadline, meaning the main thread was
			// held.
			assertTrue("the main thread was held", System.currentTimeMillis() < end);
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

	// ---- device state and the update (com.mitalio.UpdateActivity), for the update and download runs

	protected static final String ENGINE = "target/native/libpelriren.so";
	protected ActivityController<UpdateActivity> update;

	/** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, connected; -1 for none. */
	protected void network(int type) {
		// -1 sets a null NetworkInfo, which util.checkInter reads as no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0
				? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	/** Serves as the update for keyvalue: resources.dat (resSize random bytes) with the engine's library as
	 * liblongjiang.so, and longjinag.apk (apkSize bytes, versionCode) if apkSize > 0; the SD card has 4 GB free. */
	protected File serveUpdate(String keyvalue, int resSize, int apkSize, int versionCode) throws IOException {
		File dir = RuntimeEnvironment.getTempDirectory().create("update").toFile(); // removed at exit
		// resSize 0 serves neither resources.dat nor liblongjiang.so.
		if (resSize > 0) {
			Files.write(dir.toPath().resolve("resources.dat"), bytes(resSize));
			Files.copy(Paths.get(ENGINE), dir.toPath().resolve("liblongjiang.so"));
		}
		if (apkSize > 0) {
			Files.write(dir.toPath().resolve("longjinag.apk"), bytes(apkSize));
		}
		server.setUpdateFiles(dir, keyvalue, versionCode);
		// Block count, free blocks and available blocks are each 1 << 20 = 1,048,576.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		return dir;
	}

	protected static byte[] bytes(int size) {
		byte[] b = new byte[size];
		// Seeding with the size makes the same size give the same bytes on every run.
		new Random(size).nextBytes(b);
		return b;
	}

	/** The game without "runable" (usedEntirePack is false) opens UpdateActivity: opens that, in a fresh process. */
	protected UpdateActivity openUpdate() throws Exception {
		// mCurrDownloadType is static and outlives a test, so it is reset to 0 first.
		Field type = UpdateActivity.class.getDeclaredField("mCurrDownloadType");
		type.setAccessible(true);
		type.set(null, 0);
		// PelrirenActivity starts UpdateActivity, and that intent opens the update.
		Intent intent = shadowOf(open(PelrirenActivity.class)).getNextStartedActivity();
		// The controller is kept so that closeUpdate can destroy it.
		update = Robolectric.buildActivity(UpdateActivity.class, intent).setup();
		return update.get();
	}

	/** The latest alert dialog's message, "" if none. */
	protected static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog with no message gives the text "null".
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	@After
	public void closeUpdate() {
		if (update != null) {
			update.destroy(); // stops its timers and download threads
		}
	}

	/** Clicks the visible view that shows text: its android:onClick handler runs. */
	protected static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	private static View find(View view, String text) {
		// An invisible view hides its whole subtree from the search.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares any CharSequence, including styled text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Views that aren't groups skip the loop.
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
		// Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// Built with util.SplitJointStr, so the request is encoded exactly as the screens encode
		// it.
		return new JSONObject(FatherBiz.getString(util.SplitJointStr(data), false));
	}

	/** From the launcher to the first-run register screen, which registers the account: the bind phone screen. */
	protected static Activity registered(String name, String password) {
		// On a first run, launch lands on the register screen.
		Activity register = launch();
		type(register, wxd.view.R.id.main_EVuserName, name);
		type(register, wxd.view.R.id.main_EVpassWord, password);
		click(register, "注册");
		return next(register);
	}
}
