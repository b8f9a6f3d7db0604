/*
 * Shows a business's pictures as a vertical stack of full-width images under an action bar titled
 * with the business name, both taken from the starting intent. onCreate builds the header first.
 * It then parses the EXT_DATA JSON into a list of maps and adds one ImageView per entry. Each view
 * shows a placeholder until the image loader replaces it with the picture at that entry's
 * "picture" URL. The statistics service is told of each resume and pause.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannelix.app.R;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.GsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 商家图片: the business name (EXT_NAME) as title and its pictures (EXT_DATA, a JSON list of maps
 * with "picture") one below the other.
 */
public class BusinessPictureActivity extends SuperActivity {

	/**
	 * Intent extra keys a caller fills before starting this activity; EXT_DATA carries JSON text,
	 * not a parsed list.
	 */
	public static final String EXT_NAME = "EXT_NAME";
	public static final String EXT_DATA = "EXT_DATA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_picture);
		initHeaderView();

		// If parsing yields null, the check below skips the loop and the picture container stays
		// empty.
		List<Map<String, Object>> pictureList = GsonUtils.getInstance().fromJson(getStringExtra(EXT_DATA),
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
		LinearLayout picturesLl = (LinearLayout) findViewById(R.id.ll_pictures);
		if (pictureList != null) {
			for (Map<String, Object> picture : pictureList) {
				ImageView imageView = new ImageView(this);
				// Adjusting view bounds with a wrap-content height lets each picture keep its
				// aspect ratio at full width, and the bottom padding of 8 pixels spaces the
				// pictures apart.
				imageView.setAdjustViewBounds(true);
				imageView.setPadding(0, 0, 0, 8);
				imageView.setImageResource(R.drawable.empty_photo);
				picturesLl.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// The value under "picture" is cast to String; the loader draws into the
				// already-added view, replacing the placeholder once the picture arrives.
				ImageLoader.getInstance().displayImage((String) picture.get("picture"), imageView);
			}
		}
	}

	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText(getStringExtra(EXT_NAME));
		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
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
