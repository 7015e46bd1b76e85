/*
 * Grid adapter for choosing video files by path. A "camera" entry shows a camera icon with no
 * checkbox and sends taps to the camera listener. Other entries load a thumbnail from their path
 * and send taps to the image listener. Checkbox taps add or remove paths in mSelectedImage, capped
 * by maxLength, and each bind resets the checkbox from that list.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evtator.inforelease.R;
import com.evtator.inforelease.plan.create.pictureAdd.CommonAdapter;
import com.evtator.inforelease.plan.create.pictureAdd.PictureSelViewHolder;
import com.evtator.widgets.Toast;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class NewVideoSelAdapter extends CommonAdapter<String> {
	/**
	 * Chosen paths in the order picked; callers read this field directly.
	 */
	public List<String> mSelectedImage = new LinkedList<String>();
	public boolean hideCheckbox;
	/**
	 * Cap on chosen files; a value of 1 makes a new pick replace the current one.
	 */
	public int maxLength = 9;
	private OnCamerClicked onCamerClickedlistener = null;
	private OnImageClicked onImageClickedListener = null;
	/**
	 * The holder checked last, held weakly, and unchecked when a single pick replaces its choice.
	 */
	private WeakReference<PictureSelViewHolder> mLastHelperPictureSelViewHolder = null;

	public NewVideoSelAdapter(Context context, List<String> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	private void clearLastSelView() {
		if (mLastHelperPictureSelViewHolder != null) {
			PictureSelViewHolder tmpHelper = mLastHelperPictureSelViewHolder
					.get();
			if (tmpHelper != null)
				setViewChecked(tmpHelper, false);
		}
	}

	@Override
	public void convert(final PictureSelViewHolder helper, final String item,
			int position) { // 每个条目布局设置
		// Each bind starts from a visible, unchecked box, then adjusts it for the camera entry and
		// for hideCheckbox.
		helper.setImageResourceVisibility(R.id.item_select, View.VISIBLE);
		helper.setImageResource(R.id.item_select, R.drawable.checkbox_normal);

		if (item.equals("camera")) {
			helper.setImageResourceVisibility(R.id.item_select, View.GONE);
			helper.setImageResource(R.id.item_image, R.drawable.camera);
		} else {
			helper.setImageByUrl(R.id.item_image, item, R.drawable.default_pic);
		}

		if (hideCheckbox)
			helper.setImageResourceVisibility(R.id.item_select, View.GONE);

		ImageView imgView = helper.getView(R.id.item_image);
		final ImageView selectView = helper.getView(R.id.item_select);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (item.equals("camera")) {
					if (onCamerClickedlistener != null)
						onCamerClickedlistener.onCamerClicked();
					return;
				}
				if (onImageClickedListener != null)
					onImageClickedListener.onImageClicked(item);
			}
		});
		selectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String path = item;
				// Tapping a chosen path again removes it and frees a slot.
				if (mSelectedImage.contains(path)) {
					mSelectedImage.remove(path);
					setViewChecked(helper, false);
				} else if (maxLength == 1) {
					// The old check mark and the list are cleared before adding, so only one path
					// stays chosen.
					clearLastSelView();
					mSelectedImage.clear();
					mSelectedImage.add(path);
					setViewChecked(helper, true);
				}

				else if (mSelectedImage.size() < maxLength) {
					mSelectedImage.add(path);
					setViewChecked(helper, true);
				} else {
					// Over the cap nothing changes: with maxLength 3 and 3 already chosen, a
					// fourth tap only shows a toast giving the limit.
					Log.i("AddPicSelAdapter", "###### maxLength = " + maxLength);
					Toast.makeText(
							mContext,
							mContext.getResources().getString(R.string.max_upload)
									+ maxLength
									+ "个文件,已超出范围!", 3000).show();
				}
			}
		});
		// The final checkbox state follows list membership, so a reused holder shows the right
		// state.
		if (mSelectedImage.contains(item)) {
			setViewChecked(helper, true);
		} else {
			setViewChecked(helper, false);
		}
	}

	public void setViewChecked(
			PictureSelViewHolder curHelder, boolean checked) {
		curHelder.setChecked(checked);
		// Only checking updates the last-checked reference.
		if (checked)
			mLastHelperPictureSelViewHolder = new WeakReference<PictureSelViewHolder>(
					curHelder);
	}

	public void setOnCamerClickedlistener(OnCamerClicked onCamerClickedlistener) {
		this.onCamerClickedlistener = onCamerClickedlistener;
	}

	public void setOnImageClickedListener(OnImageClicked onImageClickedListener) {
		this.onImageClickedListener = onImageClickedListener;
	}

	public interface OnCamerClicked {
		public void onCamerClicked();
	}

	public interface OnImageClicked {
		public void onImageClicked(String url);
	}
}
