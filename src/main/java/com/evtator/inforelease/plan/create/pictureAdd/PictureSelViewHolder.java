/*
 * Binds one list cell. A new holder inflates the layout and tags the view with itself, and get
 * returns that holder whenever the list hands the view back for reuse. Each child view is found by
 * id once and then cached. The setters return the holder so that calls can be chained.
 */
package com.evtator.inforelease.plan.create.pictureAdd;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evtator.inforelease.R;

/**
 * The views of one cell of a CommonAdapter, looked up once and kept with the cell.
 */
public class PictureSelViewHolder {
	/**
	 * Child views cached by id; the cache stays valid because mConvertView never changes for this
	 * holder.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final Context mContext;
	private int mPosition;

	private PictureSelViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mContext = context;
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the cell is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * The holder of convertView, or a new cell of layoutId when there is none to reuse.
	 */
	public static PictureSelViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			return new PictureSelViewHolder(context, parent, layoutId, position);
		}
		// A recycled view must have been made by this class with the same layout id, because its
		// tag is cast and its cached views are reused.
		PictureSelViewHolder holder = (PictureSelViewHolder) convertView.getTag();
		// Only the position changes on reuse; the inflated views and their cache stay.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// The first lookup of an id searches the view tree, and later lookups read the cache.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public PictureSelViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public PictureSelViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	public PictureSelViewHolder setImageResourceVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	/**
	 * Shows the picture at url (a file path or a web address); defaultPic until it is loaded, or
	 * when it cannot be.
	 */
	public PictureSelViewHolder setImageByUrl(int viewId, String url, int defaultPic) {
		ImageView view = getView(viewId);
		// Glide drops any earlier load into this view, so a recycled cell does not end up showing
		// an older picture.
		Glide.with(mContext).load(url)
				.apply(new RequestOptions().placeholder(defaultPic).error(defaultPic).centerCrop())
				.into(view);
		return this;
	}

	/**
	 * Marks the cell chosen or not: its check box, and a shade over its picture.
	 */
	public void setChecked(boolean checked) {
		// Uses the fixed ids item_select and item_image, so only layouts that have both views can
		// call this.
		ImageView select = getView(R.id.item_select);
		select.setImageResource(checked ? R.drawable.checkbox_pressed : R.drawable.checkbox_normal);
		ImageView image = getView(R.id.item_image);
		if (checked) {
			image.setColorFilter(Color.parseColor("#77000000"));
		} else {
			image.clearColorFilter();
		}
	}
}
