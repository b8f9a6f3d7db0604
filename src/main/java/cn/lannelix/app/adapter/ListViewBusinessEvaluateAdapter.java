/*
 * Shows a business's reviews under a fixed header row. Position 0 is always the header, and
 * position p shows review p-1. For example, three reviews give a count of 4, and position 2 shows
 * the review at index 1. Review rows show a rounded avatar, nickname, content and creation time.
 * Header views are inflated on each call and carry no tag, so they are never reused as review
 * rows.
 */
package cn.lannelix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannelix.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class ListViewBusinessEvaluateAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;
	/**
	 * Static, so every instance shares one formatter. DateFormat.format accepts a Date or a Number
	 * of milliseconds, and any other createTime value, including null, throws
	 * IllegalArgumentException.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ListViewBusinessEvaluateAdapter(Context context,
			List<Map<String, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// One extra slot for the header, so a null list still shows the header alone.
		return dataList == null ? 1 : dataList.size() + 1;
	}

	public Object getItem(int position) {
		// Returns the position itself rather than a review map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		if(position == 0) {
			convertView = inflater.inflate(R.layout.layout_business_evaluate_header, null);
		} else {
			// A recycled header has no tag, so checking getTag() stops it from being cast to a
			// ViewHolder and forces a fresh review layout.
			if(convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_business_evaluate, null);
				holder.imageIv = (ImageView) convertView
						.findViewById(R.id.iv_evaluate_headimg);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.tv_evaluate_nickname);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.tv_evaluate_content);
				holder.dateTv = (TextView) convertView
						.findViewById(R.id.tv_evaluate_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> data = dataList.get(position-1);
			// The avatar is loaded only when the map has a userAvatar value; otherwise the default
			// user_pic image is set, which also clears a recycled row's old avatar.
			if(holder.imageIv != null && data.get("userAvatar") != null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.build();
				ImageLoader.getInstance().displayImage("" + data.get("userAvatar"),
						holder.imageIv, options);
			} else {
				holder.imageIv.setImageResource(R.drawable.user_pic);
			}		
			// A missing key prints as the word null, because concatenation turns null into that
			// text.
			holder.nameTv.setText("" + data.get("userNickname"));
			holder.contentTv.setText("" + data.get("content"));
			holder.dateTv.setText(sdf.format(data.get("createTime")));
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageIv;
		TextView nameTv;
		TextView contentTv;
		TextView dateTv;
	}
}
