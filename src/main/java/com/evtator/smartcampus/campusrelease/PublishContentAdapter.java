/*
 * Shows published content items in a RecyclerView, each with a picture, title, author, time and
 * optional status, read-rate and like labels. The adapter keeps its own copy of the list, filled
 * through initDatas. Three flags and a read type decide in onBindViewHolder which labels appear;
 * their setters do not refresh by themselves. Item taps and like taps go out through
 * OnItemClickListener with the bound position.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.GlobalMessageData;

import java.util.ArrayList;

/**
 * 内容发布列表
 *
 */


public final class PublishContentAdapter extends RecyclerView.Adapter<PublishContentAdapter.ViewHolder>{
    /**
     * Private copy of the caller's list; later changes to the caller's list show only after
     * initDatas is called again.
     */
    private ArrayList<PublishContentBean> mDatas=new ArrayList<PublishContentBean>();
    private OnItemClickListener mOnItemClicklistener;
    private boolean mShowReadStatus=false;//显示未读标签
    private boolean mShowGivelike=false;//显示点赞
    private boolean mShowReadNum=false;//显示阅读情况
    /**
     * Compared against TYPE_TEACHER_READ and TYPE_PARENT_READ in onBindViewHolder to choose the
     * status and like rules.
     */
    private int mType = PublishContentBean.TYPE_TEACHER_READ;//阅读情况显示的类型
    private Context mContext;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.layout_publishcontent_item, null);
        return new ViewHolder(v);
    }

    /**
     * initDatas runs before mContext is set. That works because it only touches mDatas and
     * notifies observers, while mContext is first used when binding.
     */
    public PublishContentAdapter(Context context ,ArrayList<PublishContentBean> datas){
        initDatas(datas);
        mContext = context;
    }

    /**
     * Replaces the contents rather than the list reference, so a null argument simply empties the
     * adapter.
     */
    public void initDatas(ArrayList<PublishContentBean> datas){
        mDatas.clear();
        if(datas!=null){
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * These setters only store values; rows already on screen change only after initDatas or
     * notifyDataSetChanged is called.
     */
    public void setShowReadStatus(boolean showReadStatus) {
        this.mShowReadStatus = showReadStatus;
    }

    public void setShowGivelike(boolean showGivelike) {
        this.mShowGivelike = showGivelike;
    }

    public void setShowReadNum(boolean showReadNum) {
        mShowReadNum = showReadNum;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClicklistener){
        this.mOnItemClicklistener = mOnItemClicklistener;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.bindData(position);
        final PublishContentBean bean = mDatas.get(position);
        // Notices get their own placeholder, shown until Glide finishes loading picurl.
        if(bean.isNotice == 1){
            Glide.with(mContext).load(bean.picurl).placeholder(R.drawable.publishcontent_default_notice_pic).into(holder.mPicView);
        }else {
            Glide.with(mContext).load(bean.picurl).placeholder(R.drawable.publishcontent_defaultpic).into(holder.mPicView);
        }

        holder.mTitleTv.setText(bean.title);
        holder.mNameTv.setText(bean.createName);
        holder.mDateTv.setText(bean.getShowTime());
        // Each optional label is hidden first, so a recycled row starts blank and only the
        // branches below make a label visible.
        holder.mGivelikeTv.setVisibility(View.INVISIBLE);

        holder.mStatusTextView.setVisibility(View.INVISIBLE);
        holder.mBottomTv.setVisibility(View.INVISIBLE);
        if(mShowReadStatus){//显示未读标签
            // Status 2 shows 未通过 and status 0 shows 待审核; only status 1 leads to the read-state
            // labels.
            if(bean.status == 2){
                holder.mStatusTextView.setText("未通过");
                holder.mStatusTextView.setVisibility(View.VISIBLE);
            }else if(bean.status == 0){
                holder.mStatusTextView.setText("待审核");
                holder.mStatusTextView.setVisibility(View.VISIBLE);
            }else if(bean.status == 1){
                if(mType == PublishContentBean.TYPE_TEACHER_READ){
                    // On the current user's own post, the label counts unread readers and the
                    // bottom line shows the read rate. Example: totalreachnum 30 and isreadnum 7
                    // give 23人未读, and 7*100/30 = 23 by integer division, so the bottom line reads
                    // 阅读率23%.
                    if(bean.userId == GlobalMessageData.instance().getUserid()){//我发布
                        int num = bean.totalreachnum - bean.isreadnum;
                        // Clamped so a read count above the reach count never shows a negative
                        // number; a count of 0 hides the label.
                        if(num < 0){
                            num = 0;
                        }
                        holder.mStatusTextView.setText(num + "人未读");
                        if(num > 0){
                            holder.mStatusTextView.setVisibility(View.VISIBLE);
                        }else {
                            holder.mStatusTextView.setVisibility(View.INVISIBLE);
                        }

                        // Skipped when the reach count is 0, which also keeps the division below
                        // from dividing by zero.
                        if(bean.totalreachnum>0){
                            if(bean.isreadnum == 0){
                                holder.mBottomTv.setText("阅读率0%");
                            }else {
                                int rate = bean.isreadnum * 100 / bean.totalreachnum ;
                                // Capped at 100 for the same case where the read count exceeds the
                                // reach count.
                                if(rate > 100){
                                    rate = 100;
                                }
                                holder.mBottomTv.setText("阅读率" + rate + "%");
                            }
                            holder.mBottomTv.setVisibility(View.VISIBLE);
                        }
                    }else {//我接收
                        // A post the current user received shows 未读 only while isread is 0;
                        // nothing is shown once it is read.
                        if(bean.isread == 0){
                            holder.mStatusTextView.setText("未读");
                            holder.mStatusTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }else if(bean.isread == 0 && mType == PublishContentBean.TYPE_PARENT_READ){
                    holder.mStatusTextView.setText("未读");
                    holder.mStatusTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        if(mShowGivelike){//显示点赞标签
            // Parents see likes on every item; teachers see them only on items whose type is not
            // 1.
            if(mType == PublishContentBean.TYPE_PARENT_READ || (mType == PublishContentBean.TYPE_TEACHER_READ && bean.type != 1)) {
                holder.mGivelikeTv.setVisibility(View.VISIBLE);
                holder.mGivelikeTv.setText(String.valueOf(bean.praisenum));
                if(bean.ispraise == 1){
                    holder.mGivelikeTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.publishcontent_givelike), null, null, null);
                }else {
                    holder.mGivelikeTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.publishcontent_ungivelike), null, null, null);
                }
                holder.mGivelikeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the user's own post are ignored, using the same user-id
                        // comparison as the status branch.
                        if (mOnItemClicklistener != null && bean.userId != GlobalMessageData.instance().getUserid()) {
                            mOnItemClicklistener.givelikeClick(position);
                        }
                    }
                });
            }
        }

        // Item and like listeners are replaced on every bind, so they report the position this
        // holder currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClicklistener != null) {
                    mOnItemClicklistener.onItemClick(position);
                }
            }
        });
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mStatusTextView = null;
        private ImageView mPicView = null;
        private TextView mTitleTv = null;
        private TextView mNameTv = null;
        private TextView mDateTv = null;
        private TextView mGivelikeTv = null;
        private TextView mBottomTv = null;

        public ViewHolder(View v) {
            super(v);
            mStatusTextView  = v.findViewById(R.id.image_right_button);
            mPicView = v.findViewById(R.id.content_pic_iv);
            mTitleTv = v.findViewById(com.evtator.smartband.R.id.title_tv);
            mNameTv = v.findViewById(R.id.name_tv);
            mDateTv = v.findViewById(R.id.date_tv);
            mGivelikeTv = v.findViewById(R.id.givelike_tv);
            mBottomTv = v.findViewById(R.id.bottom_textview);

        }

        public void bindData(int position) {
            PublishContentBean data = mDatas.get(position);

        }
    }

    /**
     * 设置Item的监听事件的接口
     */
    public interface OnItemClickListener {
        public void onItemClick(int postion);
        public void givelikeClick(int postion);
    }
}
