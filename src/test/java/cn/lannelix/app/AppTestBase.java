package cn.lannelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.sw.core.utils.HttpClientUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/**
 * Runs each test against a fresh server replacement on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AppServer server;

	private ThreadPoolExecutor requests;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(0);
		HttpClientUtils.server = server.url();
		requests = keepRequests();
	}

	@After
	public void stopServer() throws Exception {
		requests.shutdown();
		requests.awaitTermination(30, TimeUnit.SECONDS);
		server.stop();
	}

	/**
	 * Gives the app's HTTP client a pool that keeps every request it is handed until the pool is
	 * dropped: loopj posts each reply through a handler that holds the app's response handler weakly,
	 * so without this a garbage collection before the main looper idles again loses the reply. The
	 * pool runs one request at a time: loopj 1.4.4 runs all requests in one shared HttpContext, and
	 * httpclient 4.5 (this host's stand-in for Android's own) reads the connection back from it, so
	 * two requests at once can fail on each other's released connection.
	 */
	public static ThreadPoolExecutor keepRequests() throws Exception {
		final List<Runnable> kept = Collections.synchronizedList(new ArrayList<Runnable>());
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>()) {
			@Override
			protected <T> RunnableFuture<T> newTaskFor(Runnable request, T value) {
				kept.add(request);
				return super.newTaskFor(request, value);
			}
		};
		Field client = HttpClientUtils.class.getDeclaredField("client");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(null)).setThreadPool(pool);
		return pool;
	}

	/** Restarts the server replacement on its seed with one text replaced. */
	protected void reseed(String from, String to) throws Exception {
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8");
		Files.write(file.toPath(), seed.replace(from, to).getBytes("UTF-8"));
		server.stop();
		System.setProperty("server.data", file.getPath());
		server = AppServer.start(0);
		System.clearProperty("server.data");
		HttpClientUtils.server = server.url();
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

	/** Opens the drawer item of the home screen and answers the screen it starts. */
	protected static Intent drawer(int position) {
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Starts the screen the intent names (or, with no component, the given one). */
	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent() == null ? c.getName() : intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The screen's list once its adapter counts at least n rows (headers and footers included). */
	protected static ListView loaded(final Activity a, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View l = a.findViewById(R.id.list_view);
				return l instanceof ListView && ((ListView) l).getAdapter().getCount() >= n;
			}
		});
		return (ListView) a.findViewById(R.id.list_view);
	}

	protected static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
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
