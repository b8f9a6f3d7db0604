/*
 * Lists maintenance businesses, with a city filter tab and a sort-order tab above a paged,
 * pull-to-refresh list. onCreate starts the shared location client, reads the saved city and
 * builds the city choices from the city database; the first usable location fix is saved for later
 * requests. loadData sends the stored longitude and latitude, the chosen city, the sort type and
 * the page to UserApi. It appends the returned rows and takes over the server's page info, and
 * setData redraws the list and toggles load-more. Choosing a filter resets to page 1, empties the
 * list and reloads, and tapping a row opens BusinessDetailActivity with that business's id.
 */
package cn.lannelix.app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewBusinessAdapter;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.db.DBManager;
import cn.lannelix.app.widget.ExpandTabView;
import cn.lannelix.app.widget.LeftFilterView;
import cn.lannelix.app.widget.RightFilterView;
import cn.lannelix.app.widget.XListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.common.Pageable;
import com.sw.core.entity.base.ResultPage;
import com.sw.core.ui.base.BaseActivity;
import com.sw.core.utils.DateTimeUtils;
import com.sw.core.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 保养商家列表
 */
public class BusinessListActivity extends BaseActivity {
	
	private ExpandTabView expandTabView;
	
	private SQLiteDatabase database;
	
	/**
	 * Stays null until a sort option is picked, and only option 0 sets it, to "0".
	 */
	private String orderType;
	
	private LeftFilterView viewLeft;
	
	private RightFilterView viewRight;
	
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	private Pageable pageable = new Pageable();
	
	private ListViewBusinessAdapter adapter;
	
	private XListView listView;
	
	/**
	 * These starting choices are replaced in onCreate by the current city followed by every city
	 * in the database.
	 */
	private String[] cities = {"台州市", "上海市"};
	
	/**
	 * There is a single choice, so the sort tab can only ever set orderType to "0".
	 */
	private String[] orders = {"离我最近"};
	
	private ArrayList<View> mViewArray = new ArrayList<View>();
	
	//声明LocationClient类
	public LocationClient mLocClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * Cleared after the first usable fix, so later fixes are ignored.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	
	/**
	 * Starts as the saved city and is overwritten by whatever city the left filter picks. It is
	 * sent with every list request.
	 */
	private String cityName;
	
	protected void onCreate(Bundle savedInstanceState) {
		// The listener is registered and the client started before super.onCreate. The saved city
		// is read before getCityNames so that it lands first in the choices.
		mLocClient = AppApplication.getLocClient();
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
	    if (mLocClient != null && mLocClient.isStarted()) {
	    	mLocClient.requestLocation();
	    }else Log.d("LocSDK3", "locClient is null or not started");
	    cityName = AppApplication.getCity(this);
		super.onCreate(savedInstanceState);
		
		DBManager dbManager = new DBManager(this);
		dbManager.openDatabase();
		dbManager.closeDatabase();
		// Opened after DBManager has opened and closed its own handle. It is closed again once
		// getCityNames has read the city table, so the field is not usable after onCreate.
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/china_city_name.db", null);
		
		cities = getCityNames();
		database.close();
	}
	
