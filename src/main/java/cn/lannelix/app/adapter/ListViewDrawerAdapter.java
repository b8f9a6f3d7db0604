/*
 * Builds drawer rows from two parallel arrays. The count comes from titles alone, and getView
 * reads icons at the same index, so icons must be at least as long as titles. New rows are
 * inflated once and their three views are held in a ViewHolder tag.
 */
package cn.lannelix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;

/**
 * Drawer items: icon and title paired by index. Item 0 (the city picker) also shows the saved
 * city, which is why the drawer is rebuilt after a city change.
 */
public class ListViewDrawerAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private String[] titles;
	private Integer[] icons;
	private LayoutInflater inflater;

	public ListViewDrawerAdapter(Context context, String[] titles, Integer[] icons) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null titles array gives an empty drawer even when icons is set.
		return titles == null ? 0 : titles.length;
	}

	public Object getItem(int position) {
		return titles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_drawer, null);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each Integer is unboxed into a resource id, so a null entry fails here.
		holder.iconIv.setImageResource(icons[position]);
		holder.titleTv.setText(titles[position]);
		// Rows other than 0 get an empty string, so a recycled row 0 view does not keep showing
		// the city.
		holder.contentTv.setText(position == 0 ? AppApplication.getCity(context) : "");
		return convertView;
	}

	class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
		TextView contentTv;
	}
}
