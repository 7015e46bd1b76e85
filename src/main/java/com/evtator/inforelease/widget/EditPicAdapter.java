/*
 * Adapts a list of `ImageResBean` attachments into rows that show a thumbnail or type icon, a file
 * name and an optional delete button. Entries with `fileId` -1 act as the "add" cell and are drawn
 * with an upload icon, no name and no delete button. Real image entries are loaded from `content`
 * with Glide; the other types show an icon chosen from the bean's `type`. Delete taps are
 * forwarded with the row position to the registered listener, and `updatePicList` swaps the list
 * in and redraws.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.inforelease.R;

import java.util.List;

public class EditPicAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageResBean> mPicLists;
	/**
	 * Read only in `getView`; `setDeleteEnable` does not redraw, so a change shows when rows are
	 * next drawn.
	 */
	private boolean mDeleteEnable = false;
	private DeleteClickListener mDeleteClickListener = null;

	public interface DeleteClickListener {
		public void deleteClick(View view, int position);
	}

	public EditPicAdapter(Context context, List<ImageResBean> picList) {
		mContext = context;
		mPicLists = picList;
	}

	public void setDeleteEnable(boolean deleteEnable) {
		mDeleteEnable = deleteEnable;
	}

	public void updatePicList(List<ImageResBean> picList) {
		// The caller's list is kept by reference; later edits to it appear after the next
		// `notifyDataSetChanged`.
		mPicLists = picList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; `getItem` and `getView` read the list without this check.
		return mPicLists == null ? 0 : mPicLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public ImageView picView;
		public ImageView deleteBtn;
		public TextView fileName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Recycled rows keep their looked-up views in the tag, so the `findViewById` calls run
		// only for newly inflated rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_edit_pic_adapter, parent, false);

			viewHolder.picView = (ImageView) convertView
					.findViewById(R.id.pic_view);
			viewHolder.deleteBtn = (ImageView) convertView
					.findViewById(R.id.delete_pic_img);
			viewHolder.fileName =(TextView)convertView.findViewById(R.id.file_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageResBean resBean = mPicLists.get(position);
		if (resBean.fileId != -1) {

			// Padding, scale type and name are set on every bind, because a recycled row may still
			// carry the add-cell padding (40,20,20,20) and settings from another entry.
			viewHolder.picView.setPadding(0, 0, 0, 0);
			if (mDeleteEnable) { 
				viewHolder.deleteBtn.setVisibility(View.VISIBLE);
				// A new listener is set on each bind, capturing this `position`, so a recycled
				// button reports the row it now shows.
				viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mDeleteClickListener != null) {
							mDeleteClickListener.deleteClick(v, position);
						}
					}
				});
			} else {
				viewHolder.deleteBtn.setVisibility(View.GONE);
			}
			viewHolder.fileName.setText(resBean.name);
			viewHolder.picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// `type` is the category that `ImageResBean.setParam` derives; only "image" loads
			// `content` itself, with `empty_photo` while it loads.
			if (resBean.type.equals("image")) {
				viewHolder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(mContext).load(resBean.content).placeholder(R.drawable.empty_photo).into(viewHolder.picView);
			}
			else  if (resBean.type.equals("audio")) {
				// For non-image types the load source is empty, and the type's icon is given as
				// the placeholder.
				Glide.with(mContext).load("").placeholder(R.drawable.ic_file_audio).into(viewHolder.picView);
			}else if (resBean.type.equals("video")) {
				Glide.with(mContext).load("").placeholder(R.drawable.ic_file_video).into(viewHolder.picView);
			}
			else if (resBean.type.equals("doc")) {
				Glide.with(mContext).load("").placeholder(R.drawable.ic_file_doc).into(viewHolder.picView);
			}else if (resBean.type.equals("xls")) {
				Glide.with(mContext).load("").placeholder(R.drawable.ic_file_excel).into(viewHolder.picView);
			}else if (resBean.type.equals("pdf")) {
				Glide.with(mContext).load("").placeholder(R.drawable.ic_file_pdf).into(viewHolder.picView);
			}else if (resBean.type.equals("ppt")) {
				Glide.with(mContext).load("").placeholder(R.drawable.ic_file_ppt).into(viewHolder.picView);
			}else if (resBean.type.equals("other")) {
				Glide.with(mContext).load("").placeholder(R.drawable.ic_file_other).into(viewHolder.picView);
			}
			else {
				// A type outside the known set is drawn directly, without Glide.
				viewHolder.picView.setImageResource(R.drawable.ic_file_other);
			}
		} else {

			viewHolder.picView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewHolder.picView.setPadding(40, 20, 20, 20);

			// For the add cell, `content` is normally `ImageResBean.ADD_PIC`, and
			// `upload_attachment` is supplied as the placeholder; padding values are raw pixels.
			Glide.with(mContext).load(resBean.content).placeholder(R.drawable.upload_attachment).into(viewHolder.picView);
			viewHolder.deleteBtn.setVisibility(View.GONE);
			viewHolder.fileName.setText("");
		}
		return convertView;
	}

	public void setDeleteClickListener(DeleteClickListener listener) {
		mDeleteClickListener = listener;
	}

}
