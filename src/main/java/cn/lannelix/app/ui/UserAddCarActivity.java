/*
 * Form for adding a car to the logged-in user's list. onCreate inflates the shared car layout,
 * sets up the action bar and binds the fields. Tapping the model name opens CarModelListActivity
 * with request code 11, and tapping the date opens a date picker that writes into the date text
 * view. Submit sends the chosen model ID, plate, date text and default flag. A successful reply's
 * data is stored as the user's default car, and the activity closes with RESULT_OK so the caller
 * can reload.
 */
package cn.lannelix.app.ui;

import android.app.Activity;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.SuperActivity;

import org.apache.http.Header;

/**
 * Description: 添加用户爱车
 */
public class UserAddCarActivity extends SuperActivity {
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as UserCarDetailActivity; the two screens differ by the submit label set in
		// initView and by how the form is filled.
		setContentView(R.layout.activity_user_car_detail);
		//初始化头部
		initHeaderView();
		//初始化视图
		initView();
	}
	
	/**
	 * 初始化标题
	 */
	private void initHeaderView(){
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title)).setText("添加爱车");
		final Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserAddCarActivity.this.closeActivity();
			}
		});
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		carModelNameTv = (TextView) findViewById(R.id.tv_car_model_name);
		carModelNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 11 is matched in onActivityResult to take the picked model.
				openActivityForResult(CarModelListActivity.class, 11);
			}
		});
		carPlateNumberEt = (EditText) findViewById(R.id.et_car_plate_number);
		registerDateTv = (TextView) findViewById(R.id.tv_register_date);
		registerDateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker writes the chosen date straight into registerDateTv, and that text is
				// what submit sends.
				TimePickerUtils.createDateDialog(UserAddCarActivity.this, registerDateTv).show();
			}
		});
		isDefaultCb = (CheckBox) findViewById(R.id.cb_is_default);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setText("提交");
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is checked before sending: if no model was picked, carModelID keeps its
				// initial value, and the plate and date go out exactly as shown, untrimmed.
				UserApi.addUserCar(AppApplication.getLoginUserID(UserAddCarActivity.this), carModelID, carPlateNumberEt.getText() + "", registerDateTv.getText()+"", isDefaultCb.isChecked(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						ResultData result = parseResult(ResultData.class, new String(responseBody));

						if(result != null){
							//接口需要实现返回data即为默认车的Map信息
							showLongToast(result.getMsg());
							if(result.success()){
								// Per the comment above, the reply's data is taken as the default
								// car; it is saved whether or not the new car was ticked as
								// default.
								AppApplication.saveUserDefaultCar(UserAddCarActivity.this, result.getData());
								closeActivityForResult(Activity.RESULT_OK);
							}
						}else{
							 showLongToast(R.string.data_fail);
						}
					}
				});
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with code 11 changes the model; a cancelled pick keeps the
		// previous choice. The ID and display name are read from the extras carModelID and
		// carModelName.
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
