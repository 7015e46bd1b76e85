/*
 * Adapter for a list of students. Each row shows the student's name and, only for the "teacher"
 * view type, a non-empty time. Text colour and the row's selected state follow isSelect first,
 * then isAllowSelect. Rows are recycled, with their views cached in a ViewHolder stored in the
 * view's tag. updateItemView redraws one visible row in place and writes the bean back into the
 * shared list, so later getView calls match it.
 */
package com.evtator.smartcampus.newAttendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class StudentNameAdapter extends BaseAdapter {

    private Context mContext;
    private List<SimpleStudentBean> datas;
    /**
     * Only the exact value "teacher" shows the time line; null and any other value hide it.
     */
    private final String mViewType;

    public StudentNameAdapter(Context context, List<SimpleStudentBean> datas, String viewtype) {
        mContext = context;
        this.datas = datas;
        mViewType = viewtype;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView assume the list is present.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The row is inflated and its views looked up only when no recycled view is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.student_select_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemText = (TextView) convertView.findViewById(com.evtator.smartband.R.id.text_view);
            viewHolder.itemTextRl = (RelativeLayout) convertView.findViewById(R.id.text_view_rl);
            viewHolder.timeText = (TextView) convertView.findViewById(com.example.tpns.R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SimpleStudentBean student = datas.get(position);

        viewHolder.itemText.setText(student.name);

        if (mViewType != null && mViewType.equals("teacher")) {
            // The time is hidden when it is null or empty, so recycled rows never keep an old
            // time.
            if ((student.time != null) && (!student.time.isEmpty())) {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(student.time);
            } else {
                viewHolder.timeText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }

        // A selected row gets white text; otherwise isAllowSelect picks the normal colour, and
        // rows that cannot be selected get the muted colour.
        if (student.isSelect) {
            viewHolder.itemText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
            viewHolder.timeText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
        } else if(student.isAllowSelect){
            viewHolder.itemText.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
            viewHolder.timeText.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
        }else {
            viewHolder.itemText.setTextColor(mContext.getResources().getColor(R.color.text4));
            viewHolder.timeText.setTextColor(mContext.getResources().getColor(R.color.text4));
        }
        viewHolder.itemTextRl.setSelected(student.isSelect);

        return convertView;
    }

    /**
     * convertView must be a row built by getView, since its holder is read from the tag. Only the
     * name, colour and selected state change; the time's visibility stays as it was, and
     * isAllowSelect is not consulted.
     */
    public void updateItemView(View convertView, int position, SimpleStudentBean student) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.itemText.setText(student.name);
        viewHolder.itemTextRl.setSelected(student.isSelect);
        if (student.isSelect) {
            viewHolder.itemText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
            viewHolder.timeText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
        } else {
            viewHolder.itemText.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
            viewHolder.timeText.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
        }
        // Stores the bean at the same position in the list passed to the constructor, so the
        // caller's list sees the change too.
        datas.set(position, student);
    }

    private class ViewHolder {
        TextView itemText;
        RelativeLayout itemTextRl;
        TextView timeText;
    }
}
