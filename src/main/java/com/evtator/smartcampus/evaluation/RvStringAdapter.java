/*
 * Shows the name of each BaseTypeBean in a RecyclerView, followed by three blank cells. The list
 * is held by reference, so changes the owner makes appear after a notify call. A click listener
 * with modify and delete callbacks, and a selected index, can be set from outside.
 */
package com.evtator.smartcampus.evaluation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class RvStringAdapter extends RecyclerView.Adapter<RvStringAdapter.ViewHolder> {

    public interface OnBtnClickListener{

        void onModifyClick(int i);

        void onDelClick(int i);
    }

    private final List<BaseTypeBean >beans;
    private int mIndex;
    private final Context mContext;

    private OnBtnClickListener mListener = null;

    public RvStringAdapter(Context context, List<BaseTypeBean> list) {
        mContext = context;
        beans = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_string_layout, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        //如果position 越界，显示空
        if ((position < 0) || (position >= beans.size())) {
            holder.itemStrView.setText("");
            holder.itemStrView.setVisibility(View.INVISIBLE);
            return;
        } else {
            // Holders are recycled, so a cell last used as a blank filler must be made visible
            // again.
            holder.itemStrView.setVisibility(View.VISIBLE);

        }

        final BaseTypeBean bean = beans.get(position);
        holder.itemStrView.setText(bean.name);

    }

    @Override
    public int getItemCount() {

        // Example: five beans give eight items, and positions 5 to 7 bind as blank invisible
        // cells.
        if (beans == null) {
            return 0;
        } else {
            // three extra empty cells after the items
            return beans.size()+3;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView itemStrView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemStrView= itemView.findViewById(R.id.item_str);
        }
    }

    /**
     * Indexes at or past the list size are ignored, which covers the three filler positions.
     */
    public void set_checked(int index) {

        if (index >= beans.size()) {
            return;
        }

        mIndex = index;

    }

    public void setOnBtnClickListener(OnBtnClickListener listener){

        mListener = listener;
    }
}
