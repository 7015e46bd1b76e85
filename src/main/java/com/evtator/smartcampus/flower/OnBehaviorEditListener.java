/*
 * One callback carrying every field the behavior-record edit dialog collects on confirm.
 */
package com.evtator.smartcampus.flower;

/**
 * 行为记录编辑弹窗的确定回调
 */
public interface OnBehaviorEditListener {
	public void confirmClick(int badgeTitleId, int badgeId, int count, int issueRange, int issueType,
			String badgeTitle, String badgeRemark, int bonusPoint);
}
