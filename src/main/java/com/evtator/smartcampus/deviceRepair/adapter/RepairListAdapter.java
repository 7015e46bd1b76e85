/*
 * Binds a list of repair records to RecyclerView rows, filling each row's text from a
 * RepairDeviceBean and showing or hiding the more icon and the accept button based on mType,
 * mUserType and the record's handler flags. Row taps go to an OnItemClickListener. The more icon
 * and the accept button both report to one OnMoreBtnClickListener, each passing the row's adapter
 * position. mType is read only during binding and the listeners only at click time, so a change to
 * mType shows on screen only after the rows are bound again.
 */
package com.evtator.smartcampus.deviceRepair.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.deviceRepair.json.RepairDeviceBean;

import java.util.List;

public class RepairListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference, not copied: the caller's list is the data source, so later changes to it
     * reach the screen only through a notify call.
     */
    private final List<RepairDeviceBean> mDatas;

    /**
     * Binding matches only "User" and "Admin"; the constructor argument replaces this default.
     */
    public String mUserType = "User";

    /**
     * With 0, the more icon and the accept button follow the role rules below; any other value
     * hides both on every row.
     */
    public int mType = 0;

    public RepairListAdapter(Context context, List<RepairDeviceBean> mDatas, String userType){
        this.mContext = context;
        this.mDatas = mDatas;
        this.mUserType = userType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout parameters resolve against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_equipment_repair_layout, parent, false);
        return new RepairViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RepairDeviceBean deviceBean = mDatas.get(position);
        // The cast holds because onCreateViewHolder only creates RepairViewHolder instances.
        RepairViewHolder itemHolder = (RepairViewHolder) holder;
        itemHolder.nameView.setText(deviceBean.categoryName);
        itemHolder.siteView.setText("故障地点："+deviceBean.place);
        itemHolder.describeView.setText("故障描述："+deviceBean.description);
        itemHolder.timeTv.setText("故障时间："+deviceBean.createTime);
        // Example: mType 0, Admin, isHandler true and isHandlerOwn false give a hidden more icon
        // and a visible accept button; an Admin row with isHandler false shows only the more icon,
        // the same as a User row.
        if(mType == 0) {
            if (mUserType.equals("User")) {
                itemHolder.moreImg.setVisibility(View.VISIBLE);
                itemHolder.acceptedBtn.setVisibility(View.GONE);
            } else if (mUserType.equals("Admin")) {
                if (deviceBean.isHandler) {
                    if(deviceBean.isHandlerOwn)
                        itemHolder.moreImg.setVisibility(View.VISIBLE);
                    else
                        itemHolder.moreImg.setVisibility(View.GONE);
                    itemHolder.acceptedBtn.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.moreImg.setVisibility(View.VISIBLE);
                    itemHolder.acceptedBtn.setVisibility(View.GONE);
                }
            }
        }else{
            itemHolder.moreImg.setVisibility(View.GONE);
            itemHolder.acceptedBtn.setVisibility(View.GONE);
        }

        // The listeners read the holder's current adapter position at click time, so an insert or
        // removal without a rebind still reports the right index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               int pos = holder.getAdapterPosition();
               if(onItemClickListener != null && pos != RecyclerView.NO_POSITION){
                   onItemClickListener.onItemClickListener(pos);
               }
            }
        });

        // Listeners are set on every bind, replacing the ones a recycled holder kept from its
        // previous row.
        itemHolder.moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if(onMoreBtnClickListener != null && pos != RecyclerView.NO_POSITION){
                    onMoreBtnClickListener.onMoreBtnClick(pos);
                }
            }
        });

        // The accept button reports through the same OnMoreBtnClickListener as the more icon,
        // using its second callback, so that one listener must handle both.
        itemHolder.acceptedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if(onMoreBtnClickListener != null && pos != RecyclerView.NO_POSITION){
                    onMoreBtnClickListener.onAcceptedBtnClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Looks up the row's child views once per inflation, so binding does not repeat the
     * findViewById calls.
     */
    public class RepairViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        TextView siteView;
        TextView describeView;
        TextView timeTv;
        ImageView moreImg;
        TextView acceptedBtn;
        public RepairViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            siteView = itemView.findViewById(R.id.site);
            describeView = itemView.findViewById(R.id.describe);
            timeTv = itemView.findViewById(R.id.time);
            moreImg = itemView.findViewById(R.id.more_iv);
            acceptedBtn = itemView.findViewById(R.id.accepted_btn);
        }
    }

    /**
     * Both listeners may stay null; clicks then do nothing.
     */
    private OnItemClickListener onItemClickListener = null;

    private OnMoreBtnClickListener onMoreBtnClickListener = null;

    public interface OnItemClickListener{
        void onItemClickListener(int position);
    }

    public interface OnMoreBtnClickListener{
        void onMoreBtnClick(int position);

        void onAcceptedBtnClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.onItemClickListener = itemClickListener;
    }

    public void setOnMoreBtnClickListener(OnMoreBtnClickListener moreBtnClickListener){
        this.onMoreBtnClickListener = moreBtnClickListener;
    }
}
