/*
 * Binds a list of GroupManageMemberBean entries to rows that show a member's student name, an
 * optional team label and an add icon. The adapter keeps the caller's list reference rather than a
 * copy, so getCount and getView always read its current contents. A listener set through
 * setOnClickListener receives the tapped icon and the row position. Rows are recycled through a
 * ViewHolder stored in each view's tag.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class AddGroupMemberListAdapter extends BaseAdapter {
    private Context mContext;
    private onAddGroupMemberClickListener onClickListener;
    List<GroupManageMemberBean> memberlist;
    public interface onAddGroupMemberClickListener{
        public void onAddClick(View view,int position);
    }
    public void setOnClickListener(onAddGroupMemberClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
    public AddGroupMemberListAdapter(Context context,List<GroupManageMemberBean> datalist){

        this.mContext = context;
        this.memberlist = datalist;
    }
    @Override
    public int getCount() {
        return memberlist.size();
    }

    @Override
    public Object getItem(int i) {
        return memberlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id follows the slot rather than the member
        // when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.add_group_member_item,null);
            holder.addImg = (ImageView)convertView.findViewById(R.id.add);
            holder.membername = (TextView)convertView.findViewById(R.id.name);
            holder.membertext = (TextView)convertView.findViewById(R.id.membertext);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The listener is rebound on every call so a recycled row reports its current position,
        // not the one it was first built for.
        holder.addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onAddClick(v,position);
            }
        });
        holder.membername.setText(memberlist.get(position).studentName);

        // With a positive teamsid the label reads the team name after a dash; at zero or below it
        // turns INVISIBLE rather than GONE, so its space in the row stays reserved.
        if(memberlist.get(position).teamsid > 0)
        {
            holder.membertext.setVisibility(View.VISIBLE);
            holder.membertext.setText("  -  "+memberlist.get(position).teamname);
        }else{
            holder.membertext.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }
    private static class ViewHolder{
        ImageView addImg;
        TextView membername;
        TextView membertext;
    }
}
