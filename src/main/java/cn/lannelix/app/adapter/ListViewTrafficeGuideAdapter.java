package cn.lannelix.app.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Traffic guide entries: title and content, in the encyclopedia's rows.
 */
public class ListViewTrafficeGuideAdapter extends ListViewEncyclopediaAdapter {

	public ListViewTrafficeGuideAdapter(Context context,
			List<Map<String, Object>> dataList) {
		super(context, dataList, "content");
	}
}
