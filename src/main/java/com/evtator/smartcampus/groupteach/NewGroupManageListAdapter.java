/*
 * Binds each group to a RecyclerView row that shows its name, its leader name and a
 * non-interactive MyGridView of its members, filled through GroupManageStudentGridAdapter. Taps on
 * the row and on its delete button are passed with the position to the registered
 * OnItemClickDeleteListener. The delete button's visibility depends on the group type and user
 * type given at construction.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class NewGroupManageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final Context mContext;
  private final List<GroupManageInfoBean> mDatas;
  public  int  mGroupType;
  public  int  userType;

  public NewGroupManageListAdapter(Context context, List<GroupManageInfoBean> datas, int groupType, int userType) {
    this.mContext = context;
    this.mDatas = datas;
    this.mGroupType = groupType;
    this.userType = userType;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the item view itself; the parent is passed
    // so the layout's params are kept.
    RecyclerView.ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.group_manage_list_item, parent, false));
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

    GroupManageInfoBean bean = mDatas.get(position);

    ViewHolder vHolder = (ViewHolder) holder;
    vHolder.groupName.setText(bean.name);
    // A null or empty leader name, as with a group that has no role-1 member, shows a placeholder
    // text.
    if(bean.groupLeaderName == null || bean.groupLeaderName.isEmpty()) {
      vHolder.groupLeaderName.setText("无");
    } else {
      vHolder.groupLeaderName.setText(bean.groupLeaderName);
    }
    // Delete is hidden for group type 3, and for group type 0 when userType is 1; group type 0
    // with userType 2, for example, shows it. INVISIBLE keeps the button's space in the row.
    if (mGroupType == 3) {
      vHolder.delBtn.setVisibility(View.INVISIBLE);
    } else if (mGroupType == 0 && userType == 1) {
      vHolder.delBtn.setVisibility(View.INVISIBLE);
    } else {
      vHolder.delBtn.setVisibility(View.VISIBLE);
    }

    // A new inner adapter is set on each bind so a reused row shows the current group's members; a
    // null memberBeans gives an empty grid.
    vHolder.studentGrid.setAdapter(new GroupManageStudentGridAdapter(mContext, bean.memberBeans));
    vHolder.studentGrid.setClickable(false);
    vHolder.studentGrid.setPressed(false);
    vHolder.studentGrid.setEnabled(false);

    vHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(onItemClickDeleteListener!=null)
          onItemClickDeleteListener.onItemClickListener(position);
      }
    });

    vHolder.delBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(onItemClickDeleteListener!=null)
          onItemClickDeleteListener.onDeleteListener(position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mDatas == null ? 0 : mDatas.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    TextView groupName;
    TextView groupLeaderName;
    MyGridView studentGrid;
    ImageView delBtn;

    public ViewHolder(View itemView) {
      super(itemView);
      groupName = itemView.findViewById(R.id.group_name);
      groupLeaderName = itemView.findViewById(R.id.group_leader_name);
      studentGrid = itemView.findViewById(R.id.student_grid);
      delBtn = itemView.findViewById(R.id.item_del_btn);
    }
  }

  /**
   * Null until a listener is set, and clicks are ignored while none is registered.
   */
  private  OnItemClickDeleteListener onItemClickDeleteListener=null;

  public void setOnItemClickDeleteListener(OnItemClickDeleteListener itemClickDeleteListener)
  {
    this.onItemClickDeleteListener=itemClickDeleteListener;
  }
  public  interface OnItemClickDeleteListener{

    public void  onDeleteListener(int position);

    public void  onItemClickListener(int position);

  }
}
