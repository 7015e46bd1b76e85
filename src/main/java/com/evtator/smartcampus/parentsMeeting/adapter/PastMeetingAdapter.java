/*
 * Binds PastMeetingBean items to rows of item_past_meeting_layout, showing the name, the combined
 * start and end time, the price as text and a cover image loaded from the bean's imgUrl. The price
 * block is hidden on every row. A red not-attended tag appears only for meetings marked not
 * attended whose isseeplayback is not 1. Rows are created as PastMeetingViewHolder, and taps
 * report the bound position to an optional OnItemClickListener.
 */
package com.evtator.smartcampus.parentsMeeting.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.parentsMeeting.json.PastMeetingBean;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.List;

public class PastMeetingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG=PastMeetingAdapter.class.getSimpleName();

    /**
     * The caller's list is stored by reference, not copied, so the caller's edits appear only
     * after the adapter is notified.
     */
    private final List<PastMeetingBean> mDatas;
    private final Context mContext;

    public PastMeetingAdapter(Context mContext, List<PastMeetingBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_past_meeting_layout, parent, false);
        return new PastMeetingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PastMeetingBean meetingBean = mDatas.get(position);
        // The cast holds because onCreateViewHolder returns a PastMeetingViewHolder for every view
        // type.
        PastMeetingViewHolder meetingViewHolder = (PastMeetingViewHolder) holder;
        meetingViewHolder.meetingNameView.setText(meetingBean.name);
        meetingViewHolder.meetingTimeView.setText(TimeUtils.combineStartAndEndTime(meetingBean.beginTime, meetingBean.endTime));
        // Joining the int with an empty string gives its decimal text, so a price of 25 becomes
        // "25".
        meetingViewHolder.priceTv.setText(meetingBean.price+"");
        // Passes the bean's image URL, a default meeting drawable resource and the row's image
        // view to the shared image loader.
        ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), meetingBean.imgUrl, R.drawable.default_meeting_pic, meetingViewHolder.videoImg);
        // Both views are hidden on every bind before the check below. A recycled row that showed
        // the tag for an earlier meeting loses it unless the new meeting also passes the check.
        meetingViewHolder.priceRl.setVisibility(View.GONE);
        meetingViewHolder.meetingStatusView.setVisibility(View.GONE);
        // The tag needs a non-null attendstatus equal to the not-attended label and an
        // isseeplayback other than 1. For example, isseeplayback 0 shows the tag and 1 keeps it
        // hidden.
        if(meetingBean.attendstatus != null && meetingBean.attendstatus.equals("未参加") && meetingBean.isseeplayback != 1){
            meetingViewHolder.meetingStatusView.setVisibility(View.VISIBLE);
            meetingViewHolder.meetingStatusView.setText("未参加");
            meetingViewHolder.meetingStatusView.setBackgroundResource(R.drawable.past_meeting_item_status_red_bg);
        }
        // The listener field is read at tap time, so a listener set after binding still gets
        // clicks. The position sent is the one captured at bind.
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

    public class PastMeetingViewHolder extends RecyclerView.ViewHolder {

        TextView meetingNameView;
        TextView meetingStatusView;
        TextView meetingTimeView;
        TextView videoTimeTv;
        ImageView videoImg;
        TextView priceTv;
        RelativeLayout priceRl;

        public PastMeetingViewHolder(View view) {
            super(view);
            meetingNameView = view.findViewById(R.id.meeting_name_view);
            meetingStatusView = view.findViewById(R.id.meeting_status_view);
            meetingTimeView = view.findViewById(R.id.meeting_time_view);
            videoTimeTv = view.findViewById(R.id.video_time_tv);
            videoImg = view.findViewById(R.id.video_img);
            priceTv = view.findViewById(R.id.price_tv);
            priceRl = view.findViewById(R.id.price_rl);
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
