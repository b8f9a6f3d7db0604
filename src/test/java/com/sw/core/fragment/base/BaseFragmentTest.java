/*
 * Robolectric tests of BaseFragment and BaseActivity as a subclass uses them. GuideFragment
 * supplies the loadData, initView and setData hooks, and the first test checks that adding it to
 * an activity ends with its title filled from the traffic guide list. The second test checks that
 * a result for a request started by a plain fragment reaches that fragment's onActivityResult
 * through a BaseActivity host.
 */
package com.sw.core.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.common.Pageable;
import com.sw.core.entity.base.ResultList;
import com.sw.core.ui.base.BaseActivity;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BaseFragmentTest extends AppTestBase {

	/** A caller's fragment: loads the first traffic guide and shows its title. */
	public static class GuideFragment extends BaseFragment {
		/**
		 * rows is set in the HTTP callback and read in setData, so setData depends on that
		 * callback having run first.
		 */
		List<Map<String, Object>> rows;
		TextView titleTv;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list_item_article, container, false);
		}

		public void loadData() {
			UserApi.trafficList(new Pageable(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					rows = parseResult(ResultList.class, new String(responseBody)).getData();
					// The empty message to mHandler is what leads to the views being filled; the
					// test waits for titleTv and then reads the title.
					mHandler.sendEmptyMessage(0);
				}
			});
		}

		public void initHeaderView() {
		}

		public void initView() {
			// getView() returns the view only after onCreateView has run, so initView depends on
			// being called after that.
			titleTv = (TextView) getView().findViewById(R.id.tv_title);
		}

		public void setData() {
			// This reads the first row, so an empty reply would throw here.
			titleTv.setText((String) rows.get(0).get("title"));
		}
	}

	@Test
	public void fragmentLoadsOnCreateAndFillsItsViewsWhenDataIsReady() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final GuideFragment fragment = new GuideFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.titleTv != null;
			}
		});
		// 驾驶证换证流程 is the title of the first guide the server returns.
		assertEquals("驾驶证换证流程", ((TextView) fragment.getView().findViewById(R.id.tv_title)).getText().toString());
		// A reply with success false gives null.
		assertNull(fragment.parseData("{\"success\":false}", "title", null));
	}

	/** A caller's screen on BaseActivity, with nothing to load. */
	public static class HostActivity extends BaseActivity {
		public void initHeaderView() {
		}

		public void initView() {
		}

		public void setData() {
		}

		public void loadData() {
		}
	}

	@Test
	public void resultReachesTheFragmentThatAskedForIt() throws Exception {
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		final Intent[] answer = new Intent[1];
		Fragment asker = new Fragment() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				answer[0] = data;
			}
		};
		host.getSupportFragmentManager().beginTransaction().add(asker, "asker").commit();
		// Running the transaction now attaches the fragment; startActivityForResult on an
		// unattached fragment throws.
		host.getSupportFragmentManager().executePendingTransactions();
		// The support library encodes the fragment's index into the request code it passes to the
		// activity, which lets the result come back to this fragment.
		asker.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("id", "3"));
		assertEquals("3", answer[0].getStringExtra("id"));
	}
}
