/*
 * Shows one tab per group of badges, where each group is a list of BadgeInfo and the first group
 * is the all-types entry. The public positionTag field marks the highlighted tab; getView styles
 * that position with the blue text and selected background, and every other position in grey.
 * Labels come from the group's first badge name plus the group size.
 */
package com.evtator.smartcampus.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.flower.BadgeInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomFlowerTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<ArrayList<BadgeInfo>> datas;
    /**
     * Index of the highlighted tab, compared with position on every getView call; it starts on the
     * first tab.
     */
    public int positionTag=0 ;
    public CustomFlowerTypeAdapter(Context context, List<ArrayList<BadgeInfo>> list){
        mContext = context;
        datas = list;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, since groups carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_flower_type_grid_item, null);
            holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        if(positionTag==position){
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.blue1));
            holder.typeName.setBackgroundResource(R.drawable.flower_type_text_bg);
        }else{
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.leave_text_grey));
            holder.typeName.setBackgroundResource(R.drawable.flower_type_text_gray_bg);
        }

        ArrayList<BadgeInfo> list = datas.get(position);
        // Position 0 gets a fixed all-types label with its group size in parentheses instead of a
        // badge name.
        if (position == 0){
            holder.typeName.setText("全部类型(" + list.size() + ")");
        }else{
            String text = "";
            // Names over five characters are cut to their first four plus an ellipsis, for example
            // a seven-character name becomes four characters then "…", while names of exactly five
            // are kept whole.
            if (list.get(0).badgeName.length() > 5 ){
                text = list.get(0).badgeName.substring(0,4) + "…";
            }else{
                text = list.get(0).badgeName;
            }
            holder.typeName.setText( text + "(" + list.size() + ")");
        }

        return convertView;
    }

    private class ViewHolder{
        public TextView typeName;
    }
}
