/*
 * Reuses the parent's article row with contentKey "content" and adds a date line. After the parent
 * binds the title and content, getView finds tv_date in the same row and fills it from createTime.
 */
package cn.lannelix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannelix.app.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * User messages: title and content in the encyclopedia's rows, with createTime (epoch milliseconds;
 * empty when null).
 */
public class ListViewMsgAdapter extends ListViewEncyclopediaAdapter {

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ListViewMsgAdapter(Context context,
			List<Map<String, Object>> dataList) {
		super(context, dataList, "content");
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		TextView dateTv = (TextView) convertView.findViewById(R.id.tv_date);
		// The parent never touches tv_date, so it is switched on here for every message row.
		dateTv.setVisibility(View.VISIBLE);
		Object createTime = ((Map<String, Object>) getItem(position)).get("createTime");
		// SimpleDateFormat.format accepts a Number as epoch milliseconds as well as a Date.
		dateTv.setText(createTime == null ? "" : sdf.format(createTime));
		return convertView;
	}
}
