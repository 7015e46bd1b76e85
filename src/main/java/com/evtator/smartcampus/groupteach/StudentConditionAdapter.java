/*
 * Binds a letter-sorted list of SortModel rows to a RecyclerView, showing each student's name and
 * society text. A letter header is shown only on the first row of each letter group, which is
 * found by comparing a row's letter with the one before it. getPositionForSection lets a sidebar
 * find the first row for a chosen letter. initData replaces the whole list and refreshes every
 * row.
 */
package com.evtator.smartcampus.groupteach;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.SortModel;

import java.util.List;

public class StudentConditionAdapter extends RecyclerView.Adapter<StudentConditionAdapter.ViewHolder> {
    private List<SortModel> mData;

    public final void initData(List<SortModel> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before initData is called, the null list gives zero rows.
        return mData == null ? 0 : mData.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), com.evtator.edurelease.R.layout.student_condition_item, null);
        return new StudentConditionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SortModel sortModel = mData.get(position);
        holder.name.setText(sortModel.name);
        holder.condition.setText(sortModel.societyStr);
        boolean isSame = compareSection(position);
        //判断是不是该分类下的第一个item，是显示悬浮头部，不是则隐藏
        if (!isSame) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(sortModel.letter);
        } else {
            holder.letterView.setVisibility(View.GONE);
        }
    }

    //查找选定拼音字母第一次出现的item位置
    public int getPositionForSection(int section) {
        // The scan starts at the top and returns the first row with the letter, or -1 when no row
        // has it.
        for (int i = 0, n = getItemCount(); i < n; i++) {
            String sortStr = mData.get(i).letter;
            // The row's letter is uppercased before the comparison, so section 'B' matches a row
            // letter of "b" or "B".
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    //比较当前位置与上一位置的分类首字母是不是同一个
    public boolean compareSection(int position) {
        // Position 0 always gives false, so the first row gets a header; for letters A, A, B,
        // position 1 gives true and position 2 gives false.
        return position != 0 && getSectionForPosition(position) == getSectionForPosition(position - 1);
    }

    /**
     * 获取该位置分类首字母的char值
     */
    public int getSectionForPosition(int position) {
        // Unlike getPositionForSection, this does not uppercase, so "a" and "A" count as different
        // groups; an empty letter makes charAt throw.
        return mData.get(position).letter.charAt(0);
    }

    /**
     * Looks up the row's views once for each inflated row, so binding only sets their text and
     * visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView condition;
        TextView name;
        TextView letterView;
        RelativeLayout itemRl;

        public ViewHolder(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(com.evtator.edurelease.R.id.name);
            letterView = (TextView) convertView.findViewById(com.evtator.edurelease.R.id.tv_letter);
            itemRl = (RelativeLayout) convertView.findViewById(com.evtator.edurelease.R.id.item_rl);
            condition = (TextView) convertView.findViewById(R.id.condition);
        }
    }
}
