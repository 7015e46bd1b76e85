/*
 * Shows the ClassText entries in a RecyclerView: the checked entry in larger black text and the
 * others in smaller grey text. setChecked changes only the first two entries' state, and the
 * caller must notify the adapter before the look changes. getChecked reports whether the checked
 * entry is the all-classes string resource.
 */
package com.evtator.smartcampus.mainui;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class ClassTextAdapter extends RecyclerView.Adapter<ClassTextAdapter.ClassHolder> {

    TeacherMainActivity m_context;
    List<ClassText> m_ctl;

    /**
     * Only the first two entries are touched. Position 0 checks the first and unchecks the second.
     * Any other position checks the second if it exists, otherwise the first. Entries from index 2
     * onward keep their state, and an empty list throws.
     */
    public void setChecked(int position) {
        if (position == 0) {
            m_ctl.get(0).setChecked(true);
            if (m_ctl.size() > 1) {
                m_ctl.get(1).setChecked(false);
            }
        } else {
            if (m_ctl.size() > 1) {
                m_ctl.get(0).setChecked(false);
                m_ctl.get(1).setChecked(true);
            } else {
                m_ctl.get(0).setChecked(true);
            }
        }
    }

    /**
     * Returns true when the first checked entry's name equals the all-classes string, or when no
     * entry is checked.
     */
    public boolean getChecked() {
        for (ClassText classText : m_ctl) {
            if (classText.isChecked()) {
                String allClass = m_context.getString(R.string.tma_all_class);
                return classText.name.equals(allClass);
            }
        }
        return true;
    }

    public ClassTextAdapter(TeacherMainActivity m_context, List<ClassText> m_ctl) {
        this.m_context = m_context;
        this.m_ctl = m_ctl;
    }

    @Override
    public ClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(m_context).inflate(R.layout.item_scroll_text_ma, parent, false);
        return new ClassHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassHolder holder, int position) {
        // Positions past the list are the padding rows added in getItemCount, and they get empty
        // text.
        if (position >= 0 && position < m_ctl.size()) {
            ClassText classText = m_ctl.get(position);
            holder.tvItemName.setText(classText.name);
            if (classText.isChecked()) {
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
        // Three blank rows follow the real entries; for example, two classes give five rows.
        return m_ctl.size() + 3;
    }


    class ClassHolder extends RecyclerView.ViewHolder {

        TextView tvItemName = null;


        public ClassHolder(View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tv_item_name);
        }
    }
}
