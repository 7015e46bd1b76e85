/*
 * Binds CallRecordsBean call records to RecyclerView rows, each showing the name, the start time
 * and either a red reason the call failed or the call's duration. The list is kept by reference,
 * so whoever changes it must notify the adapter.
 */
package com.evtator.smartcampus.communicine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.CallRecordsBean;

import java.util.List;

public class CallRecordsAdapter extends RecyclerView.Adapter<CallRecordsAdapter.ViewHolder> {

    private final List<CallRecordsBean> beans;
    private final Context mContext;

    public CallRecordsAdapter(Context context, List<CallRecordsBean> datas) {
        mContext = context;
        this.beans = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_records_layout
                , parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A position outside the list leaves the row as it is instead of throwing.
        if (position < 0 || position >= beans.size()) {
            return;
        }
        CallRecordsBean bean = beans.get(position);
        holder.callName.setText(bean.empname);
        // The server can send the literal text "null"; in that case the time view is cleared so a
        // recycled row does not keep what it showed before.
        if (bean.startTime != null && !bean.startTime.equals("null")) {
            holder.callTime.setText(bean.startTime);
        } else {
            holder.callTime.setText("");
        }
        // When connected is 0, appconnected picks the text: 0 shows "user did not answer", 1 shows
        // "user declined", and any other value shows a general "not connected".
        if (bean.connected == 0) {
            holder.callDuration.setTextColor(Color.RED);
            //未接通
            if (bean.appconnected == 0) {
                holder.callDuration.setText("用户未接听");
            } else if (bean.appconnected == 1) {
                holder.callDuration.setText("用户拒接");
            } else {
                holder.callDuration.setText("未接通");
            }
        } else {
            // Both branches set the text color, because a recycled holder may still carry the red
            // color from a missed call.
            holder.callDuration.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.color3));
            holder.callDuration.setText("通话时长: " + bean.timeStr);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return beans == null ? 0 : beans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView callName;
        TextView callTime;
        TextView callDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            callName = itemView.findViewById(R.id.name);
            callTime = itemView.findViewById(com.example.tpns.R.id.time);
            callDuration = itemView.findViewById(R.id.duration);
        }
    }
}
