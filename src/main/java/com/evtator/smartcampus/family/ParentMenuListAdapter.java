/*
 * List adapter that shows each item's toString() and marks the selected row with a check icon and
 * blue text. refreshData swaps the list and clamps the selection, while getView reuses rows
 * through ViewHolder. Row 0 is never highlighted, whatever the selection.
 */
package com.evtator.smartcampus.family;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ParentMenuListAdapter<T> extends BaseAdapter{
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public ParentMenuListAdapter(Context context) {
		init(context);
	}
	
	public interface IOnItemSelectListener{
		public void onItemClick(int pos);
	}

	/**
	 * Clamps the selection into range: with 5 items, -2 becomes 0 and 7 becomes 4. An empty list
	 * gives -1, so no row matches. Neither this method nor setSelectItem notifies the adapter.
	 */
	public void refreshData(List<T> objects,int selectItem){
		mObjects = objects;
		if(selectItem < 0) selectItem = 0;
		mSelectItem = selectItem >= mObjects.size() ? mObjects.size() - 1 : selectItem;
	}
	
	/**
	 * Unlike refreshData, this stores the value without clamping.
	 */
	public void setSelectItem(int selectItem){
		mSelectItem = selectItem;
	}
	
	private void init(Context context) {
	    mContext = context;
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.parent_menu_list_item_layout,
					null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(com.evtator.smartband.R.id.textview);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		T item = getItem(pos);
		viewHolder.mTextView.setText(item.toString());
		LogHelper.d("mSelectItem:"+mSelectItem+",pos:"+pos);
		// Position 0 is always black with no icon, so selecting it shows no highlight.
		if(pos == 0){
			viewHolder.mImageView.setVisibility(View.INVISIBLE);
		    viewHolder.mTextView.setTextColor(Color.BLACK);
		} else if(pos == mSelectItem){
			viewHolder.mImageView.setVisibility(View.VISIBLE);
		    viewHolder.mTextView.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.blue));
		} else{
			viewHolder.mImageView.setVisibility(View.INVISIBLE);
		    viewHolder.mTextView.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView mTextView;
		public ImageView mImageView;
	}
	
}
