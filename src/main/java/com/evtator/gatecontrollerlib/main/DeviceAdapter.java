/*
 * RecyclerView adapter that shows one cell per DeviceData. Each row inflates a layout containing
 * both a single-gate and a double-gate cell view and shows only one of them. The listener given to
 * setOnClickListener is passed to whichever view is bound, so rows bound before it is set keep the
 * previous listener until they are bound again.
 */
package com.evtator.gatecontrollerlib.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtator.gatecontrollerlib.R;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.VH>{

    private List<DeviceData> mDatas;
    private Context mContext;
    private DeviceCellViewListener mItemListener = null;

    /**
     * The list is kept by reference, so changes to it appear only after the adapter is notified.
     */
    public DeviceAdapter(Context context, List<DeviceData> datas) {
        mDatas = datas;
        mContext = context;
    }

    public void setOnClickListener(DeviceCellViewListener listener) {
        mItemListener = listener;
    }

    public static class VH extends RecyclerView.ViewHolder{

        public final SingleDeviceCellView mSingleView;
        public final DoubleDeviceCellView mDoubleView;

        public VH(View view){
            super(view);
            mSingleView = view.findViewById(R.id.singleview);
            mDoubleView = view.findViewById(R.id.doubleview);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        DeviceData data = mDatas.get(position);
        // Any gate count other than 1, including 0, uses the double-gate view.
        if(data.mGateCount == 1) {
            holder.mSingleView.setVisibility(View.VISIBLE);
            holder.mDoubleView.setVisibility(View.GONE);
            holder.mSingleView.updateData(data,position);
            holder.mSingleView.setOnClickListener(mItemListener);
        }else{
            holder.mDoubleView.setVisibility(View.VISIBLE);
            holder.mSingleView.setVisibility(View.GONE);
            holder.mDoubleView.updateData(data,position);
            holder.mDoubleView.setOnClickListener(mItemListener);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_device,
                parent, false);
        return new VH(view);
    }
}
