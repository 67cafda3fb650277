/*
 * Runs two background services end to end. The download service fetches the APK named in
 * Conet.pathUrl and asks to install it, and the saved file must match the seed copy byte for byte.
 * Opening the One splash then starts the notice service, which posts exactly one notification
 * whose tap opens a web page, and a time string is stored in the notice_time preferences.
 */
package wxd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelriren.AppRun;
import com.pelriren.cy.One;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import wxd.backgroundInfo.GameDownService;
import wxd.backgroundInfo.NotificationService;
import wxd.util.Conet;

public class ServicesTest extends AppRun {
	@Test
	public void gameIsDownloadedAndNoticeIsPosted() throws Exception {
		// The test sets this static field before it creates the service, which then downloads from
		// it.
		Conet.pathUrl = "http://files.game-terrace.example/files/game.apk"; // a more-games row chosen
		Robolectric.buildService(GameDownService.class).create();
		// The download finishes asynchronously, so the test waits for an install activity to start
		// instead of checking at once.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Comparing with the seed file under files shows that the whole response body was saved
		// unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/seed/files/game.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));

		next(open(One.class)); // the splash keeps the platform info and starts the notice service
		until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		// The service is built from the intent the splash sent, so it gets the same extras.
		Robolectric.buildService(NotificationService.class, service).create();
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		until(() -> notices.size() == 1);
		Notification notice = notices.getAllNotifications().get(0);
		assertEquals("周末活动", notice.tickerText.toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("http://www.game-terrace.example/act"), open.getData());
		// A later msg request can send this value as time, and StubServer answers with a notice
		// only when that notice's pub_time is greater.
		assertEquals("1765000000", app.getSharedPreferences("notice_time", 0).getString("time", ""));
	}
}
