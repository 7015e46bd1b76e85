/*
 * Fills a list of students for a notification, one row per TeacherNotifyStudentBean with an avatar
 * image and a name. setData swaps in a new list and asks the list to redraw. getView reuses
 * recycled rows through a ViewHolder and loads each avatar with Glide.
 */
package com.evtator.smartcampus.notify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;

import java.util.List;

/**
 * 通知-学生列表adapter
 */
public class TeacherNotifyStudentAdapter extends BaseAdapter {
    private Context mContext;
    private List<TeacherNotifyStudentBean> mStudentLists;

    public TeacherNotifyStudentAdapter(Context mContext,
            List<TeacherNotifyStudentBean> mList) {
        super();
        this.mContext = mContext;
        this.mStudentLists = mList;
    }

    /**
     * Replaces the whole backing list, which may be null and then shows no rows. It calls
     * notifyDataSetChanged so visible rows rebind to the new data.
     */
    void setData(List<TeacherNotifyStudentBean> mList) {
        this.mStudentLists = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mStudentLists == null) ? 0 : mStudentLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mStudentLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.teacher_notify_student_item, null);
            // The avatar view id comes from the com.evtator.smartband R class, while the layout
            // and the name view use this app's R.
            viewHolder.picView = (ImageView) convertView.findViewById(com.evtator.smartband.R.id.pic_view);
            viewHolder.stuName = (TextView) convertView.findViewById(R.id.student_name_tv1);
            convertView.setTag(viewHolder);
        } else {// 数据可以复用
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TeacherNotifyStudentBean bean = mStudentLists.get(position);
        viewHolder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The fallback avatar follows sex: 0 picks the girl icon, 1 the boy icon, and any other
        // value, such as the default -1, the neutral icon.
        int default_head = R.drawable.icon_nothing_sex_default;
        if (bean.sex == 0) {
            default_head = R.drawable.icon_girl_default;
        } else if (bean.sex == 1) {
            default_head = R.drawable.icon_boy_default;
        }
        // Glide shows the sex-based placeholder until imgUrl loads, so a recycled row does not
        // keep showing the previous student's picture.
        Glide.with(mContext)
                .load(bean.imgUrl)
                .placeholder(default_head)
                .into(viewHolder.picView);
        viewHolder.stuName.setText(bean.studentName);
        return convertView;
    }

    private class ViewHolder {
        public ImageView picView;
        public TextView stuName;
    }
}
