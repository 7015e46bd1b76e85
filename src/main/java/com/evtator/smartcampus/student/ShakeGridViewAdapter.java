/*
 * Feeds a grid of students in which each cell shows a photo, the empName and a checkbox icon
 * driven by the bean's isSelect flag. Tapping the checkbox flips isSelect on the list element,
 * swaps the icon in place without a data-set refresh, and reports the position and new state to
 * the optional OnDeleteClickListener. The list is held by reference, so selection changes are
 * visible to whoever passed it in.
 */
package com.evtator.smartcampus.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.StudentHelper;

import java.util.List;

/**
 * 学生抖动网格布局的adapter
 */
public class ShakeGridViewAdapter extends BaseAdapter {

    private final List<StudentBean> beans;
    private OnDeleteClickListener onDeleteListener = null;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public ShakeGridViewAdapter(Context context, List<StudentBean> studentList){
        mContext = context;
        beans = studentList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid then shows no cells.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated and looked up only for a new cell; recycled cells reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shake_grid_item_layout, null);
            holder = new ViewHolder();
            holder.itemImg = (ImageView) convertView.findViewById(R.id.shake_item_img);
            holder.itemName = (TextView) convertView.findViewById(R.id.shake_item_name);
            holder.checkBox = convertView.findViewById(R.id.delete_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StudentBean bean = beans.get(position);
        // The flag is static, so it stays true for other StudentHelper callers after this bind.
        StudentHelper.isStudentType = true;
        StudentHelper.loadStudentImage(mContext, bean, holder.itemImg);
        holder.itemName.setText(bean.empName);
        if(bean.isSelect){
            holder.checkBox.setImageResource(com.evtator.smartband.R.drawable.checkbox_pressed);
        } else{
            holder.checkBox.setImageResource(com.evtator.smartband.R.drawable.checkbox_normal);
        }

        // A new listener is set on each bind, so a recycled cell always acts on the position it
        // currently shows.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bean.isSelect){
                    beans.get(position).isSelect = false;
                    holder.checkBox.setImageResource(com.evtator.smartband.R.drawable.checkbox_normal);
                } else {
                    beans.get(position).isSelect = true;
                    holder.checkBox.setImageResource(com.evtator.smartband.R.drawable.checkbox_pressed);
                }
                if(onDeleteListener != null){
                    onDeleteListener.onDelete(position, beans.get(position).isSelect);
                }
            }
        });

        return convertView;
    }

    /**
     * Pass null to stop callbacks; the click handler checks for it.
     */
    public void setOnDeleteListener(OnDeleteClickListener listener){
        this.onDeleteListener = listener;
    }

    public interface OnDeleteClickListener{
        void onDelete(int position, boolean isSelected);
    }

    private class ViewHolder{
        ImageView itemImg;
        TextView itemName;
        ImageView checkBox;
    }
}
