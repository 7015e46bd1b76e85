/*
 * Binds each BandStudentBean to a student_item row that shows its name, coloured for the theme.
 * The chosen row is remembered by its position in mChoosePosition. A tap stores that position,
 * rebinds every row so the old highlight clears and the new one shows, then passes the student's
 * sid to the callback.
 */
package com.evtator.smartband.viewpagers;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartband.beens.BandStudentBean;
import com.evtator.smartband.interfaces.StudentChooseCallBack;

import java.util.ArrayList;

/**
 * The students a band can be bound to; a tap marks one in blue and hands its sid to the callback.
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentHolder> {
    private Context mContext;
    private ArrayList<BandStudentBean> mSource;
    private StudentChooseCallBack mCallBack;
    private boolean isDarkTheme;
    /**
     * -1 means nothing is chosen yet; no real position equals it, so no row starts highlighted.
     */
    private int mChoosePosition = -1;

    public StudentAdapter(Context context, ArrayList<BandStudentBean> source, StudentChooseCallBack callBack, boolean isDarkTheme) {
        this.mContext = context;
        // The list is kept, not copied; if the caller changes it, the caller must notify the
        // adapter.
        this.mSource = source;
        this.mCallBack = callBack;
        this.isDarkTheme = isDarkTheme;
    }

    @NonNull
    @Override
    public StudentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.student_item, parent, false);
        return new StudentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudentHolder holder, final int position) {
        // position is the value at bind time, and the click handler captures it together with
        // bean, so a tap reports this row's sid.
        final BandStudentBean bean = mSource.get(position);
        holder.name.setText(bean.getName());
        holder.name.setTextColor(Color.parseColor(isDarkTheme ? "#FFFFFF" : "#333333"));
        holder.itemView.setBackgroundColor(position == mChoosePosition ? Color.parseColor("#18B1ED") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoosePosition = position;
                // A full rebind is needed because the previously highlighted row must lose its
                // colour too.
                notifyDataSetChanged();
                if (mCallBack != null) {
                    mCallBack.chooseBack(bean.getSid());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mSource == null ? 0 : mSource.size();
    }

    static class StudentHolder extends RecyclerView.ViewHolder {
        TextView name;

        StudentHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
