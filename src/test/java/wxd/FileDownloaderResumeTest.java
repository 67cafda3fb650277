/*
 * Checks that FileDownloader resumes a paused download rather than starting it over. The first run
 * is paused once half the file has been reported. The second run must finish, and its first
 * progress value must already lie beyond the stored one. The saved file must then match the served
 * one byte for byte. Progress and completion reach the test through the handler and callback that
 * download installs.
 */
package wxd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelriren.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import wxd.download.FileDownloader;
import wxd.view.DownLoadActivity;

public class FileDownloaderResumeTest extends AppRun {
	private static final String URL = "http://cdn.game-assets.example/update/resources.dat";
	private final List<Integer> progress = new ArrayList<>();
	/**
	 * The value stays -1 until the Download callback fires, so it also shows whether a run
	 * finished.
	 */
	private int completed = -1;

	@Test
	public void pausedDownloadResumesFromStoredProgressWithRange() throws Exception {
		// This is 1048576 bytes, so the first run pauses at the first report of at least 524288.
		int size = 1 << 20;
		File served = new File(serveUpdate("c1wanwaplj", size, 0, 1), "resources.dat");
		download(size / 2);
		assertEquals(-1, completed);
		int stored = progress.get(progress.size() - 1);
		// Progress arrives in steps, so the last report may overshoot the pause point but must
		// stay below the full size.
		assertTrue(stored >= size / 2 && stored < size);
		progress.clear();
		// Integer.MAX_VALUE is never reached, so this run is never paused.
		download(Integer.MAX_VALUE);
		assertEquals(size, completed);
		assertTrue("resumed at " + progress.get(0), progress.get(0) > stored); // only a Range request starts past it
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(
				Environment.getExternalStorageDirectory() + DownLoadActivity.downloadPath + "resources.dat").toPath()));
	}

	/** Downloads URL with a new FileDownloader, pausing it once pauseAt bytes are reported. */
	private void download(int pauseAt) throws Exception {
		// A one-element array lets the handler, built before the downloader exists, reach the
		// downloader once it is assigned.
		FileDownloader[] d = new FileDownloader[1];
		// Overriding sendMessageAtTime captures each message at the moment it is sent. Returning
		// true without queueing means nothing is handled later on the looper.
		d[0] = new FileDownloader(URL, new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// Messages with what 1 carry the byte count under "currentlength"; any other
				// message is ignored.
				if (msg.what == 1) {
					progress.add(msg.getData().getInt("currentlength"));
					if (progress.get(progress.size() - 1) >= pauseAt) {
						d[0].setPause();
					}
				}
				return true;
			}
		}, app);
		d[0].Download(size -> completed = size);
	}
}
