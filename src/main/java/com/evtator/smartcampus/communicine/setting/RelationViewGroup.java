/*
 * Vertical list of selectable relation rows that acts like a radio group, whose last row holds an
 * edit field for a custom relation. initView builds one row for each entry of
 * FamilyAffectionHelper.ALL_RELATIONS except its last entry, then appends the editable row.
 * addItem wires each row's click to setSelection, which clears every row, selects one, and shows
 * or collapses the edit field. setOriginalRelation maps a stored string to a row, and getRelation
 * reads the selected row back as a preset name or as the typed text. After initView, row i matches
 * ALL_RELATIONS[i], so both share the same indexes.
 */
package com.evtator.smartcampus.communicine.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartband.R;

import java.util.ArrayList;

/**
 * 用于自定义包含编辑框的RadioGroup
 *
 */
public class RelationViewGroup extends LinearLayout {
	/**
	 * Rows in display order; the last entry is treated as the editable custom row.
	 */
	private ArrayList<RelationSelItem> mRelationSelItems = new ArrayList<>();
	
	public RelationViewGroup(Context context) {
		super(context);
		initView(context);
	}

	public RelationViewGroup(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	public RelationViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	/**
	 * 更新背景和间距
	 * @param bgResId
	 * @param padding
	 */
	public void updateBgAndItemHeight(int bgResId, int padding) {
		// Applies the same background and padding to every row, including the editable one.
		for (int i = 0; i < mRelationSelItems.size(); i++) {
			mRelationSelItems.get(i).updateBgAndHeight(bgResId, padding);
		}
	}
	
	/**
	 * 更新关系， 原始关系可能选中的并不是预设的选项中的其中1个
	 * @param relation
	 */
	public void setOriginalRelation(String relation) {
		LogHelper.d("relation:"+relation);
		if (null == relation || relation.trim().isEmpty()) {
			return;
		}
		
		relation = relation.trim();
		// Defaults to the editable last row. The loop checks only preset rows, so a string that
		// matches no preset stays at the last index. The loop does not break, so if ALL_RELATIONS
		// holds duplicates the later match wins.
		int selIndex = mRelationSelItems.size() - 1;
		for (int i = 0; i < mRelationSelItems.size() - 1; i++) {
			if (FamilyAffectionHelper.ALL_RELATIONS[i].equals(relation)) {
				selIndex = i;
			}
		}
		
		//更新末尾的编辑框的文字
		if (selIndex == mRelationSelItems.size() - 1) {
			mRelationSelItems.get(mRelationSelItems.size() - 1).setEditText(relation);
		}
		
		setSelection(selIndex);
	}
	
	/**
	 * 设置选中项， 参数为需要选中项的索引
	 * @param index
	 */
	public void setSelection(int index) {
		LogHelper.d("index:"+index);
		// Out-of-range indexes are ignored and the selection stays as it was; this includes -1
		// from indexOf on an unknown view.
		if (index < 0 || index >= mRelationSelItems.size()) {
			return;
		}
		
		//反选
		for (int i = 0; i < FamilyAffectionHelper.ALL_RELATIONS.length; i++) {
			mRelationSelItems.get(i).setSelected(false);
		}
		
		mRelationSelItems.get(index).setSelected(true);
		
		//对于末尾自定义编辑框, 需要有一定的展开隐藏效果， 前面到后面会显示空的编辑框，后面到前面，会首先展开编辑框输入内容
		if (index == FamilyAffectionHelper.ALL_RELATIONS.length - 1) {
			mRelationSelItems.get(mRelationSelItems.size() - 1).setEditShow(true);
		} else {
			RelationSelItem endItem = mRelationSelItems.get(mRelationSelItems.size() - 1);
			String userName = null;
			if (null != endItem.getEditText()) {
				userName =  endItem.getEditText().trim();
			}
			
			if (userName != null && ! userName.trim().isEmpty()) {
				endItem.updateName(userName, getContext().getResources().getColor(R.color.text2));
			}
			
			endItem.setEditShow(false);
		}
	}
	
	/**
	 * 返回选中项的名称
	 * @return
	 */
	public String getRelation() {
		int count = mRelationSelItems.size();
		int selIndex = -1;
		// Scans all rows. If several are selected, the highest index wins; with none selected,
		// selIndex stays -1 and the method returns null.
		for (int i = 0; i < count; i++) {
			if (true == mRelationSelItems.get(i).getSelected()) {
				selIndex = i;
			}
		}
		
		// Preset rows report their name; the last row reports its current edit text, which is not
		// trimmed here.
		if (selIndex >= 0 && selIndex < count - 1) {
			return mRelationSelItems.get(selIndex).getName();
		} else if (selIndex == count-1) {
			return mRelationSelItems.get(selIndex).getEditText();
		}
		
		return null;
	}
	
	/**
	 * 添加自定义的SelectItem
	 * @param item
	 */
	public void addItem(RelationSelItem item) {
		// Also appends the row to mRelationSelItems; the caller adds the view to the layout
		// separately, as initView does.
		item.setClickable(true);
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RelationSelItem item = (RelationSelItem) v;
				if (null != item) {
					int selIndex = mRelationSelItems.indexOf(item);
					RelationSelItem endItem = mRelationSelItems.get(mRelationSelItems.size()-1);
					//不是点击自定义关系，就隐藏自定义关系输入键盘
					if (selIndex != 6) {
						if (null != endItem && null != endItem.mEditText) {
							InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					        imm.hideSoftInputFromWindow(endItem.mEditText.getWindowToken(), 0);
						}
					}
					
					LogHelper.d("selIndex:"+selIndex+",view:"+v);
					setSelection(selIndex);
				}
			}
			
		});
		mRelationSelItems.add(item);
	}
	
	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// Divider padding of 20 dp, converted to pixels.
		setDividerPadding(DensityUtil.dip2px(context, 20));
		
		//前面添加预设的关系
		for (int i = 0; i < FamilyAffectionHelper.ALL_RELATIONS.length - 1; i++) {
			RelationSelItem item = new RelationSelItem(context);
			item.updateName(FamilyAffectionHelper.ALL_RELATIONS[i], context.getResources().getColor(R.color.text2));
			addItem(item);
			addView(item);
		}
		
		RelationSelItem item = new RelationSelItem(context);
		// The editable row starts with a hint instead of a name and accepts at most 10 characters.
		item.updateHint("其他关系请在此处输入", context.getResources().getColor(com.evtator.scanner.R.color.lightgray));
		item.setMaxLength(10);
		addItem(item);
		addView(item);
	}
}
