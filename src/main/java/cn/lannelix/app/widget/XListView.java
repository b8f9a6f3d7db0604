/*
 * Extends ListView with a pull-down refresh header and a load-more footer and reports both actions
 * to an IXListViewListener. onTouchEvent grows the header as the user drags down from the top. On
 * release it either starts a refresh or collapses the header, and the caller ends a refresh with
 * stopRefresh. Load-more starts from a footer tap or when scrolling stops at the last row, and the
 * caller ends it with stopLoadMore. The flags mPullRefreshing and mPullLoading keep each action
 * from starting again until it is stopped.
 */
package cn.lannelix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新, 底部加载更多的ListView. 下拉刷新头部是第0项, 数据从位置1开始.
 */
public class XListView extends ListView {

	/**
	 * Raw Y of the previous touch event, or -1 between gestures so the first move gives a delta of
	 * zero.
	 */
	private float mLastY = -1;

	private IXListViewListener mListViewListener;

	/**下拉刷新头部*/
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintTv;
	private TextView mHeaderTimeTv;
	/**超过此高度松开即刷新*/
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	/**加载更多底部*/
	private TextView mFooterTv;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold is 60 dp in pixels, e.g. 120 px at density 2.0; the footer padding uses a
		// quarter of it.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHintTv = new TextView(context);
		mHeaderHintTv.setText("下拉刷新");
		mHeaderTimeTv = new TextView(context);
		mHeaderContent.addView(mHeaderHintTv);
		mHeaderContent.addView(mHeaderTimeTv);
		LinearLayout header = new LinearLayout(context);
		// Content starts at height 0, so the header takes no room until pulled; this layout height
		// is the header's visible height.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Passing false for isSelectable keeps the header out of selection and item clicks.
		addHeaderView(header, null, false);

		mFooterTv = new TextView(context);
		mFooterTv.setGravity(Gravity.CENTER);
		mFooterTv.setPadding(0, mHeaderHeight / 4, 0, mHeaderHeight / 4);
		mFooterTv.setText("查看更多");
		// The footer stays hidden until setPullLoadEnable(true) is called.
		mFooterTv.setVisibility(GONE);
		mFooterTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		// 滚动到底部时加载更多
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer, so this fires when the footer row is
				// the last visible row.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Disabling also collapses a header that is currently pulled open.
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 显示或隐藏底部的"查看更多"
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Resets any load in progress so the footer reads idle again.
		mPullLoading = false;
		mFooterTv.setText("查看更多");
		mFooterTv.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHintTv.setText("下拉刷新");
		setHeaderVisibleHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterTv.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTimeTv.setText("最后更新：" + time);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights clamp to 0, so dragging up past the top just hides the header.
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Ignored while disabled or while a load is running, so a footer tap and a scroll stop
		// cannot start two loads.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterTv.setText("正在加载…");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling applies only when refresh is enabled, no refresh is running and the first
		// list position, the header, is visible.
		boolean pulling = mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: the finger moves from raw Y 400 to 490, so the delta is 90 and the header
			// grows by 50 px.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header shows, upward moves shrink it as well; while it is hidden, only a
			// downward move opens it.
			if (pulling && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 下拉阻力
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / 1.8f));
				mHeaderHintTv.setText(getHeaderVisibleHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
				// Keeps the list pinned to the top so the growing header stays in view.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (pulling) {
				// Past the threshold the header snaps to threshold height and stays there until
				// stopRefresh; below it, the header collapses.
				if (getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHintTv.setText("正在刷新…");
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// The event always reaches ListView too, so normal scrolling runs alongside the pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
