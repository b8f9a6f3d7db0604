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
 * Car brands under sticky headers of their initial letter. Rows carry "name" and "initial" (the
 * pinyin initial); the server sends them sorted by initial, so equal letters are adjacent.
 */
public class ListViewCarBrandAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private ViewHolder holder = null;
	private Context context;
	protected List<Map<String, Object>> dataList;
	private LayoutInflater inflater;

	public ListViewCarBrandAdapter(Context context,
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
		holder.nameTv.setText(getHeaderText(position));
		return convertView;
	}

	protected String getHeaderText(int position) {
		return String.valueOf(getInitial(position));
	}

	/**
	 * The header id is the initial letter itself, e.g. 'B' for every brand under B.
	 */
	public long getHeaderId(int position) {
		return getInitial(position);
	}

	/**
	 * Upper-case first letter of "initial"; '#' when it is missing.
	 */
	private char getInitial(int position) {
		String initial = (String) dataList.get(position).get("initial");
		if (initial == null || initial.length() == 0) {
			return '#';
		}
		return Character.toUpperCase(initial.charAt(0));
	}

	class ViewHolder {
		TextView nameTv;
	}
}
