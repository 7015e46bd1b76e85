/*
 * Lists rating items by name, with one text row each.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

/**
 * 班级的评比项目列表
 */
public class SchoolCompareAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<CompareClassTypeBean> mDatas;

	public SchoolCompareAdapter(Context context, List<CompareClassTypeBean> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mDatas == null ? 0 : mDatas.size();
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
		// Reuses the recycled row when there is one; otherwise a new row is inflated with no
		// parent.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_school_compare_layout, null);
		}
		((TextView) convertView.findViewById(R.id.compare_name)).setText(mDatas.get(position).name);
		return convertView;
	}
}
