/*
 * Robolectric tests for the map screen opened from the home grid. Each test may first store a
 * position, then taps a grid cell on MainActivity. It builds MapActivity from the intent that the
 * tap recorded and waits until the map view has children or a toast has appeared. The tests then
 * check the marker count, a marker's info view and the navigation intent it starts, or the no-data
 * toast when no position was stored.
 */
package cn.lannelix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MapActivityTest extends AppTestBase {

	/** Home grid item → the map screen it starts, once its markers are shown. */
	private static ViewGroup openFromHome(int position, boolean nearPlaces) throws Exception {
		// With nearPlaces false nothing is stored, so the map screen searches from whatever
		// position it has without a saved one.
		if (nearPlaces) {
			// BD-09 of GCJ-02 121.4221, 28.6512 (Jiaojiang)
			AppApplication.saveLongitudeAndLatitude(RuntimeEnvironment.getApplication(), "121.4286", "28.6572");
		}
		// The first-run flag is cleared before MainActivity is built, so its setup already sees
		// the flag cleared.
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gv_menu)).performItemClick(null, position, position);
		// Under Robolectric the tap only records the intent; it is replayed here into a freshly
		// built MapActivity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		final ViewGroup mapView = (ViewGroup) Robolectric.buildActivity(MapActivity.class, intent).setup().get().findViewById(R.id.bmapView);
		// The wait ends on either outcome, markers or a toast, so the empty-result test returns
		// instead of waiting for markers that never come.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mapView.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return mapView;
	}

	@Test
	public void gasStationMarkerShowsInfoAndStartsNavigation() throws Exception {
		ViewGroup mapView = openFromHome(0, true);
		// The four markers are children 0 to 3; clicking the first one adds its info view as child
		// 4.
		assertEquals(4, mapView.getChildCount());
		mapView.getChildAt(0).performClick();
		View info = mapView.getChildAt(4);
		assertEquals("中国石化开发大道加油站", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
		// The distance in brackets is computed, so only its shape is checked: digits followed by
		// m.
		assertTrue(((TextView) info.findViewById(R.id.tv_subtitle)).getText().toString().matches("椒江区开发大道东段120号\\(\\d+m\\)"));
		info.performClick();
		Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BNavigatorActivity.class.getName(), nav.getComponent().getClassName());
		// The start point must equal the stored position to 1e-9, while the station's end point is
		// only checked to 0.0001.
		assertEquals(121.4286, nav.getDoubleExtra("start_lon", 0), 1e-9);
		assertEquals(28.6572, nav.getDoubleExtra("start_lat", 0), 1e-9);
		assertEquals(121.4285, nav.getDoubleExtra("end_lon", 0), 0.0001);
		assertEquals(28.6574, nav.getDoubleExtra("end_lat", 0), 0.0001);
	}

	@Test
	public void parkingNearSavedPositionAppearAsMarkers() throws Exception {
		// Position 3 in the grid opens the parking search; a marker's text begins with the car
		// park name and a comma.
		ViewGroup mapView = openFromHome(3, true);
		assertEquals(4, mapView.getChildCount());
		assertTrue(((TextView) mapView.getChildAt(0)).getText().toString().startsWith("椒江银泰城地下停车场,"));
	}

	@Test
	public void replyWithoutSuccessShowsNoData() throws Exception {
		// no saved position: the server finds nothing near and answers "NoResult"
		assertEquals(0, openFromHome(0, false).getChildCount());
		// The empty map and this toast are what a reply without success leads to.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}
}
