/*
 * Shows a list of strings as a filter menu and reports the tapped entry's index and text to a
 * listener. ExpandTabView opens and closes it through showMenu and hideMenu, which only toggle its
 * visibility.
 */
package cn.lannelix.app.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 筛选栏左侧菜单: 城市列表
 */
public class LeftFilterView extends LinearLayout implements ViewBaseAction {

	private OnSelectListener mOnSelectListener;

	public LeftFilterView(Context context, final String[] items) {
		super(context);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					// The ListView has no headers, so position indexes items directly; taps made
					// before a listener is set are dropped.
					mOnSelectListener.getValue(position, items[position]);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	public void showMenu() {
		setVisibility(VISIBLE);
	}

	@Override
	public void hideMenu() {
		setVisibility(GONE);
	}

	public interface OnSelectListener {
		/**
		 * Receives the tapped position and its text from the items array.
		 */
		public void getValue(Integer position, String showText);
	}
}
