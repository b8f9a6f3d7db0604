/*
 * Feeds an ExpandableListView from two parallel lists: group titles, and, at the same index, the
 * list of child maps for that group. Group rows show the title with an icon that follows the
 * expanded state. Child rows print the "name" and "info" values of their map. Views are recycled
 * through holder objects stored as view tags, so the inflated layout is only searched once per
 * view.
 */
package cn.lannelix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannelix.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpandableListViewMaintenanceProjectAdapter extends BaseExpandableListAdapter{
	
	/**
	 * The constructor replaces both initial lists. generals.get(i) must exist for each index i of
	 * generalsTypes, or getChildrenCount throws IndexOutOfBoundsException.
	 */
	private List<String> generalsTypes= new ArrayList<String>(); 
	private List<List<Map<String, Object>>> generals= new ArrayList<List<Map<String, Object>>>();  
	/**
	 * Shared scratch references that each getGroupView or getChildView call overwrites, holding
	 * whichever row was bound last.
	 */
	private TypeViewHolder typeViewHolder;
	private ItemViewHolder itemViewHolder;
	private Context mContext;
	private final LayoutInflater inflater;
	
	public ExpandableListViewMaintenanceProjectAdapter(Context context, List<String> generalsTypes, List<List<Map<String, Object>>> generals){
		mContext = context;
		this.generalsTypes = generalsTypes;
		this.generals = generals;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return generalsTypes.size();  
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return generals.get(groupPosition).size();  
	}

	@Override
	public Object getGroup(int groupPosition) {
		return generalsTypes.get(groupPosition);  
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return generals.get(groupPosition).get(childPosition);  
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;  
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group: the first child of every group gets id 0.
		return childPosition;  
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		 if (convertView == null) {  
			 convertView = inflater.inflate(R.layout.elv_type, null);
			 typeViewHolder = new TypeViewHolder();
			 typeViewHolder.typeTv = (TextView) convertView.findViewById(R.id.tv_type);
			 typeViewHolder.expandIv = (ImageView) convertView.findViewById(R.id.iv_expand);
			 convertView.setTag(typeViewHolder);  
		 } else {  
			 typeViewHolder = (TypeViewHolder)convertView.getTag();  
		 }
		 typeViewHolder.typeTv.setText(generalsTypes.get(groupPosition));
		 // Expanded groups get the hidden_normal image and collapsed ones get expend_normal.
		 // Recycled views arrive with either state, which is why the image is set on every call.
		 if (isExpanded){
			 typeViewHolder.expandIv.setImageResource(R.drawable.hidden_normal);
		 } else {
			 typeViewHolder.expandIv.setImageResource(R.drawable.expend_normal);
		 }
		 return convertView; 
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		 if (convertView == null) {  
			 convertView = inflater.inflate(R.layout.elv_item, null);
			 itemViewHolder = new ItemViewHolder();
			 itemViewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			 itemViewHolder.infoTv = (TextView) convertView.findViewById(R.id.tv_info);
			 convertView.setTag(itemViewHolder);
		 } else {  
			 itemViewHolder = (ItemViewHolder)convertView.getTag();  
		 }
		 // Concatenating with "" turns any value into text, so a missing "name" or "info" key
		 // shows as the word null.
		 itemViewHolder.nameTv.setText(generals.get(groupPosition).get(childPosition).get("name")+"");
		 itemViewHolder.infoTv.setText(generals.get(groupPosition).get(childPosition).get("info")+"");		
		 return convertView;  
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child click events.
		return true;
	}
	
	class TypeViewHolder {
		TextView typeTv;
		ImageView expandIv;
	}
	
	class ItemViewHolder {
		TextView nameTv;
		TextView infoTv;
	}

}
