/*
 * Backs a swipeable list of notifications, one row per NotifyBean, showing title, display time,
 * body text and an optional count of people who have not read it. It keeps the Context and the
 * list it was given and reads the list on every getCount and getView call, so changes to that list
 * show after the adapter is refreshed.
 */
package com.evtator.smartcampus.notify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.widget.BaseSwipListAdapter;

import java.util.List;

/**
 * 教师圈-通知列表Adapter
 */
public class TeacherNotifyListAdapter extends BaseSwipListAdapter {
    private Context mContext;
    private List<NotifyBean> mDatas;
    /**
     * Public switch read by getSwipEnableByPosition, so one value turns swiping on or off for
     * every row at once; it starts off.
     */
    public boolean mSwipEnable = false;

    public TeacherNotifyListAdapter(Context mContext, List<NotifyBean> datas) {
        super();
        this.mContext = mContext;
        this.mDatas = datas;
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        return mSwipEnable;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return (mDatas == null) ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout once and caches its four text views in a ViewHolder tag;
        // recycled rows reuse that tag and skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.teacher_notify_list_item, null);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.notify_title_tv1);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.notify_time_tv1);
            viewHolder.detailTv = (TextView) convertView.findViewById(R.id.notify_detail_tv1);
            viewHolder.unreadTv = (TextView) convertView.findViewById(R.id.notify_unread_tv1);
            convertView.setTag(viewHolder);
        } else {// 数据可以复用
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NotifyBean bean = mDatas.get(position);
        viewHolder.titleTv.setText(bean.title);
        viewHolder.timeTv.setText(bean.getShowTime());
        viewHolder.detailTv.setText(bean.content);
        // A positive count shows, for example, 3 as "3人未读"; zero or less hides the label. The
        // label must be hidden explicitly because a recycled row may still show the label from an
        // earlier notification. INVISIBLE keeps its space, so the row layout does not shift.
        if(bean.unconfirmedCount > 0){//未读数量
            viewHolder.unreadTv.setText(bean.unconfirmedCount + "人未读");
            viewHolder.unreadTv.setVisibility(View.VISIBLE);
        }else{
            viewHolder.unreadTv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView titleTv;
        public TextView timeTv;
        public TextView detailTv;
        public TextView unreadTv;
    }
}
