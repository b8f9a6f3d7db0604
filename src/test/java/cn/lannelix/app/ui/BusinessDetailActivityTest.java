/*
 * Robolectric tests that walk from the business list into a business's detail screen and on to its
 * map, booking form, info, pictures and evaluations, all served by the test server. Each screen is
 * built from the intent the previous one started. Waits poll the main looper until a view appears
 * or fills with text. Two cases reseed the server with edited data to reach the no-pictures and
 * multi-page states. One case points the client at an unreachable address to make a page load
 * fail.
 */
package cn.lannelix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.R;

import com.sw.core.utils.HttpClientUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class BusinessDetailActivityTest extends AppTestBase {

	/** The business list's first row (台州大众4S店, id 1) → its detail, loaded. */
	private static BusinessDetailActivity openFromList() throws Exception {
		// The list loads asynchronously, so the test waits for its list view before clicking.
		BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
		waitForView(list, R.id.list_view);
		((ListView) list.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("EXT_ID"));
		final BusinessDetailActivity detail = Robolectric.buildActivity(BusinessDetailActivity.class, intent).setup().get();
		// The detail is ready once its title view exists and holds text, filled from the detail
		// reply.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.tv_title) != null && text(detail, R.id.tv_title).length() > 0;
			}
		});
		return detail;
	}

	/** Taps the view and builds the screen it starts, once the view id is there. */
	private static <T extends Activity> T follow(Activity from, int id, Class<T> screen, int waitId) throws Exception {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T to = Robolectric.buildActivity(screen, intent).setup().get();
		// Waiting for a view id that the target screen builds after loading keeps the caller's
		// assertions from reading an empty screen.
		waitForView(to, waitId);
		return to;
	}

	private static void waitForView(final Activity activity, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// findViewById returns null until the view is in the hierarchy, so a non-null
				// result marks that view as shown.
				return activity.findViewById(id) != null;
			}
		});
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsBusinessAndFavouritesItAfterLogin() throws Exception {
		BusinessDetailActivity detail = openFromList();
		assertEquals("台州大众4S店", text(detail, R.id.tv_title));
		assertEquals("4S店", text(detail, R.id.tv_type));
		assertEquals("椒江区开发大道东段188号", text(detail, R.id.tv_address));
		Button favorite = (Button) actionBarView(detail, R.id.btn_action_right);
		assertEquals("收藏", favorite.getText().toString());
		// Without a login, favouriting opens the login screen. After logIn the same button posts
		// the favourite, relabels itself and disables itself.
		favorite.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		logIn();
		favorite.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("已收藏", favorite.getText().toString());
		assertFalse(favorite.isEnabled());
	}

	@Test
	public void detailOpensItsPlaceOnTheMapAndTheBookingForm() throws Exception {
		logIn();
		BusinessDetailActivity detail = openFromList();
		MapActivity map = follow(detail, R.id.btn_business_map, MapActivity.class, R.id.tv_title);
		// one marker, its info window open
		assertEquals(2, ((ViewGroup) map.findViewById(R.id.bmapView)).getChildCount());
		assertEquals("台州大众4S店", text(map, R.id.tv_title));
		// no position saved: no distance
		assertEquals("椒江区开发大道东段188号", text(map, R.id.tv_subtitle));
		// Booking passes the business id and name to the order form as intent extras.
		detail.findViewById(R.id.btn_submit).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("EXT_ID"));
		assertEquals("台州大众4S店", order.getStringExtra("EXT_BUSINESS_NAME"));
	}

	@Test
	public void infoShowsTextAndPicturesThatOpenThePictureScreen() throws Exception {
		BusinessInfoActivity info = follow(openFromList(), R.id.btn_business_info, BusinessInfoActivity.class, R.id.grid_view);
		assertEquals("台州大众4S店", ((TextView) actionBarView(info, R.id.tv_action_title)).getText().toString());
		assertEquals("大众品牌授权经销商，提供新车销售、原厂保养、钣金喷漆和保险理赔服务。", text(info, R.id.tv_business_info));
		GridView grid = (GridView) info.findViewById(R.id.grid_view);
		// The seed's three pictures give three grid cells. Tapping the second opens the picture
		// screen, which lays out all three.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(info).getNextStartedActivity();
		BusinessPictureActivity pictures = Robolectric.buildActivity(BusinessPictureActivity.class, intent).setup().get();
		assertEquals("台州大众4S店", ((TextView) actionBarView(pictures, R.id.tv_action_title)).getText().toString());
		assertEquals(3, ((ViewGroup) pictures.findViewById(R.id.ll_pictures)).getChildCount());
	}

	@Test
	public void infoHidesGridWithoutPictures() throws Exception {
		// Replacing the first business's picture list with [] leaves it with no pictures, so the
		// info screen should hide its grid.
		reseed("[\"/img/business1_1.png\", \"/img/business1_2.png\", \"/img/business1_3.png\"]", "[]");
		BusinessInfoActivity info = follow(openFromList(), R.id.btn_business_info, BusinessInfoActivity.class, R.id.grid_view);
		assertEquals(View.GONE, info.findViewById(R.id.grid_view).getVisibility());
	}

	@Test
	public void evaluationsLoadMoreUntilTheLastPageAndRetryAfterFailure() throws Exception {
		// Adds ten evaluations with ids 100 to 109 for business 1, so its list spans more than one
		// page.
		StringBuilder more = new StringBuilder("\"evaluations\": [");
		for (int i = 10; i < 20; i++) {
			// Each entry ends with a comma because the replaced text opens the array, so the
			// seed's own first entry follows straight after.
			more.append("{\"id\": " + (90 + i) + ", \"businessId\": 1, \"content\": \"好\", \"createTime\": \"2014-03-" + i + " 10:00\"},");
		}
		reseed("\"evaluations\": [", more.toString());
		final BusinessEvaluateListActivity list = follow(openFromList(), R.id.btn_business_evaluate, BusinessEvaluateListActivity.class, R.id.list_view);
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		// getWrappedAdapter counts the rows without the footer, while the wrapper's count includes
		// it. The wrapper's last position is therefore the load-more footer.
		final HeaderViewListAdapter all = (HeaderViewListAdapter) listView.getAdapter();
		// the adapter's own header, then the newest ten
		assertEquals(11, all.getWrappedAdapter().getCount());
		View row = all.getWrappedAdapter().getView(1, null, listView);
		assertEquals("老王", ((TextView) row.findViewById(R.id.tv_evaluate_nickname)).getText().toString());
		assertEquals("2014-05-11 17:42", ((TextView) row.findViewById(R.id.tv_evaluate_date)).getText().toString());
		// a failed load more shows the retry panel; the retry brings the list back with all rows
		HttpClientUtils.server = "http://127.0.0.1:1";
		((ViewGroup) all.getView(all.getCount() - 1, null, listView)).getChildAt(0).performClick();
		// One second of looper time lets the failed request's handling run before polling for the
		// retry panel.
		idleFor(1000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.load_empty_content) != null;
			}
		});
		// Restoring the server address before tapping retry lets the reload reach the server.
		HttpClientUtils.server = server.url();
		list.findViewById(R.id.load_empty_content).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView rebuilt = (ListView) list.findViewById(R.id.list_view);
				// A count of 14 is the header plus 13 rows, more than the first page's ten, so the
				// reload fetched past the first page.
				return rebuilt != null && ((HeaderViewListAdapter) rebuilt.getAdapter()).getWrappedAdapter().getCount() == 14;
			}
		});
		HeaderViewListAdapter again = (HeaderViewListAdapter) ((ListView) list.findViewById(R.id.list_view)).getAdapter();
		View footer = ((ViewGroup) again.getView(again.getCount() - 1, null, listView)).getChildAt(0);
		// With the last page reached, the footer's content is hidden, so no further load-more is
		// offered.
		assertEquals(View.GONE, footer.getVisibility());
	}
}
