/*
 * Lays out a row of equal-width tab buttons above a frame that holds one menu view per tab, with
 * at most one menu open at a time. setValue must run before any tab is used, since it creates the
 * buttons and menus in matching order. A tap on a closed tab opens its menu after closing the open
 * one, and a tap on the open tab closes it. selectPosition ties the selected button, the shown
 * menu and the frame's visibility together. onPressBack lets a host close the open menu on Back.
 */
package cn.lannelix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 筛选栏: 一排标签按钮, 点击后在下方展开对应的菜单(ViewBaseAction)
 */
public class ExpandTabView extends LinearLayout {

	private LinearLayout tabLayout;

	private FrameLayout menuLayout;

	/**
	 * Parallel to viewList: the button at index i opens the view at index i.
	 */
	private ArrayList<Button> tabList = new ArrayList<Button>();

	private ArrayList<View> viewList = new ArrayList<View>();

	/**当前展开的菜单, 没有时为-1*/
	private int selectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		menuLayout = new FrameLayout(context);
		menuLayout.setVisibility(GONE);
		addView(menuLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置标签文字和对应的菜单
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// The loop runs over viewArray, so textArray needs at least as many entries; extra texts
		// are ignored.
		for (int i = 0; i < viewArray.size(); i++) {
			// Copied to a final local so each listener keeps its own index.
			final int position = i;
			Button tab = new Button(getContext());
			tab.setText(textArray.get(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectPosition == position) {
						onPressBack();
					} else {
						showMenu(position);
					}
				}
			});
			// Zero width with weight 1 splits the row evenly among the tabs.
			tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabList.add(tab);

			View view = viewArray.get(i);
			// Menus start hidden; showMenu reveals one at a time inside the shared frame.
			view.setVisibility(GONE);
			menuLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			viewList.add(view);
		}
	}

	public void setTitle(String title, int position) {
		// Positions past the end are ignored; negative positions are not checked.
		if (position < tabList.size()) {
			tabList.get(position).setText(title);
		}
	}

	public String getTitle(int position) {
		if (position < tabList.size()) {
			return tabList.get(position).getText().toString();
		}
		return "";
	}

	private void showMenu(int position) {
		// Any open menu is closed first, so only one tab is selected and only one menu is shown.
		onPressBack();
		selectPosition = position;
		tabList.get(position).setSelected(true);
		((ViewBaseAction) viewList.get(position)).showMenu();
		menuLayout.setVisibility(VISIBLE);
	}

	/**
	 * 收起展开的菜单, 有菜单展开时返回true
	 */
	public boolean onPressBack() {
		if (selectPosition < 0) {
			return false;
		}
		tabList.get(selectPosition).setSelected(false);
		((ViewBaseAction) viewList.get(selectPosition)).hideMenu();
		menuLayout.setVisibility(GONE);
		selectPosition = -1;
		return true;
	}
}
