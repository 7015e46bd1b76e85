/*
 * Binds NotifyBean items to family_notify_list_item rows, showing title, display time, content and
 * teacher name. Each row also has an unread marker, visible only while confirmSids is not empty.
 * The adapter keeps the caller's list by reference, so the owner changes that list and then calls
 * notifyDataSetChanged.
 */
package com.evtator.smartcampus.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class FamilyNotifyListAdapter extends BaseAdapter {

    private List<NotifyBean> mDatas;
    private Context mContext;

    public FamilyNotifyListAdapter(Context context, List<NotifyBean> data) {
        mContext = context;
        mDatas = data;
    }

    /**
     * Only swaps the list reference; the caller must still call notifyDataSetChanged to redraw.
     */
    public void updateData(List<NotifyBean> datas) {
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but their child views are looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.family_notify_list_item, parent,false);
        }
        TextView title_tv = (TextView) convertView.findViewById(R.id.notify_title_tv1);
        TextView time_tv = (TextView)convertView.findViewById(R.id.notify_time_tv1);
        TextView detail_tv = (TextView)convertView.findViewById(R.id.notify_detail_tv1);
        View unread_iv = convertView.findViewById(R.id.notify_unread_tv1);
        TextView notify_author_tv = (TextView) convertView.findViewById(R.id.notify_author_tv1);
        
        NotifyBean nb = mDatas.get(position);
        title_tv.setText(nb.title);
        time_tv.setText(nb.getShowTime());
        detail_tv.setText(nb.content);
        if(nb.confirmSids == null ||nb.confirmSids.isEmpty()){
            // INVISIBLE keeps the marker's space, so rows line up whether or not they are marked.
            unread_iv.setVisibility(View.INVISIBLE);}
        else{
            unread_iv.setVisibility(View.VISIBLE);
        }
        notify_author_tv.setText(nb.teacherName);
        return convertView;
    }
}
