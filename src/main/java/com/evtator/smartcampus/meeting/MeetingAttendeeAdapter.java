/*
 * Fills an Android list with one row per MeetingAttendeeBean, showing the attendee's name and a
 * status label whose text, text color and background come from the bean's numeric status. getView
 * inflates the row layout only when no recycled view is given, caches the two TextViews in a
 * ViewHolder kept as the view's tag, and rebinds both on every call. Status 0 rows are the only
 * ones with a drawable background, and they can report taps to the owner as a row position through
 * OnCheckClickListener.
 */
package com.evtator.smartcampus.meeting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class MeetingAttendeeAdapter extends BaseAdapter {
    private OnCheckClickListener onCheckClickListener;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Held by reference, not copied, so changes the owner makes to this list show once the list
	 * view redraws; a null list gives an empty list.
	 */
	private List<MeetingAttendeeBean> dataList;
	
	public MeetingAttendeeAdapter(Context context, List<MeetingAttendeeBean> list){
		mContext = context;
		dataList = list;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return dataList==null?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		MeetingAttendeeBean item = dataList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
	    // A null convertView means no row is available for reuse, so the layout is inflated and
	    // its TextViews are looked up once; reused rows read the same ViewHolder back from the
	    // tag.
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.meeting_attendee_item_layout, null);
	    	viewHolder = new ViewHolder();
            viewHolder.attendeeNameText = (TextView) convertView.findViewById(R.id.attendee_name_text);
            viewHolder.attendeeStatusText = (TextView) convertView.findViewById(R.id.attendee_status_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();  
        }
	    
	    MeetingAttendeeBean item = dataList.get(position);
	    viewHolder.attendeeNameText.setText(item.attendeeName);
	    viewHolder.attendeeStatusText.setOnClickListener(null);
	    // Each branch sets text, color and background together, since a recycled row still shows
	    // whatever the previous item's branch set.
	    if(item.status == 5){
	    	viewHolder.attendeeStatusText.setTextColor(new Color().parseColor("#ff0000"));
	    	viewHolder.attendeeStatusText.setText("缺席");
	    	viewHolder.attendeeStatusText.setBackgroundResource(0);
	    }else if(item.status == 3){
	    	viewHolder.attendeeStatusText.setTextColor(new Color().parseColor("#333333"));
	    	viewHolder.attendeeStatusText.setText("出席");
	    	viewHolder.attendeeStatusText.setBackgroundResource(0);
	    }else if(item.status == 0){
	    	viewHolder.attendeeStatusText.setTextColor(new Color().parseColor("#ffffff"));
	    	viewHolder.attendeeStatusText.setText("批准缺席");
	    	viewHolder.attendeeStatusText.setBackgroundResource(com.evtator.smartband.R.drawable.meeting_item_btn_blue_shape);
	    	// The click handler is attached only for status 0, and only when a listener is already
	    	// set. Any handler a recycled row had is cleared above.
	    	if(onCheckClickListener!=null){
	    	viewHolder.attendeeStatusText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is the final parameter captured when the row was bound, so a tap
					// reports the index the row had at that time.
					onCheckClickListener.onClick(position);
				}
			});
	    	}
	    }else if(item.status == 1){
	    	viewHolder.attendeeStatusText.setTextColor(new Color().parseColor("#0099ff"));
	    	viewHolder.attendeeStatusText.setText("申请缺席");
	    	viewHolder.attendeeStatusText.setBackgroundResource(0);
	    }else if(item.status == 2){
	    	viewHolder.attendeeStatusText.setTextColor(new Color().parseColor("#ff0000"));
	    	viewHolder.attendeeStatusText.setText("未批准");
	    	viewHolder.attendeeStatusText.setBackgroundResource(0);
	    }else if(item.status == 4){
	    	viewHolder.attendeeStatusText.setTextColor(new Color().parseColor("#ff6600"));
	    	viewHolder.attendeeStatusText.setText("迟到");
	    	viewHolder.attendeeStatusText.setBackgroundResource(0);
	    }
		return convertView;
	}
	
	private class ViewHolder{
		public TextView attendeeNameText;
		public TextView attendeeStatusText;
	}
	/**
	 * Rows already on screen keep the handler they got when bound; a newly set listener reaches
	 * them only when getView binds them again, for example after notifyDataSetChanged.
	 */
	public void setOnCheckClickListener(OnCheckClickListener listener){
		this.onCheckClickListener = listener;
	}
	public interface OnCheckClickListener
	{
		void onClick(int position);
	}
}