	@Override
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
	    getSupportActionBar().setCustomView(R.layout.layout_actionbar);
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
	    titleTv.setText("保养商家");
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
		// The screen is built once while listView is null. onFailure nulls it and clears
		// mViewArray so that a later rebuild starts over.
		if(listView == null) {
			setContentView(R.layout.activity_business_list);
			adapter = new ListViewBusinessAdapter(this, dataList);
			listView = (XListView) findViewById(R.id.list_view);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(mXListViewListener);
			listView.setOnItemClickListener(mItemClickListener);
			
			expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
			viewLeft = new LeftFilterView(this, cities);
			viewRight = new RightFilterView(this, orders);
			initValue();
			initListener();
			// initValue titled tab 0 "城市", and a known current city replaces that title.
			if(StringUtils.isNotEmpty(cityName)) {
				expandTabView.setTitle(cityName, 0);
			}
		}
	}
	
	/**
	 * Returns the current city, when known, ahead of every CityName from T_city in NameSort order.
	 * With cityName "台州市" and a three-row table, the result has four entries, and the current city
	 * appears twice if the table lists it too.
	 */
	private String[] getCityNames() {
		List<String> cityList = new ArrayList<String>();
		if(StringUtils.isNotEmpty(cityName)) {
			cityList.add(cityName);
		}
		Cursor cursor = database.rawQuery("SELECT * FROM T_city ORDER BY NameSort", null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
		    cityList.add(cursor.getString(cursor.getColumnIndex("CityName")));
		}
		cursor.close();
		return cityList.toArray(new String[0]);
	}
	
	/**
	 * The order of mViewArray fixes the tab indexes: 0 is the city filter, 1 is the sort order.
	 * getPosition depends on this order.
	 */
	private void initValue() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("城市");
		mTextArray.add("排序");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("城市",0);
		expandTabView.setTitle("排序", 1);
	}
	
	private void initListener() {
		viewLeft.setOnSelectListener(new LeftFilterView.OnSelectListener() {
			@Override
			public void getValue(Integer position, String showText) {
				// The shown text is the city name itself, so it goes straight into the next
				// request.
				cityName = showText;
				onRefresh(viewLeft, showText);
			}
		});
		viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(Integer position, String showText) {
				// Any position other than 0 leaves orderType at its previous value.
				switch(position) {
					case 0: orderType = "0";break;
					default: break;
				}
				onRefresh(viewRight, showText);
			}
		});
	}
	
	private void onRefresh(View view, String showText) {
		// Hands back to the tab view first, then updates the title and reloads. For example,
		// picking "上海市" on the left gives position 0; since the title "台州市" differs, the tab is
		// retitled, and the list is emptied and reloaded from page 1.
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		pageable.setPage(1);
		dataList.removeAll(dataList);
		adapter.notifyDataSetChanged();
		loadData();
	} 
	
	/**
	 * Matches by identity and returns -1 for a view not in mViewArray, in which case onRefresh
	 * skips the title update.
	 */
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {return i;}
		}
		return -1;
	}
	
	public void onBackPressed() {
		// Back goes to the tab view first. The activity closes only when there is no tab view or
		// onPressBack returns false.
		if (expandTabView == null || !expandTabView.onPressBack()) {closeActivity();}
	}

	@Override
	public void loadData() {
		// orderType is still null here until a sort is chosen.
		UserApi.businessList(AppApplication.getLongitude(this), AppApplication.getLatitude(this), cityName, orderType, pageable, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultPage result = parseResult(ResultPage.class, new String(responseBody));
				if (result != null && result.success()) {
					dataList.addAll(result.getList());
					pageable = result.getPageable();
				} else {
					showLongToast(R.string.data_fail);
				}
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideLoadingView();
				// The retry builds the list screen anew.
				listView = null;
				// initValue appends viewLeft and viewRight again on a rebuild. Without this clear,
				// the new views would sit at indexes 2 and 3, and getPosition would no longer
				// return 0 or 1 for them.
				mViewArray.clear();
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
		if (dataList == null) {
			dataList = new ArrayList<Map<String, Object>>();
		}
		adapter.notifyDataSetChanged();
		listView.setRefreshTime(DateTimeUtils.getNowDateTimeString());
		if(pageable.hasNextPage()) {
			listView.setPullLoadEnable(true);
		}else {
			listView.setPullLoadEnable(false);
		}
	}
	
	private XListView.IXListViewListener mXListViewListener = new XListView.IXListViewListener(){
		
		@Override
		public void onRefresh() {
			// Uses the same reset as a filter change, after a 1000 ms delay and without the tab
			// handling.
			new Handler().postDelayed(new Runnable() {
				public void run() {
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
				public void run() {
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
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// position 0 is the list header
			if(position < dataList.size() + 1 && position > 0) {
				Bundle bundle = new Bundle();
				// With five rows, position 3 maps to dataList.get(2). The id is formatted with no
				// decimal places, so a numeric value such as 12.0 is sent as "12", while a
				// non-numeric id makes DecimalFormat throw.
				String businessId = new DecimalFormat("#0").format(dataList.get(position - 1).get("id"));
				bundle.putString("EXT_ID", businessId);
				openActivity(BusinessDetailActivity.class, bundle);
			}
		}
	};
    
	private void onComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
    protected void onDestroy() {
		// Stops the shared location client and detaches this listener before the activity is torn
		// down.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
	    super.onDestroy();
	}
    
    public void onResume() {
    	super.onResume();
    	StatService.onResume(this);
    }
    
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes without a city are skipped, so isFirstLoc stays true until a usable fix
			// arrives.
			if (location == null || location.getCity() == null) {
				return;
			}
			if(isFirstLoc) {
				// The fix is saved as text for later requests. On the application object, a
				// Double.MIN_VALUE coordinate is stored as 0.
				AppApplication.saveLongitudeAndLatitude(BusinessListActivity.this, "" + location.getLongitude(), "" + location.getLatitude());
				((AppApplication)getApplication()).crtLon = (location.getLongitude() == Double.MIN_VALUE) ? 0 : location.getLongitude();
				((AppApplication)getApplication()).crtLat = (location.getLatitude() == Double.MIN_VALUE) ?0 : location.getLatitude();
				// Stopping the client after the first usable fix ends location updates for this
				// screen.
				mLocClient.stop();
				isFirstLoc = false;
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {}
	}
}
