/*
 * Shows up to three thumbnail tiles for a list of image or video files, with play icons marking
 * videos and a "+N" count for files that did not fit. setBatch chooses the layout and is read only
 * inside setData, so it must be set before data is bound. setData resets every tile, fills tiles
 * according to mode and list size, loads each thumbnail with Glide, and attaches tile click
 * handlers. Taps are reported to the OnItemClickListener by tile index.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.flower.CommonFileBean;

import java.util.List;

public class CommonPicHorizontalListView extends RelativeLayout {

    private Context mContext;
    private ImageView iv1,iv2,iv3,play1,play2,play3;
    private TextView tv2,tv3;
    private boolean isBatch = false;//是否是群体,默认的是个人
    private OnItemClickListener listener;

    public CommonPicHorizontalListView(Context context) {
        super(context);
        init(context,null);
    }
    public CommonPicHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    public CommonPicHorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflates the preview layout into this view and caches the tile, count-text and play-icon
     * views that setData toggles.
     */
    private void init(Context context,AttributeSet attrs){
        mContext = context;
        inflate(mContext, R.layout.layout_common_picvideo_preview,this);
        iv1 = findViewById(R.id.iv_1);
        iv2 = findViewById(R.id.iv_2);
        iv3 = findViewById(R.id.iv_3);
        tv2 = findViewById(R.id.tv_2);
        tv3 = findViewById(R.id.tv_3);
        play1 = findViewById(R.id.play_1);
        play2 = findViewById(R.id.play_2);
        play3 = findViewById(R.id.play_3);
    }

    public void setData(List<CommonFileBean> data){
        // A null or empty list returns before the reset, so the tiles from the previous setData
        // stay on screen.
        if (data == null || data.size() ==0){
            return;
        }
        //重置,都隐藏掉
        iv1.setVisibility(View.GONE);
        // The reset matters because the branches below only switch views on. Without it, a
        // two-file list after a three-file one would keep the third tile and its play icon.
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);
        tv3.setVisibility(View.GONE);
        play1.setVisibility(View.GONE);
        play2.setVisibility(View.GONE);
        play3.setVisibility(View.GONE);
        // Individual mode uses all three tiles. One to three files fill that many tiles, and more
        // than three keep the first three and put the overflow count in tv3.
        if (!isBatch){
            if (data.size() ==1){
                iv1.setVisibility(View.VISIBLE);
                // Each tile shows the default picture as a placeholder until its thumbnail loads.
                Glide.with(mContext)
                         .load(getPicUrl(data.get(0))).placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv1);
                // The play icon is shown only for video files; for images it stays hidden from the
                // reset.
                if (getFileIsVideo(data.get(0))){
                    play1.setVisibility(View.VISIBLE);
                }
            }else if(data.size() ==2){
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);

                Glide.with(mContext)
                        .load(getPicUrl(data.get(0)))
                        .placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv1);
                Glide.with(mContext)
                        .load(getPicUrl(data.get(1))).placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv2);
                if (getFileIsVideo(data.get(0))){
                    play1.setVisibility(View.VISIBLE);
                }
                if (getFileIsVideo(data.get(1))){
                    play2.setVisibility(View.VISIBLE);
                }
            }else if(data.size() ==3){
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);

                Glide.with(mContext)
                        .load(getPicUrl(data.get(0)))
                        .placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv1);
                Glide.with(mContext)
                        .load(getPicUrl(data.get(1))).placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv2);
                Glide.with(mContext)
                        .load(getPicUrl(data.get(2))).placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv3);
                if (getFileIsVideo(data.get(0))){
                    play1.setVisibility(View.VISIBLE);
                }
                if (getFileIsVideo(data.get(1))){
                    play2.setVisibility(View.VISIBLE);
                }
                if (getFileIsVideo(data.get(2))){
                    play3.setVisibility(View.VISIBLE);
                }
            }else if(data.size() >3){
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                tv3.setVisibility(View.VISIBLE);

                Glide.with(mContext)
                        .load(getPicUrl(data.get(0)))
                        .placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv1);
                Glide.with(mContext)
                        .load(getPicUrl(data.get(1))).placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv2);
                Glide.with(mContext)
                        .load(getPicUrl(data.get(2))).placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv3);
                if (getFileIsVideo(data.get(0))){
                    play1.setVisibility(View.VISIBLE);
                }
                if (getFileIsVideo(data.get(1))){
                    play2.setVisibility(View.VISIBLE);
                }
                if (getFileIsVideo(data.get(2))){
                    play3.setVisibility(View.VISIBLE);
                }
                // For example, six files give "+3": three are shown and three more are counted.
                tv3.setText("+"+(data.size() - 3));
            }
        }else {
            // Batch mode stops at two tiles. More than two files show the first two, the overflow
            // count goes in tv2, and the third tile stays hidden.
            if (data.size() ==1){
                iv1.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(getPicUrl(data.get(0)))
                        .placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv1);
                if (getFileIsVideo(data.get(0))){
                    play1.setVisibility(View.VISIBLE);
                }
            }else if(data.size() ==2){
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);

                Glide.with(mContext)
                        .load(getPicUrl(data.get(0)))
                        .placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv1);
                Glide.with(mContext)
                        .load(getPicUrl(data.get(1))).placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv2);
                if (getFileIsVideo(data.get(0))){
                    play1.setVisibility(View.VISIBLE);
                }
                if (getFileIsVideo(data.get(1))){
                    play2.setVisibility(View.VISIBLE);
                }
            }else if(data.size() >2){
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);

                Glide.with(mContext)
                        .load(getPicUrl(data.get(0)))
                        .placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv1);
                Glide.with(mContext)
                        .load(getPicUrl(data.get(1))).placeholder(com.evtator.smartband.R.drawable.default_pic).into(iv2);
                if (getFileIsVideo(data.get(0))){
                    play1.setVisibility(View.VISIBLE);
                }
                if (getFileIsVideo(data.get(1))){
                    play2.setVisibility(View.VISIBLE);
                }
                // For example, five files give "+3", since only two tiles are shown.
                tv2.setText("+"+(data.size() - 2));
            }
        }

        // Listeners are reattached on every setData call, replacing the previous ones. Each
        // reports a fixed tile index, so a tap on the third tile reports 2 even when more files
        // exist. The boolean the listener returns is not used.
        iv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(0);
                }
            }
        });
        iv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(1);
                }
            }
        });
        iv3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(2);
                }
            }
        });

    }

    /**
     * Images (fType 1) use their own URL, and videos (fType 3) use their cover image URL. Any
     * other type yields an empty string as the load source.
     */
    private String getPicUrl(CommonFileBean bean) {
        String picUrl = "";
        if (bean.fType == 1){
            picUrl = bean.fileUrl;
        }else if (bean.fType == 3){
            picUrl = bean.videoImgUrl;
        }
        return picUrl;
    }

    /**
     * Only fType 3 counts as video; every other type, including unknown ones, gets no play icon.
     */
    private boolean getFileIsVideo(CommonFileBean bean) {
        boolean isVideo = false;
        if (bean.fType == 3){
            isVideo = true;
        }
        return isVideo;
    }

    /**
     * Takes effect on the next setData call; tiles already shown are not redrawn.
     */
    public void setBatch(boolean batch) {
        isBatch = batch;
    }

    /**
     * The listener is read at tap time, so setting it after setData still works.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Receives the tapped tile's index, from 0 to 2.
     */
    public interface OnItemClickListener{
        boolean onClick(int pos);
    }
}
