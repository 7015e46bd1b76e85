/*
 * Holds a copy of the titles, a single width shared by every item, and the selected index. Each
 * row is a TextView built in code. A click first asks the listener; only if the listener allows it
 * does the selection move, and then every row is rebound so both the old and the new item restyle.
 */
package com.evtator.smartcampus.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类标签：一行标题，选中的一项高亮
 */
public class CategoryViewAdapter extends RecyclerView.Adapter<CategoryViewAdapter.ViewHolder> {

	private static final int COLOR_SELECTED = Color.parseColor("#2F8CF7");
	private static final int COLOR_NORMAL = Color.parseColor("#666666");

	public interface OnItemClickListener {
		/**
		 * @return false时不切换选中项
		 */
		boolean onClick(int position);
	}

	private final List<String> mTitles = new ArrayList<>();
	private int mItemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Not range-checked: an index outside the titles leaves no item highlighted.
	 */
	private int mSelectedIndex = 0;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * @param itemWidth 每项的宽度，-1时按文字宽度
	 */
	public void setData(List<String> titles, int itemWidth, int selectedIndex) {
		// The titles are copied into this adapter's own list, so later changes to the caller's
		// list show only after another setData; null clears the bar.
		mTitles.clear();
		if (titles != null) {
			mTitles.addAll(titles);
		}
		// Any width of zero or less becomes WRAP_CONTENT, not just -1; for example, 0 also gives
		// items as wide as their text.
		mItemWidth = itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
		mSelectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView textView = new TextView(parent.getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
		textView.setPadding(padding, padding, padding, padding);
		return new ViewHolder(textView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		TextView textView = (TextView) holder.itemView;
		// The width is applied on every bind because setData can change it after the holders
		// already exist.
		textView.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setText(mTitles.get(position));
		boolean selected = position == mSelectedIndex;
		textView.setSelected(selected);
		textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
		textView.getPaint().setFakeBoldText(selected);
		// A new listener is set on each bind. It reads the position from the holder at click time,
		// because the position captured at bind time can be stale.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int clicked = holder.getAdapterPosition();
				// A click on the item that is already selected does nothing and never reaches the
				// listener.
				if (clicked == RecyclerView.NO_POSITION || clicked == mSelectedIndex) {
					return;
				}
				// With no listener set, every click changes the selection.
				if (mOnItemClickListener == null || mOnItemClickListener.onClick(clicked)) {
					mSelectedIndex = clicked;
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mTitles.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
