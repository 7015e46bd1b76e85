/*
 * Lists a group's members for editing, each row showing the name, a set-leader label and a delete
 * icon. Rows are reused through a ViewHolder in the view tag, and taps on the label or the icon
 * are passed with the row position to the single registered onGroupMemberClickListener.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter{

    private Context mContext; 
	/**
	 * Public and shared with the caller; edits to it show up only when the list reads the adapter
	 * again.
	 */
	public List<GroupManageMemberBean>  memberList;
	
	
	public void setOnClickListener(onGroupMemberClickListener listener)
	{
		this.onClickListener=listener;
	}
	/**
	 * Stays null until setOnClickListener is called, and until then taps on the label and the icon
	 * do nothing.
	 */
	private onGroupMemberClickListener onClickListener = null;
	
	public GroupMemberListAdapter(Context mContext,List<GroupManageMemberBean> memberList)
	{
		this.mContext=mContext;
		this.memberList=memberList;
	}
	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	  	 ViewHolder holder = null;   
	     if (convertView == null) { 
	    	holder = new ViewHolder();
	    	LayoutInflater inflater = LayoutInflater.from(mContext);
	    	//通过LayoutInflater实例化布局   
	        convertView = inflater.inflate(R.layout.group_member_item, null); 
	        holder.membername= (TextView)convertView.findViewById(R.id.name);
	        holder.setleader = (TextView)convertView.findViewById(R.id.setleader);
	        holder.deleteImg = (ImageView)convertView.findViewById(R.id.delete);
	        //绑定ViewHolder对象
	        convertView.setTag(holder); 
	     } else {  
	        	//取出ViewHolder对象  
	        holder = (ViewHolder) convertView.getTag();  
	     } 
	   
	     holder.membername.setText(memberList.get(position).studentName);
	        
	     // Both branches set the text colour and the background, so a reused row that showed the
	     // leader does not keep that style. The leader gets white text on the selected background;
	     // other members get a fixed ARGB text colour on the plain one.
	     if(memberList.get(position).role == 1)
	     {
	    	 holder.setleader.setTextColor(Color.WHITE);
	    	 holder.setleader.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.group_btn_selected_bg));
	     }else{
	    	 holder.setleader.setTextColor(0xff18B1ED);
	    	 holder.setleader.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.group_btn_bg));
	     }
	     // The listeners are replaced on every bind so the captured position matches the member
	     // now shown in a reused row.
	     holder.deleteImg.setOnClickListener(new View.OnClickListener() {       
	            @Override
	            public void onClick(View v) {    
	            	if(onClickListener!=null)
	            		onClickListener.onDeleteClick(v,position);
	            }         
	     });
	     
	     holder.setleader.setOnClickListener(new View.OnClickListener() {       
	            @Override
	            public void onClick(View v) {           
	            	if(onClickListener!=null)
	            	    onClickListener.onSetLeaderClick(v,position);

	            }         
	     });
		return convertView;
	}
	
	private static class ViewHolder {   
        //关于界面的定义   
		TextView membername;
		TextView setleader;
		ImageView deleteImg;
    }  
	
	public interface onGroupMemberClickListener{
		
		public void onDeleteClick(View view ,int position);
		
		public void onSetLeaderClick(View view ,int position);
		
	}

}
