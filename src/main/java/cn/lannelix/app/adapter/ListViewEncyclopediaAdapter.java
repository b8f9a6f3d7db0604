/*
 * Shows article rows from a list of maps: each row's title plus one more text field chosen at
 * construction. The public constructor picks "summary", and the protected one lets a subclass pick
 * another key. getView reads whatever contentKey holds, and views are inflated once per new row
 * and reused through a ViewHolder tag.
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
 * Encyclopedia articles: title and summary (or the given text field). Missing values show as "null".
 */
public class ListViewEncyclopediaAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;
	/**
	 * Map key for the second line. It has no setter, so it stays fixed for the adapter's lifetime.
	 */
	private String contentKey;

	public ListViewEncyclopediaAdapter(Context context,
			List<Map<String, Object>> dataList) {
		this(context, dataList, "summary");
	}

	/**
	 * ListViewMsgAdapter and ListViewTrafficeGuideAdapter use this constructor to show "content"
	 * instead of "summary".
	 */
	protected ListViewEncyclopediaAdapter(Context context,
			List<Map<String, Object>> dataList, String contentKey) {
		this.contentKey = contentKey;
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
			convertView = inflater.inflate(R.layout.list_item_article, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = dataList.get(position);
		holder.titleTv.setText("" + data.get("title"));
		// contentKey is looked up on every bind, so rows only need to share that key name to
		// display here.
		holder.contentTv.setText("" + data.get(contentKey));
		return convertView;
	}

	class ViewHolder {
		TextView titleTv;
		TextView contentTv;
	}
}
