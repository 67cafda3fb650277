/*
 * Covers the version-update path. With a catalogue whose version differs from the app's, the login
 * flow opens DownLoadActivity with the APK path and update text. Its button downloads the APK,
 * fills the progress bar with byte counts and starts an install. A download from a missing file
 * shows a failure toast and leaves the button ready for another try.
 */
package wxd;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelriren.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wxd.view.DownLoadActivity;
import wxd.view.R;

public class VersionDownloadTest extends AppRun {
	/**
	 * This path is relative to the working directory, so the tests must run from the project root.
	 */
	private static final Path SEED = Paths.get("stubs/seed");

	/** The catalogue with a version other than the manifest's versionName 1.0. */
	@Override
	protected File seed() throws Exception {
		// The changed catalogue goes into a fresh temporary folder, so the shared seed files are
		// never modified.
		Path dir = RuntimeEnvironment.getTempDirectory().create("seed");
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED.resolve("catalogue.json")), UTF_8));
		// StubServer's uv answer sets updated to 1 for any version string other than the one the
		// app sends, so 1.1 against 1.0 triggers the update window.
		seed.getJSONObject("version").put("version", "1.1");
		Files.write(dir.resolve("catalogue.json"), seed.toString().getBytes(UTF_8));
		// StubServer serves /files/ from a files folder next to the catalogue file, so the seed's
		// files are copied beside the new catalogue.
		Files.createDirectory(dir.resolve("files"));
		for (File f : SEED.resolve("files").toFile().listFiles()) {
			Files.copy(f.toPath(), dir.resolve("files").resolve(f.getName()));
		}
		return dir.resolve("catalogue.json").toFile();
	}

	@Test
	public void newVersionOpensDownloadWindowThatDownloadsAndInstalls() throws Exception {
		Activity register = launch();
		register.findViewById(R.id.top_include_main).performClick();
		Activity window = next(next(register)); // the login screen checks the version
		assertEquals(DownLoadActivity.class, window.getClass());
		String path = window.getIntent().getStringExtra("path");
		assertEquals("http://files.game-terrace.example/files/game.apk", path);
		assertEquals("新版本:修复问题", ((TextView) window.findViewById(R.id.tv_updateInfo)).getText().toString());
		window.findViewById(R.id.btn_download).performClick();
		until(() -> shadowOf(window).peekNextStartedActivity() != null);
		Intent install = shadowOf(window).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(SEED.resolve("files/game.apk"));
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
		ProgressBar bar = window.findViewById(R.id.progressBar);
		// Both progress and max equal the APK length, so the bar counts bytes, not percent: a file
		// of N bytes ends at N/N.
		assertEquals(apk.length + "/" + apk.length, bar.getProgress() + "/" + bar.getMax());
		assertEquals(" 下载完成：100%", ((TextView) window.findViewById(R.id.tv_show)).getText().toString());
	}

	@Test
	public void failedDownloadCanBeStartedAgain() {
		// gone.apk is not among the seed files, so StubServer answers 404 and the download fails.
		Intent intent = new Intent(app, DownLoadActivity.class).putExtra("content", "新版本")
				.putExtra("path", "http://files.game-terrace.example/files/gone.apk");
		DownLoadActivity window = Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
		Button button = window.findViewById(R.id.btn_download);
		button.performClick();
		// After the failure toast, the button text is reset and the button is enabled again, so
		// the user can start another download.
		toast("下载失败");
		assertEquals("下载", button.getText().toString());
		assertTrue(button.isEnabled());
	}
}
