/*
 * Fills the nested member grid of a group tile from maps holding "name" and "role", as built by
 * GroupManageGridViewAdapter. Cell views are reused through a ViewHolder in the view tag. Each
 * bind either applies the leader style or restores the layout's own background and text colours,
 * so a reused cell does not keep another member's leader look.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;
import java.util.Map;

public class GroupManageMemberGirdViewAdapter extends BaseAdapter {
 
	//viewHolder静态类   
    private static class ViewHolder   
    {  
    	TextView tv_memberName;
    	LinearLayout ll_memberName;
    	Drawable defaultBackground;
    	ColorStateList defaultTextColors;
    }    
    private static String TAG = "GroupManageMemberGirdViewAdapter";
    private Context mContext;     
    private List<Map<String,Object>> memberDataList;//m表示member
    
    public GroupManageMemberGirdViewAdapter(Context context,List<Map<String,Object>> mDataList)      
    {      
    	this.mContext = context;
        this.memberDataList = mDataList;
    }  
      
    @Override     
    public int getCount() {      
        return memberDataList.size();      
    }       
   
    @Override   
    public Object getItem(int position) {      
        return memberDataList.get(position);      
    }   
   
   
    @Override     
    public long getItemId(int position) {      
        return position;      
    }      
   
    public View getView(int position, View convertView, ViewGroup parent) {      
    	
        Map<String,Object> map = memberDataList.get(position); 
    	
    	ViewHolder holder = null;   
    	if (convertView == null) { 
    		holder = new ViewHolder();
    		LayoutInflater inflater = LayoutInflater.from(mContext);
    		
    		//通过LayoutInflater实例化布局   
            convertView = inflater.inflate(R.layout.group_manage_member_grid_item, null); 
            	
            holder.tv_memberName = (TextView)convertView.findViewById(R.id.tv_group_member);
            holder.ll_memberName = (LinearLayout)convertView.findViewById(R.id.ll_group_member);
            // Captured once at inflation, these defaults are what a non-leader bind puts back
            // after a reused cell showed a leader.
            holder.defaultBackground = holder.ll_memberName.getBackground();
            holder.defaultTextColors = holder.tv_memberName.getTextColors();
            
            //绑定ViewHolder对象
            convertView.setTag(holder); 
        }  else {  
        	//取出ViewHolder对象  
            holder = (ViewHolder) convertView.getTag();  
        } 
        
        String name = map.get("name").toString();
        holder.tv_memberName.setText(name);
        // Only names of 5 or 6 characters are set to 15sp; for example "Alexa" shrinks, while
        // 4-character and 7-character names are not resized here.
        if(name.length()>4){//超过4个字
        	Log.i(TAG,"###### map.get(name) =" + name + ", length = " + name.length());
        	if(name.length()<=6)//5到6个字时缩小字号
        	{
        		// Recycled views are never reset to the original size. So a reused view
        		// can keep 15sp from an earlier item.
        		holder.tv_memberName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        	}
        }
        
        // role is parsed from its string form, so both an Integer 1 and the string "1" mark a
        // leader; a missing "role" key throws.
        int role00 = Integer.parseInt(map.get("role").toString());
        if(role00 == 1)
        {
        	holder.ll_memberName.setBackgroundResource(R.drawable.group_leader_rectangle_shape);
        	holder.tv_memberName.setTextColor(Color.WHITE);
        }
        else
        {
        	holder.ll_memberName.setBackgroundDrawable(holder.defaultBackground);
        	holder.tv_memberName.setTextColor(holder.defaultTextColors);
        }
        //返回个条目对象    
        return convertView;     
    }    
   
}
