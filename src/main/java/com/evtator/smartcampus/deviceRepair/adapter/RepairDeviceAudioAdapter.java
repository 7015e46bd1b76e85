/*
 * Acts as the RecyclerView adapter over a list of recordings that the caller owns. Each row shows
 * the duration in seconds with a trailing quote mark, a blue or green background chosen by
 * bgColorType, and a delete icon only in edit mode. Taps are forwarded to OnItemClickListener with
 * the row's current position; a play tap also passes the play image so the listener can animate
 * it. The adapter itself never plays or removes anything. The listener must change the list and
 * notify the adapter.
 */
package com.evtator.smartcampus.deviceRepair.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;

import java.util.List;

/**
 * 录音列表：每行一段录音和它的秒数，点击播放(播放图标的背景是动画)，编辑时(三个参数的构造)带删除按钮
 */
public class RepairDeviceAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<RepairFileBean> mDatas;
    /**
     * Only the three-argument constructor sets this, which makes the delete icons visible.
     */
    private boolean isEdit = false;
    private OnItemClickListener mOnItemClickListener;

    /** 0 蓝色底，1 绿色底(回信) */
    public int bgColorType = 0;

    public RepairDeviceAudioAdapter(Context context, List<RepairFileBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Choosing this constructor turns on edit mode, whatever string is passed.
     */
    public RepairDeviceAudioAdapter(Context context, List<RepairFileBean> datas, String edit) {
        this(context, datas);
        isEdit = true;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.repair_audio_item, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AudioViewHolder itemHolder = (AudioViewHolder) holder;
        RepairFileBean bean = mDatas.get(position);
        // fileIdparams is the duration in seconds, so 12 is shown as 12".
        itemHolder.timeTv.setText(bean.fileIdparams + "\"");
        // bgColorType is read when rows are bound, so it takes effect only for rows bound after it
        // changes or after a notify.
        itemHolder.audioLayout.setBackgroundResource(bgColorType == 1 ? R.drawable.repair_audio_green_bg : R.drawable.repair_audio_blue_bg);
        itemHolder.delImg.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        itemHolder.audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is read at click time instead of using the bound
                    // position, so clicks after inserts or deletes report the row's current index.
                    // During a layout change it can be RecyclerView.NO_POSITION (−1).
                    mOnItemClickListener.onItemClick(v, itemHolder.getAdapterPosition(), itemHolder.playImg);
                }
            }
        });
        itemHolder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The delete tap reports only the position; the listener removes the item from
                    // mDatas and notifies the adapter.
                    mOnItemClickListener.onDel(itemHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * The holder's views are looked up once per inflated row and reused on every bind.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        View audioLayout;
        ImageView playImg;
        TextView timeTv;
        ImageView delImg;

        AudioViewHolder(View itemView) {
            super(itemView);
            audioLayout = itemView.findViewById(R.id.audio_layout);
            playImg = itemView.findViewById(R.id.iv_media_play_state);
            timeTv = itemView.findViewById(R.id.audio_time_tv);
            delImg = itemView.findViewById(R.id.audio_del);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ImageView animView);

        void onDel(int position);
    }
}
