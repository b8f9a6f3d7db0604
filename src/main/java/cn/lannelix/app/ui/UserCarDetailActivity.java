/*
 * Shows one of the user's cars for editing or deletion. The caller passes the car as a JSON map
 * under EXT_DATA, and initView parses it and fills the shared car form. Only when parsing yields a
 * map does initView wire the update button, the model and date pickers, and a delete button in the
 * action bar. Update and delete both send the car's ID with the logged-in user's ID. On success,
 * each saves the reply's data as the default car and closes with RESULT_OK. A model picked in
 * CarModelListActivity replaces carModelID and the shown name.
 */
package cn.lannelix.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.utils.TimePickerUtils;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.GsonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.http.Header;

/**
 * Description: 修改用户爱车
 */
public class UserCarDetailActivity extends SuperActivity {
	/** 注册日期格式化*/
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/** 传在附加数据的KEY*/
	public static final String EXT_DATA = "EXT_DATA";
	/** 车型名称*/
	private TextView carModelNameTv;	
	/** 车牌号码*/
	private EditText carPlateNumberEt;	
	/** 注册日期*/	
	private TextView registerDateTv;	
	/** 设置为默认*/
	private CheckBox isDefaultCb;	
	/** 提交按钮*/
	private Button submitBtn;
	/** 车型ID*/
	private String carModelID = "";
	/** 爱车详情*/
	private Map<String,Object> data;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as UserAddCarActivity; here the fields are pre-filled from the passed car
		// and the button reads as an update.
		setContentView(R.layout.activity_user_car_detail);
		// 初始化标题
		initHeaderView();
		// 初始化视图
		initView();
	}
	
	/**
	 * 初始化标题
	 */
	public void initHeaderView(){
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title)).setText("爱车详情");
		final Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserCarDetailActivity.this.closeActivity();
			}
		});
	}
	
	/**
	 * 初始化视图
	 */
	public void initView() {
		// Numeric values from this untyped map are turned into ID strings with DecimalFormat below
		// rather than cast.
		data=GsonUtils.getInstance().fromJson(getStringExtra(EXT_DATA), new TypeToken<Map<String,Object>>(){}.getType());
		// If EXT_DATA is missing or does not parse to a map, no field is filled and no listener is
		// set, leaving the bare layout.
		if(data!=null){
			// Pattern "#0" prints the number with no fraction and no grouping, e.g. 12.0 becomes
			// "12".
			carModelID = new DecimalFormat("#0").format(data.get("carModelID"));
			carModelNameTv = (TextView) findViewById(R.id.tv_car_model_name);
			carModelNameTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openActivityForResult(CarModelListActivity.class, 11);
				}
			});
			carPlateNumberEt = (EditText) findViewById(R.id.et_car_plate_number);
			registerDateTv = (TextView) findViewById(R.id.tv_register_date);
			registerDateTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerUtils.createDateDialog(UserCarDetailActivity.this, registerDateTv).show();
				}
			});
			isDefaultCb = (CheckBox) findViewById(R.id.cb_is_default);		
			
			// Brand and series are joined with no space and the model name follows a space, e.g.
			// brand "A", series "B", model "C" show as "AB C"; a missing key shows as the text
			// "null".
			carModelNameTv.setText(data.get("carBrandName") + "" + data.get("carSeriesName") + " " + data.get("carModelName"));
			// Concatenation turns a missing plate into the text "null" rather than an empty field.
			carPlateNumberEt.setText(data.get("carPlateNumber") + "");
			// A missing date leaves the field empty; otherwise the value goes through the shared
			// yyyy-MM-dd formatter.
			registerDateTv.setText(data.get("registerDate")==null?"":sdf.format(data.get("registerDate")));
			isDefaultCb.setChecked((Boolean)data.get("isDefault"));
			
			submitBtn = (Button) findViewById(R.id.btn_submit);
			submitBtn.setText("更新");
			submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The car ID is formatted from the map on each tap; model, plate, date and
					// default flag come from the form as it stands then.
					UserApi.updateUserCar(AppApplication.getLoginUserID(UserCarDetailActivity.this), new DecimalFormat("#0").format(data.get("id")), carModelID, carPlateNumberEt.getText() + "", registerDateTv.getText()+"", isDefaultCb.isChecked(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							ResultData result = parseResult(ResultData.class, new String(responseBody));
							if(result != null){
								//接口需要实现返回data即为默认车的Map信息
								showLongToast(result.getMsg());
								if(result.success()){
									// As in the add screen, the reply's data is stored as the
									// default car.
									AppApplication.saveUserDefaultCar(UserCarDetailActivity.this, result.getData());
									closeActivityForResult(Activity.RESULT_OK);								
								}
							}else{
								 showLongToast(R.string.data_fail);
							}
						}
					});
				}
			});
			//删除按钮
			final Button rightButton=(Button)getSupportActionBar().getCustomView().findViewById(R.id.btn_action_right);
			// The right action-bar button is made visible only on this path, so it appears only
			// when a car map was parsed.
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("删除");
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The first listener runs on confirm and the second on cancel; nothing is sent
					// unless the user confirms.
					showAlertDialog("提示", "删除爱车后将从我的爱车列表移除，确定要删除吗？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							UserApi.delUserCar(AppApplication.getLoginUserID(UserCarDetailActivity.this), new DecimalFormat("#0").format(data.get("id")), 
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
											ResultData result = parseResult(ResultData.class, new String(responseBody));
											if(result != null){
												//接口需要实现返回data即为默认车的Map信息
												showLongToast(result.getMsg());
												if(result.success()){
													// After a delete the reply's data is still saved as
													// the default car, so the stored default follows
													// whatever the server returns.
													AppApplication.saveUserDefaultCar(UserCarDetailActivity.this, result.getData());
													closeActivityForResult(Activity.RESULT_OK);
												}
											}else{
												 showLongToast(R.string.data_fail);
											}
										}
									});
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Uses the same request code 11 as the picker opened above; only the model ID and name
		// change, and other fields keep their edits.
		if(requestCode == 11 && resultCode == Activity.RESULT_OK){
			carModelID = data.getStringExtra("carModelID");
			carModelNameTv.setText(data.getStringExtra("carModelName"));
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
