/*
 * Renders a selection list in which each row is either a grade header or a selectable class. The
 * text comes from mDatas, and the isGrade flag comes from the bean at the same index in
 * mClassBeans. Both lists must have the same order and at least the same length, since the row
 * count follows mDatas alone.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.notify.NotifyClassBean;

import java.util.ArrayList;
import java.util.List;

public class CompareClassSelectAdapter extends BaseAdapter{
	private Context mContext;
	private List<String> mDatas;
	/**
	 * The constructor replaces this empty list with the list it is given.
	 */
	private List<NotifyClassBean> mClassBeans = new ArrayList<>();

	public CompareClassSelectAdapter(Context mContext, List<String> mDatas, List<NotifyClassBean> classBeans) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		mClassBeans = classBeans;
	}

	@Override
	public int getCount() {
		if(mDatas == null)return 0;
		return mDatas.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.layout_class_select_item, null);
			holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_rl);
			holder.className = (TextView) convertView.findViewById(R.id.class_name);
			holder.gradeName = (TextView) convertView.findViewById(R.id.grade_name);
			holder.divider = convertView.findViewById(R.id.v);
			holder.ic_arrow = (ImageView) convertView.findViewById(R.id.ic_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String msg = mDatas.get(position);
		// Both branches set every visibility, because a recycled row may last have shown the other
		// kind. Grade rows show only gradeName, while class rows show the class name, the divider
		// and the arrow.
		if(mClassBeans.get(position).isGrade){
			holder.gradeName.setVisibility(View.VISIBLE);
			holder.className.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.gradeName.setText(msg);
			holder.ic_arrow.setVisibility(View.GONE);
		}else {
			holder.gradeName.setVisibility(View.GONE);
			holder.className.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.className.setText(msg);
			holder.ic_arrow.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		public RelativeLayout itemRl;
		public TextView className;
		public TextView gradeName;
		public View divider;
		public ImageView ic_arrow;
	}
}
