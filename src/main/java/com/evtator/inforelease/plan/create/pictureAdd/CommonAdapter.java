/*
 * Gives a ListView one cell per list item, reusing recycled cells through PictureSelViewHolder and
 * leaving the subclass to fill each cell.
 */
package com.evtator.inforelease.plan.create.pictureAdd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list whose cells are all of one layout; a subclass fills a cell in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		// The caller's list is kept, not copied, so a caller that changes it must call
		// notifyDataSetChanged.
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem still needs a non-null list.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Gets the holder kept in a recycled cell, or inflates a new cell, then convert fills it
		// for this item.
		PictureSelViewHolder holder = PictureSelViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(PictureSelViewHolder holder, T item, int position);
}
