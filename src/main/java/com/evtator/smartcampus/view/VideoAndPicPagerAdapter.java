/*
 * Pages a list of files in a ViewPager, showing each entry either as a zoomable image loaded with
 * Glide or as an empty container for a video player, chosen by its fType. As each page is
 * inflated, its main view, play button and loading ring are recorded at the page's index in three
 * parallel lists, which the hosting screen reads through the getters to attach and control a
 * player. getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page after
 * the data list changes.
 */
package com.evtator.smartcampus.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;
import com.evtator.photoview.PhotoView;
import com.evtator.smartcampus.flower.CommonFileBean;

import java.util.ArrayList;
import java.util.List;

public class VideoAndPicPagerAdapter extends PagerAdapter {

    /**
     * Stored as passed rather than copied, so items the caller removes from this list change
     * getCount right away.
     */
    private ArrayList<CommonFileBean> datas;
    private Context mContext;
    private LayoutInflater inflater;
    private List<View> viewList = new ArrayList<>();//存储view集合
    private List<View> playViewList = new ArrayList<>();//存储viewList对应的播放按钮集合
    private List<View> barViewList = new ArrayList<>();//存储viewList对应的加载圆环集合

    private int widthPixels;
    private int heightPixels;

    public VideoAndPicPagerAdapter(Context mContext, Activity activity, ArrayList<CommonFileBean> datas) {
        this.mContext = mContext;
        this.datas = datas;
        this.inflater = activity.getLayoutInflater();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        viewList.clear();
        playViewList.clear();
        barViewList.clear();
        // The three lists are pre-filled with one null per item so that instantiateItem can call
        // set(position, …) for pages created in any order; an index stays null until its page is
        // created, or when its fType is neither 1 nor 3.
        for(int i=0;i<datas.size();i++){
            viewList.add(null);
            playViewList.add(null);
            barViewList.add(null);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.video_pic_vp_item, container, false);
        final PhotoView imageView = view.findViewById(com.evtator.smartband.R.id.image_vp_item);
        final RelativeLayout videoView_rl = view.findViewById(R.id.videoView_rl);
        final ProgressBar video_loading = view.findViewById(com.evtator.smartband.R.id.video_loading);
        final RelativeLayout video_play_btn = view.findViewById(R.id.video_play_btn);
        CommonFileBean bean = datas.get(position);
        // fType 1 is shown as an image and fType 3 as a video container; for any other value
        // neither child's visibility is set and nothing is recorded.
        if(bean.fType==1){
            imageView.setVisibility(View.VISIBLE);
            videoView_rl.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(bean.fileUrl)
                    .placeholder(com.evtator.smartband.R.drawable.default_pic)
                    .into(imageView);

            // The play button and loading ring are recorded for image pages too, so all three
            // lists keep the same index for the same item.
            viewList.set(position,imageView);
            playViewList.set(position,video_play_btn);
            barViewList.set(position,video_loading);

        }else if (bean.fType==3){
            imageView.setVisibility(View.GONE);
            videoView_rl.setVisibility(View.VISIBLE);

            // For a video the recorded view is the container that the preview screen later adds
            // its player into.
            viewList.set(position,videoView_rl);
            playViewList.set(position,video_play_btn);
            barViewList.set(position,video_loading);
        }

        // The inflated page is returned as the key object, which is why isViewFromObject can just
        // compare the two.
        container.addView(view,0);
        return view;
    }

    public List<View> getViewList() {
        return viewList;
    }

    public List<View> getPlayViewList() {
        return playViewList;
    }

    public List<View> getBarViewList() {
        return barViewList;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager drop and re-create every page, so after a delete
        // each page is rebuilt with the list's new indexes.
        return POSITION_NONE;
    }
}
