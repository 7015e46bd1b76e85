/*
 * Shows a spinner's choices as a drop-down popup under an anchor view, backed by a ListView whose
 * adapter the caller supplies. setAdatper must be called before showSpinWindow, because the height
 * is computed from the adapter's row count. Tapping a row dismisses the popup and reports the
 * position to the selection listener.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtator.inforelease.R;
import com.evtator.inforelease.util.DensityUtil;

public class SpinnerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener{

	private Context mContext;
	private ListView mListView;
	private CommonSpinnerView.OnItemSelectedListener mItemSelectListener;
	private BaseAdapter mAdapter;
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;

	public SpinnerPopWindow(Context context){
		super(context);
		mContext = context;
		init();
	}
	
	public void setSpinnerWidth(int width){
		mMaxWidth = width;
	}

	public void setItemListener(CommonSpinnerView.OnItemSelectedListener listener){
		mItemSelectListener = listener;
	}
	
	public void setAdatper(BaseAdapter adapter){
		mAdapter = adapter;
		mListView.setAdapter(mAdapter);
	}
	
	private void init(){
		View popWindow = LayoutInflater.from(mContext).inflate(R.layout.spiner_window_layout,null);
		setContentView(popWindow);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

	    setFocusable(true);
	    setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_pop_bg));
	    
		mListView = (ListView) popWindow.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		// Dismisses before notifying, so the popup is already closed when the listener runs.
		dismiss();
		if(mItemSelectListener != null){
			mItemSelectListener.onItemSelected(pos);
		}
	}

	public void showSpinWindow(View anchor, int width, int xoff){
		showSpinWindow(anchor, width, xoff, DensityUtil.dip2px(mContext, 10));
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	public void showSpinWindow(View anchor,int width,int xoff,int yoff) {
		// Rows are taken as 45dp tall and the total is capped. With 10 rows at 2 px per dp the
		// list wants 900 px, which is kept unless the cap is smaller. The cap is mMaxHeight, or
		// three quarters of the screen height.
		int maxHeight = mMaxHeight >0 ? mMaxHeight: DensityUtil.getScreenH(mContext) * 3/4;
		int height = DensityUtil.dip2px(mContext, 45)*mAdapter.getCount();
		height = maxHeight > height ? height:maxHeight;
		// MATCH_PARENT resolves to the anchor's width, and a positive mMaxWidth overrides whatever
		// width was passed.
		width = width == ViewGroup.LayoutParams.MATCH_PARENT ? anchor.getWidth() : width;
		showSpinWindow(anchor, mMaxWidth > 0 ? mMaxWidth : width, height,xoff,yoff);
	}

	public void showSpinWindow(View anchor,int width,int height,int xoff,int yoff) {
		setWidth(width);
		setHeight(height);
		showAsDropDown(anchor,xoff,yoff);
	}
}
