/*
 * Shows one row per item, and each row holds a nested ListView that the caller's
 * ChildListViewListener fills for that position. After filling, the adapter measures every child
 * row of the nested list and sets its height to their sum plus dividers. The nested list then
 * shows all its rows without scrolling inside the outer list. getView never reads the items
 * themselves; only their count decides how many rows there are.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtator.edurelease.R;

import java.util.ArrayList;

public class GradeAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList mDatas = null;
	private ChildListViewListener mChildListViewListener = null;

	public GradeAdapter(Context context, ArrayList arrayList, ChildListViewListener listener) {
		super();
		mContext = context;
		mDatas = arrayList;
		mChildListViewListener = listener;
	}

	@Override
	public int getCount() {
		int iRet = 0;

		// The do/while(false) is a block that break can leave early; a null list counts as empty.
		do {
			if (mDatas == null) {
				iRet = 0;
				break;
			}

			iRet = mDatas.size();
		} while (false);

		return iRet;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.grade_compare_item,
					null);
			ListView child = (ListView) convertView.findViewById(R.id.class_compare_listview);
			
			// The tag holds the nested ListView, so recycled rows skip the lookup.
			convertView.setTag(child);
		}
		convertView.setBackground(null);
		ListView listView = (ListView) convertView.getTag();

		if (mChildListViewListener != null) {
			// The listener must set the nested list's adapter here. Without one, the height step
			// returns early and the row keeps its layout height.
			mChildListViewListener.initChildlistview(listView, position);
		}
		
		setListViewHeightBasedOnChildren(listView);
		return convertView;
	}

	/**
	 * Callback that binds a row's nested list; position is the outer row index.
	 */
	interface ChildListViewListener {
		void initChildlistview(ListView listView, int position);
	}
	
	private void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            if(listItem != null){
            	listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
            	// measure(0, 0) passes UNSPECIFIED specs, so each child row reports its natural
            	// height.
            	listItem.measure(0, 0);
            	totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
            }
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Example: three rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    } 

}
