/*
 * Turns a list of PublishColumnBean choices into one-line text rows for a column picker. A row is
 * drawn in white and put in the selected state when its bean's isSel flag is set, and in the plain
 * text colour otherwise. The adapter only reads isSel and never changes it, so selection is
 * changed by editing the beans and refreshing the adapter.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.ArrayList;

/**
 * 校务栏目选择框
 *
 */

public class ColumnSelAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PublishColumnBean> datas;

    public ColumnSelAdapter(Context mContext,ArrayList<PublishColumnBean> datas) {
        this.mContext = mContext;
        this.datas =datas;
    }

    @Override
    public int getCount() {
        return datas==null ? 0:datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView itemText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent supplies its layout parameters, while passing false leaves
            // attaching to the list that receives the returned view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.column_select_item,parent,false);
            holder = new ViewHolder();
            holder.itemText = (TextView)convertView.findViewById(com.evtator.smartband.R.id.text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PublishColumnBean data = datas.get(position);
        // Colour and selected state are both reset on every bind, so a recycled row does not keep
        // the previous item's look.
        if(data.isSel){
            holder.itemText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));

        }else {
            holder.itemText.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
        }
        holder.itemText.setSelected(data.isSel);
        holder.itemText.setText(data.name);

        return convertView;
    }

}
