/*
 * Covers the more-games screen in two ways. One test takes a listed game through its info screen,
 * then downloads its APK and checks the install intent and the saved bytes. The other test builds
 * rows with both of the screen's adapters, ListAdapter and MoreChangeAdapter, over two icons of
 * different widths. Each icon must end up in its own row. The helpers read a row's icon width and
 * a view's text.
 */
package wxd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import wxd.adapter.MoreChangeAdapter;
import wxd.bean.MoreInfo;
import wxd.util.Conet;
import wxd.view.GameInfoActivity;
import wxd.view.MoreGameChange;
import wxd.view.R;

public class MoreGamesTest extends AppRun {
	@Test
	public void listedGameShowsItsInfoAndDownloadsToInstall() throws Exception {
		MoreGameChange more = open(MoreGameChange.class);
		ListView list = more.findViewById(R.id.more_listview1);
		// The adapter is set only once the game list has loaded, so the test waits for it before
		// counting rows.
		until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("龙将", text(row, R.id.more_listview_name));
		// Clicking the row must start GameInfoActivity, which shows the same name plus the type
		// text.
		list.performItemClick(row, 0, 0);
		Activity info = next(more);
		assertEquals(GameInfoActivity.class, info.getClass());
		assertEquals("龙将", text(info.getWindow().getDecorView(), R.id.info_title));
		assertEquals("三国策略", text(info.getWindow().getDecorView(), R.id.info_info));
		// The info icon loads after the screen opens, so the test waits for a drawable.
		until(() -> ((ImageView) info.findViewById(R.id.info_icon)).getDrawable() != null);

		// The download icon on the same row starts the download. The install intent follows only
		// once the file is saved, hence the wait.
		row.findViewById(R.id.more_listview_downicon).performClick();
		until(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(Environment.getExternalStorageDirectory(), Conet.DirName + "/game.apk");
		assertEquals(saved.getPath(), install.getData().getPath());
		// The saved APK must hold exactly the bytes of the seed file the test serves.
		assertArrayEquals(Files.readAllBytes(new File("stubs/seed/files/game.apk").toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void eachIconLoadedInTheBackgroundLandsInItsOwnRow() {
		MoreGameChange more = open(MoreGameChange.class);
		ListView list = more.findViewById(R.id.more_listview1);
		// Both adapters run the same check; the adapter's name goes into the icon URL and into the
		// assert message.
		for (String adapter : new String[] {"list", "MoreChangeAdapter"}) {
			ArrayList<MoreInfo> games = new ArrayList<>();
			// The two widths differ, so a row showing the other row's icon gives a wrong width.
			for (String icon : new String[] {"icon.png", "icon2.png"}) { // 48 and 2 px wide
				MoreInfo game = new MoreInfo();
				// The query suffix differs per adapter, so the second pass can't reuse icons the
				// first pass loaded.
				game.icon = "http://files.game-terrace.example/files/" + icon + "?" + adapter; // not loaded before
				games.add(game);
			}
			BaseAdapter rows = adapter.equals("list") ? more.new ListAdapter(more, more, games)
					: new MoreChangeAdapter(more, more, games);
			View first = rows.getView(0, null, list), second = rows.getView(1, null, list);
			// The icons load in the background; until waits for both rows to have one.
			until(() -> icon(first) > 0 && icon(second) > 0);
			// For example, "2 48" would mean the two icons landed in each other's rows.
			assertEquals(adapter, "48 2", icon(first) + " " + icon(second));
		}
	}

	/** The width of the row's icon, 0 while it has none. */
	private static int icon(View row) {
		ImageView icon = row.findViewById(R.id.more_listview_icon);
		// A width of 0 stands for "no icon yet", which the waiting conditions depend on.
		return icon.getDrawable() == null ? 0 : ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
