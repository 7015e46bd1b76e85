/*
 * Gives a RecyclerView a vertical, non-reversed LinearLayoutManager and then sets its adapter.
 */
package com.evtator.smartcampus.communicine;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtil {

	/** 竖直列表 */
	public static void init(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
	}
}
