import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelriren.cy.One;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start (not a test): runs the stand-in platform server, launches the app from AppBase and One on a fresh
 * device under Robolectric, follows it through the splash to the first SDK screen, and prints each screen.
 * Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(new File("stubs/seed/catalogue.json"));
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
					.getPackageManager().getPackageInfo("com.pelriren.cytjtwo", 4096).requestedPermissions);
			Activity one = Robolectric.buildActivity(One.class).setup().get();
			Activity screen = follow(one);
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				Activity next = follow(screen);
				if (next != screen) {
					screen = next;
					if (!screen.getClass().getSimpleName().equals("MainActivity")) {
						break;
					}
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Opens the activity that the current one started, if any, and prints it. */
	private static Activity follow(Activity current) {
		Intent intent = shadowOf(current).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return current;
		}
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity next = Robolectric.buildActivity(c, intent).setup().get();
			StringBuilder texts = new StringBuilder();
			collect(next.getWindow().getDecorView(), texts);
			System.out.println("On screen: " + c.getName() + "\n  texts:" + texts);
			return next;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
