/*
 * Shows the logged-in user's messages as a list that can be pulled down to refresh and pulled up
 * to load more. The list, its adapter and the pageable are shared by every step. A refresh resets
 * the page to 1 and clears the list. Load-more advances the page only while the server reports
 * more. loadData appends every returned entry as it is and takes the server's pageable. If the
 * request fails, the list is replaced by an empty layout that reloads when tapped.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewMsgAdapter;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.widget.XListView;
import cn.lannelix.app.widget.XListView.IXListViewListener;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.common.Pageable;
import com.sw.core.entity.base.ResultPage;
import com.sw.core.ui.base.BaseActivity;
import com.sw.core.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UserMsgListActivity extends BaseActivity {

	private ListViewMsgAdapter adapter;
	/**
	 * The adapter holds this same instance, so entries are cleared and appended in place rather
	 * than by replacing the list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private XListView listView;
	/**
	 * Replaced by the server's pageable after each good page, which decides whether load-more
	 * continues.
	 */
	private Pageable pageable = new Pageable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the screen is told to finish at once.
		if (!AppApplication.checkLogin(UserMsgListActivity.this)) {
			this.finish();
		}
	}

	@Override
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText(getString(R.string.title_activity_my_msg_list));

		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UserMsgListActivity.this.closeActivity();
			}
		});
	}

	@Override
	public void initView() {
		// Builds the view, adapter and refresh listener only while listView is null, which is at
		// first and after onFailure clears it.
		if (listView == null) {
			setContentView(R.layout.activity_user_msg_list);
			adapter = new ListViewMsgAdapter(UserMsgListActivity.this, dataList);
			listView = (XListView) findViewById(R.id.list_view);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(mXListViewListener);
		}
	}

	private IXListViewListener mXListViewListener = new IXListViewListener() {
		@Override
		public void onRefresh() {
			// Each pull waits one second on a Handler bound to the calling thread's looper before
			// it acts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Refresh restarts at page 1. Calling removeAll with the list itself empties
					// it, and the adapter is notified before the request goes out.
					pageable.setPage(1);
					dataList.removeAll(dataList);
					adapter.notifyDataSetChanged();
					loadData();
					onComplete();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// For example, after page 1 of 2 this requests page 2. Once the pageable
					// reports no next page, pull-up loading is switched off and a toast is shown.
					if (pageable.hasNextPage()) {
						pageable.setPage(pageable.getPage() + 1);
						loadData();
					} else {
						listView.setPullLoadEnable(false);
						showShortToast("没有更多数据");
					}
					onComplete();
				}
			}, 1000);
		}
	};

	@Override
	public void loadData() {
		UserApi.userMsgList(AppApplication.getLoginUserID(UserMsgListActivity.this), pageable, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultPage result = parseResult(ResultPage.class, new String(responseBody));
				if (result != null && result.success()) {
					// Unlike the favorites list, each entry is stored whole, so the adapter reads
					// the message fields directly.
					dataList.addAll(result.getList());
					pageable = result.getPageable();
				} else {
					showLongToast(R.string.data_fail);
				}
				// Message 0 is sent after both a good and a failed parse, so whatever listens on
				// mHandler runs in either case.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideLoadingView();
				// The list is swapped for the empty layout. Tapping it rebuilds the header and
				// retries with the current pageable.
				// The retry builds the list screen anew.
				listView = null;
				setContentView(R.layout.load_empty);
				findViewById(R.id.load_empty_content).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoadingView();
						initHeaderView();
						loadData();
					}
				});
			}
		});
	}

	@Override
	public void setData() {
		if (dataList == null) {
			dataList = new ArrayList<Map<String, Object>>();
		}
		// Redraws the list, stamps the refresh time, and leaves pull-up loading on only while
		// another page exists.
		adapter.notifyDataSetChanged();
		listView.setRefreshTime(DateTimeUtils.getNowDateTimeString());
		if (pageable.hasNextPage()) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
	}

	private void onComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page session. onPause ends it.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
