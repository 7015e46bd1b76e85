/*
 * Binds a list of PastMeetingBean items to rows of item_parents_meeting_layout in a RecyclerView.
 * Each row shows the meeting's name, start day, time range and a status label with a matching
 * background. onCreateViewHolder inflates a row and keeps its four text views in a
 * MeetingViewHolder, and onBindViewHolder fills them from the bean at that position. Row taps are
 * passed on as the bound position to an optional OnItemClickListener set through
 * setOnItemClickListener.
 */
package com.evtator.smartcampus.parentsMeeting.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.parentsMeeting.json.PastMeetingBean;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.List;

public class ParentsMeetingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG=ParentsMeetingAdapter.class.getSimpleName();

    /**
     * The caller's list is stored by reference, not copied, so the caller's changes appear only
     * after the caller notifies the adapter.
     */
    private final List<PastMeetingBean> mDatas;
    private final Context mContext;

    public ParentsMeetingAdapter(Context mContext, List<PastMeetingBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_parents_meeting_layout, parent, false);
        return new MeetingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PastMeetingBean meetingBean = mDatas.get(position);
        // The cast holds because onCreateViewHolder returns a MeetingViewHolder for every view
        // type.
        MeetingViewHolder meetingViewHolder = (MeetingViewHolder) holder;
        meetingViewHolder.meetingTimeView.setText(TimeUtils.dateTodd(meetingBean.beginTime));
        meetingViewHolder.meetingTimeView2.setText(TimeUtils.combineStartAndEndTime2(meetingBean.beginTime, meetingBean.endTime));
        // Status 1 shows the pending label on a blue background and status 2 shows the started
        // label on a red background. Any other status, such as 3, changes neither the label nor
        // the background.
        if(meetingBean.status == 1){
            meetingViewHolder.meetingStatusView.setText("待开始");
            meetingViewHolder.itemView.setBackgroundResource(R.drawable.meeting_blue_bg);
        }else if(meetingBean.status == 2){
            meetingViewHolder.meetingStatusView.setText("已开始");
            meetingViewHolder.itemView.setBackgroundResource(R.drawable.meeting_red_bg);
        }
        meetingViewHolder.meetingNameView.setText(meetingBean.name);
        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after rows are bound still gets clicks. The position reported is the one captured when
        // the row was bound.
        meetingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClickListener(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return mDatas == null ? 0 : mDatas.size();
    }

    public class MeetingViewHolder extends RecyclerView.ViewHolder {

        TextView meetingNameView;
        TextView meetingStatusView;
        TextView meetingTimeView;
        TextView meetingTimeView2;

        public MeetingViewHolder(View view) {
            super(view);
            meetingNameView = view.findViewById(R.id.meeting_name_view);
            meetingStatusView = view.findViewById(R.id.meeting_status_view);
            meetingTimeView = view.findViewById(R.id.meeting_time_view);
            meetingTimeView2 = view.findViewById(R.id.meeting_time_view2);
        }

    }



    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

}
