/*
 * Collects a car model, purchase date, current mileage and last maintenance date and mileage, then
 * opens MaintenanceProjectListActivity with them. onCreate pre-fills the model and register date
 * from the user's saved default car. Tapping the model opens CarModelListActivity for a result,
 * and tapping a date field opens a date dialog tied to that field. Submit requires a model ID and
 * a current mileage; the other three values are passed as whatever text their fields hold,
 * possibly empty.
 */
package cn.lannelix.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.utils.TimePickerUtils;

import com.baidu.mobstat.StatService;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.StringUtils;

import java.util.Map;

public class MaintenanceHelperActivity extends SuperActivity implements View.OnClickListener {
	
	
	private TextView carModelNameTv;
	
	private TextView buyDateTv;
	
	private EditText mileageEt;
	
	private TextView lasttimeDateTv;
	
	private EditText lasttimeMileageEt;
	
	private Button submitBtn;
	
	/**
	 * Empty until a model is chosen or read from the default car; submit refuses to continue while
	 * it stays empty.
	 */
	private String carModelID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upkeep_helper);
		
		initHeaderView();

		carModelNameTv = (TextView) findViewById(R.id.tv_car_model_name);
		buyDateTv = (TextView) findViewById(R.id.tv_buy_date);
		mileageEt = (EditText) findViewById(R.id.et_mileage);
		lasttimeDateTv = (TextView) findViewById(R.id.tv_lasttime_date);
		lasttimeMileageEt = (EditText) findViewById(R.id.et_lasttime_mileage);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		
		carModelNameTv.setOnClickListener(this);
		buyDateTv.setOnClickListener(this);
		lasttimeDateTv.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
		/**
		 * 默认车辆
		 */
		Map<String, String> car = AppApplication.getUserDefaultCar(this);
		// The ID and display name are taken only when the saved car has a non-empty carModelID.
		if(car != null && StringUtils.isNotEmpty(car.get("carModelID"))){
			carModelID = car.get("carModelID");
			// Brand and series are joined directly and the model follows a space, e.g. brand "A",
			// series "B3", model "C" gives "AB3 C".
			carModelNameTv.setText(car.get("carBrandName") + car.get("carSeriesName") + " " 
					+ car.get("carModelName"));
		}
		
		/**
		 * 注册日期
		 */
		if(car != null && StringUtils.isNotEmpty(car.get("registerDate"))){
			buyDateTv.setText(car.get("registerDate"));
		}
		
	}

	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView tv_title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		tv_title.setText("保养助手");
		
		Button leftBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MaintenanceHelperActivity.this.closeActivity();
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_car_model_name:
			// Request code 11 is the one onActivityResult checks for.
			openActivityForResult(CarModelListActivity.class, 11);
			break;
		case R.id.btn_submit:
			String mileage = mileageEt.getText() + "";
			String buyDate = buyDateTv.getText() + "";
			String lastTimeMileage = lasttimeMileageEt.getText() + "";
			String lastTimeDate = lasttimeDateTv.getText() + "";
			
			// Checks run in this order, so a missing model is reported before a missing mileage;
			// each failure shows a toast and stays on this screen.
			if(StringUtils.isEmpty(carModelID)){
				showLongToast("请选择一款品牌车型");
				break;
			}
			if(StringUtils.isEmpty(mileage)){
				showLongToast("请输入当前里程");
				break;
			}
			
			// Every value travels as a string, the dates exactly as shown in their TextViews.
			Bundle bundle = new Bundle();
			bundle.putString("EXT_CAR_MODEL_ID", carModelID);
			bundle.putString("EXT_MILEAGE", mileage);
			bundle.putString("EXT_BUY_DATE", buyDate);
			bundle.putString("EXT_LASTTIME_DATE", lastTimeDate);
			bundle.putString("EXT_LASTTIME_MILEAGE", lastTimeMileage);
			openActivity(MaintenanceProjectListActivity.class,bundle);
			
			break;
		case R.id.tv_buy_date:
			// The dialog is built around the TextView whose text submit later reads.
			TimePickerUtils.createDateDialog(this, buyDateTv).show();
			break;
		case R.id.tv_lasttime_date:
			TimePickerUtils.createDateDialog(this, lasttimeDateTv).show();
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 11){
			// A cancelled pick leaves the previous model ID and name unchanged.
			if(resultCode == Activity.RESULT_OK){
				carModelID = data.getStringExtra("carModelID");
				carModelNameTv.setText(data.getStringExtra("carModelName"));
			}
		}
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
