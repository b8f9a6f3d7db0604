package cn.lannelix.app.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Car models under a header per series, in the brand list's rows. The header id is the row's
 * carSeriesID, the same id CarModelListActivity collapses and expands, so rows of one series must
 * be adjacent.
 */
public class ListViewCarModelAdapter extends ListViewCarBrandAdapter {

	public ListViewCarModelAdapter(Context context,
			List<Map<String, Object>> dataList) {
		super(context, dataList);
	}

	@Override
	protected String getHeaderText(int position) {
		return "" + dataList.get(position).get("carSeriesName");
	}

	/**
	 * carSeriesID must be a number (Gson gives a Double), e.g. 12.0 gives header id 12.
	 */
	@Override
	public long getHeaderId(int position) {
		return ((Number) dataList.get(position).get("carSeriesID")).longValue();
	}
}
