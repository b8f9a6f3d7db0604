/*
 * Adapts a list of business maps to rows showing a picture, name, address, distance and type. It
 * reads the keys businessPicture, name, address, distance and type. notifyDataSetChanged also
 * manages the empty state. Inside BusinessListActivity it swaps visibility between list_view and
 * layout_empty. In any other host an empty list replaces the whole screen with the empty layout.
 * The context passed in must be an Activity.
 */
package cn.lannelix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.ui.BusinessListActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ListViewBusinessAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;

	public ListViewBusinessAdapter(Context context,
			List<Map<String, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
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
			convertView = inflater.inflate(R.layout.list_item_business, null);
			holder.imageIv = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.distanceTv = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.typeTv = (TextView) convertView
					.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = dataList.get(position);
		// Each value is cast to String, so a non-string value under any of these keys throws
		// ClassCastException. The image is fetched asynchronously by the shared ImageLoader, which
		// must already be configured.
		ImageLoader.getInstance().displayImage((String) data.get("businessPicture"),
				holder.imageIv);
		holder.titleTv.setText((String) data.get("name"));
		holder.addressTv.setText((String) data.get("address"));
		holder.distanceTv.setText((String) data.get("distance"));
		holder.typeTv.setText((String) data.get("type"));
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Throws ClassCastException if the adapter was built with a non-Activity context.
		Activity activity = (Activity) context;
		if(activity instanceof BusinessListActivity) {
			if (dataList == null || dataList.size() == 0) {
				activity.findViewById(R.id.list_view).setVisibility(View.GONE);
				activity.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
			} else {
				activity.findViewById(R.id.list_view).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.layout_empty).setVisibility(View.GONE);
			}
		} else {
			if (dataList == null || dataList.size() == 0) {
				// Only an empty list is handled here: setContentView replaces the entire layout,
				// and later data does not bring the list back.
				activity.setContentView(R.layout.layout_empty);
			}
		}
	}

	class ViewHolder {
		ImageView imageIv;
		TextView titleTv;
		TextView addressTv;
		TextView distanceTv;
		TextView typeTv;
	}
}
