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

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Car models under a header per series. The header id is the row's carSeriesID, the same id
 * CarModelListActivity collapses and expands, so rows of one series must be adjacent.
 */
public class ListViewCarModelAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;

	public ListViewCarModelAdapter(Context context,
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
			convertView = inflater.inflate(R.layout.list_item_car, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTv.setText("" + dataList.get(position).get("name"));
		return convertView;
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_header_car, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_header);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTv.setText("" + dataList.get(position).get("carSeriesName"));
		return convertView;
	}

	/**
	 * carSeriesID must be a number (Gson gives a Double), e.g. 12.0 gives header id 12.
	 */
	public long getHeaderId(int position) {
		return ((Number) dataList.get(position).get("carSeriesID")).longValue();
	}

	class ViewHolder {
		TextView nameTv;
	}
}
