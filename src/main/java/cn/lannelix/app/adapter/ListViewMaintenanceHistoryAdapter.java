/*
 * Lists past maintenance records, each with its finish time, business name and mileage. Each row
 * reads upkeepFinishTime, businessName and upkeepMileage from its map. When notifyDataSetChanged
 * finds the list null or empty, it replaces the host Activity's whole content with the empty
 * layout.
 */
package cn.lannelix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lannelix.app.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class ListViewMaintenanceHistoryAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;
	/**
	 * Per-instance formatters. The "#0" pattern prints whole numbers only, so a mileage of 12345.6
	 * becomes "12346" before the unit is appended.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH点mm分");
	private DecimalFormat df =new DecimalFormat("#0");

	public ListViewMaintenanceHistoryAdapter(Context context,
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
			convertView = inflater.inflate(R.layout.list_view_maintenance_history, null);
			holder.upkeepTimeTv = (TextView) convertView
					.findViewById(R.id.tv_upkeep_time);
			holder.businessNameTv = (TextView) convertView
					.findViewById(R.id.tv_business_name);
			holder.upkeepMileageTv = (TextView) convertView
					.findViewById(R.id.tv_upkeep_mileage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = dataList.get(position);
		// upkeepFinishTime must be a Date or a Number of milliseconds; null or any other type
		// throws IllegalArgumentException.
		holder.upkeepTimeTv.setText(sdf.format(data.get("upkeepFinishTime")));
		holder.businessNameTv.setText(data.get("businessName") + "");
		if(data.get("upkeepMileage") != null) {
			holder.upkeepMileageTv.setText(df.format(data.get("upkeepMileage")) + "公里");
		} else {
			// The text is cleared because rows are recycled, and a reused row would otherwise keep
			// the previous record's mileage.
			holder.upkeepMileageTv.setText("");
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The context must be an Activity. Once the content view is replaced, later data does not
		// restore the list.
		if (dataList == null || dataList.size() == 0) {
			((Activity) context).setContentView(R.layout.layout_empty);
		} 
	}

	class ViewHolder {
		TextView upkeepTimeTv;
		TextView businessNameTv;
		TextView upkeepMileageTv;
	}
}
