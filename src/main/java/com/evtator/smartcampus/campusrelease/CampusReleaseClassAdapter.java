/*
 * Adapts a list of TeacherNotifyClassBean groups into rows. Each row shows a group's name and
 * size, its unread and read counts, and whether it is highlighted. getView compares every row
 * against activePosition. Tapping a row's text stores that row's index there, tells the registered
 * OnItemListener, and calls notifyDataSetChanged, so every visible row is rebound and the
 * highlight moves.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.notify.TeacherNotifyClassBean;

import java.util.List;

/**
 * 班级阅读情况列表
 *
 */

public class CampusReleaseClassAdapter extends BaseAdapter {
    private Context mContext;
    private List<TeacherNotifyClassBean> mClassLists;
    /**
     * Index of the highlighted row. It starts at 0, so the first group is active before any tap,
     * and only the click handler in getView changes it.
     */
    int activePosition;
    private OnItemListener mOnItemListener = null;

    public CampusReleaseClassAdapter(Context mContext, List<TeacherNotifyClassBean> classLists) {
        this.mContext = mContext;
        this.mClassLists = classLists;
        this.activePosition = 0;
    }

    @Override
    public int getCount() {
        return mClassLists == null ? 0 : mClassLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mClassLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public TextView classShow;
        public ImageView picShow;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The two child views are looked up only for freshly inflated rows; recycled rows reuse
        // the holder kept in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.teacher_notify_picture_item, null);
            holder.classShow = (TextView) convertView.findViewById(R.id.class_name_tv1);
            holder.picShow = (ImageView) convertView.findViewById(R.id.uparrow_iv1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeacherNotifyClassBean bean = mClassLists.get(position);
        // A student total of zero or less switches the label to the teacher total. Example:
        // allStudentNum 40, 5 entries in unReadStudentLists and readNum 35 give the class name
        // followed by 40人, 5人未读 and 35人已读 on three lines.
        if(bean.allStudentNum <= 0) {
            holder.classShow.setText(bean.className + bean.allTeacherNum + "人\n" + bean.unReadStudentLists.size() + "人未读\n" + bean.readNum + "人已读");
        }else {
            holder.classShow.setText(bean.className + bean.allStudentNum + "人\n" + bean.unReadStudentLists.size() + "人未读\n" + bean.readNum + "人已读");
        }

        // Both branches set visibility and background, so a recycled row never keeps the previous
        // row's highlight.
        if(position == activePosition) {
            holder.picShow.setVisibility(View.VISIBLE);
            holder.classShow.setBackgroundResource(R.drawable.shape_teacher_notify_unread);
        }else {
            holder.picShow.setVisibility(View.INVISIBLE);
            holder.classShow.setBackgroundResource(R.drawable.shape_teacher_notify_unread_inactive);
        }

        // A new listener is attached on every bind, so it captures the position of the item shown
        // now rather than the one the recycled view showed before.
        holder.classShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activePosition = position;
                if(mOnItemListener != null){
                    mOnItemListener.onItemClick(position);
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        mOnItemListener = onItemListener;
    }

    public interface OnItemListener{
        void onItemClick(int position);
    }
}
