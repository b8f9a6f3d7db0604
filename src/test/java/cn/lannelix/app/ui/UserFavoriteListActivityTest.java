/*
 * Robolectric tests for the favourites list opened from drawer item 3. openFromDrawer logs in,
 * starts the list and waits for its ListView, and the tests read rows through the
 * HeaderViewListAdapter's wrapped adapter. One test follows a row to the business detail page and
 * checks its favourite button. The other reseeds the server with more favourites and loads pages
 * until the footer hides.
 */
package cn.lannelix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class UserFavoriteListActivityTest extends AppTestBase {

	/** Drawer item 3 → the favourites list, once loaded. */
	private static ListView openFromDrawer() throws Exception {
		logIn();
		final UserFavoriteListActivity list = start(UserFavoriteListActivity.class, drawer(3));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.list_view) != null;
			}
		});
		return (ListView) list.findViewById(R.id.list_view);
	}

	@Test
	public void favouriteRowOpensItsDetail() throws Exception {
		ListView listView = openFromDrawer();
		// Index 0 of the wrapped adapter is the first favourite; in the list itself that row is at
		// position 1, after the header, so the click below uses 1.
		View row = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getView(0, null, listView);
		assertEquals("椒江车之家快修店", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		listView.performItemClick(null, 1, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final BusinessDetailActivity detail = Robolectric.buildActivity(BusinessDetailActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView title = (TextView) detail.findViewById(R.id.tv_title);
				// The wait needs the title text as well, not just the view, because the text is
				// only set once the detail reply arrives.
				return title != null && "椒江车之家快修店".equals(title.getText().toString());
			}
		});
		// 已收藏 on the right action button shows that the detail page marks this business as a
		// favourite.
		assertEquals("已收藏", ((TextView) actionBarView(detail, R.id.btn_action_right)).getText().toString());
	}

	@Test
	public void favouritesLoadMoreUntilTheLastPage() throws Exception {
		// The array's opening is replaced by itself plus ids 3 to 13. Each entry ends in a comma,
		// so the array's existing entries follow unchanged.
		StringBuilder more = new StringBuilder("\"favorites\": [");
		for (int i = 3; i <= 13; i++) {
			more.append("{\"id\": " + i + ", \"userId\": 1, \"businessId\": " + i + "},");
		}
		reseed("\"favorites\": [", more.toString());

		ListView listView = openFromDrawer();
		final HeaderViewListAdapter all = (HeaderViewListAdapter) listView.getAdapter();
		// The 11 added favourites plus the one already there make 12: 10 on the first page and 2
		// on the second.
		assertEquals(10, all.getWrappedAdapter().getCount());
		View footer = ((ViewGroup) all.getView(all.getCount() - 1, null, listView)).getChildAt(0);
		footer.performClick();
		idleFor(1000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return all.getWrappedAdapter().getCount() == 12;
			}
		});
		// Once the last page is in, there is no next page and the footer is hidden.
		assertEquals(View.GONE, footer.getVisibility());
	}
}
