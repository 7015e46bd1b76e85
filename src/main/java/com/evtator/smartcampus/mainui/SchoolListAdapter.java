/*
 * Shows the school names from a SchoolList in a RecyclerView, one text row per school. It reads
 * the list's beans directly, so checked marks set on the SchoolList appear on the next bind.
 */
package com.evtator.smartcampus.mainui;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.SchoolBean;

public class SchoolListAdapter extends RecyclerView.Adapter<SchoolListAdapter.ClassHolder> {
    TeacherMainActivity m_context;
    SchoolList m_sl;
    /**
     * Returns the index of the first checked school, or 0 when none is checked.
     */
    public int getChecked(){
        for(int i=0;i<m_sl.allSchoolBeans.size();i++) {
            if(m_sl.allSchoolBeans.get(i).isChecked()){
                return i;
            }
        }
        return 0;
    }
    public SchoolListAdapter(TeacherMainActivity context, SchoolList sl) {
        m_context = context;
        m_sl = sl;
    }

    @Override
    public ClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(m_context).inflate(R.layout.item_scroll_text_ma, parent, false);
        return new ClassHolder(view);
    }

    @Override
    public void onBindViewHolder(final ClassHolder holder, final int position) {
        // Positions past the last school come from the extra rows counted in getItemCount, and
        // they are bound with empty text.
        if (position < 0 || position >= m_sl.allSchoolBeans.size()) {
            holder.tvItemName.setText("");
            return;
        }

        SchoolBean bean = m_sl.allSchoolBeans.get(position);
        holder.tvItemName.setText(bean.name);
        if (bean.isChecked()) {
            holder.tvItemName.setTextSize(16);
            holder.tvItemName.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.tvItemName.setTextSize(16);
            holder.tvItemName.setTextColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public int getItemCount() {
        // Three blank rows follow the schools; with 2 schools there are 5 rows, and positions 2 to
        // 4 are empty.
        return 3 + m_sl.allSchoolBeans.size();
    }


    class ClassHolder extends RecyclerView.ViewHolder{
        TextView tvItemName;

        public ClassHolder(View itemView) {
            super(itemView);
            tvItemName = (TextView) itemView.findViewById(R.id.tv_item_name);
        }
    }

}
