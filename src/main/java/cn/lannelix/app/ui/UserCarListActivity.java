/*
 * Lists the logged-in user's cars and opens screens to add or edit them. onCreate finishes when no
 * user is logged in. The base activity's hooks build an action bar with back and add buttons, bind
 * an adapter over dataList, and load the list for the user's ID. A tapped row is sent as JSON to
 * UserCarDetailActivity. That screen and the add screen are both opened with request code 11, and
 * RESULT_OK from either triggers a reload. A failed load swaps in an empty-state layout that
 * retries on tap.
 */
package cn.lannelix.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewUserCarAdapter;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultList;
import com.sw.core.ui.base.BaseActivity;
import com.sw.core.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Description: 爱车列表
 */
public class UserCarListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	//适配器
	private ListViewUserCarAdapter adapter;
	//列表
	private ListView listView;
	//数据列表
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		//检测登录，未登录退出
		if(AppApplication.checkLogin(this) == false){
			// The check comes after super.onCreate, so any setup the base class does there has
			// already run before finish() is called.
			finish();
		}
	}
	
	/**
	 * 初始化标题
	 */
	@Override
	public void initHeaderView(){
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title)).setText("我的爱车");
		final Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserCarListActivity.this.closeActivity();
			}
		});
		// 添加爱车按钮
		final Button rightButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("添加爱车");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Code 11 is shared with the detail screen, and onActivityResult treats both the
				// same.
				openActivityForResult(UserAddCarActivity.class, 11);
			}
		});
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_user_car_list);
		
		adapter = new ListViewUserCarAdapter(this, dataList);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void loadData() {
		UserApi.userCarList(AppApplication.getLoginUserID(this), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				ResultList result = parseResult(ResultList.class, new String(responseBody));
				// Only a successful result replaces dataList; a failed or unparsed reply keeps the
				// old rows, and the message is still sent.
				if(result != null){
					if(result.success()){
						dataList = result.getData();
					}
				}
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				hideLoadingView();
				// Replaces the list layout; a tap shows the loading view, reapplies the header and
				// reissues the request, in that order.
				setContentView(R.layout.load_empty);
				findViewById(R.id.load_empty_content).setOnClickListener(new View.OnClickListener() {
					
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
		// Keeps dataList non-null before the adapter is told to refresh.
		if(dataList == null){
			dataList = new ArrayList<Map<String, Object>>();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes dataList; the whole row map is serialized so the detail screen can
		// rebuild it from EXT_DATA.
		Map<String, Object> data = dataList.get(position);
		Bundle bundle = new Bundle();
		bundle.putString(UserCarDetailActivity.EXT_DATA, GsonUtils.getInstance().toJson(data));
		openActivityForResult(UserCarDetailActivity.class, 11, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the server rather than editing dataList locally, so the rows come from the
		// server after any add, update or delete.
		if(requestCode == 11 && resultCode == Activity.RESULT_OK){
			loadData();
		}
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
