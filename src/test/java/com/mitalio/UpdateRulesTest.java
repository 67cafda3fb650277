/*
 * Robolectric tests of UpdateActivity's update rules: how Config.parse reads an update
 * description, how the private divide method splits a download into 16 MB ranges, and that an apk
 * whose bytes don't match the advertised MD5 is fetched again before install.
 */
package com.mitalio;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.mitalio.meta.Config;
import com.mitalio.meta.Resource;
import com.pelriren.AppRun;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateRulesTest extends AppRun {
	@Test
	public void configParsesVersionResourcesAndLibraries() throws Exception {
		// keyvalue names the source. resources.dat and the library each map an entry's keyvalue, a
		// screen size or default, to a Resource, and version describes the apk.
		Config c = Config.parse(new JSONObject("{keyvalue:'c1wanwaplj', versionchecksource:0, resourceupdatesource:1,"
				+ " version:{url:'http://h/a.apk', md5:'m0', size:'30', versioncode:'2'},"
				+ " 'resources.dat':[{keyvalue:'1024*768', url:'http://h/r1', md5:'m1', size:10},"
				+ " {keyvalue:'480*320', url:'http://h/r2', md5:'m2', size:20}],"
				+ " 'liblongjiang.so':[{keyvalue:'default', url:'http://h/l', md5:'m3', size:5}]}"));
		assertEquals("c1wanwaplj", c.getKeyValue());
		assertEquals(0, c.getVersionCheckSource());
		assertEquals(1, c.getResourceUpdateSource());
		Resource v = c.getVersion();
		assertEquals("http://h/a.apk m0 30 2", v.getUrl() + " " + v.getMd5() + " " + v.getSize() + " " + v.getVersionCode());
		Resource r = c.getResMap().get("480*320");
		assertEquals("http://h/r2 m2 20", r.getUrl() + " " + r.getMd5() + " " + r.getSize());
		assertEquals(2, c.getResMap().size());
		assertEquals("http://h/l", c.getLibMap().get("default").getUrl());
		// A config with only keyvalue gives null for each missing section and -1 for the missing
		// check source.
		Config bare = Config.parse(new JSONObject("{keyvalue:'x'}"));
		assertNull(bare.getVersion());
		assertNull(bare.getResMap());
		assertNull(bare.getLibMap());
		assertEquals(-1, bare.getVersionCheckSource());
	}

	@Test
	public void divideSplitsDownloadsIn16MbRanges() throws Exception {
		// 16 << 20 is 16,777,216 bytes.
		int chunk = 16 << 20;
		Method divide = UpdateActivity.class.getDeclaredMethod("divide", int.class);
		divide.setAccessible(true);
		UpdateActivity any = Robolectric.buildActivity(UpdateActivity.class).get();
		// divide returns the start offset of each range. A size of exactly one chunk gives one
		// range, one byte more adds a second range starting at chunk, and exactly two chunks still
		// gives two ranges.
		assertArrayEquals(new int[] {0}, (int[]) divide.invoke(any, chunk));
		assertArrayEquals(new int[] {0, chunk}, (int[]) divide.invoke(any, chunk + 1));
		assertArrayEquals(new int[] {0, chunk}, (int[]) divide.invoke(any, 2 * chunk));
	}

	@Test(timeout = 60000)
	public void apkNotMatchingItsMd5IsDownloadedAgain() throws Exception {
		network(TYPE_MOBILE);
		Path apk = serveUpdate(UpdateTest.SOURCE, 0, 100000, 2).toPath().resolve("longjinag.apk");
		byte[] good = Files.readAllBytes(apk), bad = good.clone();
		// Changing one byte in a copy gives a file of the same size with a different MD5.
		bad[50000]++;
		UpdateActivity update = openUpdate();
		// the config with the apk's md5 is read; the download waits for the answer to the use-wifi question
		until(() -> dialog().equals(update.getString(R.string.use_wifi_msg)));
		// The corrupt bytes are written only after the config, with the good file's MD5, has been
		// read, so the download that follows fails the check.
		Files.write(apk, bad);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.showedToast(update.getString(R.string.apk_download_uncompleted)));
		// Restoring the good file before the retry lets the second download pass the check.
		Files.write(apk, good);
		// still on mobile data: the new download asks again
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
		assertEquals(update.getString(R.string.use_wifi_msg), dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(update).peekNextStartedActivity() != null);
		// The file handed to the installer must equal the good bytes, which shows the corrupt
		// download was not kept.
		assertArrayEquals(good, Files.readAllBytes(new File(shadowOf(update).getNextStartedActivity().getData().getPath()).toPath()));
	}
}
