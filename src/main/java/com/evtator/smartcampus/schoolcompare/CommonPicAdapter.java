/*
 * Shows a list of image addresses, one ImageView per entry, loaded through ImageUtils with a
 * default picture. Taps pass the item's index to the listener if one is set. The list is held by
 * reference, so changes to it appear after the adapter is notified.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import java.util.List;

/**
 * 图片地址的横向列表，点击报告图片的位置
 */
public class CommonPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<String> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public CommonPicAdapter(Context context, List<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_common_pic_layout, parent, false);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView imageView = ((PicViewHolder) holder).picImg;
        ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), mDatas.get(position),
                com.evtator.smartband.R.drawable.default_pic, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener is set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Finds the single ImageView once for each inflated item.
     */
    class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView picImg;

        PicViewHolder(View itemView) {
            super(itemView);
            picImg = itemView.findViewById(R.id.pic_img);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }
}
