/*
 * Shows a list of maintenance encyclopedia entries fetched from UserApi and opens a detail screen
 * for the tapped entry. The base activity's hooks split the work: initHeaderView builds the action
 * bar, initView binds the adapter to dataList, loadData requests the list asynchronously, and
 * setData refreshes the list view. On a network failure the screen swaps to an empty-state layout,
 * and tapping it rebuilds the header and reloads. Item clicks pass the entry's id to
 * EncyclopediaDetailActivity as a whole-number string.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewEncyclopediaAdapter;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.common.Pageable;
import com.sw.core.entity.base.ResultPage;
import com.sw.core.ui.base.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class EncyclopediaListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	
	private ListViewEncyclopediaAdapter adapter;
	
	/**
	 * Backing list handed to the adapter in initView; it starts non-null so the adapter and
	 * onItemClick never see null before the first load.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Paging state sent with each list request and replaced by the Pageable the server returns on
	 * success.
	 */
	private Pageable pageable = new Pageable();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView tv_title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		tv_title.setText("保养百科");
		
		Button leftBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				EncyclopediaListActivity.this.closeActivity();
			}
			
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_encyclopedia_list);
		adapter = new ListViewEncyclopediaAdapter(this, dataList);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void loadData() {
		UserApi.encyClopediaList(pageable, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				ResultPage result = EncyclopediaListActivity.this.parseResult(ResultPage.class,new String(responseBody));
				// Only a parsed, successful result replaces dataList and pageable; otherwise the
				// old values stay, yet the message to mHandler is sent in both cases.
				if(result != null && result.success()){
					dataList = result.getList();
					pageable = result.getPageable();
				}
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				EncyclopediaListActivity.this.hideLoadingView();
				// Replacing the content view drops the list layout, so the retry handler below
				// rebuilds the header and reloads rather than only repeating the request.
				EncyclopediaListActivity.this.setContentView(R.layout.load_empty);
				EncyclopediaListActivity.this.findViewById(R.id.load_empty_content).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						EncyclopediaListActivity.this.showLoadingView();
						EncyclopediaListActivity.this.initHeaderView();
						EncyclopediaListActivity.this.loadData();
					}
				});
				EncyclopediaListActivity.this.showLongToast(R.string.connect_fail);
			}
		});
	}

	@Override
	public void setData() {
		// A response without a list can leave dataList null, so it is reset to an empty list and
		// later size() calls in onItemClick still work.
		if(dataList == null)
			dataList = new ArrayList<Map<String,Object>>();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions outside dataList, such as -1, open nothing.
		if(position >= 0 && position < dataList.size()){
			Bundle bundle = new Bundle();
			// The "#0" pattern prints the numeric id with no decimals, e.g. 12.0 becomes "12";
			// DecimalFormat.format throws IllegalArgumentException if the value is not a Number.
			bundle.putString("EXT_ID", new DecimalFormat("#0").format(dataList.get(position).get("id")));
			openActivity(EncyclopediaDetailActivity.class,bundle);
		}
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
