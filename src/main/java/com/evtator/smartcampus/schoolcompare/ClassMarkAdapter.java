/*
 * Lists groups of class-comparison entries, with one row for each inner list of gradeDataList.
 * Each row holds a nested ListView fed by its own ClassSubGradeAdapter. Remark, remark-content and
 * score clicks in the nested adapters are relayed to the one OnRemarkListener, and any item click
 * there sets isClickBtn. After its adapter is set, each nested list is stretched to the summed
 * height of its items, so it shows all of them without scrolling.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtator.edurelease.R;

import java.util.List;

public class ClassMarkAdapter extends BaseAdapter{
	private Context mContext;
	private List<ClassCompareBean> mDataList;
	private List<List<ClassCompareBean>> gradeDataList;
	private OnRemarkListener remarkListener = null;
	/**
	 * Nested item clicks set this to true, and nothing in this class sets it back, so readers must
	 * clear it themselves.
	 */
	public boolean isClickBtn;
	private int ratingMode;
	private int selectId;
	private boolean isCompareFinish;

	public ClassMarkAdapter(Context context, int ratingMode, int selectId, List<ClassCompareBean> dataList, List<List<ClassCompareBean>> gradeDataList,
							boolean isCompareFinish) {
		this.mContext = context;
		this.mDataList = dataList;
		this.ratingMode = ratingMode;
		this.selectId = selectId;
		this.isCompareFinish = isCompareFinish;
		this.gradeDataList = gradeDataList;
	}

	@Override
	public int getCount() {
		// The row count comes from gradeDataList, not from mDataList, and a null list gives zero
		// rows.
		if(gradeDataList == null) return 0;
		return gradeDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return gradeDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.class_marking_item, null);
			viewHolder.listView = (ListView) convertView.findViewById(R.id.class_mark_listview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		List<ClassCompareBean> dataList = gradeDataList.get(position);
		// A new sub-adapter is built on every bind, including for recycled rows, so the nested
		// list always shows the current group. The positions its callbacks report are indexes
		// within that group, not this adapter's row.
		ClassSubGradeAdapter subGradeAdapter = new ClassSubGradeAdapter(mContext, ratingMode, selectId, dataList, isCompareFinish);
		subGradeAdapter.setOnItemListener(new ClassSubGradeAdapter.OnItemChangeListener() {
			@Override
			public void onItemClick(int position) {
				isClickBtn = true;
			}
		});
		subGradeAdapter.setRemarkBtnListener(new ClassSubGradeAdapter.OnRemarkBtnListener() {
			@Override
			public void onRemarkBtnClick(int position,SubprojectBean remarkBean) {
				if(remarkListener != null){
					remarkListener.onRemarkClick(position,remarkBean);
				}
			}

			@Override
			public void onRemarkContentBtnClick(int position,SubprojectBean remarkBean) {
				if(remarkListener != null){
					remarkListener.onRemarkContentBtnClick(position,remarkBean);
				}
			}

			@Override
			public void onScoreClick(int position, String markScore) {
				if(remarkListener != null){
					remarkListener.onRemarkScoreClick(position,markScore);
				}
			}
		});
		viewHolder.listView.setAdapter(subGradeAdapter);
		// This must come after setAdapter, because the helper reads the adapter back from the
		// list.
		setListViewHeightBasedOnChildren(viewHolder.listView);
		return convertView;
	}

	/**
	 * Sums the heights of all items, each created fresh and measured without limits, then adds one
	 * divider height between each pair of neighbouring items. For example, three 50 px items with
	 * 2 px dividers give 150 + 2×2 = 154 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			if(listItem != null){
				listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// A spec of 0 is UNSPECIFIED with size 0 for both axes, so each item reports its
				// natural height whatever the width.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Each position is the index inside the nested group whose button was tapped.
	 */
	public interface OnRemarkListener{
		void onRemarkClick(int position, SubprojectBean remarkBean);
		void onRemarkContentBtnClick(int position, SubprojectBean remarkBean);
		void onRemarkScoreClick(int position, String markScore);
	}

	/**
	 * 设置备注相关点击的回调接口
	 * @param listener
	 */
	public void setRemarkListener(OnRemarkListener listener){
		this.remarkListener = listener;
	}

	private static class ViewHolder {
		ListView listView;
	}
}
