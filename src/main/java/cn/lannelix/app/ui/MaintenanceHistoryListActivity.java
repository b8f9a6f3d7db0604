/*
 * Shows the logged-in user's maintenance records as a paged pull-to-refresh list. loadData asks
 * UserApi.upkeepRecordList for the page held in pageable. It appends the returned rows to
 * dataList, adopts the server's pageable and signals mHandler. setData refreshes the adapter and
 * turns pull-to-load on or off by hasNextPage. Refresh resets to page 1 and clears the rows,
 * load-more advances the page, and both pull actions wait one second first. A failed request swaps
 * in an empty-state layout whose tap retries the load, and tapping a row opens the detail screen
 * with that row as JSON.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewMaintenanceHistoryAdapter;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.widget.XListView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.common.Pageable;
import com.sw.core.entity.base.ResultPage;
import com.sw.core.ui.base.BaseActivity;
import com.sw.core.utils.DateTimeUtils;
import com.sw.core.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 保养历史
 * 
 */
public class MaintenanceHistoryListActivity extends BaseActivity {

	/**
	 * Rows build up here across pages and are emptied in place on refresh; setData only reassigns
	 * it if it is null.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();// 数据集
	/**
	 * Current page; loadData replaces it with the server's copy, whose hasNextPage decides whether
	 * more can be loaded.
	 */
	private Pageable pageable = new Pageable();// 分页
	private ListViewMaintenanceHistoryAdapter adapter;
	private XListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a login the screen is closed, since the records request is keyed by the
		// logged-in user's ID.
		if (!AppApplication.checkLogin(this)) {
			finish();
		}

	}

	@Override
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText(getString(R.string.title_activity_maintance_history_list));

		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				closeActivity();
			}
		});
	}

	public void initView() {
		// The layout and adapter are built only while listView is null, so later calls leave the
		// existing list and adapter in place.
		if (listView == null) {
			setContentView(R.layout.activity_maintenance_history_list);

			adapter = new ListViewMaintenanceHistoryAdapter(this, dataList);
			listView = (XListView) findViewById(R.id.list_view);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(mXListViewListener);
			listView.setOnItemClickListener(mItemClickListener);
		}
	}

	@Override
	public void loadData() {
		UserApi.upkeepRecordList(AppApplication.getLoginUserID(this), pageable, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultPage result = parseResult(ResultPage.class, new String(responseBody));
				if (result != null && result.success()) {
					// New rows are appended, so page 2 lands after page 1's rows; a refresh must
					// empty dataList first or rows would repeat.
					dataList.addAll(result.getList());
					pageable = result.getPageable();
				} else {
					// On a null or unsuccessful result the rows and page stay as they were, but
					// mHandler is still signalled below.
					showLongToast(R.string.data_fail);
				}
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideLoadingView();
				// The retry builds the list screen anew.
				listView = null;
				setContentView(R.layout.load_empty);
				findViewById(R.id.load_empty_content).setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						showLoadingView();
						initHeaderView();
						loadData();
					}
				});
				showLongToast(R.string.connect_fail);
			}
		});
	}

	@Override
	public void setData() {
		if (dataList == null)
			dataList = new ArrayList<Map<String, Object>>();

		adapter.notifyDataSetChanged();
		listView.setRefreshTime(DateTimeUtils.getNowDateTimeString());

		// Pull-to-load stays enabled only while the server reports another page.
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

	private XListView.IXListViewListener mXListViewListener = new XListView.IXListViewListener() {

		public void onRefresh() {
			// After a 1000 ms delay the page goes back to 1, the rows are emptied and the request
			// is sent again; onComplete stops the indicators right after sending, not when the
			// response arrives.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					pageable.setPage(1);
					// removeAll given the list itself empties it in place.
					dataList.removeAll(dataList);
					adapter.notifyDataSetChanged();
					loadData();
					onComplete();
				}
			}, 1000);
		}

		public void onLoadMore() {
			new Handler().postDelayed(new Runnable() {

				public void run() {
					// Example: on page 2 with a next page, the page becomes 3 and loadData appends
					// its rows; on the last page pull-to-load is switched off and a toast is shown
					// instead.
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

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only positions 1 through dataList.size() are accepted, and position p maps to row
			// p-1; with 10 rows, positions 1 to 10 open rows 0 to 9, while 0 and 11 are ignored.
			if (position < dataList.size() + 1 && position > 0) {
				Bundle bundle = new Bundle();
				// The row map is passed as a JSON string under EXT_DATA.
				bundle.putString("EXT_DATA", GsonUtils.getInstance().toJson(dataList.get(position - 1)));
				openActivity(MaintenanceHistoryDetailActivity.class, bundle);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are called in pairs for Baidu
		// Mobile Stats page tracking.
		StatService.onResume(this);// 百度
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);// 百度
	}
}
