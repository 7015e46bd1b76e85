/*
 * Fills the generic selection-list adapter with plain strings at construction, so each string
 * becomes one row.
 */
package com.evtator.smartcampus.student;

import android.content.Context;

import com.evtator.smartcampus.view.ClassSelectListAdapter;

import java.util.List;

/**
 * 下拉选择列表：每行一个名称，不显示选中标记
 */
public class ClassSelListViewAdapter extends ClassSelectListAdapter<String> {

    public ClassSelListViewAdapter(Context context, List<String> datas) {
        super(context, false);
        refreshData(datas, 0);
    }
}
