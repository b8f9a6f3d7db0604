/*
 * Shows a list of traffic-rule guide entries fetched from the server. The base activity's hooks
 * set up the action bar with a back button, inflate the list layout and bind an adapter over
 * dataList, then request a page using the pageable field. On success the parsed rows replace
 * dataList and message 0 goes to the inherited mHandler. On failure the screen swaps to an
 * empty-state layout, and tapping it retries the load. onResume and onPause report page visits to
 * Baidu Mobile Statistics.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewTrafficeGuideAdapter;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.common.Pageable;
import com.sw.core.entity.base.ResultList;
import com.sw.core.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Description: 交规指南列表页
 */
public class TrafficGuideListActivity extends BaseActivity {
	/**
	 * Built over dataList in initView; setData calls notifyDataSetChanged on it.
	 */
	private ListViewTrafficeGuideAdapter adapter;
	private ListView listView;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Passed to UserApi.trafficList on every load; this class never modifies it, so each load and
	 * retry sends the same paging values.
	 */
	private Pageable pageable = new Pageable();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	/**
	 * 初始化标题
	 */
	@Override
	public void initHeaderView(){
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title)).setText("交规指南");
		final Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TrafficGuideListActivity.this.closeActivity();
			}
		});
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_traffic_guide_list);
		adapter = new ListViewTrafficeGuideAdapter(this, dataList);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
	}

	@Override
	public void loadData() {
		//加载数据
		UserApi.trafficList(pageable,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				ResultList result=parseResult(ResultList.class, new String(responseBody));
				// A failed parse or a missing data list leaves dataList as it was, but the message
				// below is still sent either way.
				if(result != null && result.getData()!= null){
					dataList = result.getData();
				}
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				hideLoadingView();
				// Replaces the whole content view, so the list from initView leaves the screen;
				// the retry below shows the loading view, reapplies the header, then requests
				// again in that order.
				setContentView(R.layout.load_empty);
				findViewById(R.id.load_empty_content).setOnClickListener(new View.OnClickListener() {
					
					@Override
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
		// Keeps dataList non-null before the adapter is told to refresh.
		if(dataList == null){
			dataList = new ArrayList<Map<String, Object>>();
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
