/*
 * Lets the user pick a car model in two steps and returns it to the calling activity. The brand
 * list is fetched in loadData and refreshed in setData. Tapping a brand slides a second panel
 * (carModelView, placed inside secondView) over the brand list and fetches that brand's models,
 * grouped under collapsible series headers. A rightward swipe on either panel removes the model
 * panel again. Tapping a model finishes with RESULT_OK and the extras carModelID and carModelName.
 * The touch handlers and the network callbacks share isCarModelShown, carModelList and the
 * adapters.
 */
package cn.lannelix.app.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewCarBrandAdapter;
import cn.lannelix.app.adapter.ListViewCarModelAdapter;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultList;
import com.sw.core.ui.base.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CarModelListActivity extends BaseActivity implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener {

	/**
	 * Brand rows parsed from the server; each map is read for "id" and "name". loadData may
	 * replace this list with a new one, and setData swaps a null for an empty list.
	 */
	private List<Map<String, Object>> carBrandList = new ArrayList<Map<String, Object>>();

	/**
	 * Container in the activity layout that hosts carModelView while models are shown; it is
	 * emptied when the panel is swiped away.
	 */
	private LinearLayout secondView;

	/**
	 * Inflated once in initView and reused for every brand, so its list view and header state
	 * survive between brand taps.
	 */
	private View carModelView;

	private ListViewCarModelAdapter carModelAdapter;
	private ListViewCarBrandAdapter adapter;

	private ExpandableStickyListHeadersListView carModelListView;
	private StickyListHeadersListView carBrandListView;

	/** 页面切换 */
	private GestureDetector gestureDetector;
	// 当前显示的是否是车型页面
	private boolean isCarModelShown = false;

	/**
	 * Model rows for the current brand; each map is read for "id", "carBrandName",
	 * "carSeriesName", "name" and "carSeriesID". It is replaced wholesale on every successful
	 * model fetch.
	 */
	private List<Map<String, Object>> carModelList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initHeaderView() {
		// 设置Actionbar样式
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// 设置Actionbar标题文本
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("选择车型");

		Button backBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_car_model_list);
		gestureDetector = new GestureDetector(this, gestureListener);

		// Inflated without a parent so it can be added to and removed from secondView repeatedly.
		carModelView = this.getLayoutInflater().inflate(R.layout.layout_car_model, null);
		carModelView.setClickable(true);
		// Every touch listener here feeds the event to gestureDetector and returns false, so the
		// swipe is only observed and the views still handle their own scrolling and clicks.
		carModelView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

		carModelAdapter = new ListViewCarModelAdapter(this, carModelList);
		// Looked up inside carModelView rather than the activity, since the brand list in the
		// activity layout uses the same id.
		carModelListView = (ExpandableStickyListHeadersListView) carModelView.findViewById(R.id.list_view);
		carModelListView.setAdapter(carModelAdapter);
		carModelListView.setDrawingListUnderStickyHeader(true);
		carModelListView.setAreHeadersSticky(true);// 列表有粘性
		carModelListView.setFastScrollEnabled(true);
		carModelListView.setFastScrollAlwaysVisible(false);// 是否一直显示滑动条
		carModelListView.setClickable(true);
		carModelListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
				// Header ids are series ids (see the collapse loop in loadCarModelData), so a
				// header tap toggles one series between expanded and collapsed.
				if (carModelListView.isHeaderCollapsed(headerId)) {
					carModelListView.expand(headerId);
				} else {
					carModelListView.collapse(headerId);
				}
			}
		});
		carModelListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		carModelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used as an index into carModelList, the list the current adapter was
				// built on.
				Map<String, Object> data = carModelList.get(position);
				// The id arrives as a number; the "#0" pattern drops the fraction, so 42.0 becomes
				// "42".
				String carModelID = new DecimalFormat("#0").format(data.get("id"));
				// The display name is brand and series joined with no separator, then a space and
				// the model name; CreateOrderActivity builds its default-car label the same way.
				String carModelName = data.get("carBrandName") + "" + data.get("carSeriesName") + " " + data.get("name");
				Intent intent = new Intent();
				intent.putExtra("carModelID", carModelID);
				intent.putExtra("carModelName", carModelName);
				// CreateOrderActivity reads both extras when its request code 11 comes back with
				// RESULT_OK.
				closeActivityForResult(RESULT_OK, intent);
			}
		});

		secondView = (LinearLayout) findViewById(R.id.second_view);
		secondView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

		// 车品牌
		adapter = new ListViewCarBrandAdapter(this, carBrandList);
		carBrandListView = (StickyListHeadersListView) findViewById(R.id.list_view);
		carBrandListView.setDrawingListUnderStickyHeader(false);
		carBrandListView.setAreHeadersSticky(true);// 列表有粘性
		carBrandListView.setFastScrollEnabled(true);
		carBrandListView.setFastScrollAlwaysVisible(true);// 是否一直显示滑动条
		carBrandListView.setAdapter(adapter);
		carBrandListView.setOnStickyHeaderOffsetChangedListener(this);
		carBrandListView.setOnStickyHeaderChangedListener(this);
		// item点击加载车型数据
		carBrandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一次显示车型需要将布局view_push_right_in以动画的形式展现
				if (isCarModelShown == false) {
					Animation slideIn = AnimationUtils.loadAnimation(CarModelListActivity.this, R.anim.view_push_right_in);
					carModelView.startAnimation(slideIn);
				}
				// Set after the check so that later brand taps, while the panel is still shown,
				// swap its content in place without replaying the slide-in.
				isCarModelShown = true;
				// Emptied first because carModelView may already be its child, and addView fails
				// for a view that already has a parent.
				secondView.removeAllViews();
				secondView.addView(carModelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				// Same "#0" formatting as the model id, so a brand id of 7.0 is sent as "7".
				String carBrandID = new DecimalFormat("#0").format(carBrandList.get(position).get("id"));
				String carBrandName = "" + carBrandList.get(position).get("name");

				TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
				titleTv.setText(carBrandName);

				loadCarModelData(carBrandID);
			}
		});
	}

	@Override
	public void loadData() {
		UserApi.carBrandList(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset. On a null or unsuccessful
				// result the previous carBrandList is kept.
				ResultList result = parseResult(ResultList.class, new String(responseBody));
				if ((result != null) && result.success()) {
					carBrandList = result.getData();
				}
				// The message is sent whether or not parsing succeeded, so the follow-up runs in
				// both cases.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the whole content view is replaced by the empty-state layout; tapping
				// it rebuilds the action bar and repeats loadData.
				hideLoadingView();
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
		if (carBrandList == null) {
			carBrandList = new ArrayList<Map<String, Object>>();
		}

		adapter.notifyDataSetChanged();
	}

	private void loadCarModelData(String carBrandID) {
		// The loading view stays up until the posted runnable or onFailure hides it.
		showLoadingView();
		UserApi.carModelList(carBrandID, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultList result = parseResult(ResultList.class, new String(responseBody));
				if ((result != null) && result.success()) {
					// On a null or unsuccessful result the previous brand's models remain in
					// carModelList.
					carModelList = result.getData();
				}

				// The update is posted to the looper of the thread running this callback, so it
				// runs after onSuccess returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (carModelList == null) {
							carModelList = new ArrayList<Map<String, Object>>();
						}

						// 更新界面
						carModelAdapter = new ListViewCarModelAdapter(CarModelListActivity.this, carModelList);
						carModelListView.setAdapter(carModelAdapter);
						// 折叠
						if (carModelList != null) {
							for (Map<String, Object> data : carModelList) {
								// Each row's carSeriesID is formatted as a whole number and parsed
								// as a long header id, so every series starts collapsed; for
								// example, 3.0 becomes "3" and then 3L. Rows of the same series
								// repeat the call for the same id.
								carModelListView.collapse(Long.parseLong(new DecimalFormat("#0").format(data.get("carSeriesID"))));
							}
						}
						// 结束加载
						hideLoadingView();
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Model failures show the same empty-state screen, and its retry reloads the brand
				// list through loadData.
				hideLoadingView();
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

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Fades the sticky header by the fraction of its height given by offset. With a 100 px
			// header, an offset of 25 gives alpha 0.75, and 0 gives full opacity.
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
		// A newly stuck header starts fully opaque, resetting any alpha left over from the offset
		// fade.
		header.setAlpha(1);
	}

	protected GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Only a rightward drag longer than 180 px closes the panel: starting at x=50 and
			// reaching x=260 gives 210 and triggers it, while leftward or shorter drags return
			// false.
			if (e1 != null && e2 != null && e1.getX() < e2.getX() && (e2.getX() - e1.getX()) > 180) {
				System.out.println("e1:" + e1.getX() + ",e2:" + e2.getX());
				Animation slideOut = AnimationUtils.loadAnimation(CarModelListActivity.this, R.anim.view_push_right_out);
				carModelView.startAnimation(slideOut);
				// Removing carModelView and clearing isCarModelShown means the next brand tap
				// re-adds it with the slide-in animation.
				secondView.removeAllViews();
				isCarModelShown = false;
				return true;
			}

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}
	};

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
