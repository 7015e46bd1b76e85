/*
 * Shows the grade entries of a GradeList as text rows, drawing the checked entry larger and black
 * and the rest smaller and grey. It reads m_gl.m_agb on every call, so changes to that list appear
 * at the next bind.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;

public class GradeListAdapter extends RecyclerView.Adapter<GradeListAdapter.ClassHolder> {
    Activity m_context;
    GradeList m_gl;

    /**
     * Returns the index of the first checked entry, or 0 when none is checked or the list is
     * empty.
     */
    public int getChecked(){
        for(int i=0;i<m_gl.m_agb.size();i++){
            if(m_gl.m_agb.get(i).isChecked()){
                return i;
            }
        }
        return 0;
    }
    public GradeListAdapter(Activity context, GradeList gl){
        this.m_context = context;
        this.m_gl = gl;
    }
    @Override
    public ClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(m_context).inflate(R.layout.item_scroll_text_ma, parent, false);
        ClassHolder holder = new ClassHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClassHolder holder, int position) {
        // Positions past the real entries are the padding rows added in getItemCount, and they get
        // blank text.
        if( position>=0 && position<m_gl.m_agb.size()){
            GradeBean gb = m_gl.m_agb.get(position);
            holder.tvItemName.setText(gb.name);
            if(gb.isChecked()){
                holder.tvItemName.setTextSize(16);
                holder.tvItemName.setTextColor(Color.parseColor("#000000"));
            } else {
                holder.tvItemName.setTextSize(12);
                holder.tvItemName.setTextColor(Color.parseColor("#666666"));
            }
        } else {
            holder.tvItemName.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Three blank rows follow the entries so the last real ones can still scroll up to the
        // first visible slot, which the honor editor treats as the selection.
        return m_gl.m_agb.size()+3;
    }

    class ClassHolder extends RecyclerView.ViewHolder {
        TextView tvItemName;

        public ClassHolder(View itemView) {
            super(itemView);
            tvItemName = (TextView) itemView.findViewById(R.id.tv_item_name);
        }
    }
}
