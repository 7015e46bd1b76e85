/*
 * Feeds a grid of group tiles where adapter position 0 is always a create-group button and each
 * later position shows one group's name over a nested grid of its members. For a group tile,
 * getView moves the group's first leader to the front of its list and copies the members into
 * name/role maps for GroupManageMemberGirdViewAdapter. It then copies heights between neighbours
 * that are already laid out, found through childAtPosition, so both tiles of a two-column row
 * match.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupManageGridViewAdapter extends BaseAdapter {

	//viewHolder内部类   
    private class ViewHolder   
    {  
        public ImageView mImageView;   
        public LinearLayout mllView;
        public GridView gv;
        public TextView tv;
        public LinearLayout ll;
    }    
    private Context context;   
    private static String TAG = "GroupManageGridViewAdapter";
    /**
     * Shared with the caller; getCount includes index 0, but that bean is never read because the
     * slot shows the create button.
     */
    private List<GroupManageInfoBean> groupList = new ArrayList<GroupManageInfoBean>();    //g表示group  
    /**
     * Rebuilt for each group tile, so it holds the members of the tile built last, which the
     * last-item check compares against.
     */
    private List<Map<String,Object>> memberDataList = new ArrayList<Map<String,Object>>();//m表示member
    private LayoutInflater layoutInflater;   
    private GroupManageMemberGirdViewAdapter gvAdapter;
    
    /**
     * Natural height of the create tile, refreshed whenever position 0 is built; position 1 is
     * compared with it.
     */
    private int firstRowHeight;
    private int[] heights;
    
    public GroupManageGridViewAdapter(Context pcontext,List<GroupManageInfoBean> gList){     
    	this.context = pcontext;   
        this.groupList = gList;     
        layoutInflater = LayoutInflater.from(pcontext);   
        Log.i(TAG," groupList.size() = " + groupList.size());
        
        heights = new int[groupList.size()];
    }   

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
    public Object getItem(int position) {    
        return groupList.get(position);    
    }   
   
    @Override   
    public long getItemId(int position) {   
        return position;   
    }   

    /**
     * Turns an adapter position into a child index by subtracting the first visible position, e.g.
     * position 6 with position 4 first visible is child 2. A position with no on-screen child
     * gives null, and callers then leave the tile as it is.
     */
    private View childAtPosition(ViewGroup parent, int adapterPosition) {
        int index = adapterPosition;
        if (parent instanceof AbsListView)
            index -= ((AbsListView) parent).getFirstVisiblePosition();
        return parent.getChildAt(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	Log.i(TAG,"getView: position = " + position);
        ViewHolder holder = null;
        if(position == 0)//第一个位置为创建分组btn
        {
        	convertView = layoutInflater.inflate(R.layout.group_manage_grid_create_item,null);
        	holder = new ViewHolder();  
            holder.mImageView = (ImageView)convertView.findViewById(R.id.iv_grid_create_item);  
            holder.mllView = (LinearLayout) convertView.findViewById(R.id.ll_grid_item);
        	holder.mImageView.setBackgroundResource(R.drawable.group_create);
        	// measure(0, 0) passes UNSPECIFIED specs, so this is the content's natural height.
        	holder.mllView.measure(0, 0);
        	firstRowHeight = holder.mllView.getMeasuredHeight();
        	
        	heights[position] = firstRowHeight;
        	
        }else{
        	convertView = layoutInflater.inflate(R.layout.group_manage_grid_item,null); 
        	holder = new ViewHolder();  
            holder.gv = (GridView) convertView.findViewById(R.id.gv_group_member);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_group_item);
            
            List<GroupManageMemberBean> memberBeans = new ArrayList<GroupManageMemberBean>();
            memberBeans = groupList.get(position).memberBeans; 
            int memberCount = 0;
            // This count is fixed when the JSON is parsed, so memberBeans must still hold at least
            // this many entries.
            memberCount = groupList.get(position).getMembersCount();
            Log.i(TAG,"getView: memberCount = " + memberCount);
            GroupManageMemberBean memberBean = new GroupManageMemberBean();
            // Removing and reinserting edits the group's own list, so the leader stays first for
            // every later use of that bean; with role 1 at indexes 2 and 4, only index 2 moves.
            for(int i=0;i<memberCount;i++)
            {
            	if(memberBeans.get(i).role == 1)//先找到组长，把组长放到第一个位置
            	{
            		memberBean = memberBeans.get(i);
            		if(i>0)
            		{
            			memberBeans.remove(i);
            			memberBeans.add(0, memberBean);
                	}
            		break;
            	}
            }
            // The "name" and "role" keys are what GroupManageMemberGirdViewAdapter reads; role
            // goes in as an Integer and is parsed back from its string form there.
            memberDataList = new ArrayList<Map<String,Object>>();
            for (int i = 0; i < memberCount; i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("name", memberBeans.get(i).studentName);
				map.put("role", memberBeans.get(i).role);
				memberDataList.add(map);
			}
            
            
            holder.tv.setText(groupList.get(position).name);
        	gvAdapter = new GroupManageMemberGirdViewAdapter(context, memberDataList);
        	holder.gv.setAdapter(gvAdapter);
        	// The nested grid is made non-clickable and disabled so it does not react to touches
        	// on the tile.
        	holder.gv.setClickable(false);
			holder.gv.setPressed(false);
			holder.gv.setEnabled(false);
			
        	holder.ll.measure(0, 0);
        	/**
        	 * 因为GridView布局为流式布局，不同“行”高度不同，希望同一行高度相同
        	 * 所以这里在是item2的时候，让它的高度和第一个一样;position= 2,4,6....时让position-1的高度与position-2一致
        	 */
        	if(position == 1){//第二个位置与创建分组btn同一行
        		// Position 1 is stretched only when the create tile is taller, and then to child
        		// 0's laid-out height rather than firstRowHeight; a missing parent or child leaves
        		// it as inflated.
        		int heightOfChild = holder.ll.getMeasuredHeight();
        		if(firstRowHeight > heightOfChild){
        			if(parent != null)
        			{
        				View child1 = childAtPosition(parent, position-1);//position=1时取的是第0个
            		    if(child1 == null)
            		    	return convertView;
            		    else
            		    {
            			   int height1 = child1.getHeight();
            			   convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height1)); 
            			   heights[1] = height1;
            		    }
        			}else
        				return convertView;
        		}
        	}
        	
        	/**
        	 * 从position 2开始 
        	 * 第一列为2n，第二列为2n+1,
        	 * 所以判断：第几列：position%2
        	 */
        	if(position%2 == 0 && position >=2){
        		if(parent != null)
        		{
        			View child1 = childAtPosition(parent, position-2);
        			if(child1 == null)
        		    	return convertView;
        			
        			int height1 = child1.getHeight();
        			View child2 = childAtPosition(parent, position-1);
        			if(child2 == null)
        		    	return convertView;
        			else
        			{
        				int height2 = child2.getHeight();
        				if(height1 >height2)
        				{
        					child2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height1));
        				}
        			}
        	    }
        	}
        	
        	
        	if(position == groupList.size()-1){//最后一个位置
        		if(position >=2){
        			if(position%2 == 1)//如果是最后1个，并且在第2列
        			{
            			// The last tile, when it sits in the right column, takes its left
            			// neighbour's height if that group has more members, comparing member
            			// counts rather than measured heights.
            			if(groupList.get(position-1).memberBeans.size() > memberDataList.size())//当前的比位置上一个的小，有可能位置上一个的为右侧，右侧的比较高
            			{
            				if(parent != null)
                			{
            					View child1 = childAtPosition(parent, position-1);
                    		    if(child1 == null)
                    		    	return convertView;
                    		    else
                    		    {
                    			   int height1 = child1.getHeight();
                    			   convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height1)); 
                    		    }
                			}else
                				return convertView;
            			}
            		    	
            		}
        		}
        		
        		
        	}
        }     
        return convertView;   
    } 
 

}
