/*
 * Robolectric tests for the encyclopedia and traffic-guide lists opened from the home grid.
 * openFromHome taps a grid position, builds whichever activity class the recorded intent names,
 * and waits in waitForList until its list_view has rows. One test follows a row to the detail
 * screen and fetches the URL its WebView was given. Another points HttpClientUtils.server at a
 * closed port so the retry panel appears, then restores the test server and reloads.
 */
package cn.lannelix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;

import com.sw.core.utils.HttpClientUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import appserver.AppServer;

public class EncyclopediaTrafficTest extends AppTestBase {

	/** Taps the home grid item and answers the screen it opens, once its list has loaded. */
	private static ListView openFromHome(int position) throws Exception {
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shadow's performItemClick fires the grid's item listener for the given position
		// without a real view.
		shadowOf((GridView) main.findViewById(R.id.gv_menu)).performItemClick(position);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Different positions open different activities, so the class is looked up by the name in
		// the intent.
		return waitForList(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(android.app.Activity.class), next).setup().get());
	}

	private static ListView waitForList(final android.app.Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View list = screen.findViewById(R.id.list_view);
				// The list is ready only when it exists and its adapter has at least one row.
				return list != null && ((ListView) list).getAdapter().getCount() > 0;
			}
		});
		return (ListView) screen.findViewById(R.id.list_view);
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void encyclopediaRowOpensItsPageFromTheServer() throws Exception {
		ListView list = openFromHome(4);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("轮胎的保养常识", title(list, 1));
		shadowOf(list).performItemClick(1);
		// The list's context is the activity that holds it, whose shadow recorded the detail
		// screen's start.
		Intent detail = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		EncyclopediaDetailActivity page = Robolectric.buildActivity(EncyclopediaDetailActivity.class, detail).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		// Row 1 is the article with id 2; the query parameter name must match exactly as written.
		assertEquals(server.url() + "/api/encyclopediaDetail?encylopediaID=2", url);
		InputStream in = new URL(url).openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole page as
		// one token.
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>轮胎的保养常识</h2>"));
		in.close();
	}

	@Test
	public void encyclopediaShowsRetryOnBrokenConnectionAndReloads() throws Exception {
		// Port 0 binds a free port; stopping the server leaves a URL on which nothing listens.
		AppServer dead = AppServer.start(0);
		dead.stop();
		HttpClientUtils.server = dead.url();
		final EncyclopediaListActivity screen = Robolectric.buildActivity(EncyclopediaListActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.load_empty_content) != null;
			}
		});
		assertEquals(screen.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
		HttpClientUtils.server = server.url();
		screen.findViewById(R.id.load_empty_content).performClick();
		// After the retry the list refills with all 5 articles.
		assertEquals(5, waitForList(screen).getAdapter().getCount());
	}

	@Test
	public void trafficGuideListsTheGuides() throws Exception {
		ListView list = openFromHome(5);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("驾驶证换证流程", title(list, 0));
	}
}
