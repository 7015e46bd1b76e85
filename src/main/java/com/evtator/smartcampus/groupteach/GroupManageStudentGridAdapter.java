/*
 * Shows each member's student name in one grid cell, reusing cells through a ViewHolder kept in
 * the view tag.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class GroupManageStudentGridAdapter extends BaseAdapter {

  private final Context mContext;
  /**
   * mDatas may be null, which getCount reports as an empty grid; a group parsed from a null JSON
   * object reaches this adapter that way through NewGroupManageListAdapter.
   */
  private final List<GroupManageMemberBean> mDatas;

  public GroupManageStudentGridAdapter(Context context, List<GroupManageMemberBean> datas) {
    this.mContext = context;
    this.mDatas = datas;
  }

  @Override
  public int getCount() {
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
    // getView is only asked for positions below getCount, so mDatas is non-null here.
    GroupManageMemberBean bean = mDatas.get(position);

    ViewHolder holder;

    if (convertView == null) {
      holder = new ViewHolder();

      LayoutInflater inflater = LayoutInflater.from(mContext);

      //通过LayoutInflater实例化布局   
      convertView = inflater.inflate(R.layout.group_manage_student_item, null);

      holder.studentName = convertView.findViewById(R.id.student_name);

      //绑定ViewHolder对象
      convertView.setTag(holder);
    } else {
      //取出ViewHolder对象
      holder = (ViewHolder) convertView.getTag();
    }
    holder.studentName.setText(bean.studentName);

    //返回个条目对象
    return convertView;
  }

  private static class ViewHolder {
    TextView studentName;
  }
}
