/*
 * Acts as an expandable list adapter over StudentDiseaseCatory groups, each holding its list of
 * details. A group row takes the name, sex and photo from the group's first detail and shows the
 * detail count as the number of reports. Child rows show each report's date, symptom and current
 * state. mItems is public and read on every call, so a caller can change it and then notify the
 * adapter.
 */
package com.evtator.smartcampus.diseaseReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.diseaseReport.mode.StudentDiseaseCatory;
import com.evtator.smartcampus.diseaseReport.mode.StudentDiseaseDetailBean;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import java.util.ArrayList;

/**
 * 病疫查询的结果：每个学生一组(头像、姓名、上报次数)，展开后是每次上报的日期、症状和当前情况
 */
public class StudentSearchDiseaseAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    public ArrayList<StudentDiseaseCatory> mItems;

    public StudentSearchDiseaseAdapter(Context context, ArrayList<StudentDiseaseCatory> items) {
        mContext = context;
        mItems = items;
    }

    /**
     * 组的展开标记：展开时向上，收起时向下
     */
    public void setIndicator(View groupView, boolean isExpanded) {
        // groupView must contain indicator_img. getGroupView calls this on every bind, so the
        // arrow follows isExpanded.
        ImageView indicator = groupView.findViewById(R.id.indicator_img);
        indicator.setImageResource(isExpanded ? com.evtator.smartband.R.drawable.ic_arrow_up : com.evtator.smartband.R.drawable.ic_arrow_down);
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's details list.
        return mItems.get(groupPosition).details.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).details.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.disease_search_group_item, parent, false);
        }
        StudentDiseaseCatory catory = mItems.get(groupPosition);
        // Every group must have at least one detail, or get(0) throws.
        StudentDiseaseDetailBean student = catory.details.get(0);
        // sex 0 picks the girl image, 1 picks the boy image, and any other value picks the neutral
        // one.
        int defaultImg = student.sex == 0 ? R.drawable.icon_girl_default : student.sex == 1 ? R.drawable.icon_boy_default : R.drawable.icon_nothing_sex_default;
        ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), student.imgSavePath, defaultImg, (ImageView) convertView.findViewById(R.id.st_img));
        ((TextView) convertView.findViewById(R.id.st_name)).setText(student.name);
        ((TextView) convertView.findViewById(R.id.count_text)).setText(catory.details.size() + "次");
        // The arrow is set on every bind because group views are recycled between expanded and
        // collapsed groups.
        setIndicator(convertView, isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.disease_search_child_item, parent, false);
        }
        StudentDiseaseDetailBean detail = mItems.get(groupPosition).details.get(childPosition);
        ((TextView) convertView.findViewById(R.id.check_date)).setText(detail.checkDate);
        ((TextView) convertView.findViewById(R.id.disease_name)).setText(detail.symptom);
        ((TextView) convertView.findViewById(R.id.current_state)).setText(detail.currentState);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, so tapping them does not select them.
        return false;
    }
}
