/*
 * Fetches the maintenance items returned for a car and shows them in an expandable list, with a
 * submit button leading to the business list. loadData reads the car model, mileage, purchase
 * date, and last-service date and mileage from the intent extras and calls UserApi.listUpkeepItem.
 * It stores the response's generalsTypes and generals values before signalling mHandler. setData
 * replaces null fields with empty lists and notifies the adapter. A failed request swaps in an
 * empty-state layout, and tapping it repeats the header setup and the load.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ExpandableListViewMaintenanceProjectAdapter;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 保养项目列表
 * 
 */
public class MaintenanceProjectListActivity extends BaseActivity {

	/**
	 * Intent extra keys that callers set and loadData reads back as strings for the request.
	 */
	public final static String EXT_CAR_MODEL_ID = "EXT_CAR_MODEL_ID";
	public final static String EXT_MILEAGE = "EXT_MILEAGE";
	public final static String EXT_BUY_DATE = "EXT_BUY_DATE";
	public final static String EXT_LASTTIME_DATE = "EXT_LASTTIME_DATE";
	public final static String EXT_LASTTIME_MILEAGE = "EXT_LASTTIME_MILEAGE";

	/**
	 * Both lists are handed to the adapter together; a successful response replaces these list
	 * objects with the ones from the server.
	 */
	private List<String> generalsTypes = new ArrayList<String>();
	private List<List<Map<String, Object>>> generals = new ArrayList<List<Map<String, Object>>>();

	private ExpandableListViewMaintenanceProjectAdapter adapter;
	private ExpandableListView expandableListView;
	private Button submitBtn; // 提交按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("保养项目");

		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				closeActivity();
			}
		});
	}

	public void initView() {
		// There is no guard here, so each call rebuilds the layout and makes a new adapter over
		// the current lists.
		setContentView(R.layout.activity_maintenance_project_list);

		adapter = new ExpandableListViewMaintenanceProjectAdapter(this, generalsTypes, generals);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		expandableListView.setAdapter(adapter);
		// Expands every group present when the view is built; with empty lists nothing is
		// expanded.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}

		submitBtn = (Button) findViewById(R.id.btn_submit);

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The business list is opened with no extras.
				openActivity(BusinessListActivity.class);
			}
		});
	}

	@Override
	public void loadData() {
		String carModelID = getStringExtra(EXT_CAR_MODEL_ID);
		String mileage = getStringExtra(EXT_MILEAGE);
		String buyDate = getStringExtra(EXT_BUY_DATE);
		String lasttimeDate = getStringExtra(EXT_LASTTIME_DATE);
		String lasttimeMileage = getStringExtra(EXT_LASTTIME_MILEAGE);
		UserApi.listUpkeepItem(carModelID, mileage, buyDate, lasttimeDate, lasttimeMileage,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						ResultData result = parseResult(ResultData.class, new String(responseBody));
						if (result != null && result.success()) {
							// The response map values are cast unchecked; a missing key yields
							// null, which setData replaces with an empty list.
							generalsTypes = (List<String>) result.getData().get("generalsTypes");
							generals = (List<List<Map<String, Object>>>) result.getData().get("generals");
						}
						// Signalled even when the result is null or unsuccessful, in which case
						// both fields keep their previous values.
						mHandler.sendEmptyMessage(0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						hideLoadingView();
						// The list layout gives way to the empty-state layout; the retry tap
						// reruns only the header setup and loadData.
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
		// These null fallbacks keep the adapter from being notified over absent response fields.
		if (generalsTypes == null)
			generalsTypes = new ArrayList<String>();
		if (generals == null)
			generals = new ArrayList<List<Map<String, Object>>>();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);// 百度
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);// 百度
	}

}
