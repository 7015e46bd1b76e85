/*
 * Binds a list of StudentBean records to recycled row views, each showing a photo, a name, badge
 * counts and an optional check box. Row taps and check box changes go to the
 * OnStudentBeanChangeListener given at construction. When multi-select is on and mAppType is 0, a
 * row tap instead toggles the bean's isSelect flag. Selection state is kept on the beans
 * themselves, so it survives view recycling. enableMultiSelector changes check box visibility only
 * for rows bound after it is called.
 */
package com.evtator.smartcampus.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.StudentHelper;
import com.evtator.smartcampus.view.StudentBadgeInfoView;

import java.util.ArrayList;

public class NewStudentListViewAdapter extends BaseAdapter {
    public OnStudentBeanChangeListener listener;
    private boolean listType;

    /**
     * The click handler reads this when a row is tapped, but check box visibility is set only when
     * a row is bound.
     */
    private boolean showMultiSelector = false;
    //用于多选
    public void enableMultiSelector(boolean enable) {
        showMultiSelector = enable;
    }

    public static class ViewHolder {
        public RelativeLayout studentRv;
        public ImageView imgView;
        public TextView nameView;
        public CheckBox selectorBtn;
        public StudentBadgeInfoView studentBadgeInfoView;
    }

    Context mContext;
    //学生列表数据源
    private ArrayList<StudentBean> mStudentDataList;
    private static final String TAG = "NewStudentListViewAdapter";

    /**
     * Zero lets a row tap toggle selection while multi-select is on; any other value sends every
     * row tap to onClicked.
     */
    public int mAppType = 0;

    public NewStudentListViewAdapter(Context context, ArrayList<StudentBean> studentList, boolean type, OnStudentBeanChangeListener l) {
        if (null != context) {
            mContext = context;
        }

        mStudentDataList = studentList;
        listType = type;
        this.listener = l;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no rows.
        if(null == mStudentDataList)
            return 0;
        return mStudentDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mStudentDataList.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;

        // A view is inflated and its children looked up only when nothing is recycled; a recycled
        // view reuses the ViewHolder stored in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_student_item_view, null);
            holder = new ViewHolder();
            holder.studentRv = view.findViewById(R.id.student_rl_view);
            holder.imgView = view.findViewById(R.id.item_img);
            holder.nameView = view.findViewById(R.id.item_name);
            holder.selectorBtn = view.findViewById(R.id.check_box);
            holder.studentBadgeInfoView = view.findViewById(R.id.student_badge_info_view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The bean, position and holder are captured by the listeners below, which are replaced on
        // each bind so a recycled row acts on the bean it now shows.
        final StudentBean studentBean = mStudentDataList.get(position);
        StudentHelper.loadStudentImage(mContext, studentBean, holder.imgView);
        holder.nameView.setText(studentBean.empName);
        holder.studentBadgeInfoView.setData(studentBean.semesterCount, studentBean.semesterPositiveCount,
                studentBean.semesterNegativeCount, studentBean.semesterBonusPoints,
                studentBean.positivepoints, studentBean.negativepoints);

        final View selfView = view;
        holder.studentRv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //子项被点击后事件
                if (showMultiSelector && (mAppType == 0)) {
                    studentBean.isSelect = !studentBean.isSelect;
                    // When the check box's state changes, the checked-change listener set during
                    // binding runs, so a row tap that toggles selection also reaches onSelect.
                    holder.selectorBtn.setChecked(studentBean.isSelect);
                } else {
                    listener.onClicked(studentBean, position, selfView);
                }
            }
        });

        if (showMultiSelector) {
            holder.selectorBtn.setVisibility(View.VISIBLE);

            // The listener is attached before setChecked, so restoring a recycled box whose state
            // differs runs it too, recording currentIndex and calling onSelect.
            holder.selectorBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    studentBean.isSelect = isChecked;
                    studentBean.currentIndex = position;
                    listener.onSelect(studentBean, position);
                }
            });

            holder.selectorBtn.setChecked(studentBean.isSelect);
        } else {
            holder.selectorBtn.setVisibility(View.GONE);
        }
        return view;
    }
}
