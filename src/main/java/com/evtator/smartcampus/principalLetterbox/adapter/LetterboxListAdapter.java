/*
 * Binds a list of BoxBean letters into RecyclerView rows and picks which labels, icons and buttons
 * appear from two public switches, type (0 or any other value) and userType ("User" or anything
 * else). onCreateViewHolder inflates one row layout and caches its child views in a
 * RepairViewHolder, and onBindViewHolder fills that holder from the bean at the position. Taps on
 * a row and on its more icon go to optional listeners with the bound position. The list is kept by
 * reference, so changes to it or to the switches show only after the adapter is notified.
 */
package com.evtator.smartcampus.principalLetterbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.principalLetterbox.json.BoxBean;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.List;

public class LetterboxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<BoxBean> mDatas;
    /**
     * Mode switch read on every bind: 0 shows titles as they are and hides the reply icon; any
     * other value prefixes titles with a reply label, shows the reply icon and flips the more
     * icon's visibility.
     */
    public int type = 0;
    /**
     * Role compared with equals on every bind, so it must not be null; "User" shows the anonymity
     * tag only for hidden letters, while any other value shows a sender line and an unread dot.
     */
    public String userType = "User";

    public LetterboxListAdapter(Context mContext,  List<BoxBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_letterbox_layout, parent, false);
        return new RepairViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A position outside the list leaves the row untouched instead of throwing.
        if(position < 0 || position >= mDatas.size()){
            return;
        }
        BoxBean bean =  mDatas.get(position);
        RepairViewHolder myholder = (RepairViewHolder) holder;
        myholder.letterTypeText.setText(bean.categoryName);
        if(type == 0){
            myholder.letterTitleText.setText(bean.title);
        }else {
            myholder.letterTitleText.setText("回复：" + bean.title);
        }
        myholder.letterContentText.setText(bean.content);
        myholder.createTimeText.setText(TimeUtils.dateToMD(bean.modifyTime));
        // Reset on every bind because holders are recycled; without it a dot from an earlier
        // unread row would stay on this one.
        myholder.dotV.setVisibility(View.GONE);
        if(userType.equals("User")){
            if(type == 0){
                myholder.moreImg.setVisibility(View.VISIBLE);
            }else {
                myholder.moreImg.setVisibility(View.GONE);
            }
            myholder.letterAnonymityText.setText("匿名发送");
            if(bean.hide == 1){
                myholder.letterAnonymityText.setVisibility(View.VISIBLE);
            }else {
                myholder.letterAnonymityText.setVisibility(View.GONE);
            }
        }else {
            if(type == 0){
                myholder.moreImg.setVisibility(View.GONE);
                // Example: with a role other than User, type 0 and read 0, the dot shows; read 1
                // leaves it hidden from the reset above.
                if(bean.read == 0)
                    myholder.dotV.setVisibility(View.VISIBLE);
            }else {
                myholder.moreImg.setVisibility(View.VISIBLE);
            }
            // For any role other than User the sender line is always visible; hide 1 shows the
            // anonymous label instead of the creator name.
            myholder.letterAnonymityText.setVisibility(View.VISIBLE);
            if(bean.hide == 1){
                myholder.letterAnonymityText.setText("来自匿名");
            }else {
                myholder.letterAnonymityText.setText("来自" + bean.createName);
            }
        }
        if(bean.categoryId == 1){//建议
            myholder.letterTypeImg.setImageResource(R.drawable.letterbox_advise);
        }else if(bean.categoryId == 2){//投诉
            myholder.letterTypeImg.setImageResource(R.drawable.letterbox_complain);
        }else if(bean.categoryId == 3){//表扬
            myholder.letterTypeImg.setImageResource(R.drawable.letterbox_thank);
        }else {
            // Any category id other than 1, 2 or 3, including the 0 a missing field gives, falls
            // back to the advice icon.
            myholder.letterTypeImg.setImageResource(R.drawable.letterbox_advise);
        }
        if(type == 0){
            myholder.replyImg.setVisibility(View.GONE);
        }else {
            myholder.replyImg.setVisibility(View.VISIBLE);
        }
        // Each bind replaces the previous listener, so a recycled row reports its current
        // position; the call is skipped while no listener is set.
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClickListener(position);
                }
            }
        });
        myholder.moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onMoreBtnClickListener != null){
                    onMoreBtnClickListener.onMoreBtnClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    private OnItemClickListener onItemClickListener = null;
    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }
    public interface OnItemClickListener{
        void onItemClickListener(int position);
    }

    private OnMoreBtnClickListener onMoreBtnClickListener = null;
    public void setOnMoreBtnClickListener(OnMoreBtnClickListener listener){
        onMoreBtnClickListener = listener;
    }
    public interface OnMoreBtnClickListener{
        void onMoreBtnClick(int position);
    }

    /**
     * Caches the row's child views once per inflated row so binding does not repeat findViewById
     * lookups.
     */
    public class RepairViewHolder extends RecyclerView.ViewHolder {

        TextView letterTypeText;
        TextView letterAnonymityText;
        TextView letterTitleText;
        TextView letterContentText;
        TextView createTimeText;
        ImageView moreImg;
        ImageView letterTypeImg;
        ImageView replyImg;
        View dotV;

        public RepairViewHolder(View itemView) {
            super(itemView);
            letterTypeText = itemView.findViewById(R.id.letter_type_text);
            letterAnonymityText = itemView.findViewById(R.id.letter_anonymity_text);
            letterTitleText = itemView.findViewById(R.id.letter_title_text);
            letterContentText = itemView.findViewById(R.id.letter_content_text);
            createTimeText = itemView.findViewById(R.id.create_time_text);
            moreImg = itemView.findViewById(R.id.more_iv);
            letterTypeImg = itemView.findViewById(R.id.letter_type_img);
            replyImg = itemView.findViewById(R.id.reply_img);
            dotV = itemView.findViewById(R.id.dot_v);
        }
    }
}
