/*
 * A RecyclerView that makes its own horizontal layout manager and CategoryViewAdapter in the
 * constructor, then passes data and the click listener straight to that adapter. Callers never set
 * an adapter themselves, and the selection state lives only in the adapter.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * 横向的分类标签栏
 */
public class CategoryGroupView extends RecyclerView {

	private final CategoryViewAdapter mAdapter = new CategoryViewAdapter();

	public CategoryGroupView(Context context) {
		this(context, null);
	}

	public CategoryGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		setAdapter(mAdapter);
	}

	/**
	 * @param itemWidth 每项的宽度，-1时按文字宽度
	 */
	public void initData(ArrayList<String> titles, int itemWidth) {
		// With this overload the first item starts selected.
		initData(titles, itemWidth, 0);
	}

	public void initData(ArrayList<String> titles, int itemWidth, int selectedIndex) {
		mAdapter.setData(titles, itemWidth, selectedIndex);
	}

	public void setOnItemClickListener(CategoryViewAdapter.OnItemClickListener listener) {
		mAdapter.setOnItemClickListener(listener);
	}

	/** 滚到最后一项 */
	public void MoveEnd() {
		// Guards the empty list, where the last position would be -1.
		if (mAdapter.getItemCount() > 0) {
			scrollToPosition(mAdapter.getItemCount() - 1);
		}
	}
}
