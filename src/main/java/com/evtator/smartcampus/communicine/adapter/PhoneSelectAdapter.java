/*
 * Lists the phone numbers tied to one student so that one can be picked. Each row shows a
 * FriendBean's phone and a label made from the student name given to the constructor plus that
 * entry's relation. Row taps go to an optional listener together with the position.
 */
package com.evtator.smartcampus.communicine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.FriendBean;

import java.util.ArrayList;

public class PhoneSelectAdapter extends RecyclerView.Adapter<PhoneSelectAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<FriendBean> beans;
    /**
     * This single name is shared by every row label. It is not taken from the individual
     * FriendBean entries.
     */
    private String sName;

    public PhoneSelectAdapter(Context context, ArrayList<FriendBean> beans, String sName){
        this.mContext = context;
        this.beans = beans;
        this.sName = sName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FriendBean bean = beans.get(position);
        holder.phoneNumber.setText(bean.phone);
        // The label is sName, then "的", then the relation. A null or empty relation falls back to
        // "家长", so sName "Li" with relation "father" gives "Li的father", and with no relation gives
        // "Li的家长".
        holder.phoneName.setText(new StringBuilder().append(sName)
                .append("的")
                .append(bean.relation!=null&&!bean.relation.isEmpty()?bean.relation:"家长").toString());
        // A new listener is attached on every bind and reports the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onItemClick(v,position);
                    }

                }
            });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads it.
        return beans==null?0:beans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView phoneName;
        TextView phoneNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            phoneName = itemView.findViewById(R.id.phone_name);
            phoneNumber = itemView.findViewById(R.id.phone_number);
        }
    }

    /**
     * Stays null until setOnItemClickListener is called, and row taps are ignored until then.
     */
    private OnItemClickListener mOnItemClickListener=null;

    //define interface
    public  interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener=listener;
    }
}
