/*
 * Horizontal list of gate modes, each shown as a label with a dot. At most one row is highlighted:
 * selectedIndex marks the row drawn in its mode's colour with the pressed dot icon, while other
 * rows are gray with the normal dot. The selection is set from outside, by index or by mode value,
 * and taps are passed to the listener with the mode; a tap does not change selectedIndex.
 */
package com.evtator.gatecontrollerlib.main;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.R;

import java.util.List;

public class DeviceModeAdapter extends RecyclerView.Adapter<DeviceModeAdapter.MyVH> {
    private OnRecyItemClickListener mItemListener = null;
    private List<Integer> mDatas;
    /**
     * -1 means no row is highlighted. setSelectedMode also yields -1 for a mode not in the list,
     * for example GATE_MODE_UNABLE with the five-mode list that DoubleDeviceCellView uses.
     */
    private int selectedIndex = -1;
    private Context mContext;

    public DeviceModeAdapter(Context c,List<Integer> datas) {
        mDatas = datas;
        mContext = c;
    }

    public void setOnRecyItemClickListener(OnRecyItemClickListener listener) {
        mItemListener = listener;
    }

    public static class MyVH extends RecyclerView.ViewHolder {
        public final TextView mTextView;
        public final ImageView mNormalDotView;
        public final ImageView mPressDotView;

        public MyVH(View view) {
            super(view);
            mTextView = view.findViewById(R.id.text);
            mNormalDotView = view.findViewById(R.id.normal_dot_view);
            mPressDotView = view.findViewById(R.id.press_dot_view);
        }
    }

    @NonNull
    @Override
    public MyVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_device_mode, parent, false);
        return new MyVH(view);
    }

    //设置当前模式
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setSelectedMode(int mode) {
        // The int is autoboxed, so indexOf compares by value: mode 3 finds the Integer 3 in the
        // list. Both setters redraw every row.
        selectedIndex = mDatas.indexOf(mode);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyVH holder, final int position) {
        final int mode = mDatas.get(position);
        int resId=0;
        int color=0;
        String label="";
        // Any other mode, including GATE_MODE_UNABLE, gets an empty label and gray colour and
        // leaves the pressed dot image as it was.
        if( mode == DeviceData.GATE_MODE_NOMAL) {
            label = "正常";
            color= Color.parseColor("#ff9900");
            resId = R.mipmap.state_normal;
        }else if(mode == DeviceData.GATE_MODE_ALWAYS_OPEN){
            label = "常开";
            color= Color.parseColor("#29c947");
            resId = R.mipmap.state_always_open;
        }else if(mode == DeviceData.GATE_MODE_NO_ENTRY_EXIT){
            label="禁止出入";
            color= Color.parseColor("#ff5050");
            resId = R.mipmap.state_no_entry_exit;
        }else if(mode == DeviceData.GATE_MODE_NO_ENTRY){
            label="禁入";
            color= Color.parseColor("#ff5050");
            resId = R.mipmap.state_no_entry;
        }else if(mode == DeviceData.GATE_MODE_NO_EXIT){
            label="禁出";
            color= Color.parseColor("#ff5050");
            resId = R.mipmap.state_no_exit;
        }else{
            color = Color.LTGRAY;
        }
        if(resId>0) {
            holder.mPressDotView.setImageResource(resId);
        }
        if(selectedIndex==position){
            holder.mTextView.setTextColor(color);
            holder.mNormalDotView.setVisibility(View.INVISIBLE);
            holder.mPressDotView.setVisibility(View.VISIBLE);
        }else{
            holder.mTextView.setTextColor(Color.LTGRAY);
            holder.mNormalDotView.setVisibility(View.VISIBLE);
            holder.mPressDotView.setVisibility(View.INVISIBLE);
        }
        holder.mTextView.setText(label);
        
        // The listener field is read at tap time, so a listener set after binding still receives
        // clicks. Taps on GATE_MODE_UNABLE rows are dropped, and position is the value captured
        // when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != DeviceData.GATE_MODE_UNABLE && mItemListener != null) {
                    mItemListener.onClick(v, position, mDatas.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnRecyItemClickListener {
        public void onClick(View v, int position, Object object);
    }
}
