/*
 * Renders a chat conversation as a RecyclerView with two row kinds. getItemViewType asks each
 * MessageBean for its type using the current user id: type 0 uses the item_message_layout row
 * (UserViewHolder), and any other value uses the message_item_layout row (FriendViewHolder). Both
 * kinds show a time header when the gap to the previous message calls for it, show either text or
 * an audio bubble, and load an avatar. The other side's avatar comes from iconUrl and the user's
 * own from userPhoto. Taps go to OnItemClickListener along with the row's play views, and the
 * failure icon on a user row goes to OnResendClickListener.
 */
package com.evtator.smartcampus.communicine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.VoiceEndPlayListener;
import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.TimeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<MessageBean> beans;
    /**
     * This is the avatar URL for the other side of the chat. It is public and read again on every
     * bind of a friend row, so changing it takes effect the next time those rows are rebound.
     */
    public String iconUrl;
    private final String userPhoto;
    /**
     * Fixed at construction. When false, the read/unread icon stays hidden on every user row.
     */
    private final boolean isShowReadIcon;

    private AnimationDrawable animDrawable;

    public MessageChatAdapter(Context mContext, List<MessageBean> beans, String iconUrl, String userPhoto,boolean isShowReadIcon) {
        this.mContext = mContext;
        this.beans = beans;
        this.iconUrl = iconUrl;
        this.userPhoto = userPhoto;
        this.isShowReadIcon = isShowReadIcon;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 selects the user row, and every other value
        // selects the friend row.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_layout,parent,false);

            return new UserViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.message_item_layout,parent,false);
            return new FriendViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A position outside the list returns early, leaving the holder showing whatever it was
        // last bound to.
        if (position < 0 || position >= beans.size())
            return;
        MessageBean bean =  beans.get(position);
        if(holder instanceof FriendViewHolder){// 接受的消息
            final FriendViewHolder friendViewHolder = ((FriendViewHolder) holder);
            // The first row always shows its time. A later row shows its time only if
            // TimeUtils.getGapTime(previous createTime, this createTime) returns true. For
            // example, row 3 shows a header only when getGapTime(row 2, row 3) is true.
            if(position>0){
                if(TimeUtils.getGapTime(beans.get(position-1).createTime,bean.createTime)){
                    friendViewHolder.msgTime.setVisibility(View.VISIBLE);
                    friendViewHolder.msgTime.setText(TimeUtils.getMTime(bean.createTime));
                }else{
                    friendViewHolder.msgTime.setVisibility(View.GONE);
                }
            }else{
                friendViewHolder.msgTime.setVisibility(View.VISIBLE);
                friendViewHolder.msgTime.setText(TimeUtils.getMTime(bean.createTime));
            }
            // A type that is null, empty or "TEXT" takes the text branch. Of the other types, only
            // "AUDIO" changes the views here.
            if(bean.type!=null&&!bean.type.equals("")&&!bean.type.equals("TEXT")){ //语音
                if(bean.type.equals("AUDIO")){
                    friendViewHolder.msgContent.setVisibility(View.GONE);
                    friendViewHolder.playLView.setVisibility(View.VISIBLE);
                    // expired == 0 keeps the normal white bubble, black duration and animated play
                    // icon. Any other value switches to the gray bubble, gray text and static gray
                    // icon.
                    if(bean.expired == 0) {
                        friendViewHolder.msg_rl.setBackgroundResource(R.drawable.msg_item_white_bg);
                        friendViewHolder.playLTime.setTextColor(Color.parseColor("#000000"));
                        friendViewHolder.playLImg.setBackgroundResource(R.drawable.voice_play_l_anim);
                    }else {
                        friendViewHolder.msg_rl.setBackgroundResource(R.drawable.msg_item_white_bg_2);
                        friendViewHolder.playLTime.setTextColor(Color.parseColor("#BBBBBB"));
                        friendViewHolder.playLImg.setBackgroundResource(R.drawable.voice_play_gray_ic);
                    }
                    // The duration gets a closing quote mark appended, so an audioLength of 5
                    // shows as 5”.
                    friendViewHolder.playLTime.setText(bean.audioLength+"”");

                    // A readTime that is set, and is not the literal string "null", hides the
                    // unread dot. Otherwise the dot is shown only when read is 0.
                    if(bean.readTime!=null&&!bean.readTime.equals("null")){
                        friendViewHolder.unreadLImg.setVisibility(View.GONE);
                    }else{
                        if(bean.read==0){
                            friendViewHolder.unreadLImg.setVisibility(View.VISIBLE);
                        }else{
                            friendViewHolder.unreadLImg.setVisibility(View.GONE);
                        }
                    }
                }
            }else{
                friendViewHolder.msgContent.setVisibility(View.VISIBLE);
                friendViewHolder.msgContent.setText(bean.content);
                friendViewHolder.playLView.setVisibility(View.GONE);
            }

            // A friend row passes true along with both its play image and its unread image, so the
            // listener can act on those views directly. The VoiceEndPlayListener passed here only
            // logs start and end.
            friendViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(v,position, new VoiceEndPlayListener() {
                                @Override
                                public void onEndPlay() {
                                    Log.e("run","onEndPlay");
                                }

                                @Override
                                public void onStartPlay() {
                                    Log.e("run","onStartPlay");

                                }
                            },true,friendViewHolder.playLImg,friendViewHolder.unreadLImg);
                    }


                }
            });
            ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0),iconUrl,com.evtator.smartband.R.drawable.default_student, friendViewHolder.msgInfoIcon);
        }else if(holder instanceof UserViewHolder) {
            final UserViewHolder userViewHolder = ((UserViewHolder) holder);
            if(position>0){
                if(TimeUtils.getGapTime(beans.get(position-1).createTime,bean.createTime)){
                    userViewHolder.msgUserTime.setVisibility(View.VISIBLE);
                    userViewHolder.msgUserTime.setText(TimeUtils.getMTime(bean.createTime));

                }else{
                    userViewHolder.msgUserTime.setVisibility(View.GONE);
                }
            }else{
                userViewHolder.msgUserTime.setVisibility(View.VISIBLE);
                userViewHolder.msgUserTime.setText(TimeUtils.getMTime(bean.createTime));
            }
            // The failure icon is reset to hidden first so that a recycled holder cannot carry it
            // over. Only a failed audio message turns it back on, further down.
            userViewHolder.sendFail.setVisibility(View.GONE);
            if(isShowReadIcon){
                userViewHolder.isReadView.setVisibility(View.VISIBLE);
                // The read mark is shown when touserreadtime is non-empty and not the string
                // "null". Otherwise the unread icon is shown.
                if(bean.touserreadtime!=null&&!bean.touserreadtime.isEmpty()&&!bean.touserreadtime.equals("null")){
                    userViewHolder.isReadView.setImageResource(R.drawable.markread_ic);
                }else{
                    userViewHolder.isReadView.setImageResource(R.drawable.un_read_ic);
                }
            }else{
                userViewHolder.isReadView.setVisibility(View.GONE);
            }
            if(bean.type!=null&&!bean.type.equals("")&&!bean.type.equals("TEXT")){
                if(bean.type.equals("AUDIO")){
                    userViewHolder.msgUserContent.setVisibility(View.GONE);
                    userViewHolder.playRView.setVisibility(View.VISIBLE);
                    if(bean.expired == 0) {
                        userViewHolder.playRView.setBackgroundResource(R.drawable.msg_item_bg);
                    }else {
                        userViewHolder.playRView.setBackgroundResource(R.drawable.msg_item_bg_2);
                    }
                    userViewHolder.playRTime.setText(bean.audioLength+"”");
                    // For a failed audio message, the failure icon is shown and the read icon is
                    // hidden, overriding the visibility set above.
                    if(bean.isFail){
                        userViewHolder.sendFail.setVisibility(View.VISIBLE);
                        userViewHolder.isReadView.setVisibility(View.GONE);
                    }
                }
            }else{
                userViewHolder.msgUserContent.setVisibility(View.VISIBLE);
                userViewHolder.msgUserContent.setText(bean.content);
                userViewHolder.playRView.setVisibility(View.GONE);
                userViewHolder.sendFail.setVisibility(View.GONE);
            }
            userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        // A user row passes false and a null unread image, because this row kind
                        // has no unread dot.
                        onItemClickListener.onItemClick(v,position,new VoiceEndPlayListener() {
                            @Override
                            public void onEndPlay() {
                                Log.e("run","onEndPlay");
                            }

                            @Override
                            public void onStartPlay() {
                                Log.e("run","onStartPlay");
                            }
                        }, false,userViewHolder.playRImg,null);
                    }
                }
            });



            // This listener is attached on every bind. It can only be tapped when sendFail is
            // visible, which happens only for failed audio messages.
            userViewHolder.sendFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onResendClickListener!=null) {
                        onResendClickListener.onResendClick(v, position);
                    }
                }
            });

            ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0),userPhoto,com.evtator.smartband.R.drawable.default_student, userViewHolder.msgUserInfoIcon);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The message decides its own kind from the current user id. This value is what
        // onCreateViewHolder receives as viewType.
        return beans.get(position).getType(GlobalMessageData.instance().getUserid());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no bind or type lookup happens.
        return beans==null?0:beans.size();
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder{
        CircleImageView msgInfoIcon;
        TextView msgContent;
        TextView msgTime;
        RelativeLayout playLView;
        ImageView playLImg;
        TextView playLTime;
        RelativeLayout msg_rl;
        ImageView unreadLImg;
        public FriendViewHolder(View friendView){
            super(friendView);
            msgInfoIcon = friendView.findViewById(R.id.msg_info_icon);
            msgContent = friendView.findViewById(R.id.msg_info_content);
            msgTime =  friendView.findViewById(R.id.msg_time);
            playLView = friendView.findViewById(R.id.play_l_view);
            msg_rl = friendView.findViewById(R.id.msg_rl);
            playLImg = friendView.findViewById(R.id.play_l_img);
            playLTime = friendView.findViewById(R.id.voice_play_l_time);
            unreadLImg = friendView.findViewById(R.id.unread_l_img);

        }


    }


    public class UserViewHolder extends RecyclerView.ViewHolder{
        CircleImageView msgUserInfoIcon;
        TextView msgUserContent;
        TextView msgUserTime;
        RelativeLayout playRView;
        ImageView playRImg;
        TextView playRTime;
        ImageView sendFail;
        ImageView isReadView;
        public UserViewHolder(View friendView){
            super(friendView);
            msgUserInfoIcon =  friendView.findViewById(R.id.msg_user_info_icon);
            msgUserContent =  friendView.findViewById(R.id.msg_user_info_content);
            msgUserTime =  friendView.findViewById(R.id.msg_user_time);
            playRView = friendView.findViewById(R.id.play_r_view);
            playRImg = friendView.findViewById(R.id.play_r_img);
            playRTime  = friendView.findViewById(R.id.voice_play_r_time);
            sendFail = friendView.findViewById(R.id.send_fail);
            isReadView = friendView.findViewById(R.id.is_read);
        }

    }


    private OnItemClickListener onItemClickListener=null;
    private OnResendClickListener onResendClickListener=null;
    //define interface
    public  interface OnItemClickListener {
        /**
         * isFriend tells which row kind was tapped. playImg is the row's play icon, and unreadImg
         * is the unread dot, or null for user rows.
         */
        void onItemClick(View view, int position, VoiceEndPlayListener playListener, boolean isFriend, ImageView playImg,ImageView unreadImg);
    }

    public  interface OnResendClickListener {
        void onResendClick(View view, int position);
    }
    public  void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }
    public  void setOnResendClickListener(OnResendClickListener onResendClickListener) {
        this.onResendClickListener=onResendClickListener;
    }

}
