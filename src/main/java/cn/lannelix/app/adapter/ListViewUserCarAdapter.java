/*
 * Lists the user's cars from row maps. getView builds the model line from three fields, shows the
 * plate number and toggles the default tag per row. Rows are inflated once and their three views
 * are kept in a ViewHolder tag, and a null list gives no rows.
 */
package cn.lannelix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lannelix.app.R;

import java.util.List;
import java.util.Map;

/**
 * The user's cars: model (brand and series joined, then a space and the model, as the model
 * picker shows it), plate number, and "默认" on the default car.
 */
public class ListViewUserCarAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;

	public ListViewUserCarAdapter(Context context,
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
			convertView = inflater.inflate(R.layout.list_item_user_car, null);
			holder.carModelNameTv = (TextView) convertView.findViewById(R.id.tv_car_model_name);
			holder.carPlateNumberTv = (TextView) convertView.findViewById(R.id.tv_car_plate_number);
			holder.defaultTv = (TextView) convertView.findViewById(R.id.tv_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = dataList.get(position);
		// Brand and series are joined with no separator and the model follows a space, so "A", "B"
		// and "C" give "AB C". A missing field prints as null.
		holder.carModelNameTv.setText(data.get("carBrandName") + "" + data.get("carSeriesName") + " " + data.get("carModelName"));
		holder.carPlateNumberTv.setText("" + data.get("carPlateNumber"));
		// Only a Boolean true shows the tag; a string "true" or a missing key hides it. Both
		// branches set visibility, so a recycled default row is cleared.
		holder.defaultTv.setVisibility(Boolean.TRUE.equals(data.get("isDefault")) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView carModelNameTv;
		TextView carPlateNumberTv;
		TextView defaultTv;
	}
}
