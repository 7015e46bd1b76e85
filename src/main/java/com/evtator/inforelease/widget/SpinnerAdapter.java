/*
 * Binds a list of items to spinner rows, showing each item's toString text and an optional marker
 * icon chosen by position. Callers fill it with refreshData, then choose an icon mode. setTag
 * splits rows into up to three consecutive bands, setTypeTag marks the first band with a task
 * icon, and setTagList marks listed positions. getView reads these flags on every bind, and band
 * mode wins over the position list.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.inforelease.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter
 */
public class SpinnerAdapter<T> extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int tag1 = -1;
	private int tag2 = -1;
	private int tag3 = -1;
	private boolean isShowImg = false;
	private boolean isShowTypeImg = false;
	private List<Integer> tagList = null;
	private boolean isShowAgency = false;
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;
	
	public interface IOnItemSelectListener{
		public void onItemClick(int pos);
	}
	
	public SpinnerAdapter(Context aContext) {
		init(aContext);
	}
	
	public void setTagList(List<Integer> tags){
		tagList = tags;
		isShowAgency = true;
	}
	
	/**
	 * Clamps the previous selection into the list's range; with an empty list the second step
	 * yields -1.
	 */
	public void refreshData(List<T> objects, int selItem){
		mObjects = objects;
		//selItem就是上次选中
		mSelectItem = selItem < 0 ? 0 : selItem;
		mSelectItem = mSelectItem >= mObjects.size() ? mObjects.size() - 1 : mSelectItem;
	}

	private void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置标签
	 * @param tag01
	 * @param tag02
	 * @param tag03
	 */
	public void setTag(int tag01, int tag02, int tag03){
		isShowImg = true;
		// Bounds are cumulative end positions: setTag(2, 3, 4) gives tag1 = 2, tag2 = 5, tag3 = 9,
		// so rows 0-1, 2-4 and 5-8 get the three icons. A non-positive argument leaves its bound
		// at the earlier value, -1 by default, which matches no row.
		if(tag01 > 0)
			tag1 = tag01;
		if(tag02 > 0)
			tag2 = (tag1 > 0 ? tag1 : 0) + tag02;
		if(tag03 > 0)
			tag3 = (tag01 > 0 ? tag01 : 0) + (tag02 > 0 ? tag02 : 0) + tag03;
		
	}
	
	public void setTypeTag(int tag01){
		isShowImg = true;
		// Only tag1 changes here, so bands set by an earlier setTag still apply after the first
		// band.
		isShowTypeImg = true;
		if(tag01 > 0)
			tag1 = tag01;
	}
	
	public static class ViewHolder {
		public TextView mTextView;
		public ImageView imgView;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.textview);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every branch sets the icon's visibility, so a recycled row never keeps the icon state of
		// the position it showed before.
		T obj = getItem(position);
		viewHolder.mTextView.setText(obj.toString());
		if(isShowImg){
			if(position < tag1){
				viewHolder.imgView.setVisibility(View.VISIBLE);
				if(isShowTypeImg){
					viewHolder.imgView.setImageResource(R.drawable.icon_task);
				}else{
					viewHolder.imgView.setImageResource(R.drawable.ic_class_tag1);
				}
			}else if(position < tag2){
				viewHolder.imgView.setVisibility(View.VISIBLE);
				viewHolder.imgView.setImageResource(R.drawable.ic_class_tag2);
			}else if(position < tag3){
				viewHolder.imgView.setVisibility(View.VISIBLE);
				viewHolder.imgView.setImageResource(R.drawable.ic_class_tag3);
			}else{
				viewHolder.imgView.setVisibility(View.INVISIBLE);
			}
		}else if(isShowAgency){
			if(tagList.contains(position)){
				viewHolder.imgView.setVisibility(View.VISIBLE);
				viewHolder.imgView.setImageResource(R.drawable.ic_class_tab);
			}else{
				viewHolder.imgView.setVisibility(View.INVISIBLE);
			}
		}else{
			// GONE drops the icon's space when no marker mode is active, while the marker modes
			// use INVISIBLE so unmarked rows stay aligned with marked ones.
			viewHolder.imgView.setVisibility(View.GONE);
		}

		return convertView;
	}

}
