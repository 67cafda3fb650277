package com.mitalio;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelriren.AppRun;
import com.pelriren.cy.One;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateJobTest extends AppRun {
	static final String SOURCE = "c1wanwaplj";

	@Test
	public void onMobileDataAsksForWifiThenUpdatesResourcesAndStartsGame() throws Exception {
		network(TYPE_MOBILE);
		File dir = serveUpdate(SOURCE, (16 << 20) + 1, 0, 1); // two 16 MB ranges, the second its last byte
		UpdateActivity update = openUpdate();
		until(() -> dialog().equals(update.getString(R.string.use_wifi_msg)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent game = shadowOf(update).getNextStartedActivity();
		assertEquals(One.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("runable", false));
		assertArrayEquals(Files.readAllBytes(new File(dir, "resources.dat").toPath()),
				Files.readAllBytes(new File(Cocos2dxHelper.getOutDir(update), "resources.dat").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(ENGINE).toPath()),
				Files.readAllBytes(new File(update.getFilesDir(), "liblongjiang.so").toPath()));
	}

	@Test
	public void newerApkIsDownloadedCheckedAndInstalled() throws Exception {
		network(TYPE_WIFI);
		File dir = serveUpdate(SOURCE, 0, 200000, 2);
		UpdateActivity update = openUpdate();
		until(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(Cocos2dxHelper.getOutDir(update), "longjinag.apk").getPath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(dir, "longjinag.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void noNetworkShowsNetworkDialog() throws Exception {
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
