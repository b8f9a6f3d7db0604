/*
 * Shows one business and the actions on it, with the work split across the overridden hooks.
 * initHeaderView builds the action bar, and initView sets the layout and wires four buttons that
 * pass the business id on. loadData asks UserApi for the details and stores the reply's data map.
 * setData copies that map into the views and the favourite button. data is the shared state: it
 * stays null until a successful load, and every reader either checks it or is only reached after
 * that check.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.entity.MapLocation;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.BaseActivity;
import com.sw.core.utils.GsonUtils;

import java.util.Map;

import org.apache.http.Header;

/**
 * 商家详情: the business passed by id under EXT_ID, loaded for the login user and the saved
 * position. From here the business is favoured and its introduction, evaluations, map place and
 * booking form are opened.
 */
public class BusinessDetailActivity extends BaseActivity {

	/**
	 * Extra key for the business id as a String. The same value is forwarded under each target
	 * screen's own EXT_ID key.
	 */
	public static final String EXT_ID = "EXT_ID";

	private ImageView imageIv;
	private TextView titleTv, typeTv, addressTv, distanceTv;

	/**
	 * The reply's data map, null before a successful load; favorite() adds isFavorite to it.
	 */
	private Map<String, Object> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adds nothing to the parent's onCreate; the screen is built in the overridden hooks
		// below.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initHeaderView() {
		// The retry in loadData's failure path calls this again, so it must work when run more
		// than once.
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("商家详情");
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
		setContentView(R.layout.activity_business_detail);
		imageIv = (ImageView) findViewById(R.id.iv_image);
		titleTv = (TextView) findViewById(R.id.tv_title);
		typeTv = (TextView) findViewById(R.id.tv_type);
		addressTv = (TextView) findViewById(R.id.tv_address);
		distanceTv = (TextView) findViewById(R.id.tv_distance);

		findViewById(R.id.btn_business_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(BusinessInfoActivity.EXT_ID, getStringExtra(EXT_ID));
				openActivity(BusinessInfoActivity.class, bundle);
			}
		});
		findViewById(R.id.btn_business_evaluate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(BusinessEvaluateListActivity.EXT_ID, getStringExtra(EXT_ID));
				openActivity(BusinessEvaluateListActivity.class, bundle);
			}
		});
		findViewById(R.id.btn_business_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkLogin gates the booking; when it returns false, nothing is opened here.
				if (AppApplication.checkLogin(BusinessDetailActivity.this)) {
					Bundle bundle = new Bundle();
					bundle.putString(CreateOrderActivity.EXT_ID, getStringExtra(EXT_ID));
					// Without loaded data, the booking form gets an empty business name rather
					// than null.
					bundle.putString(CreateOrderActivity.EXT_BUSINESS_NAME, data == null ? "" : (String) data.get("name"));
					openActivity(CreateOrderActivity.class, bundle);
				}
			}
		});
	}

	@Override
	public void loadData() {
		// Sends the login user id and the saved longitude and latitude along with the business id.
		// setData reads the reply's distance and isFavorite fields.
		UserApi.businessDetail(AppApplication.getLoginUserID(this), getStringExtra(EXT_ID),
				AppApplication.getLongitude(this), AppApplication.getLatitude(this), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultData result = parseResult(ResultData.class, new String(responseBody));
				// A null or unsuccessful result keeps data unchanged and shows data_fail.
				if (result != null && result.success()) {
					data = result.getData();
				} else {
					showLongToast(R.string.data_fail);
				}
				// Sent on both branches, so whatever handles message 0 also runs after a rejected
				// reply, with data still null on a first load.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideLoadingView();
				// The whole layout is swapped for load_empty. Tapping it shows the loading view,
				// rebuilds the header and requests again.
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
		// Without a business the screen keeps its empty fields; only the id-based buttons work.
		if (data == null) {
			return;
		}
		ImageLoader.getInstance().displayImage((String) data.get("businessPicture"), imageIv);
		// These values are cast to String, so the reply must send them as text, distance included.
		titleTv.setText((String) data.get("name"));
		typeTv.setText((String) data.get("type"));
		addressTv.setText((String) data.get("address"));
		distanceTv.setText((String) data.get("distance"));
		// Reached only when data is non-null, which setFavoriteButton and favorite rely on.
		setFavoriteButton();
	}

	/**
	 * The action bar's right button favours the business; once favoured it reads 已收藏 and is
	 * disabled.
	 */
	private void setFavoriteButton() {
		Button rightButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_right);
		rightButton.setVisibility(View.VISIBLE);
		// Only a Boolean true counts; a missing key leaves the 收藏 button enabled.
		boolean favorite = Boolean.TRUE.equals(data.get("isFavorite"));
		rightButton.setText(favorite ? "已收藏" : "收藏");
		rightButton.setEnabled(!favorite);
		// Each call replaces the previous listener, so rebuilding the button after a favourite
		// leaves a single handler.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppApplication.checkLogin(BusinessDetailActivity.this)) {
					favorite();
				}
			}
		});
	}

	private void favorite() {
		UserApi.favoriteBusiness(AppApplication.getLoginUserID(this), getStringExtra(EXT_ID), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultData result = parseResult(ResultData.class, new String(responseBody));
				// An unparsable reply shows nothing. A rejected one shows the server message and
				// leaves the button as it was.
				if (result != null) {
					showLongToast(result.getMsg());
					if (result.success()) {
						// Updating the map locally and rebuilding the button switches it to 已收藏
						// and disables it without reloading the details.
						data.put("isFavorite", Boolean.TRUE);
						setFavoriteButton();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showLongToast(R.string.connect_fail);
			}
		});
	}

	/**
	 * Shows the business alone on the map (type 2), as a MapLocation in JSON.
	 */
	private void openMap() {
		if (data == null) {
			return;
		}
		MapLocation location = new MapLocation();
		location.setTitle((String) data.get("name"));
		location.setAddress((String) data.get("address"));
		location.setDistance((String) data.get("distance"));
		// longitude and latitude must be present as Number values, because they are unboxed here.
		location.setLongitude(((Number) data.get("longitude")).doubleValue());
		location.setLatitude(((Number) data.get("latitude")).doubleValue());
		location.setType(2);
		Bundle bundle = new Bundle();
		// Type 2 is set both in the extra and inside the JSON object.
		bundle.putInt(MapActivity.EXT_INT_TYPE, 2);
		bundle.putString(MapActivity.EXT_DATA_JSON, GsonUtils.getInstance().toJson(location));
		openActivity(MapActivity.class, bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so StatService counts the time this screen is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
