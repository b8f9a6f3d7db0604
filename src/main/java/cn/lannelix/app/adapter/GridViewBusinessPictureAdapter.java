/*
 * Feeds a grid of images from a list of row maps. getCount treats a null list as 0. getView
 * inflates a cell only for a new view and keeps its ImageView in a ViewHolder tag. Every call
 * passes the row's "picture" string to ImageLoader for that view.
 */
package cn.lannelix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lannelix.app.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Business pictures; each row's "picture" is the image URL.
 */
public class GridViewBusinessPictureAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;

	public GridViewBusinessPictureAdapter(Context context,
			List<Map<String, Object>> dataList) {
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_business_picture, null);
			holder.imageIv = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries its holder in the tag, so findViewById is not run
			// again.
			holder = (ViewHolder) convertView.getTag();
		}
		// This runs for recycled cells too, so the same ImageView is pointed at the new position's
		// URL. The value must be a String or the cast fails.
		ImageLoader.getInstance().displayImage((String) dataList.get(position).get("picture"),
				holder.imageIv);
		return convertView;
	}

	class ViewHolder {
		ImageView imageIv;
	}
}
