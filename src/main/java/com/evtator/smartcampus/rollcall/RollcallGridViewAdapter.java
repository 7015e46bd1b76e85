/*
 * Feeds a grid of attendance entries, where each cell shows a student's photo, the student's name
 * and a delete icon. Taps on that icon are passed by position to a single registered listener.
 * Cells are recycled through a holder stored as the view's tag. The list given to the constructor
 * is kept as the same reference, so the caller must change that list and then call
 * notifyDataSetChanged to update the grid.
 */
package com.evtator.smartcampus.rollcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.attendance.AttendanceBean;
import com.evtator.smartcampus.utils.StudentHelper;

import java.util.List;

public class RollcallGridViewAdapter extends BaseAdapter {
	
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final List<AttendanceBean> beans;

	/**
	 * Stays null until setOnDeleteListener is called, and delete taps before that are ignored.
	 */
	private OnDeleteClickListener onDeleteListener = null;

	public RollcallGridViewAdapter(Context context, List<AttendanceBean> beans) {
		this.mContext = context;
		this.beans = beans;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of a crash.
		if (beans == null)return 0;
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shake_grid_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.itemImg = (ImageView) convertView.findViewById(R.id.shake_item_img);
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.shake_item_name);
			// The delete_img view is hidden and delete_img2 is shown only when a cell is created.
			// A recycled cell keeps these states, so they need no reset on reuse.
			viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.delete_img);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.delBtn = (ImageView) convertView.findViewById(R.id.delete_img2);
			viewHolder.delBtn.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AttendanceBean bean = beans.get(position);
		StudentHelper.isStudentType = true;
		// A sex of 0 picks the girl placeholder, 1 picks the boy placeholder, and any other value
		// picks the neutral one. The placeholder is passed to the image loader with the saved path
		// and the URL.
		if (bean.sex == 0)//女生
    	{
    		StudentHelper.loadStudentImage(bean.imgSavePath,bean.imgUrl,mContext,viewHolder.itemImg,R.drawable.icon_girl_default);
    	} else if(bean.sex == 1) { //男生
    		StudentHelper.loadStudentImage(bean.imgSavePath,bean.imgUrl,mContext,viewHolder.itemImg,R.drawable.icon_boy_default);
    	} else {
    		StudentHelper.loadStudentImage(bean.imgSavePath,bean.imgUrl,mContext,viewHolder.itemImg,R.drawable.icon_nothing_sex_default);
    	}
		viewHolder.itemName.setText(bean.empName);
		
		// A new listener is attached on every bind. This way a recycled cell reports the position
		// it shows now, not the one it was first created for.
		viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(onDeleteListener != null){
                	onDeleteListener.onDelete(position);
                }
            }
			
		});

		return convertView;
	}

	/**
	 * The position given is the index into the list this adapter was built with.
	 */
	public interface OnDeleteClickListener {
		void onDelete(int position);
	}

	/**
	 * 设置删除被点击的回调接口
	 *
	 * @param listener
	 */
	public void setOnDeleteListener(OnDeleteClickListener listener) {
		this.onDeleteListener = listener;
	}
	
	private class ViewHolder {
		ImageView itemImg,checkBox,delBtn;
		TextView itemName;
	}

}
