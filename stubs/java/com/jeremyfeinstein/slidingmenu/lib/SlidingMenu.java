// Stand-in for the SlidingMenu library's SlidingMenu: a frame holding the content view and, over its
// left side, the menu (behind) view, which is shown by showMenu()/toggle() and hidden by
// showContent(). A tap on the content beside an open menu closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout content;
	private final FrameLayout behind;
	private int touchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind = new FrameLayout(context);
		behind.setClickable(true);
		// the theme's window background, so the menu hides the content under it
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		behind.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		behind.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.rightMargin = (int) (60 * context.getResources().getDisplayMetrics().density);
		addView(behind, params);
	}

	public void setContent(View view) {
		setChild(content, view);
	}

	public void setMenu(View view) {
		setChild(behind, view);
	}

	private void setChild(FrameLayout container, View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.removeAllViews();
		container.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= behind.getRight()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
