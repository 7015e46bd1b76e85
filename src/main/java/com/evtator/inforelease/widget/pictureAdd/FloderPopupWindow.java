/*
 * Shows a popup list of media folders, each row giving the folder name, a thumbnail from its first
 * image path and a count of its media items. A tap on a row passes the row index to the registered
 * OnPopItemSelected callback. The base class receives the content view, the size, a true flag and
 * the folder list. initViews fills mListDir from mDatas, and initEvents attaches the click handler
 * to mListDir, so initEvents has to run after initViews.
 */
package com.evtator.inforelease.widget.pictureAdd;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtator.inforelease.R;
import com.evtator.inforelease.plan.create.pictureAdd.BasePopupWindowForListView;
import com.evtator.inforelease.plan.create.pictureAdd.CommonAdapter;
import com.evtator.inforelease.plan.create.pictureAdd.PictureSelViewHolder;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaFloder;

import java.util.List;

public class FloderPopupWindow extends BasePopupWindowForListView<MediaFloder> {
	private ListView mListDir;

	private final String TAG = "FloderPopupWindow";
	
	public  FloderPopupWindow(int width, int height,
							  List<MediaFloder> datas, View convertView){
		super(convertView, width, height, true, datas);
	}
	
	public interface OnPopItemSelected {
		public void selected(int pos);
	}
	
	/**
	 * Stays null until setOnPopItemSelected is called; a null value means row taps do nothing.
	 */
	private OnPopItemSelected mOnPopItemSelected;
	
	@Override
	public void initViews() {
		
		mListDir = (ListView) findViewById(R.id.id_list_dir);
		
		ListAdapter adapter = new CommonAdapter<MediaFloder>(context,mDatas,R.layout.list_dir_item) {
			@Override
			public void convert(PictureSelViewHolder helper, MediaFloder item,int pos) {
				helper.setText(R.id.id_dir_item_name, item.getFloderName());
				helper.setImageByUrl(R.id.id_dir_item_image, 
						item.getFirstImagePath(), R.drawable.default_pic);
			
				// The first row shows one fewer than its list holds, so a first folder with 10
				// items shows "9个" while any other folder with 10 items shows "10个".
				helper.setText(R.id.id_dir_item_count, (pos == 0 ?  item.getMediaItems().size()-1 : item.getMediaItems().size()) + "个");
			}
		};
		
		
		mListDir.setAdapter(adapter);
	}

	public void setOnPopItemSelected(OnPopItemSelected onPopItemSelected) {
		mOnPopItemSelected = onPopItemSelected;
	}

	@Override
	public void initEvents() {
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				// The callback is optional, so a tap made before one is registered is ignored.
				if (mOnPopItemSelected != null)
				{
					mOnPopItemSelected.selected(position);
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
