/*
 * Holds the rows, the locked ids and a check-state list parallel to the rows. initData rebuilds
 * all three, and selectAll and unSelectAll rewrite the states. Each bound row reads its state and
 * writes it back when its box changes. A box change is reported through onCheckListener, while a
 * row tap only reports the current state through onClickListener.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of people to check, grouped under their sort letter. checkStatus holds each row's check in
 * the order of the data; rows whose id is hidden (already recorded) show their remark and no box.
 */
public class TeacherCheckSelectAdapter extends RecyclerView.Adapter<TeacherCheckSelectAdapter.ViewHolder> {

    public interface OnCheckListener {
        void onCheckListener(int position, boolean isCheck);

        void onClickListener(int position, boolean isCheck);
    }

    public Context mContext;
    /**
     * Parallel to mData and built by initData; every use indexes it by row position, so mData must
     * not change size without another initData call.
     */
    public List<Boolean> checkStatus = new ArrayList<>();
    private List<SortModel> mData = new ArrayList<>();
    private List<Integer> mHideIds = new ArrayList<>();
    private OnCheckListener mOnCheckListener;

    public void setOnCheckListener(OnCheckListener listener) {
        mOnCheckListener = listener;
    }

    /**
     * The rows, with those whose id is in checkedIds checked.
     */
    public void initData(List<SortModel> data, List<Integer> checkedIds) {
        initData(data, checkedIds, new ArrayList<Integer>());
    }

    /**
     * Rows that can all be checked (the record screen, whose rows are recorded students).
     */
    public void initData(List<SortModel> data, List<Integer> checkedIds, boolean showAll) {
        initData(data, checkedIds, new ArrayList<Integer>());
    }

    public void initData(List<SortModel> data, List<Integer> checkedIds, List<Integer> hideIds) {
        mData = data;
        mHideIds = hideIds;
        checkStatus = new ArrayList<>();
        for (SortModel model : data) {
            // A row starts checked only if its id is in checkedIds and not in hideIds: with
            // checkedIds [3, 5] and hideIds [5], only the row with sId 3 is checked.
            checkStatus.add(checkedIds.contains(model.sId) && !hideIds.contains(model.sId));
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            // Locked rows are forced unchecked while every other row is checked.
            checkStatus.set(i, !mHideIds.contains(mData.get(i).sId));
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        for (int i = 0; i < checkStatus.size(); i++) {
            checkStatus.set(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * The first row under this letter, or -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mData.size(); i++) {
            String letter = mData.get(i).letter;
            // section is a character code, so 'B' matches the first row whose letter begins with b
            // or B; rows with a null or empty letter are skipped.
            if (letter != null && !letter.isEmpty() && letter.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = mContext != null ? mContext : parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_check, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SortModel model = mData.get(position);
        String letter = model.letter == null ? "" : model.letter;
        // A header appears only where the letter differs from the row before, so the data must be
        // sorted by letter: letters A, A, B show headers on rows 0 and 2.
        boolean firstOfLetter = position == 0 || !letter.equals(mData.get(position - 1).letter);
        holder.letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        holder.letter.setText(letter);
        holder.name.setText(model.name);
        boolean hidden = mHideIds.contains(model.sId);
        // INVISIBLE keeps the box's space, unlike GONE, so locked rows stay aligned with the
        // others.
        holder.check.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        // The ternary covers the whole sum: a locked row with teacher name T and remark R shows "T
        // R", and an unlocked row shows nothing.
        holder.remark.setText(hidden ? (model.teacherName == null ? "" : model.teacherName + " ")
                + (model.remark == null ? "" : model.remark) : "");
        // This holder may be recycled from another position, so its old listener is removed first;
        // otherwise setChecked would fire it and write this row's state into that other row.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(checkStatus.get(position));
        holder.check.setOnCheckedChangeListener((button, isChecked) -> {
            checkStatus.set(position, isChecked);
            if (mOnCheckListener != null) {
                mOnCheckListener.onCheckListener(position, isChecked);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (mOnCheckListener != null) {
                // A row tap reports the stored state without changing it; any toggling is left to
                // the listener.
                mOnCheckListener.onClickListener(position, checkStatus.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView letter;
        final CheckBox check;
        final TextView name;
        final TextView remark;

        ViewHolder(View itemView) {
            super(itemView);
            letter = itemView.findViewById(R.id.tv_letter);
            check = itemView.findViewById(R.id.cb_check);
            name = itemView.findViewById(R.id.tv_name);
            remark = itemView.findViewById(R.id.tv_remark);
        }
    }
}
