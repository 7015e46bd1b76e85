/*
 * Shows a TypeList in a RecyclerView, rendering the checked type large and black and the rest
 * small and grey. It reads the TypeList's entries directly on every bind, so a selection moved
 * with set_checked shows on the next bind.
 */
package com.evtator.smartcampus.evaluation;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;

public class TypeListAdapter extends RecyclerView.Adapter<TypeListAdapter.ClassHolder>{

    Activity m_context;
    TypeList m_tl;

    /**
     * Returns the position of the first checked entry, or 0 when none is checked, which matches
     * the fallback in TypeList.get_checked.
     */
    public int getChecked(){
        for(int i=0; i<m_tl.m_atb.size(); i++){
            TypeBean tb = m_tl.m_atb.get(i);
            if(tb.isChecked())
                return i;
        }

        return 0;
    }

    public TypeListAdapter(Activity context, TypeList tl){
        m_context = context;
        m_tl = tl;
    }

    @Override
    public ClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(m_context).inflate(R.layout.item_scroll_text_ma,parent,false);
        ClassHolder classHolder = new ClassHolder(view);
        return classHolder;
    }

    @Override
    public void onBindViewHolder(final ClassHolder holder, int position) {

        // Positions past the last entry are the three padding rows counted in getItemCount, and
        // they get empty text.
        if (position < 0 || position >= m_tl.m_atb.size()) {
            holder.tvItemName.setText("");
            return;
        }

        TypeBean tb = m_tl.m_atb.get(position);

        holder.tvItemName.setText(tb.name);

        if(tb.isChecked()){
            holder.tvItemName.setTextSize(16);
            holder.tvItemName.setTextColor(Color.parseColor("#000000"));
        }else{
            holder.tvItemName.setTextSize(12);
            holder.tvItemName.setTextColor(Color.parseColor("#666666"));
        }

    }

    @Override
    public int getItemCount() {
        // Three blank rows follow the real entries, so with ten types this reports 13 items.
        return  m_tl.m_atb.size() + 3;
    }

    class ClassHolder extends RecyclerView.ViewHolder{

        TextView tvItemName;

        public ClassHolder(View view) {
            super(view);
            tvItemName = (TextView) view.findViewById(R.id.tv_item_name);
        }
    }
}
