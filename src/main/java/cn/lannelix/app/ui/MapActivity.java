/*
 * Shows a Baidu map of nearby points and hands a tapped point to the Baidu navigator. onCreate
 * reads the saved position into latLng, configures the map, starts location updates, installs the
 * marker tap handler, starts the navigation engine and calls loadData. The EXT_INT_TYPE extra
 * picks the source: 0 and 1 fetch nearby gas stations or parking lots from SystemApi, and 2 reads
 * one MapLocation from EXT_DATA_JSON. Each source fills dataList, which initOverlay turns into
 * markers. A marker's title packs name, address and distance; the tap handler unpacks it into an
 * info window whose click routes from latLng to that point.
 */
package cn.lannelix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.SystemApi;
import cn.lannelix.app.entity.MapLocation;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mobstat.StatService;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.util.verify.BNKeyVerifyListener;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MapActivity extends SuperActivity {
	/**
	 * Filled by loadData and read by initOverlay; nothing here clears it, and each entry becomes
	 * one marker.
	 */
	private List<MapLocation> dataList = new ArrayList<MapLocation>();

	/**
	 * Chooses both the data source and the header title: 0 is gas stations, 1 is parking lots, 2
	 * is a single point from EXT_DATA_JSON.
	 */
	public static final String EXT_INT_TYPE = "EXT_INT_TYPE";
	/**
	 * Holds one MapLocation serialized as JSON; it is read only when EXT_INT_TYPE is 2.
	 */
	public static final String EXT_DATA_JSON = "EXT_DATA_JSON";

	MapView mMapView;
	LocationClient mLocClient;
	BaiduMap mBaiduMap;
	/**
	 * One icon shared by every marker that initOverlay adds.
	 */
	BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	// UI相关
	InfoWindow mInfoWindow;

	/**
	 * Start point of every route launched from this screen. It is set only in onCreate from the
	 * position AppApplication saved, so fixes that arrive while the screen is open do not move it.
	 */
	private LatLng latLng;

	// 定位图层
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initHeaderView();

		// Precondition: both saved values must parse as doubles, or Double.parseDouble throws here
		// before the map is set up.
		latLng = new LatLng(Double.parseDouble(AppApplication.getLatitude(this)), Double.parseDouble(AppApplication
				.getLongitude(this)));

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置指南针是否可见。
		mBaiduMap.getUiSettings().setCompassEnabled(true);
		// 设置地图是否允许俯视手势。
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(true);
		// 设置地图是否允许旋转手势。
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(true);
		// 设置地图是否允许缩放手势。
		mBaiduMap.getUiSettings().setZoomGesturesEnabled(true);
		// 设置地图是否允许平移手势。
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 设置地图最大和最小级别
		mBaiduMap.setMaxAndMinZoomLevel(19f, 13f);

		// The client is shared through AppApplication. onDestroy stops it for every user of it and
		// unregisters this screen's listener.
		mLocClient = AppApplication.getLocClient();
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		// start must run before the isStarted check below. A location is requested only if the
		// client reports it is running; otherwise a debug line is logged.
		mLocClient.start();
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else
			Log.d("LocSDK3", "locClient is null or not started");

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * 
			 * @param marker
			 *            被点击的 marker
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Copies the marker position into pt, the end point for navigation from this
				// window.
				final LatLng pt = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

				View viewCache = getLayoutInflater().inflate(R.layout.map_text_view, null);
				TextView titleTv = (TextView) viewCache.findViewById(R.id.tv_title);
				TextView subtitleTv = (TextView) viewCache.findViewById(R.id.tv_subtitle);

				// Unpacks the title built by initOverlay as name,address,distance. For example,
				// Station A,North Rd,120m gives the title Station A and the subtitle North
				// Rd(120m). With two parts the subtitle is just the address; with one it stays
				// empty.
				String[] titles = marker.getTitle().split(",");

				titleTv.setText(titles[0]);
				if (titles.length > 1)
					subtitleTv.setText(titles[1]);
				if (titles.length > 2)
					subtitleTv.setText(titles[1] + "(" + titles[2] + ")");

				// Same offset as the window initOverlay opens for a single result; mInfoWindow
				// always holds the last window shown.
				mInfoWindow = new InfoWindow(viewCache, pt, -47);

				mBaiduMap.showInfoWindow(mInfoWindow);

				viewCache.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Navigation starts only after engineInitSuccess has set the flag, so a
						// tap before the asynchronous engine start completes does nothing.
						if (mIsEngineInitSuccess) {
							startNavigation(latLng, pt);
						}
					}
				});

				// Returning true marks the tap as handled.
				return true;
			}
		});

		// 初始化导航引擎
        BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener,
                new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        if (status != 0) {
                            String str = "key校验失败, " + msg;
                        }
                    }
                });
        
		// Runs last, after the map and marker handler exist, because type 2 calls initOverlay
		// synchronously and adds markers at once.
		loadData();
	}

	/**
	 * Read by the marker window click; it stays false until engineInitSuccess runs.
	 */
	private boolean mIsEngineInitSuccess = false;
    /**
     * Passed to initEngine in onCreate; only success changes state, while start and failure leave
     * the flag false.
     */
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
        public void engineInitSuccess() {
            //导航初始化是异步的，以这个标志来识别引擎是否初始化成功
            mIsEngineInitSuccess = true;
        }
        public void engineInitStart() {
        }
        public void engineInitFail() {
        }
    };
    
    private BNKeyVerifyListener mKeyVerifyListener = new BNKeyVerifyListener() {

		@Override
		public void onVerifySucc() {
			
		}

		@Override
		public void onVerifyFailed(int arg0, String arg1) {
		}
	};
    
    /**
     * Returns the external storage root when the state equals MEDIA_MOUNTED (ignoring case), and
     * null otherwise; the result is the directory handed to initEngine.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
	
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		// Switches on the same EXT_INT_TYPE value as loadData, so the header matches the data
		// source: nearby gas stations for 0, nearby parking lots for 1, and title_activity_map for
		// anything else.
		switch (getIntExtra(EXT_INT_TYPE)) {
		case 0:
			titleTv.setText("周边加油站");
			break;
		case 1:
			titleTv.setText("周边停车场");
			break;
		default:
			titleTv.setText(getString(R.string.title_activity_map));
			break;
		}
		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}

	/**
	 * For types 0 and 1 the request runs asynchronously and markers are drawn when it answers. For
	 * type 2 they are drawn before this returns; any other type adds and draws nothing.
	 */
	public void loadData() {
		switch (getIntExtra(EXT_INT_TYPE)) {
		case 0:
			// Sends the gas station keyword, passing the saved longitude before the latitude.
			SystemApi.getLocalList("加油站", AppApplication.getLongitude(this), AppApplication.getLatitude(this),
					new AsyncHttpResponseHandler() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Map<String, Object> map = GsonUtils.getInstance().fromJson(
									new String(responseBody), new TypeToken<Map<String, Object>>() {
									}.getType());

							// Only a status of exactly Success is read. Otherwise dataList is left
							// as is, and the posted initOverlay shows the no data toast if it is
							// empty.
							if (map != null && "Success".equals(map.get("status"))) {
								List<Map<String, Object>> pointList = (List<Map<String, Object>>) map.get("pointList");

								if (dataList != null) {
									for (Map<String, Object> item : pointList) {
										MapLocation temp = new MapLocation();
										temp.setTitle(item.get("name") + "");
										temp.setAddress(item.get("address") + "");
										// The raw distance value is turned into text and suffixed
										// with m, which is how it appears in the marker title.
										temp.setDistance(item.get("distance") + "m");

										// Each item's location map holds lat and lng. They are
										// read via toString, so both numeric and string values
										// parse.
										LatLng sourceLatLng = new LatLng(Double.parseDouble(((Map<String, Object>) item
												.get("location")).get("lat").toString()), Double
												.parseDouble(((Map<String, Object>) item.get("location")).get("lng")
														.toString()));
										// Converts from common coordinates to Baidu's so the
										// markers line up with the Baidu map.
										LatLng des = getByCommonLocation(sourceLatLng);
										temp.setLongitude(des.longitude);
										temp.setLatitude(des.latitude);

										temp.setType(getIntExtra(EXT_INT_TYPE));

										dataList.add(temp);
									}
								}
							}

							// Queues initOverlay on this thread's Looper, so the markers are drawn
							// after onSuccess returns.
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									initOverlay();
								}
							});
						}
					});
			break;
		case 1:
			// Identical to case 0 except for the parking lot keyword, so a change to one parsing
			// block must be made in both.
			SystemApi.getLocalList("停车场", AppApplication.getLongitude(this), AppApplication.getLatitude(this),
					new AsyncHttpResponseHandler() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Map<String, Object> map = GsonUtils.getInstance().fromJson(
									new String(responseBody), new TypeToken<Map<String, Object>>() {
									}.getType());

							if (map != null && "Success".equals(map.get("status"))) {
								List<Map<String, Object>> pointList = (List<Map<String, Object>>) map.get("pointList");

								if (dataList != null) {
									for (Map<String, Object> item : pointList) {
										MapLocation temp = new MapLocation();
										temp.setTitle(item.get("name") + "");
										temp.setAddress(item.get("address") + "");
										temp.setDistance(item.get("distance") + "m");

										LatLng sourceLatLng = new LatLng(Double.parseDouble(((Map<String, Object>) item
												.get("location")).get("lat").toString()), Double
												.parseDouble(((Map<String, Object>) item.get("location")).get("lng")
														.toString()));
										LatLng des = getByCommonLocation(sourceLatLng);
										temp.setLongitude(des.longitude);
										temp.setLatitude(des.latitude);

										temp.setType(getIntExtra(EXT_INT_TYPE));

										dataList.add(temp);
									}
								}
							}
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									initOverlay();
								}
							});
						}
					});
			break;
		case 2:
			// When the extra is absent, dataList stays empty and initOverlay shows the no data
			// toast.
			if (getStringExtra(EXT_DATA_JSON) != null)
				dataList.add(GsonUtils.getInstance().fromJson(getStringExtra(EXT_DATA_JSON), MapLocation.class));

			initOverlay();
			break;
		default:
			break;
		}
	}

	/**
	 * 普通坐标（Common）转换为百度坐标
	 * 
	 * @param sourceLatLng
	 */
	private LatLng getByCommonLocation(LatLng sourceLatLng) {
		// The converter steps run in order: source type, then the point, then convert, which
		// returns the Baidu coordinate.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		// sourceLatLng待转换坐标
		converter.coord(sourceLatLng);
		return converter.convert();
	}
	
	/**
	 * Both points are passed as BD09LL, the degrees the location client gives (bd09ll). The
	 * navigator's settings bundle is forwarded unchanged to BNavigatorActivity.
	 */
	private void startNavigation(LatLng start, LatLng end) {

		// Longitude comes first in each point; the labels mean start point and end point.
		BNaviPoint sNaviPoint = new BNaviPoint(start.longitude, start.latitude, "起点",
                BNaviPoint.CoordinateType.BD09LL);
        BNaviPoint eNaviPoint = new BNaviPoint(end.longitude, end.latitude, "终点",
        		BNaviPoint.CoordinateType.BD09LL);
		
        // The numeric and boolean arguments are fixed settings passed straight to the SDK. Once it
        // is ready, it calls onJumpToNavigator with the bundle that opens BNavigatorActivity.
        BaiduNaviManager.getInstance().launchNavigator(this, sNaviPoint, eNaviPoint, 
                2, true, 1, new BaiduNaviManager.OnStartNavigationListener() {
            
                    @Override
                    public void onJumpToNavigator(Bundle configParams) {
                        Intent intent = new Intent(MapActivity.this, BNavigatorActivity.class);
                        intent.putExtras(configParams);
                        startActivity(intent);
                    }

					@Override
					public void onJumpToDownloader() {
						
					}
                });
	}

	/**
	 * Empty data shows a no data toast. One point gets a marker, a camera move to it and an info
	 * window opened at once. Several points get one marker each, and the camera moves to latLng,
	 * the user's saved position.
	 */
	private void initOverlay() {
		if(dataList == null || dataList.size() == 0) {
			showLongToast("没有数据");
			return;
		}
		
		if (dataList.size() == 1) {
			MapLocation location = dataList.get(0);
			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap)
					.title(location.getTitle() + "," + location.getAddress() + "," + location.getDistance());
			mBaiduMap.addOverlay(option);
			
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.animateMapStatus(u);
			
			final LatLng pt = new LatLng(location.getLatitude(), location.getLongitude());

			View viewCache = getLayoutInflater().inflate(R.layout.map_text_view, null);
			TextView titleTv = (TextView) viewCache.findViewById(R.id.tv_title);
			TextView subtitleTv = (TextView) viewCache.findViewById(R.id.tv_subtitle);

			titleTv.setText(location.getTitle());
			// The address alone fills the subtitle; a non-null distance overwrites it with
			// address(distance), for example North Rd(120m).
			if (location.getAddress() != null)
				subtitleTv.setText(location.getAddress());
			if (location.getDistance() != null)
				subtitleTv.setText(location.getAddress() + "(" + location.getDistance() + ")");

			mInfoWindow = new InfoWindow(viewCache, pt, -47);

			mBaiduMap.showInfoWindow(mInfoWindow);

			viewCache.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startNavigation(latLng, pt);
				}
			});
		} else {
			for (MapLocation location : dataList) {
				LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
				OverlayOptions option = new MarkerOptions().position(point).icon(bitmap)
						.title(location.getTitle() + "," + location.getAddress() + "," + location.getDistance());
				mBaiduMap.addOverlay(option);
			}
			// With several points, the camera centers on the user rather than on any marker.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	protected void onPause() {
		// MapView needs the activity's pause and resume calls to pause and resume itself;
		// StatService records the page for statistics.
		mMapView.onPause();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// The map view is destroyed before the field is nulled; the null makes late location
		// callbacks return early in onReceiveLocation.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * Pushes each fix to the map's location layer and saves it through AppApplication; latLng in
	 * this activity is not updated.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Drops null fixes and any fix that arrives after onDestroy has nulled mMapView.
			if (location == null || mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Saved as strings, longitude first; onCreate parses these values back into latLng on
			// the next visit.
			AppApplication.saveLongitudeAndLatitude(MapActivity.this, location.getLongitude() + "",
					location.getLatitude() + "");
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
