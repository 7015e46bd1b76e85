/*
 * Feeds a sticky-header list of payment records, where each PayListMapBean row is a detail line
 * and rows are grouped under month headers. getHeaderId derives the group key from the row's month
 * bean, and getHeaderView draws that bean's month and recharge total. Tapping the month text
 * passes the month bean to the listener set through setOnMonthSelectListener. setDataList swaps
 * the row list and asks the list to redraw, which rebuilds both rows and headers.
 */
package com.evtator.smartcampus.communicine.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PayDetailSectionAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Held by reference, so later changes to the caller's list appear after the next
     * notifyDataSetChanged.
     */
    private List<PayListMapBean> mItemDatas;
    private Context mContext;
    /**
     * Stays null until setOnMonthSelectListener is called.
     */
    private OnMonthSelectListener mOnMonthSelectListener = null;
    
    public PayDetailSectionAdapter(Context context,List<PayListMapBean> itemDatas) {
        mContext = context;
        this.mItemDatas = itemDatas;
    }

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		LogHelper.d("position:"+position);
		// A group's header is built from the month bean of the row at this position.
		PayStatisticlistMapBean monthStatistics = mItemDatas.get(position).mMonthData;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pay_detail_month_item, null);
        }
        if (monthStatistics == null)return convertView;
        
        TextView text = (TextView) convertView.findViewById(R.id.time_info);
		text.setClickable(true);
		convertView.setClickable(true);
		// A new listener is attached on every bind, so a recycled header reports the month it
		// shows now, not one from an earlier position.
		text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnMonthSelectListener.onMonthSelect(monthStatistics);				
			}
		});
        TextView consumeText = (TextView) convertView.findViewById(R.id.cosume_info);
        TextView rechargeText = (TextView) convertView.findViewById(R.id.recharge_info);
        if(monthStatistics!=null){        	
        	String time = monthStatistics.mMonth;
        	// Expects mMonth shaped like yyyy-MM: characters 0-3 are the year and 5-6 the month,
        	// so "2016-12" becomes 2016年12月; a shorter string throws
        	// StringIndexOutOfBoundsException.
        	text.setText(time.substring(0,4)+"年"+time.substring(5,7)+"月");

        	consumeText.setText("");
        	// Only the recharge total is shown, e.g. 充值:￥ followed by mRecharge.
        	rechargeText.setText("充值:￥"+monthStatistics.mRecharge);        
        }
        
        return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows without month data share header id 0 and form one group.
		if(mItemDatas.get(position).mMonthData ==null ){
			return 0;
		}
		// PayStatisticlistMapBean keeps Object's hashCode, so rows share a header only when they
		// point at the same bean instance.
		return mItemDatas.get(position).mMonthData.hashCode();
	}

	@Override
	public int getCount() {
		
		return mItemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mItemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PayListMapBean recordData = mItemDatas.get(position);
        ViewHolderChild holder;
        // View lookups run once per inflated view and are cached in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolderChild();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.pay_detail_item, parent,false);
            
            holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.money_tv = (TextView) convertView.findViewById(R.id.money_tv);
            holder.timestart_tv = (TextView) convertView.findViewById(R.id.timestart_tv);
            holder.timelength_tv = (TextView) convertView.findViewById(R.id.timelength_tv);
            convertView.setTag(holder);
            
        }else {
            holder = (ViewHolderChild) convertView.getTag();
        }
        
        holder.content_tv.setText(recordData.mContent) ;
        holder.money_tv.setText(recordData.mMoney);
        holder.timestart_tv.setText(recordData.mStartTime) ;
        holder.timelength_tv.setText(recordData.mLengthTime) ;
        
		return convertView;
	}
    
    /**
     * Headers come from each new row's own mMonthData once the list redraws.
     */
    public void setDataList(List<PayListMapBean> itemDatas,List<PayStatisticlistMapBean> monthDatas){
        
        mItemDatas = itemDatas;
        notifyDataSetChanged();
    }
    
    public final class ViewHolderChild{
    	public TextView content_tv;
    	public TextView money_tv;
    	public TextView timestart_tv;
    	public TextView timelength_tv;

    }

	public interface OnMonthSelectListener
	{
		public void onMonthSelect(PayStatisticlistMapBean monBean);
	}

	public void setOnMonthSelectListener(OnMonthSelectListener li) {
		mOnMonthSelectListener = li;
	}
}
