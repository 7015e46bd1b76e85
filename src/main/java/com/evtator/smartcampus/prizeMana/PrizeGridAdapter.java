/*
 * Supplies one item view per PrizeGridBean to a grid and picks the cell's background and overlay
 * images from the bean's state code and its check flag. Item views are recycled through a
 * ViewHolder kept in the view's tag. Every bind first hides the three overlays so that a reused
 * view keeps nothing from its last position. Index 8 always shows the device picture. The type
 * given to the three-argument constructor decides whether occupied cells show a filled background
 * (-1, the default) or the award image loaded with Glide.
 */
package com.evtator.smartcampus.prizeMana;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;

import java.util.List;

public class PrizeGridAdapter extends BaseAdapter {
	
	private final Context mContext;
    private final List<PrizeGridBean> mData;
    /**
     * Stays -1 when the two-argument constructor is used; it is read only for occupied cells
     * (state 4).
     */
    private int mType=-1;

    public PrizeGridAdapter(Context context, List<PrizeGridBean> data) {
        mContext = context;
        mData = data;
    }

    public PrizeGridAdapter(Context context,List<PrizeGridBean> data,int type) {
        mContext = context;
        mData = data;
        mType=type;
    }


    @Override
    public int getCount() {
        // A null list gives a count of 0, so the grid asks for no items and no views.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Holds the four image views that are looked up once for each inflated item.
     */
    private class ViewHolder {
        public ImageView gridBg;

        public ImageView stateIv;
        
        public ImageView checkIv;
        
        public ImageView prizeImg;
        
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
    	
    	final ViewHolder holder;
    	
        // New items are inflated without a parent, and their holder is stored as the tag; recycled
        // items get their holder back from that tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext,
                    R.layout.prize_grid_item, null);
            
            holder.gridBg = (ImageView) view.findViewById(R.id.grid_bg);
            
            holder.stateIv = (ImageView) view.findViewById(R.id.state_iv);
            
            holder.checkIv = (ImageView) view.findViewById(R.id.check_iv);
            
            holder.prizeImg = (ImageView) view.findViewById(R.id.prize_img);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PrizeGridBean bean = mData.get(i);
        
        // Reset is needed because views are reused: a view that showed a check mark or state icon
        // at another index would otherwise keep it.
        holder.stateIv.setVisibility(View.GONE);
        holder.checkIv.setVisibility(View.GONE);
        holder.prizeImg.setVisibility(View.GONE);
        
        // 第9格为设备位置
        if(i==8)
        	holder.gridBg.setImageResource(R.drawable.prize_grid_device);
        else if (bean.state==1){
        	// State 1 (available) shows only the enabled background; states 2 to 4 start from the
        	// same background and add to it.
        	holder.gridBg.setImageResource(R.drawable.prize_grid_enable);
        }else if (bean.state==2){
        	holder.gridBg.setImageResource(R.drawable.prize_grid_enable);
        	// State 2 (disabled) lays the disable icon over the enabled background.
        	holder.stateIv.setImageResource(R.drawable.prize_grid_disable);
        	holder.stateIv.setVisibility(View.VISIBLE);
        }else if (bean.state==3){
        	holder.gridBg.setImageResource(R.drawable.prize_grid_enable);
        	// State 3 (damaged) lays the fault icon over the enabled background.
        	holder.stateIv.setImageResource(R.drawable.prize_grid_fault);
        	holder.stateIv.setVisibility(View.VISIBLE);
        }else if (bean.state==4){
        	// State 4 (occupied): the enabled background set here is replaced at once when mType
        	// is -1.
        	holder.gridBg.setImageResource(R.drawable.prize_grid_enable);
        	
        	// With the default type the cell shows a filled background; with any other type the
        	// award picture appears in prizeImg instead.
        	if(mType==-1)
        		holder.gridBg.setImageResource(R.drawable.prize_grid_enable_fill);
        	else{
        		holder.prizeImg.setVisibility(View.VISIBLE);
            	// Loads the award image URL, or an empty string when there is no award info, with
            	// the default picture shown as placeholder.
            	Glide.with(mContext)
    			    .load( bean.awardInfo!=null ? bean.awardInfo.imgUrl : "")
    			    .placeholder(com.evtator.smartband.R.drawable.default_pic)
    			    .into( holder.prizeImg );
        	}
        }else if (bean.state==7){
        	// State 7 is set by PrizeGridView while a cell is selected in put or recycle mode.
        	holder.gridBg.setImageResource(R.drawable.prize_grid_null);
        }
        
        // isCheck is toggled by batch selection in device mode.
        if(bean.isCheck){
        	holder.checkIv.setVisibility(View.VISIBLE);
        }
        
        return view;
    }

}
