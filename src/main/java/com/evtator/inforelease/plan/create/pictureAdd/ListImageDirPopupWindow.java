/*
 * Fills the popup's ListView from the folder list in initViews and wires taps in initEvents. The
 * tapped folder goes to a listener that is set after construction.
 */
package com.evtator.inforelease.plan.create.pictureAdd;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtator.inforelease.R;

import java.util.List;

/**
 * Popup listing the picture folders (name, first picture, count); a tap hands the folder to the
 * OnImageDirSelected.
 */
public class ListImageDirPopupWindow extends BasePopupWindowForListView<ImageFloder> {
	private ListView mListDir;
	private OnImageDirSelected mImageDirSelected;

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
		// Focusable, and given no extra params, so beforeInitWeNeedSomeParams is never called.
		super(convertView, width, height, true, datas);
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		mImageDirSelected = imageDirSelected;
	}

	@Override
	public void initViews() {
		mListDir = (ListView) findViewById(R.id.id_list_dir);
		// Cells use list_dir_item; each folder's first picture loads with default_pic shown until
		// it arrives.
		mListDir.setAdapter(new CommonAdapter<ImageFloder>(context, mDatas, R.layout.list_dir_item) {
			@Override
			public void convert(PictureSelViewHolder helper, ImageFloder item, int position) {
				helper.setText(R.id.id_dir_item_name, item.getName());
				helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath(), R.drawable.default_pic);
				// Count, then unit: 12 and "张" show as "12张".
				helper.setText(R.id.id_dir_item_count, item.getCount() + item.getUnit());
			}
		});
	}

	@Override
	public void initEvents() {
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is set only after the constructor has wired this handler, so a tap
				// before setOnImageDirSelected does nothing.
				if (mImageDirSelected != null) {
					// The position indexes mDatas directly, because the list has no header rows.
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	@Override
	public void init() {

	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params) {

	}
}
