/*
 * Robolectric tests for the business list screen, which is reached from the home grid.
 * openFromHome builds MainActivity, taps grid item 2, builds BusinessListActivity from the intent
 * that tap records, and returns it once the list view exists. Each test then works the filter bar
 * (tab 0 picks the city, tab 1 picks the order), the pull-up footer, or the empty and retry
 * panels, and checks the rows the server sends back. Helpers look up views again on each call
 * because a reload can swap which view is shown. HttpClientUtils.server is static, so the retry
 * test puts the working address back before it reloads.
 */
package cn.lannelix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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

import java.util.concurrent.Callable;

public class BusinessListActivityTest extends AppTestBase {

	/** Home grid item 2 → the business list, once its first page has arrived. */
	private static BusinessListActivity openFromHome() throws Exception {
		// The first-run flag is stored as false before MainActivity is built; every home-grid
		// helper in these tests does this first.
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gv_menu)).performItemClick(null, 2, 2);
		// Robolectric only records the start request, so the next screen is built by hand from the
		// recorded intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class, intent).setup().get();
		// setup() returns before the first page arrives, and list_view is only findable once it
		// has, so the helper waits for the id to resolve.
		waitForView(list, R.id.list_view);
		return list;
	}

	private static void waitForView(final BusinessListActivity list, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(id) != null;
			}
		});
	}

	private static ListAdapter rows(BusinessListActivity list) {
		// The adapter is unwrapped from its HeaderViewListAdapter so that counts leave out the
		// footer; a full first page gives 10 here, while ListView.getCount also counts the footer.
		return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
	}

	private static void waitForRows(final BusinessListActivity list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == count;
			}
		});
	}

	private static String rowText(BusinessListActivity list, int row, int id) {
		// Passing null as convertView inflates a new row on each call, so the text read matches
		// the adapter's current data.
		return ((TextView) rows(list).getView(row, null, null).findViewById(id)).getText().toString();
	}

	/** The filter bar's tab (0 city, 1 order): its title button, or after tapping it, its choice list. */
	private static View tab(BusinessListActivity list, int tab, boolean open) {
		ViewGroup bar = (ViewGroup) list.findViewById(R.id.expandtab_view);
		// Bar child 0 holds one title button per tab and child 1 holds the matching choice panels
		// in the same order, so one index selects both.
		View button = ((ViewGroup) bar.getChildAt(0)).getChildAt(tab);
		if (!open) {
			return button;
		}
		button.performClick();
		// The click opens the panel, and the panel's first child is the choice list.
		return ((ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(tab)).getChildAt(0);
	}

	@Test
	public void cityFilterListsCitiesAndReloadsForTheChoice() throws Exception {
		BusinessListActivity list = openFromHome();
		assertEquals(10, rows(list).getCount());
		assertEquals("台州市", ((TextView) tab(list, 0, false)).getText());
		ListView cities = (ListView) tab(list, 0, true);
		// The current city comes first, followed by the full list, for 298 entries in all.
		assertEquals(298, cities.getCount());
		assertEquals("台州市", cities.getItemAtPosition(0));
		assertEquals("鞍山市", cities.getItemAtPosition(1));
		int hangzhou = 0;
		// The target city is found by scanning, so the test does not depend on its position in the
		// list.
		while (!"杭州市".equals(cities.getItemAtPosition(hangzhou))) {
			hangzhou++;
		}
		cities.performItemClick(null, hangzhou, hangzhou);
		// The choice starts a reload, and the chosen city has 2 businesses, so the wait ends when
		// the unwrapped count reaches 2.
		waitForRows(list, 2);
		assertEquals("杭州大众4S店", rowText(list, 0, R.id.tv_title));
		assertEquals("杭州市", ((TextView) tab(list, 0, false)).getText());
	}

	@Test
	public void orderFilterReloadsNearestFirstAndPullUpLoadsToTheLastPage() throws Exception {
		// next to 椒江车之家快修店 (BD-09 121.4205, 28.6523)
		AppApplication.saveLongitudeAndLatitude(RuntimeEnvironment.getApplication(), "121.4206", "28.6524");
		// The stored location is 0.0001 above the shop in both longitude and latitude, which the
		// distance column shows as 15m.
		BusinessListActivity list = openFromHome();
		((ListView) tab(list, 1, true)).performItemClick(null, 0, 0);
		assertEquals("离我最近", ((TextView) tab(list, 1, false)).getText());
		waitForRows(list, 10);
		assertEquals("椒江车之家快修店", rowText(list, 0, R.id.tv_title));
		assertEquals("15m", rowText(list, 0, R.id.tv_distance));
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		// The last position of the wrapped adapter is the footer, and its first child is the
		// tappable load-more view.
		View more = ((ViewGroup) listView.getAdapter().getView(listView.getCount() - 1, null, listView)).getChildAt(0);
		more.performClick();
		// Time is idled before waiting, so the footer's posted load can start.
		idleFor(1000);
		// 10 rows from the first page plus 2 from the next make 12. That is the last page, so the
		// footer's more view is then GONE.
		waitForRows(list, 12);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void cityWithoutBusinessesShowsNoDataPanel() throws Exception {
		final BusinessListActivity list = openFromHome();
		((ListView) tab(list, 0, true)).performItemClick(null, 1, 1);
		// Choice 1 is a city with no businesses, so the empty panel is shown instead of the list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.findViewById(R.id.list_view).getVisibility());
	}

	@Test
	public void brokenConnectionShowsRetryPanelThatReloads() throws Exception {
		// The working address is kept so it can be restored before the retry.
		String live = HttpClientUtils.server;
		BusinessListActivity list = openFromHome();
		// Nothing listens on loopback port 1, so the reload for the city choice fails to connect.
		HttpClientUtils.server = "http://127.0.0.1:1";
		((ListView) tab(list, 0, true)).performItemClick(null, 0, 0);
		// The retry panel exists only after a failed load; its appearance shows that the failure
		// was handled.
		waitForView(list, R.id.load_empty_content);
		assertEquals(list.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
		// The address must be restored before the click, otherwise the retry would fail again.
		HttpClientUtils.server = live;
		list.findViewById(R.id.load_empty_content).performClick();
		waitForView(list, R.id.list_view);
		waitForRows(list, 10);
		// The failed choice left the title on the original city, and the retry reloads that city's
		// 10 rows.
		assertEquals("台州市", ((TextView) tab(list, 0, false)).getText());
	}
}
