/*
 * Shows one maintenance record passed in as a JSON string under EXT_DATA. onCreate inflates the
 * layout, builds the header and then calls initView. initView parses the JSON into a map and
 * writes each field, with its label, into a TextView. If the JSON parses to null, the views are
 * never looked up and keep whatever the layout holds.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.R;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.GsonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

public class MaintenanceHistoryDetailActivity extends SuperActivity {

	public static final String EXT_DATA = "EXT_DATA";
	/**
	 * Static, so every instance shares one formatter; the pattern gives year, month, day, hour and
	 * minute with Chinese unit characters.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
	
	private TextView upkeepTimeTv;
	private TextView businessNameTv;
	private TextView upkeepMileageTv;
	private TextView carFrameNumberTv;
	private TextView upkeepNamesTv;
	private TextView memoTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_history_detail);
		
		initHeaderView();
		
		initView();
	}
	
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText(getString(R.string.title_activity_maintance_history_detail));

		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				MaintenanceHistoryDetailActivity.this.closeActivity();
			}
		});
	}

	public void initView() {
		Map<String, Object> data = GsonUtils.getInstance().fromJson(getStringExtra(EXT_DATA), new TypeToken<Map<String, Object>>(){}.getType());
		
		// Views are looked up and filled only when parsing produced a map.
		if(data != null){
			upkeepTimeTv = (TextView) findViewById(R.id.tv_upkeep_time);
			businessNameTv = (TextView) findViewById(R.id.tv_business_name);
			upkeepMileageTv = (TextView) findViewById(R.id.tv_upkeep_mileage);
			carFrameNumberTv = (TextView) findViewById(R.id.tv_car_frame_number);
			upkeepNamesTv = (TextView) findViewById(R.id.tv_upkeep_names);
			memoTv = (TextView) findViewById(R.id.tv_memo);
			
			// SimpleDateFormat.format accepts a Date or a Number, reading a Number as milliseconds
			// since the epoch; any other value makes it throw IllegalArgumentException.
			upkeepTimeTv.setText("保养时间：" + MaintenanceHistoryDetailActivity.sdf.format(data.get("upkeepFinishTime")));
			// The cast needs a String value, and a null value is concatenated as the text "null".
			businessNameTv.setText("保养单位：" + (String) data.get("businessName"));
			// A missing mileage leaves nothing after the label; otherwise the number is printed
			// without decimals and followed by 公里, e.g. 12345.0 gives "12345公里".
			upkeepMileageTv.setText("保养里程：" + (data.get("upkeepMileage") == null ? "" : new DecimalFormat("#0").format(data.get("upkeepMileage")) + "公里"));
			carFrameNumberTv.setText("车  架  号：" + (String) data.get("carFrameNumber"));
			upkeepNamesTv.setText((String) data.get("upkeepNames"));
			memoTv.setText((String) data.get("memo"));
			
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
