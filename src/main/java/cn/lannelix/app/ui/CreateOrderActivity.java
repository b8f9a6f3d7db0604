/*
 * Builds a maintenance booking form for the business passed in EXT_ID and EXT_BUSINESS_NAME and
 * submits it with UserApi.createOrder. Name and mobile are prefilled from the logged-in user, and
 * the car from the stored default car. The car model can be replaced by picking one in
 * CarModelListActivity (request code 11), and the date comes from a picker dialog that writes into
 * orderDateTv. Submission goes through a confirm dialog, and a successful order closes this screen
 * and opens the user's order list.
 */
package cn.lannelix.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.entity.LoginUser;
import cn.lannelix.app.utils.TimePickerUtils;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.http.Header;

public class CreateOrderActivity extends SuperActivity {

	/**
	 * Intent extra keys that callers use to pass the business id and its display name.
	 */
	public final static String EXT_ID = "EXT_ID";
	public final static String EXT_BUSINESS_NAME = "EXT_BUSINESS_NAME";

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private TextView businessNameTv;
	private TextView carModelNameTv;
	private TextView orderDateTv;

	private EditText nameEt;
	private EditText mobileEt;
	private EditText carPlateNumberEt;

	private EditText memoEt;
	private Button submitBtn;

	private String businessID;
	/**
	 * Model id sent with the order; it stays null until a default car or a picker result sets it.
	 */
	private String carModelID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_order);
		initHeaderView();

		initView();
	}

	private void initView() {
		businessNameTv = (TextView) findViewById(R.id.tv_business_name);
		carModelNameTv = (TextView) findViewById(R.id.tv_car_model_name);
		orderDateTv = (TextView) findViewById(R.id.tv_order_date);

		nameEt = (EditText) findViewById(R.id.et_name);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		carPlateNumberEt = (EditText) findViewById(R.id.et_car_plate_number);
		memoEt = (EditText) findViewById(R.id.et_memo);

		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent until the user confirms; cancel only dismisses the dialog and
				// keeps the form as filled.
				showAlertDialog("提示", "确认提交保养预约？", "提交", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSubmit();
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		});

		carModelNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 11 must match the check in onActivityResult.
				openActivityForResult(CarModelListActivity.class, 11);
			}
		});

		orderDateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog writes the chosen date into orderDateTv, which onSubmit later reads
				// back as text.
				TimePickerUtils.createDateTimeDialog(CreateOrderActivity.this, orderDateTv).show();
			}
		});

		// The business id is kept in a field because onSubmit sends it with the order.
		businessID = getStringExtra(EXT_ID);
		businessNameTv.setText(getStringExtra(EXT_BUSINESS_NAME));

		LoginUser loginUser = AppApplication.getLoginUser(CreateOrderActivity.this);
		if (loginUser != null) {
			nameEt.setText(loginUser.getName());
			mobileEt.setText(loginUser.getMobile());
		}

		Map<String, String> defaultCar = AppApplication.getUserDefaultCar(this);
		// A default car only counts when it has a non-empty carModelID; otherwise the model and
		// plate fields keep their layout defaults.
		if (defaultCar != null && StringUtils.isNotEmpty(defaultCar.get("carModelID"))) {
			carModelID = defaultCar.get("carModelID");
			// The label format (brand, series, a space, model) matches the name
			// CarModelListActivity returns.
			carModelNameTv.setText(defaultCar.get("carBrandName") + "" + defaultCar.get("carSeriesName") + " " + defaultCar.get("carModelName"));

			// A default car without carPlateNumber leaves the field empty.
			carPlateNumberEt.setText(defaultCar.get("carPlateNumber"));
		}

	}

	private void initHeaderView() {
		// 设置Actionbar样式
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// 设置Actionbar标题文本
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("保养预约");

		Button backBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});
	}

	protected void onSubmit() {
		showProgressDialog(null, "请稍等...");
		// Appending "" turns each field's text into a String, so an empty field is sent as "".
		String orderDate = orderDateTv.getText() + "";
		String name = nameEt.getText() + "";
		String mobile = mobileEt.getText() + "";
		String carPlateNumber = carPlateNumberEt.getText() + "";
		String memo = memoEt.getText() + "";

		UserApi.createOrder(AppApplication.getLoginUserID(this), businessID, carModelID, orderDate, name, mobile, carPlateNumber, memo, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultData result = parseResult(ResultData.class, new String(responseBody));
				// The server message is shown whether or not the order succeeded; a null parse
				// falls back to the generic do_fail toast.
				if (result != null) {
					showLongToast(result.getMsg());
					if (result.success()) {
						// finish is called before opening the order list, so going back from the
						// list does not return to this form.
						finish();
						openActivity(UserOrderListActivity.class);
					}
				} else {
					showLongToast(R.string.do_fail);
				}
				// The progress dialog is hidden on every path, including the connection failure
				// below.
				hideProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showLongToast(R.string.connect_fail);
				hideProgressDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to request 11 changes the selection; backing out of the picker
		// keeps the earlier model.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			carModelID = data.getStringExtra("carModelID");
			carModelNameTv.setText(data.getStringExtra("carModelName"));
		}
	}

	/**
	 * 开始统计页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 停止统计页面
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
