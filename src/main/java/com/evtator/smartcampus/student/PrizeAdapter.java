/*
 * Binds a list of AwardBean prizes into RecyclerView rows that show a name, an image, the cabinet
 * stock, the cost and an exchange button. Each bind reads the bean at that position together with
 * the public isExchange flag, and both decide how the row looks. Taps on the button go to the
 * OnExchange callback with the row's position, so the exchange itself is left to the caller. The
 * list is held by reference, so the caller's later edits show once the adapter is notified.
 */
package com.evtator.smartcampus.student;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.AwardBean;

import java.util.ArrayList;

public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<AwardBean> mAwardListData;
    private int mExchangBadgeCount;  //  奖品未兑换任务的数量
    private OnExchange mExchange;
    private int availableBadgeNum;
    /**
     * Read on every bind, so changing it only alters rows as they are next bound.
     */
    public boolean isExchange = true;

    public PrizeAdapter(Context context, ArrayList<AwardBean> awardList, int awardcount, int awardNum,OnExchange onExchange){
        mContext = context;
        mAwardListData = awardList;
        mExchangBadgeCount = awardcount;
        mExchange = onExchange;
        availableBadgeNum = awardNum;
    }

    /**
     * Only stores the count; this call rebinds no row.
     */
    public void updateUnExchangBadgeCount(int count){
        mExchangBadgeCount = count;
    }
    
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.prize_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // An out-of-range position leaves the holder showing whatever it last displayed.
        if(position < 0 || position >= mAwardListData.size()){
            return;
        }
        final AwardBean awardBean = mAwardListData.get(position);
        holder.prizeName.setText(awardBean.name);

        // The placeholder shows until Glide finishes loading imgUrl into the row image.
        Glide.with(mContext).load(awardBean.imgUrl).placeholder(com.evtator.smartband.R.drawable.default_pic)
                .into(holder.prizeImg);

        // Both cabinet views are hidden when the flag is not 1, so a recycled holder does not keep
        // an earlier row's stock line. With a stock of 3 the hint reads 兑奖柜剩余3件.
        if (awardBean.isTerExchange == 1) {
            holder.prizeCountHint.setVisibility(View.VISIBLE);
            holder.glassDoorImg.setVisibility(View.VISIBLE);
            String prizeCount = "兑奖柜剩余" + awardBean.terExchangeStock + "件";
            holder.prizeCountHint.setText(prizeCount);
        } else {
            holder.prizeCountHint.setVisibility(View.GONE);
            holder.glassDoorImg.setVisibility(View.GONE);
        }

        // A virtual value of 0 shows the bonuspoint cost with the points icon; any other value
        // shows the badgenum cost with the flower icon.
        if (awardBean.virtual == 0) {
            // 积分类型
            holder.integralTv.setText(awardBean.bonuspoint+mContext.getResources().getString(R.string.string_exchange));
            holder.prizeTypeImg.setImageResource(R.drawable.ic_prize_integral);
        } else {
            // 花朵类型
            holder.integralTv.setText(awardBean.badgenum+mContext.getResources().getString(R.string.string_exchange));
            holder.prizeTypeImg.setImageResource(R.drawable.ic_prize_flower);
        }

        // When isExchange is false every row is dimmed and its click listener is cleared, so a
        // reused holder does not keep a listener bound by an earlier row.
        if(isExchange) {
            if (awardBean.isChange) {    //  false  显示半透明，  true 不半透明
                holder.prizeTypeImg.setAlpha(1f);
                holder.integralTv.setAlpha(1f);
                holder.prizeName.setAlpha(1f);
                holder.prizeImg.setAlpha(1f);
                holder.exchangeBtn.setBackgroundResource(R.drawable.yellow_stroke_15);
            } else {
                holder.prizeTypeImg.setAlpha(0.5f);
                holder.integralTv.setAlpha(0.5f);
                holder.prizeName.setAlpha(0.5f);
                holder.prizeImg.setAlpha(0.5f);
                holder.exchangeBtn.setBackgroundResource(R.drawable.yellow_stroke_15_alpha);
            }
            // The listener captures the position from this bind, so a later bind of the same
            // holder replaces it with the new row's position.
            holder.exchangeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mExchange != null) {
                        mExchange.exchange(v, position);
                    }
                }
            });
        } else{
            holder.prizeTypeImg.setAlpha(0.5f);
            holder.integralTv.setAlpha(0.5f);
            holder.prizeName.setAlpha(0.5f);
            holder.prizeImg.setAlpha(0.5f);
            holder.exchangeBtn.setBackgroundResource(R.drawable.yellow_stroke_15_alpha);
            holder.exchangeBtn.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mAwardListData.size();
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so later binds reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView prizeName;
        ImageView prizeImg;
        TextView prizeCountHint;
        ImageView prizeTypeImg;
        TextView integralTv;
        RelativeLayout exchangeBtn;
        ImageView glassDoorImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            prizeName = itemView.findViewById(R.id.prize_name);
            prizeImg = itemView.findViewById(R.id.prize_img);
            prizeCountHint = itemView.findViewById(R.id.prize_count_hint);
            prizeTypeImg = itemView.findViewById(R.id.prize_type_img);
            integralTv = itemView.findViewById(R.id.integral_tv);
            exchangeBtn = itemView.findViewById(R.id.exchange_btn);
            glassDoorImg = itemView.findViewById(R.id.glass_door_img);
        }
    }

    /**
     * Receives the tapped button and the adapter position of its row.
     */
    public interface OnExchange {
        void exchange(View view, int position);
    }
}
