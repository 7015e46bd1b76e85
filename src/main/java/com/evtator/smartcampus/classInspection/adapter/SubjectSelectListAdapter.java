/*
 * Shows a list of subject names as single-choice rows and marks the chosen row with an icon. The
 * selected index starts from the constructor argument and changes when a row is tapped. After each
 * tap all rows are rebound, then the optional listener is told the tapped position.
 */
package com.evtator.smartcampus.classInspection.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.ArrayList;

public class SubjectSelectListAdapter extends RecyclerView.Adapter<SubjectSelectListAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<String> mDatas;
    /**
     * Index of the row whose icon is shown. A value that matches no row, such as -1, leaves every
     * row unmarked.
     */
    private int mPosition;
    private OnItemListener mOnItemListener = null;
    public interface OnItemListener{
        void onItemClick(int position);
    }

    public SubjectSelectListAdapter(Context context, ArrayList<String> datas,int position,OnItemListener listener) {
        mDatas = datas;
        mContext = context;
        mPosition = position;
        mOnItemListener = listener;
    }


    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.subject_select_item, viewGroup, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        String subjectName = mDatas.get(position);
        holder.subjectTv.setText(subjectName);
        // Rows are recycled, so the icon is set both ways on every bind. Otherwise a reused row
        // could keep an old mark.
        if (mPosition == position){
            holder.selectIv.setVisibility(View.VISIBLE);
        }else {
            holder.selectIv.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is stored before notifyDataSetChanged so that the rebind moves the icon.
                // For example, tapping row 2 while row 0 is selected hides row 0's icon and shows
                // row 2's.
                mPosition = position;
                notifyDataSetChanged();
                if (mOnItemListener != null){
                    mOnItemListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return mDatas == null ? 0 : mDatas.size();
    }

    class  MyViewHolder extends RecyclerView.ViewHolder{
        TextView subjectTv;
        ImageView selectIv;
        public MyViewHolder(View itemView) {
            super(itemView);
            subjectTv = itemView.findViewById(R.id.subject_tv);
            selectIv = itemView.findViewById(R.id.select_iv);
        }

    }
}
