package wxd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelriren.AppRun;

import org.junit.Test;

import wxd.util.Conet;
import wxd.view.RegisterActivity;

public class SplashJobTest extends AppRun {
	@Test
	public void firstRunOpensRegister() {
		Activity screen = launch();
		assertEquals(RegisterActivity.class, screen.getClass());
		assertEquals(111, Conet.terraceInfor.getPid());
	}
}
