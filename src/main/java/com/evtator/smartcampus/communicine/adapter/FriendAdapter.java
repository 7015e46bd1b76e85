/*
 * Shows a list of friends, one row per entry of the FriendBean list that the caller passes in.
 * Each row has a display name, the time and a preview of the last message, an avatar and a badge
 * with the unread count. How the display name is built depends on GlobalMessageData's user type.
 * Taps on a row go to an optional OnItemClickListener together with the row position.
 */
package com.evtator.smartcampus.communicine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.TimeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The adapter keeps the caller's list itself and does not copy it. Each bind reads the entry
     * at its position, so changes the caller makes to the list show up once the affected rows are
     * rebound.
     */
    private final List<FriendBean> beans;
    public FriendAdapter(Context context, List<FriendBean> beans){
        this.mContext = context;
        this.beans = beans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FriendBean bean = beans.get(position);
        // When getUserType() is true, the raw name is shown. Otherwise the label is built from the
        // student name and the relation.
        if(GlobalMessageData.instance().getUserType()){
            holder.friendName.setText(bean.name);
        }else{
            // For example, studentName "Li" with relation "mother" gives "Li的mother". If
            // studentName is "Li" and the relation is null or empty, it gives "Li的家长". If there is
            // no student name, it falls back to name.
            if(bean.studentName!=null&&!bean.studentName.isEmpty()&&bean.relation!=null&&!bean.relation.isEmpty()){
                holder.friendName.setText(bean.studentName+"的"+bean.relation);
            }else if(bean.studentName!=null&&!bean.studentName.isEmpty()&&(bean.relation==null||bean.relation.isEmpty())){
                holder.friendName.setText(bean.studentName+"的家长");
            }else{
                holder.friendName.setText(bean.name);
            }
        }
        // The null checks run before equals so that a message without a type cannot throw. An
        // AUDIO message shows the placeholder "[语音]" instead of its content, and the time is still
        // formatted by TimeUtils.sToM.
        if(bean.lastMessage!=null&&bean.lastMessage.type!=null&&bean.lastMessage.type.equals("AUDIO")){
            holder.friendTime.setText(TimeUtils.sToM(bean.lastMessage.createTime));
            holder.friendContent.setVisibility(View.VISIBLE);
            holder.friendContent.setText("[语音]");
        }else if(bean.lastMessage!=null){
            holder.friendTime.setText(TimeUtils.sToM(bean.lastMessage.createTime));
            holder.friendContent.setVisibility(View.VISIBLE);
            holder.friendContent.setText(bean.lastMessage.content);
        }else{
            // A friend with no last message gets empty text and a hidden preview. This is needed
            // because a recycled holder would otherwise keep the previous row's time and text.
            holder.friendTime.setText("");
            holder.friendContent.setText("");
            holder.friendContent.setVisibility(View.GONE);
        }

        // Passes a radius of dp2px(0) and uses default_student as the fallback drawable for a
        // missing photo.
        ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0),bean.photo,com.evtator.smartband.R.drawable.default_student, holder.friendIcon);
        // A new listener replaces the old one on every bind. It reports the position captured at
        // bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(v,position);
                }

            }
        });
        // The badge appears only for a count above zero. A count of zero or less hides it, so a
        // recycled holder does not show a stale number.
        if(bean.unreadMessageNumber>0){
            holder.friendCount.setVisibility(View.VISIBLE);
            holder.friendCount.setText(String.valueOf(bean.unreadMessageNumber));
        }else{
            holder.friendCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return beans==null?0:beans.size();
    }

    public class  ViewHolder extends RecyclerView.ViewHolder{
        CircleImageView friendIcon;
        TextView friendTime;
        TextView friendName;
        TextView friendContent;
        TextView friendCount;

        public ViewHolder(View view){
            super(view);
            friendIcon = view.findViewById(R.id.friend_info_icon);
            friendName = view.findViewById(R.id.friend_info_name);
            friendTime = view.findViewById(R.id.friend_time);
            friendContent = view.findViewById(R.id.friend_content);
            friendCount = view.findViewById(R.id.tutor_msg_count);
        }
    }

    /**
     * Stays null until setOnItemClickListener is called. Until then, row taps do nothing.
     */
    private OnItemClickListener onItemClickListener=null;

    //define interface
    public  interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public  void setOnItemClickListener(FriendAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }

}
