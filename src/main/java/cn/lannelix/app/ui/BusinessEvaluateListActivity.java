/*
 * Shows a paged, pull-to-refresh list of evaluations for one business, whose id comes from the
 * EXT_ID extra. loadData requests the current page from UserApi and appends the rows to dataList,
 * which the adapter shares. It then replaces pageable with the page info the server returned.
 * setData redraws the list and keeps load-more on only while pageable reports another page.
 * Refresh returns to page 1 and empties the list before loading, while load-more moves on by one
 * page.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewBusinessEvaluateAdapter;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.widget.XListView;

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

/**
 * 商家评论列表
 */
public class BusinessEvaluateListActivity extends BaseActivity {

	/**
	 * The adapter holds this same list object, so the listeners empty it in place instead of
	 * replacing it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Holds the page to request next. After each successful load it is replaced by the server's
	 * page info, which is what hasNextPage consults.
	 */
	private Pageable pageable = new Pageable();
	
	private ListViewBusinessEvaluateAdapter adapter;
	
	private XListView listView;
	
	public static final String EXT_ID = "EXT_ID";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
	    getSupportActionBar().setCustomView(R.layout.layout_actionbar);
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
	    titleTv.setText("商家评论");
		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}

	@Override
	public void initView() {
		// A null listView marks a screen that still needs building, so repeat calls leave the
		// existing list and adapter alone. onFailure nulls it for that reason.
		if(listView == null) {
			setContentView(R.layout.activity_business_evaluate_list);
			adapter = new ListViewBusinessEvaluateAdapter(this, dataList);
			listView = (XListView) findViewById(R.id.list_view);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(mXListViewListener);
		}
	}

	@Override
	public void loadData() {
		String id = getStringExtra(EXT_ID);
		UserApi.businessEvaluateList(id, pageable, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultPage result = parseResult(ResultPage.class, new String(responseBody));
				if (result != null && result.success()) {
					// Rows are appended, not swapped in, so a reload of page 1 relies on the
					// caller having emptied dataList first.
					dataList.addAll(result.getList());
					pageable = result.getPageable();
				} else {
					showLongToast(R.string.data_fail);
				}
				// Sent both on success and on a bad result, so the follow-up step runs even when
				// nothing was added.
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideLoadingView();
				// The retry builds the list screen anew.
				listView = null;
				setContentView(R.layout.load_empty);
				findViewById(R.id.load_empty_content).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry redraws the action bar and loads the same id and page again.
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
		if (dataList == null) {
			dataList = new ArrayList<Map<String, Object>>();
		}
		adapter.notifyDataSetChanged();
		listView.setRefreshTime(DateTimeUtils.getNowDateTimeString());
		// Load-more stays on only while the server's page info reports another page, so reaching
		// the last page switches off the pull-up footer.
		if(pageable.hasNextPage()) {
			listView.setPullLoadEnable(true);
		}else {
			listView.setPullLoadEnable(false);
		}
	}
	
	private XListView.IXListViewListener mXListViewListener = new XListView.IXListViewListener(){
		
		@Override
		public void onRefresh() {
			// Both pulls wait 1000 ms on the main thread before touching the paging or the list.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					listView.setPullLoadEnable(true);
					pageable.setPage(1);
					// Calling removeAll with the list itself empties the shared list in place.
					// Notifying at once clears the old rows from the screen before the new page
					// arrives.
					dataList.removeAll(dataList);
					adapter.notifyDataSetChanged();
					loadData();
					// Runs as soon as the request is sent, so the pull indicators stop without
					// waiting for the response.
					onComplete();
				}
			}, 1000);
		}
		
		@Override
		public void onLoadMore() {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (pageable.hasNextPage()) {
						// For example, page 2 becomes 3, and that page's rows are then appended
						// after those already shown.
						pageable.setPage(pageable.getPage() + 1);
						loadData();
					} else {
						// With no further page, the footer is switched off and a toast reports
						// that there is no more data.
						listView.setPullLoadEnable(false);
						showShortToast("没有更多数据");
					}
					onComplete();
				}
			}, 1000);
		}
		
	};
    
	private void onComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
    
    public void onResume() {
    	super.onResume();
    	StatService.onResume(this);
    }
    
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
