/*
 * A text view that shows six counts, given by the caller, as one fixed line of text.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line under a student in the student list: this semester's flowers (praises and
 * criticisms) and bonus points, then the praises and criticisms in all.
 */
public class StudentBadgeInfoView extends TextView {

	public StudentBadgeInfoView(Context context) {
		super(context);
	}

	public StudentBadgeInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The counts are put in as given and nothing is added up: setData(5, 3, 2, 10, 20, 4) shows
	 * 本学期5朵 表扬3 批评2 积分10  累计表扬20 批评4.
	 */
	public void setData(int semesterCount, int semesterPositiveCount, int semesterNegativeCount, int semesterBonusPoints,
			int positivepoints, int negativepoints) {
		setText("本学期" + semesterCount + "朵 表扬" + semesterPositiveCount + " 批评" + semesterNegativeCount
				+ " 积分" + semesterBonusPoints + "  累计表扬" + positivepoints + " 批评" + negativepoints);
	}
}
