package cn.lannelix.app.ui.base;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the home screen: a sliding-menu activity with a title. The subclass sets both the
 * content view and the behind (menu) view itself.
 */
public class BaseSlidingActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	public BaseSlidingActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
	}
}
