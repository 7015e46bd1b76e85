/*
 * Grid adapter over image paths with tap-to-select checkboxes. The item "camera" shows a camera
 * icon with no checkbox and reports taps to the camera listener. Other items load from their path
 * and report image taps to the image listener. mSelectedImage keeps the chosen paths in the order
 * picked, up to maxLength. convert sets each checkbox from that list, so a reused view holder
 * shows the state of its current item.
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

public class NewPicSelAdapter extends CommonAdapter<String> {
	/**
	 * Public, so callers read the result here; paths are matched with equals.
	 */
	public List<String> mSelectedImage = new LinkedList<String>();
	public boolean hideCheckbox;
	/**
	 * With 1, a new pick replaces the old one; above 1, picks stop at the limit and a toast is
	 * shown.
	 */
	public int maxLength = 9;
	private OnCamerClicked onCamerClickedlistener = null;
	private OnImageClicked onImageClickedListener = null;
	/**
	 * The holder checked most recently, held by a weak reference that does not keep it from being
	 * collected. It is used only to uncheck that holder in single-pick mode.
	 */
	private WeakReference<PictureSelViewHolder> mLastHelperPictureSelViewHolder = null;

	public NewPicSelAdapter(Context context, List<String> datas, int layoutId) {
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
				if (mSelectedImage.contains(path)) {
					mSelectedImage.remove(path);
					setViewChecked(helper, false);
				} else if (maxLength == 1) {
					// In single-pick mode the holder checked last is unchecked if it is still
					// referenced, and the list is reset to this path.
					clearLastSelView();
					mSelectedImage.clear();
					mSelectedImage.add(path);
					setViewChecked(helper, true);
				}

				else if (mSelectedImage.size() < maxLength) {
					mSelectedImage.add(path);
					setViewChecked(helper, true);
				} else {
					// With maxLength 9 and 9 already chosen, a tenth tap changes nothing and only
					// shows the limit toast.
					Log.i("AddPicSelAdapter", "###### maxLength = " + maxLength);
					Toast.makeText(
							mContext,
							mContext.getResources().getString(R.string.max_upload)
									+ maxLength
									+ mContext.getResources().getString(R.string.pictures_out_of_range), 3000).show();
				}
			}
		});
		// Runs on every bind, so a holder reused for another path loses the old check mark.
		if (mSelectedImage.contains(item)) {
			setViewChecked(helper, true);
		} else {
			setViewChecked(helper, false);
		}
	}

	public void setViewChecked(
			PictureSelViewHolder curHelder, boolean checked) {
		curHelder.setChecked(checked);
		// Unchecking leaves the reference unchanged.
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
