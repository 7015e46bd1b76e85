/*
 * List adapter for badge award records that changes each row's buttons by mode. In audit mode,
 * pending rows offer approve and reject, and handled rows show a status label. In detail mode,
 * rows offer undo and edit when allowed. Clicks go to the single onClickListener by position. In
 * multi-select mode each row shows a checkbox whose state lives in checkStatus, keyed by record id
 * or, for behavior lists, by countIssueId, so the state follows the record and not the row
 * position. Each toggle redraws the list and tells the listener whether every row is now checked.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.FlowerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 颁发记录列表。mType 1：家长颁发审核(批准、驳回)；mType 2：批次或行为记录的明细(撤销、编辑)。
 * 批量模式下每行可选中，checkStatus以记录id(行为记录为countIssueId)为键
 */
public class RecentIssuedListAdapter extends BaseAdapter {

	/**
	 * Host callbacks; every position is an index into the list given to the constructor.
	 */
	public interface onClickListener {
		void onAudit(int position);

		void onReject(int position);

		void onDetail(int position);

		/** type 0 撤销，2 编辑 */
		void onClick(int position, int type);

		void onAllSelect(boolean isAll, int position);
	}

	private Context mContext;
	private ArrayList<StudentBadge> mDatas;
	private onClickListener mListener;
	/**
	 * 1 selects the audit layout; every other value takes the undo and edit branch in getView.
	 */
	public int mType = 1;
	/** 1 行为记录 */
	public int listType = 0;
	/**
	 * Consulted together with behaviorStatus, and only for behavior lists (listType 1), to decide
	 * whether undo and edit appear.
	 */
	public int functionType = -1;
	public int behaviorStatus = -1;
	public String teacherImgUrl;
	public String teacherName;
	public boolean isMultiSelect = false;
	/**
	 * Filled by initCheck or by tapping a checkbox; a missing key counts as unchecked.
	 */
	public Map<Integer, Boolean> checkStatus = new HashMap<>();

	public RecentIssuedListAdapter(Context context, ArrayList<StudentBadge> datas) {
		mContext = context;
		// The list is kept by reference, so outside changes show after notifyDataSetChanged.
		mDatas = datas;
	}

	public void setOnClickListener(onClickListener listener) {
		mListener = listener;
	}

	/**
	 * Records that share a key also share one check state.
	 */
	private int checkKey(StudentBadge badge) {
		return listType == 1 ? badge.countIssueId : badge.id;
	}

	/**
	 * 全选或全不选
	 */
	public void initCheck(boolean isCheck) {
		// Clearing first drops the keys of records that are no longer in the list.
		checkStatus.clear();
		for (StudentBadge badge : mDatas) {
			checkStatus.put(checkKey(badge), isCheck);
		}
	}

	/**
	 * Stops at the first unchecked or missing entry.
	 */
	private boolean isAllChecked() {
		for (StudentBadge badge : mDatas) {
			Boolean checked = checkStatus.get(checkKey(badge));
			if (checked == null || !checked) {
				return false;
			}
		}
		// Every row passed the check, so an empty list still returns false and never reports
		// select-all.
		return mDatas.size() > 0;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View recycling: inflate and look up the child views once, then reuse them through the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recent_issued_list_item, null);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);
			holder.nameTv = (TextView) convertView.findViewById(R.id.student_name);
			holder.badgeImg = (ImageView) convertView.findViewById(R.id.badge_img);
			holder.titleTv = (TextView) convertView.findViewById(R.id.badge_title);
			holder.remarkTv = (TextView) convertView.findViewById(R.id.badge_remark);
			holder.pointTv = (TextView) convertView.findViewById(R.id.badge_point);
			holder.timeTv = (TextView) convertView.findViewById(R.id.issue_time);
			holder.statusTv = (TextView) convertView.findViewById(R.id.audit_status);
			holder.auditBtn = (TextView) convertView.findViewById(R.id.audit_btn);
			holder.rejectBtn = (TextView) convertView.findViewById(R.id.reject_btn);
			holder.undoBtn = (TextView) convertView.findViewById(R.id.undo_btn);
			holder.editBtn = (TextView) convertView.findViewById(R.id.edit_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final StudentBadge badge = mDatas.get(position);
		BadgeRemarkBean remark = badge.badgeRemarkBean;
		// Behavior lists show the teacher's name instead of the student's when teacherName is set.
		holder.nameTv.setText(listType == 1 && teacherName != null ? teacherName : badge.student.empName);
		holder.titleTv.setText(remark.badgeTitle);
		holder.remarkTv.setText(remark.badgeRemark);
		// Non-negative points get an explicit plus sign, e.g. 5 shows "+5", 0 shows "+0", and -3
		// shows "-3".
		holder.pointTv.setText(remark.bonuspoint >= 0 ? "+" + remark.bonuspoint : "" + remark.bonuspoint);
		holder.timeTv.setText(badge.createTime);
		FlowerUtil.loadFlower(mContext, holder.badgeImg, remark.badgeName, remark.imgUrl);

		// Every action is hidden first because a recycled row may still show the buttons of
		// another record.
		holder.auditBtn.setVisibility(View.GONE);
		holder.rejectBtn.setVisibility(View.GONE);
		holder.undoBtn.setVisibility(View.GONE);
		holder.editBtn.setVisibility(View.GONE);
		holder.statusTv.setVisibility(View.GONE);
		if (mType == 1) {
			// Status 3 is pending; approve and reject stay hidden during batch selection, so only
			// the checkbox acts.
			if (badge.status == 3) {
				if (!isMultiSelect) {
					holder.auditBtn.setVisibility(View.VISIBLE);
					holder.rejectBtn.setVisibility(View.VISIBLE);
				}
			} else {
				holder.statusTv.setVisibility(View.VISIBLE);
				// Any handled status other than 4 shows as approved, in gray.
				holder.statusTv.setText(badge.status == 4 ? "已驳回" : "已审核");
				holder.statusTv.setTextColor(badge.status == 4 ? Color.RED : Color.GRAY);
			}
		} else if (!isMultiSelect) {
			// 行为记录只在可编辑的功能里、未结束时可撤销和编辑
			boolean editable = listType != 1 || (functionType == 1 && behaviorStatus != 6 && behaviorStatus != 0);
			if (editable) {
				holder.undoBtn.setVisibility(View.VISIBLE);
				holder.editBtn.setVisibility(View.VISIBLE);
			}
		}

		// The key is captured for the click handler, and the handler is replaced each time the row
		// is bound to another record.
		final int key = checkKey(badge);
		holder.checkBox.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
		Boolean checked = checkStatus.get(key);
		holder.checkBox.setSelected(checked != null && checked);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean old = checkStatus.get(key);
				// A missing entry flips to checked, e.g. the first tap on an untouched row stores
				// true.
				checkStatus.put(key, old == null || !old);
				// Redraws every row so that the selected state of the checkbox matches the map.
				notifyDataSetChanged();
				if (mListener != null) {
					// isAllChecked rescans all rows on every tap.
					mListener.onAllSelect(isAllChecked(), position);
				}
			}
		});
		holder.auditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onAudit(position);
				}
			}
		});
		holder.rejectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onReject(position);
				}
			}
		});
		holder.undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(position, 0);
				}
			}
		});
		holder.editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(position, 2);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView checkBox;
		TextView nameTv;
		ImageView badgeImg;
		TextView titleTv;
		TextView remarkTv;
		TextView pointTv;
		TextView timeTv;
		TextView statusTv;
		TextView auditBtn;
		TextView rejectBtn;
		TextView undoBtn;
		TextView editBtn;
	}
}
