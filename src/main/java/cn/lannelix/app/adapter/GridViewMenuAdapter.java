/*
 * Turns a list of Menu objects into grid cells. A new cell is inflated once and its icon and title
 * views are kept in a ViewHolder tag. Every getView call, recycled or not, rewrites both views
 * from the Menu at that position, and a null list gives zero cells.
 */
package cn.lannelix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.entity.Menu;

import java.util.List;

/**
 * Home grid: each cell shows the menu icon above its title.
 */
public class GridViewMenuAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Menu> dataList;
	private LayoutInflater inflater;

	public GridViewMenuAdapter(Context context, List<Menu> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_menu, null);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Menu menu = dataList.get(position);
		// iconResId is an Integer that is unboxed here, so a Menu whose icon was never set fails
		// on this line.
		holder.iconIv.setImageResource(menu.getIconResId());
		holder.titleTv.setText(menu.getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
	}
}
