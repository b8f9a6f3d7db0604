package cn.lannelix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import com.sw.core.utils.HttpClientUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * Runs each test against a fresh server replacement on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AppServer server;

	@Before
	public void startServer() {
		server = AppServer.start(0);
		HttpClientUtils.server = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Saves the server replacement's seeded account (id 1, "test") as the login user. */
	protected static void logIn() {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", 1.0);
		user.put("nickname", "测试车主");
		user.put("name", "张三");
		user.put("mobile", "13800000000");
		AppApplication.saveLoginUser(RuntimeEnvironment.getApplication(), user);
	}

	/** A view of the screen's custom action bar (title, left and right buttons). */
	protected static View actionBarView(SherlockFragmentActivity activity, int id) {
		return activity.getSupportActionBar().getCustomView().findViewById(id);
	}

	/** Lets the main looper's clock run on, for delayed posts. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (at most thirty seconds, for a loaded machine). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
