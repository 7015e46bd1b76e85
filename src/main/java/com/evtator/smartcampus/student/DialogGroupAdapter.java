/*
 * Lists groups in a dialog, each row showing a group's name and members with a checkbox bound to
 * the item's isSel flag. Toggling a row writes the new state into the list and reports it to the
 * registered OnSelListener; without a listener the toggle changes only the checkbox, not the data.
 * Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.evtator.smartcampus.student;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.groupteach.GroupManageInfoBean;

import java.util.List;

public class DialogGroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupManageInfoBean> dataList;
	private LayoutInflater inflater;
	private OnSelListener onSelListener;

	public DialogGroupAdapter(Context mContext, List<GroupManageInfoBean> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (null == view) {
			view = inflater.inflate(R.layout.dialog_group_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.dialogSelBtn = view.findViewById(R.id.dialog_sel_btn);
			viewHolder.dialogGroupName = view.findViewById(R.id.dialog_group_name);
			viewHolder.dialogGroupMember = view.findViewById(R.id.dialog_group_member);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		GroupManageInfoBean item = dataList.get(position);
		viewHolder.dialogGroupName.setText(item.name);
		viewHolder.dialogGroupMember.setText(item.groupMember);
		// The listener is replaced before setChecked below, so the check applied to a recycled row
		// fires a listener bound to this position rather than to the row's previous one; the final
		// position is captured for that.
		viewHolder.dialogSelBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (null != onSelListener) {
					// The flag is stored only when a listener exists, so isSel stays in step with
					// what the listener has been told.
					dataList.get(position).isSel=b;
					onSelListener.OnSel(position, b);
				}
			}
		});
		Log.e("run","isSel=="+item.isSel+"    position=="+position);
		// Restores the saved state so a recycled checkbox does not keep another group's tick; when
		// the state changes here it also triggers the listener set above.
		viewHolder.dialogSelBtn.setChecked(item.isSel);
		return view;
	}

	/**
	 * May be set after rows exist, because each row's change listener reads this field at toggle
	 * time.
	 */
	public void setOnSelListener(OnSelListener onSelListener) {
		this.onSelListener = onSelListener;
	}

	public interface OnSelListener {
		void OnSel(int position, boolean isSel);
	}

	private class ViewHolder {
		CheckBox dialogSelBtn;
		TextView dialogGroupName;
		TextView dialogGroupMember;
	}
}
