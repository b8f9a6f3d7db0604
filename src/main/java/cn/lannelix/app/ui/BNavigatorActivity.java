/*
 * Shows a route handed over through extras. onCreate sets the layout and sets up the action bar.
 * It then writes the start and end names into the title and their coordinates into the body.
 * StatService is told of each resume and pause.
 */
package cn.lannelix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.R;

import com.baidu.mobstat.StatService;
import com.sw.core.ui.base.SuperActivity;

/**
 * 导航: shows the route the navigator hands over in the extras (start_name, start_lon, start_lat,
 * end_name, end_lon, end_lat).
 */
public class BNavigatorActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bnavigator);
		initHeaderView();

		Intent intent = getIntent();
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		// A missing name extra prints as null in the title.
		titleTv.setText("从 " + intent.getStringExtra("start_name") + " 到 " + intent.getStringExtra("end_name"));
		TextView contentTv = (TextView) findViewById(R.id.tv_content);
		// getDoubleExtra falls back to 0, so a missing coordinate shows as 0.0. Longitude is
		// printed before latitude.
		contentTv.setText("起点：" + intent.getDoubleExtra("start_lon", 0) + ", " + intent.getDoubleExtra("start_lat", 0)
				+ "\n终点：" + intent.getDoubleExtra("end_lon", 0) + ", " + intent.getDoubleExtra("end_lat", 0));
	}

	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("导航");
		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left action button closes this screen through the parent's closeActivity.
				closeActivity();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so each visit is counted from resume to pause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
