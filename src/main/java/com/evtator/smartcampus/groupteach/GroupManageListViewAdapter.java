/*
 * Shows a list of two-line rows, each filled from one map's "name00" and "name01" values, and
 * reuses row views through a ViewHolder stored in the view tag.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class GroupManageListViewAdapter extends BaseAdapter {

    private Context mContext;     
    private List<Map<String,Object>> memberDataList;  
    
    public GroupManageListViewAdapter(Context context,List<Map<String,Object>> mDataList)      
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
    		// Passing parent with attachToRoot false gives the row the parent's layout params
    		// without adding it, since an AdapterView does not allow views to be added to it
    		// directly.
    		convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
    		holder.tv_memberName00 = (TextView) convertView.findViewById(android.R.id.text1);
    		holder.tv_memberName01 = (TextView) convertView.findViewById(android.R.id.text2);
           
            //绑定ViewHolder对象
            convertView.setTag(holder); 
        }  else {  
        	//取出ViewHolder对象  
            holder = (ViewHolder) convertView.getTag();  
        } 
       
       // Each map must hold non-null "name00" and "name01" values and a "role00" value that parses
       // as an integer; otherwise toString or parseInt throws during the bind.
       holder.tv_memberName00.setText(map.get("name00").toString());
       holder.tv_memberName01.setText(map.get("name01").toString());
       
       Integer.parseInt(map.get("role00").toString());
       
        //返回个条目对象    
        return convertView;     
    }    
    
    private static class ViewHolder {   
        //关于界面的定义   
        TextView tv_memberName00;
        TextView tv_memberName01;
    }  
    
}
