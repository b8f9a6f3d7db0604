// Stand-in for ActionBar-PullToRefresh 0.9's PullToRefreshLayout (ActionBarSherlock extra): a frame
// whose content, pulled down past the set share of its height and released, starts a refresh (the
// header is shown and the listener called) until setRefreshComplete().
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
	private final TextView headerView;
	private final int touchSlop;
	private float scrollDistance = 0.5f;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float startY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new TextView(context);
		headerView.setText("正在刷新…");
		headerView.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		headerView.setPadding(padding, padding, padding, padding);
		headerView.setVisibility(View.GONE);
		// The header sits inside this frame over the top of the content, while the library shows
		// it over the action bar.
		addView(headerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the layout's own children were added after the header: keep the header on top
		bringChildToFront(headerView);
	}

	public void setup(float scrollDistance, OnRefreshListener listener) {
		this.scrollDistance = scrollDistance;
		this.listener = listener;
	}

	public View getHeaderView() {
		return headerView;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		headerView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return ev.getY() - startY > touchSlop && !contentCanScrollUp();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			// Nothing shows how far the pull has gone before this check, unlike the library's
			// header. Example: scrollDistance 0.5 on an 800-pixel layout needs a pull of more than
			// 400 pixels.
			if (ev.getY() - startY > scrollDistance * getHeight()) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefreshStarted(this);
				}
			}
			return true;
		}
		return false;
	}

	private boolean contentCanScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child.canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}
}
