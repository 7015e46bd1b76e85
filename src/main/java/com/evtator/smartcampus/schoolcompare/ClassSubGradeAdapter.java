/*
 * Builds one row per class of a grade, with a child view for each subproject holding a score
 * EditText, a remark button and a remark line. Edits are written straight into the SubprojectBean,
 * which flags it with isMark for later submission. Listeners hear of score edits, remark-button
 * taps and remark-line taps, each with the row position.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

/**
 * 一个年级的班级：每班一行，列出各子项目的得分框、备注按钮和已写的备注。评比结束后只能查看；
 * selectId不为0时只有这个班能打分。
 */
public class ClassSubGradeAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Group id of the only class open for scoring; 0 opens all classes.
	 */
	private final int selectId;
	private final List<ClassCompareBean> mDatas;
	private final boolean isCompareFinish;
	private OnItemChangeListener itemListener;
	private OnRemarkBtnListener remarkBtnListener;

	public ClassSubGradeAdapter(Context context, int ratingMode, int selectId, List<ClassCompareBean> dataList,
			boolean isCompareFinish) {
		this.mContext = context;
		this.selectId = selectId;
		this.mDatas = dataList;
		this.isCompareFinish = isCompareFinish;
	}

	@Override
	public int getCount() {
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
		// Rows are inflated fresh on every call instead of reusing convertView, so an EditText
		// never carries a watcher from an earlier row's bean.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View row = inflater.inflate(R.layout.class_sub_grade_item, parent, false);
		ClassCompareBean classBean = mDatas.get(position);
		((TextView) row.findViewById(R.id.class_name)).setText(classBean.groupName);
		// With selectId 7, class 7 is editable and class 8 is not. Once the rating has finished,
		// no class is editable.
		boolean editable = !isCompareFinish && (selectId == 0 || selectId == classBean.groupId);
		LinearLayout itemsLayout = row.findViewById(R.id.subproject_ll);
		for (final SubprojectBean bean : classBean.subprojects) {
			View item = inflater.inflate(R.layout.class_subproject_item, itemsLayout, false);
			((TextView) item.findViewById(R.id.subproject_name)).setText(bean.name);
			EditText scoreView = item.findViewById(R.id.score_et);
			scoreView.setText(bean.score);
			scoreView.setEnabled(editable);
			// The watcher is added after setText, so filling in the stored score does not flag the
			// bean. Any later edit sets isMark, even one back to the old value.
			scoreView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					bean.score = s.toString();
					bean.isMark = true;
					if (itemListener != null) {
						itemListener.onItemClick(position);
					}
					if (remarkBtnListener != null) {
						remarkBtnListener.onScoreClick(position, bean.score);
					}
				}
			});
			View remarkBtn = item.findViewById(R.id.remark_btn);
			// The remark button is hidden when the row is not editable. The remark line stays
			// clickable, so a remark can still be opened.
			remarkBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
			remarkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (remarkBtnListener != null) {
						remarkBtnListener.onRemarkBtnClick(position, bean);
					}
				}
			});
			TextView remarkContent = item.findViewById(R.id.remark_content);
			// A remark counts as present when it has text or at least one picture.
			boolean hasRemark = (bean.remarkStr != null && !bean.remarkStr.isEmpty()) || !bean.fileImgs.isEmpty();
			remarkContent.setVisibility(hasRemark ? View.VISIBLE : View.GONE);
			// With empty text and two pictures, this reads "备注： (2图)".
			remarkContent.setText("备注：" + bean.remarkStr + (bean.fileImgs.isEmpty() ? "" : " (" + bean.fileImgs.size() + "图)"));
			remarkContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (remarkBtnListener != null) {
						remarkBtnListener.onRemarkContentBtnClick(position, bean);
					}
				}
			});
			itemsLayout.addView(item);
		}
		return row;
	}

	public void setOnItemListener(OnItemChangeListener listener) {
		itemListener = listener;
	}

	public void setRemarkBtnListener(OnRemarkBtnListener listener) {
		remarkBtnListener = listener;
	}

	public interface OnItemChangeListener {
		void onItemClick(int position);
	}

	public interface OnRemarkBtnListener {
		void onRemarkBtnClick(int position, SubprojectBean remarkBean);

		void onRemarkContentBtnClick(int position, SubprojectBean remarkBean);

		void onScoreClick(int position, String markScore);
	}
}
