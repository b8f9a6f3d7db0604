// The start of the program here: the server replacement plus the app under Robolectric (see the class comment).
package appstart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;
import cn.lannelix.app.SplashScreenActivity;

import com.sw.core.utils.HttpClientUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import appserver.AppServer;

/**
 * The start: runs the server replacement on a free local port, points the app at it, launches the
 * launcher activity under Robolectric (the app's host here), then prints what the home screen shows
 * and writes a screenshot to target/home.png. Run with
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server take any free port, and url() gives its address.
		// HttpClientUtils.server must point there before any activity starts a request.
		AppServer server = AppServer.start(0);
		HttpClientUtils.server = server.url();
		// This swaps the app's HTTP client onto a one-thread pool that keeps every request, so no
		// reply is lost to garbage collection. The finally block shuts the pool down.
		ThreadPoolExecutor requests = AppTestBase.keepRequests();
		try {
			// setup() runs the splash screen's onCreate. That only starts MainActivity and
			// finishes, so the splash activity matters here only for the intent it records.
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			// A later run: the first one would open the city picker before loading.
			AppApplication.saveFirst(splash, false);
			// Robolectric records the started intent but does not launch it. Building MainActivity
			// from it reproduces the launch, after saveFirst has already marked this as a later
			// run.
			Intent home = shadowOf(splash).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
			TextView oil93 = (TextView) main.findViewById(R.id.tv_oilPrice1);
			TextView temp = (TextView) main.findViewById(R.id.tv_weather_temp1);
			// The deadline only ends the polling loop and fails nothing. On a slow run the
			// printout can still show unloaded values.
			long end = System.currentTimeMillis() + 30000;
			// This moves the main looper's clock on by 1.1 s, so delayed posts run before polling
			// starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			// The replies have not arrived while the 93# price still reads "0.00" or the first
			// temperature is empty. Each pass runs the posted replies with idle(), then sleeps so
			// the request thread can work.
			while (("0.00".equals(oil93.getText().toString()) || temp.getText().length() == 0)
					&& System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			// The title and the city button live in the custom action bar view, not in the
			// content, so they are looked up there.
			View bar = main.getSupportActionBar().getCustomView();
			System.out.println("== Home screen ==");
			System.out.println("Title: " + text(bar, R.id.tv_action_title) + "    City: "
					+ ((Button) bar.findViewById(R.id.btn_action_right)).getText());
			System.out.println(text(main, R.id.tv_week) + "    " + text(main, R.id.tv_pm));
			int[] dates = { R.id.tv_weather_date1, R.id.tv_weather_date2, R.id.tv_weather_date3 };
			int[] temps = { R.id.tv_weather_temp1, R.id.tv_weather_temp2, R.id.tv_weather_temp3 };
			int[] washes = { R.id.tv_weather_wash1, R.id.tv_weather_wash2, R.id.tv_weather_wash3 };
			for (int i = 0; i < 3; i++) {
				System.out.println(text(main, dates[i]) + "  " + text(main, temps[i]) + "  " + text(main, washes[i]));
			}
			System.out.println("Oil 93#: " + oil93.getText() + "    97#: " + text(main, R.id.tv_oilPrice2));
			GridView grid = (GridView) main.findViewById(R.id.gv_menu);
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Each label comes from menu_titles by position, so the array needs at least as
				// many entries as the grid's adapter has rows.
				items.append(i == 0 ? "" : " | ").append(main.getResources().getStringArray(R.array.menu_titles)[i]);
			}
			System.out.println("Grid: " + items);
			View root = main.getWindow().getDecorView();
			// The decor view must already be laid out by setup(), because createBitmap rejects a
			// zero width or height.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, so target must exist there.
			FileOutputStream out = new FileOutputStream("target/home.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: target/home.png");
		} finally {
			// This runs even when the steps above throw, so the pool and the server port are
			// released either way.
			requests.shutdown();
			server.stop();
		}
	}

	/**
	 * This overload is for views outside the activity's content, such as the action bar's custom
	 * view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
