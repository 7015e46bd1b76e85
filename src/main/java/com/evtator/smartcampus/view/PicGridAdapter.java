/*
 * Supplies grid cells that show thumbnails loaded with Glide, in one of two modes fixed by the
 * constructor. The two-argument constructor shows a list of image URL strings. The three-argument
 * constructor shows FlowerFileBean items when isVideo is true. getView reuses cell views through a
 * ViewHolder stored as the view tag and loads each image with a placeholder.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.flower.FlowerFileBean;

import java.util.List;

public class PicGridAdapter extends BaseAdapter {
    private List<String> files;
    private List<FlowerFileBean> files2;
    private LayoutInflater mLayoutInflater;
    private Context mContext = null;
    /**
     * true reads files2 and false reads files; getCount, getItem and getView all branch on it.
     */
    private boolean isVideo = false;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public PicGridAdapter(List<String> files, Context context) {
        this.files = files;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public PicGridAdapter(List<FlowerFileBean> files, Context context, boolean isVideo) {
        this.files2 = files;
        this.isVideo = isVideo;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as 0 items; e.g. the three-argument constructor with isVideo false
        // leaves files null and shows nothing.
        if(isVideo) return files2 != null ? files2.size() : 0;
        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // In bean mode the item is the bean's videoImgUrl, whatever its type.
        if(isVideo) return files2.get(position).videoImgUrl;
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled view, inflate one and cache its child views in a ViewHolder; otherwise
        // reuse the cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.gridview_pic_item, null);
            viewHolder.remarkImgView = convertView.findViewById(R.id.album_image);
            viewHolder.play_btn = convertView.findViewById(R.id.play_btn);
            viewHolder.spinner = convertView.findViewById(com.evtator.smartband.R.id.loading);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(isVideo){
            // Hidden first because a recycled cell may still show the play button from an earlier
            // item.
            viewHolder.play_btn.setVisibility(View.GONE);
            FlowerFileBean bean = files2.get(position);
            // Type 169 loads videoImgUrl and shows the play button; every other type loads
            // fileUrl.
            if(bean.type == 169){
                //视频
                viewHolder.play_btn.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(bean.videoImgUrl)
                        .placeholder(com.evtator.smartband.R.drawable.empty_photo)
                        .into(viewHolder.remarkImgView);
            }else{
                //图片
                Glide.with(mContext).load(bean.fileUrl)
                        .placeholder(com.evtator.smartband.R.drawable.empty_photo)
                        .into(viewHolder.remarkImgView);
            }
        }else{
            String str = files.get(position);
            Glide.with(mContext).load(str)
                    .placeholder(com.evtator.smartband.R.drawable.empty_photo)
                    .into(viewHolder.remarkImgView);
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView remarkImgView;
        public ImageView play_btn;
        public ProgressBar spinner;
    }
}
