/*
 * Shows one business's description and a grid of its pictures, fetched by the id passed as EXT_ID.
 * On success, loadData takes the "business" map and the "businessPictureList" list out of the
 * result data. setData then puts the business name in the action bar title and its content in the
 * text view, and hides the grid when there are no pictures. Tapping any grid cell opens
 * BusinessPictureActivity with the business name and the whole picture list as JSON. A network
 * failure replaces the screen with an empty-state layout, and tapping it reloads.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.adapter.GridViewBusinessPictureAdapter;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.BaseActivity;
import com.sw.core.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 商家介绍
 */
public class BusinessInfoActivity extends BaseActivity {
	
	private TextView businessInfoTv;
	
	private GridViewBusinessPictureAdapter adapter;
	
	private GridView gridView;
	
	/**
	 * Starts empty rather than null, so the click handler can read it before any response. A
	 * successful load replaces it with the result's map, which is null when the key is absent.
	 */
	private Map<String, Object> businessData = new HashMap<String, Object>();
	
	/**
	 * Replaced as a whole on each successful load. setData swaps a null or empty one for a fresh
	 * empty list.
	 */
	private List<Map<String, Object>> businessPictureDataList = new ArrayList<Map<String, Object>>();
	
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
	    titleTv.setText("商家介绍");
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
		setContentView(R.layout.activity_business_info);
		businessInfoTv = (TextView) findViewById(R.id.tv_business_info);
		gridView = (GridView) findViewById(R.id.grid_view);
		adapter = new GridViewBusinessPictureAdapter(this, businessPictureDataList);
		gridView.setAdapter(adapter);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for moves consumes them, so the grid does not scroll. Down and up
				// events still pass through and become item clicks.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {  
					return true; // 处理掉拖动事件
				}
				return false;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// position is unused, so every cell opens the same gallery. Concatenating a
				// missing name yields the text "null".
				Bundle bundle = new Bundle();
				bundle.putString("EXT_NAME", "" + businessData.get("name"));
				// The whole list is serialized, so the gallery gets every picture and not only the
				// tapped one.
				bundle.putString("EXT_DATA", GsonUtils.getInstance().toJson(businessPictureDataList));
				openActivity(BusinessPictureActivity.class, bundle);
			}
		});
	}

	@Override
	public void loadData() {
		String id = getStringExtra(EXT_ID);
		UserApi.businessInfo(id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultData result = parseResult(ResultData.class, new String(responseBody));
				if (result != null && result.success()) {
					// These are unchecked casts. A result whose data lacks either key leaves that
					// field null, and setData copes with that.
					businessData = (Map<String, Object>)result.getData().get("business");
					businessPictureDataList = (List<Map<String, Object>>)result.getData().get("businessPictureList");
				} else {
					showLongToast(R.string.data_fail);
				}
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideLoadingView();
				// The retry only redraws the header and reloads. The view fields found in initView
				// are kept as they were.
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
		if(businessData != null) {
			// String concatenation turns a missing value into "null", so a map without "content"
			// shows that word rather than failing.
			String name = "" + businessData.get("name");
			String content = "" + businessData.get("content");
			TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
			title.setText(name);
			businessInfoTv.setText(content);
		}
		if (businessPictureDataList == null || businessPictureDataList.size() == 0) {
			// Swapping null for an empty list keeps later reads of the field, such as the click
			// handler's JSON, from working on null.
			businessPictureDataList = new ArrayList<Map<String, Object>>();
			gridView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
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
