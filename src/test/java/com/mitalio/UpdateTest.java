/*
 * End-to-end Robolectric runs of UpdateActivity against StubServer. They cover resources and the
 * engine library downloaded after a mobile-data prompt, resources fetched again after being
 * deleted, and a newer apk checked and handed to the installer. They also cover one orientation
 * listener across pause and resume, and the dialogs for no network and for a config without this
 * source. Each test sets the network, serves files and opens the screen. It then runs the main
 * looper until the dialog, toast or started activity it expects appears.
 */
package com.mitalio;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.pelriren.AppRun;
import com.pelriren.cy.One;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppRun {
	/**
	 * The keyvalue the update looks for in the served config. A config served under another
	 * keyvalue leads to the check-failed dialog.
	 */
	static final String SOURCE = "c1wanwaplj";

	@Test
	public void onMobileDataAsksForWifiThenUpdatesResourcesAndStartsGame() throws Exception {
		network(TYPE_MOBILE);
		File dir = serveUpdate(SOURCE, (16 << 20) + 1, 0, 1); // two 16 MB ranges, the second its last byte
		UpdateActivity update = openUpdate();
		until(() -> dialog().equals(update.getString(R.string.use_wifi_msg)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(update).peekNextStartedActivity() != null);
		// Once every file is in place, the game is started as One with runable set to true.
		Intent game = shadowOf(update).getNextStartedActivity();
		assertEquals(One.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("runable", false));
		// resources.dat lands in Cocos2dxHelper's output directory and the library in the app's
		// files directory, each byte for byte as served.
		assertArrayEquals(Files.readAllBytes(new File(dir, "resources.dat").toPath()),
				Files.readAllBytes(new File(Cocos2dxHelper.getOutDir(update), "resources.dat").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(ENGINE).toPath()),
				Files.readAllBytes(new File(update.getFilesDir(), "liblongjiang.so").toPath()));
	}

	@Test(timeout = 60000)
	public void resourcesGoneAfterAnUpdateAreFetchedAgainAfterAskingForWifiAgain() throws Exception {
		network(TYPE_WIFI);
		File dir = serveUpdate(SOURCE, 100000, 0, 1);
		UpdateActivity first = openUpdate();
		until(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(One.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// update is the controller kept by openUpdate, and destroying it ends the first run.
		update.destroy(); // keeps the update's progress: every range done
		File resources = new File(Cocos2dxHelper.getOutDir(first), "resources.dat");
		// delete returning true shows that the first run had written the file.
		assertTrue(resources.delete());
		network(TYPE_MOBILE);
		UpdateActivity again = openUpdate();
		until(() -> dialog().equals(again.getString(R.string.use_wifi_msg)));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the saved ranges are done but the file is gone: it is fetched again, on mobile data after asking again
		until(() -> ShadowToast.showedToast(again.getString(R.string.res_download_uncompleted)));
		// Waiting for a new dialog object shows that the retry asked again rather than reusing the
		// first answer.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
		assertEquals(again.getString(R.string.use_wifi_msg), dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra("runable", false));
		assertArrayEquals(Files.readAllBytes(new File(dir, "resources.dat").toPath()), Files.readAllBytes(resources.toPath()));
	}

	@Test
	public void resumedUpdateScreenKeepsOneOrientationListener() throws Exception {
		// Auto-rotate is on and an accelerometer is present, so the screen can register an
		// orientation listener.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		SensorManager sensors = app.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		network(TYPE_WIFI);
		serveUpdate("otherchannel", 1000, 0, 1);
		openUpdate();
		// Two pause and resume cycles must leave exactly one listener, so a resume doesn't stack a
		// second one.
		update.pause().resume().pause().resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void newerApkIsDownloadedCheckedAndInstalled() throws Exception {
		network(TYPE_WIFI);
		File dir = serveUpdate(SOURCE, 0, 200000, 2);
		UpdateActivity update = openUpdate();
		until(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		// ACTION_VIEW with the package-archive type, over the file in the output directory, hands
		// the apk to the system installer.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(Cocos2dxHelper.getOutDir(update), "longjinag.apk").getPath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(dir, "longjinag.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void noNetworkShowsNetworkDialog() throws Exception {
		// -1 means no active network, which leads to the network-error dialog.
		network(-1);
		serveUpdate(SOURCE, 1000, 0, 1);
		UpdateActivity update = openUpdate();
		until(() -> dialog().equals(update.getString(R.string.network_error_msg)));
	}

	@Test
	public void configWithoutThisSourceShowsCheckFailed() throws Exception {
		network(TYPE_WIFI);
		serveUpdate("otherchannel", 1000, 0, 1);
		UpdateActivity update = openUpdate();
		until(() -> dialog().equals(update.getString(R.string.check_failed_msg)));
	}
}
