/*
 * Shows the details of one order for the logged-in user, with the order id taken from the EXT_ID
 * extra. loadData fetches the order into data. setData turns each field into labelled text, shows
 * a missing value as an empty string, and formats the two timestamps with sdf. If the request
 * fails, the details are replaced by an empty layout that reloads when tapped.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.http.Header;

public class UserOrderDetailActivity extends BaseActivity {

	/**
	 * Callers put the order id under this key, and loadData reads it back with getStringExtra.
	 */
	public static final String EXT_ID = "EXT_ID";
	/**
	 * Formats year, month, day, hour and minute with Chinese unit characters. It is one shared
	 * static instance, used here only from setData.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");

	private TextView orderNumberTv, businessNameTv, createDateTv, orderDateTv, orderStatusTv, orderMemoTv, userNameTv, userMobileTv, carPlateNumberTv, carModelNameTv;

	private Map<String, Object> data;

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
		titleTv.setText("订单详情");

		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UserOrderDetailActivity.this.closeActivity();
			}
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_user_order_detail);
		orderNumberTv = (TextView) findViewById(R.id.tv_order_number);
		businessNameTv = (TextView) findViewById(R.id.tv_business_name);
		createDateTv = (TextView) findViewById(R.id.tv_create_date);
		orderDateTv = (TextView) findViewById(R.id.tv_order_date);
		orderStatusTv = (TextView) findViewById(R.id.tv_order_status);
		orderMemoTv = (TextView) findViewById(R.id.tv_order_memo);
		userNameTv = (TextView) findViewById(R.id.tv_user_name);
		userMobileTv = (TextView) findViewById(R.id.tv_user_mobile);
		carPlateNumberTv = (TextView) findViewById(R.id.tv_car_plate_number);
		carModelNameTv = (TextView) findViewById(R.id.tv_car_model_name);
	}

	@Override
	public void loadData() {
		// Sends the logged-in user's id together with the order id read from the extras.
		UserApi.orderDetail(AppApplication.getLoginUserID(UserOrderDetailActivity.this), getStringExtra(EXT_ID), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultData result = parseResult(ResultData.class, new String(responseBody));
				// If the result is missing or unsuccessful, a toast is shown and data stays null,
				// so setData changes none of the labels.
				if (result != null && result.success()) {
					data = result.getData();
				} else {
					showLongToast(R.string.data_fail);
				}
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideLoadingView();
				setContentView(R.layout.load_empty);
				findViewById(R.id.load_empty_content).setOnClickListener(new OnClickListener() {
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
		if (data != null) {
			// A null value becomes "". Any other value is turned into text by concatenation, so a
			// number such as 1001 shows as "1001".
			String orderNumber = data.get("number") == null ? "" : (data.get("number") + "");
			String businessName = data.get("businessName") == null ? "" : (data.get("businessName") + "");
			// DateFormat.format accepts a Date or a Number of epoch milliseconds. Any other type,
			// such as a String, throws IllegalArgumentException.
			String createDate = data.get("createTime") == null ? "" : sdf.format(data.get("createTime"));
			String orderDate = data.get("appointmentTime") == null ? "" : sdf.format(data.get("appointmentTime"));
			String orderStatus = data.get("orderStatusName") == null ? "" : (data.get("orderStatusName") + "");
			String orderMemo = data.get("appointmentMemo") == null ? "" : (data.get("appointmentMemo") + "");
			String userName = data.get("userName") == null ? "" : (data.get("userName") + "");
			String userMobile = data.get("userMobile") == null ? "" : (data.get("userMobile") + "");
			String carPlateNumber = data.get("carPlateNumber") == null ? "" : (data.get("carPlateNumber") + "");
			// Brand and series are joined with no separator, then a space, then the model. Brand
			// "A", series "B" and model "C" give "AB C", and if all three are missing the result
			// is " ".
			String carModelName = (data.get("carBrandName") == null ? "" : data.get("carBrandName") + "") + (data.get("carSeriesName") == null ? "" : data.get("carSeriesName") + "")
					+ " " + (data.get("carModelName") == null ? "" : data.get("carModelName") + "");

			// Each label starts with a fixed Chinese caption, so a missing value shows the caption
			// alone.
			orderNumberTv.setText("订单编号：" + orderNumber);
			businessNameTv.setText("保养单位：" + businessName);
			createDateTv.setText("下单时间：" + createDate);
			orderDateTv.setText("预约时间：" + orderDate);
			orderStatusTv.setText("订单状态：" + orderStatus);
			orderMemoTv.setText("备注：" + orderMemo);
			userNameTv.setText("车主：" + userName);
			userMobileTv.setText("手机：" + userMobile);
			carPlateNumberTv.setText("车牌：" + carPlateNumber);
			carModelNameTv.setText("车型：" + carModelName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page session. onPause ends it.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
