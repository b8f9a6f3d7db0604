/*
 * Sets a GridView's height to the sum of its rows so a scrolling parent can show every item. It
 * measures the first item of each row, then adds the vertical spacing and padding.
 */
package com.sw.core.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class Utility {

	/**
	 * 根据子项高度设置GridView高度, 使其在ScrollView中显示全部内容
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int rows = 0;
		// 每行取第一项的高度
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height. A
			// taller item later in the same row is not counted.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
			rows++;
		}
		if (rows > 1) {
			// Spacing only sits between rows. For example, 5 items in 2 columns visit items 0, 2
			// and 4, giving 3 rows and 2 gaps.
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
