package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按姓名首字母排列学生的网格(可下拉刷新的PullToRefreshInitialIndexGridView里用)
 */
public class InitialIndexGridView extends GridView {

	public InitialIndexGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
