/*
 * Shows a device's operation records in the order given, each row numbered by its position
 * starting at 1 and showing operator, time and result. Unlike the latest-operations adapter, it
 * does not sort and sets no click handling.
 */
package com.evtator.smartcampus.swtchCtrl;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

/**
 * 操作记录Adapter
 */
public class OpListAdapter extends RecyclerView.Adapter<OpListAdapter.RecordHolder> {

    private List<SwtchCtrlOpRecordBean> mList;

    /**
     * Keeps the caller's list itself, so later changes to it appear after the adapter is notified.
     */
    public OpListAdapter(List<SwtchCtrlOpRecordBean> mList) {
        this.mList = mList;
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swtch_ctrl_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        SwtchCtrlOpRecordBean opRecord = mList.get(position);
        // Positions start at 0, so the first row shows "1". The number follows the display order,
        // not any field of the record.
        holder.tvOperateSeq.setText(String.valueOf(position+1));
        holder.tvOperator.setText(opRecord.operator);
        holder.tvOperateTime.setText(opRecord.time);
        holder.tvOperateResult.setText(opRecord.result);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return (mList != null ? mList.size() : 0);
    }

    // 内部类
    class RecordHolder extends RecyclerView.ViewHolder {

        TextView tvOperateSeq;
        TextView tvOperator;
        TextView tvOperateTime;
        TextView tvOperateResult;
        public RecordHolder(@NonNull View itemView) {
            super(itemView);

            tvOperateSeq = itemView.findViewById(R.id.device_operate_seq);
            tvOperator = itemView.findViewById(R.id.device_operator);
            tvOperateTime = itemView.findViewById(R.id.device_operate_time);
            tvOperateResult = itemView.findViewById(R.id.device_operate_result);
        }
    }
}
