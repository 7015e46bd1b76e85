/*
 * Lists the most recent operation for each device in a RecyclerView. The constructor sorts a copy
 * of the given records by time string, newest first, with null times at the end. Binding fills
 * four text views and sets a click handler that opens SwtchCtrlDeviceOpListActivity for that
 * record's device, passing its name and terminal id as extras.
 */
package com.evtator.smartcampus.swtchCtrl;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 设备最近操作记录Adapter
 */
public class LastestOpAdapter extends RecyclerView.Adapter<LastestOpAdapter.RecordDeviceHolder> {

    /**
     * For a non-empty input this is a fixed-size list wrapping the sorted array, so it cannot be
     * added to or removed from.
     */
    private List<SwtchCtrlOpRecordBean> mList;

    public LastestOpAdapter(List<SwtchCtrlOpRecordBean> mList) {
        // The argument must not be null, because size() is called before any check. The caller's
        // list is copied and sorted, never reordered in place.
        if(mList.size()>0){
            SwtchCtrlOpRecordBean[] opRecords = new SwtchCtrlOpRecordBean[mList.size()];
            mList.toArray(opRecords);
            //记录时间都有为空的情况
            Arrays.sort(opRecords, new Comparator<SwtchCtrlOpRecordBean>() {
                @Override
                public int compare(SwtchCtrlOpRecordBean o1, SwtchCtrlOpRecordBean o2) {
                    // If o1.time is null and o2.time is not, the result is 1, which puts o1 last.
                    // If only o2.time is null, the result is -1, which puts o1 first. Two nulls
                    // count as equal.
                    if(o1.time == null || o2.time == null)
                        return o1.time == null ? (o2.time == null ? 0 : 1) : -1;

                    // Comparing o2 against o1 reverses the string order, so a time of "12" is
                    // listed before "05".
                    return o2.time.compareTo(o1.time);
                }
            });
            this.mList = Arrays.asList(opRecords);
        }
        else
            this.mList = mList;

        // Logs the size of the argument, which is the same as the size of the stored list.
        Log.v("AA", "list size: " + mList.size());

    }

    @NonNull
    @Override
    public RecordDeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordDeviceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swtch_ctrl_record_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecordDeviceHolder holder, int position) {
        Log.v("AA", "bind view: " + position);

        // opRecord is final so that the click listener below can capture the record bound at this
        // position.
        final SwtchCtrlOpRecordBean opRecord = mList.get(position);
        holder.tvDeviceName.setText(opRecord.device_name);
        holder.tvOperator.setText(opRecord.operator);
        holder.tvOperateTime.setText(opRecord.time);
        holder.tvOperateResult.setText(opRecord.result);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSwtchCtrlRecordListActivity(holder.itemView.getContext(), opRecord.device_name, opRecord.terminalId);
            }
        });
    }

    /**
     * The receiving activity must read the extras under exactly the keys "device_name" and
     * "terminalId".
     */
    private void startSwtchCtrlRecordListActivity(Context context, String deviceName, String terminalId) {
        Intent intent = new Intent(context, SwtchCtrlDeviceOpListActivity.class);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("terminalId", terminalId);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null instead of throwing.
        return (mList != null ? mList.size() : 0);
    }

    // 内部类
    class RecordDeviceHolder extends RecyclerView.ViewHolder {

        TextView tvDeviceName;
        TextView tvOperator;
        TextView tvOperateTime;
        TextView tvOperateResult;
        public RecordDeviceHolder(@NonNull View itemView) {
            super(itemView);

            tvDeviceName = itemView.findViewById(R.id.device_name);
            tvOperator = itemView.findViewById(R.id.device_operator);
            tvOperateTime = itemView.findViewById(R.id.device_operate_time);
            tvOperateResult = itemView.findViewById(R.id.device_operate_result);
        }
    }
}
