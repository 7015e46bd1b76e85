/*
 * Binds the pages of the full-screen preview: images go into a zoomable PhotoView and videos into
 * a VideoView with a MediaController, and each page has an "index/total" label. Playback follows
 * the holder lifecycle. Binding stops any earlier playback, attaching starts a visible video,
 * detaching pauses it and recycling stops it. Together these limit playback to the pages that are
 * on screen.
 */
package com.evtator.inforelease.widget.pictureAdd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.evtator.inforelease.R;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaItem;
import com.evtator.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;

public class MediaItemPreviewAdapter extends RecyclerView.Adapter<MediaItemPreviewAdapter.MyViewHolder> {
    private Context context;
    private View inflater;

    public MediaItemAdapter.OnItemClickedListener itemClickedListener;

    private ArrayList<MediaItem> list;

    public MediaItemPreviewAdapter(Context pContext, ArrayList<MediaItem> pList) {
        this.context = pContext;
        this.list = pList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(context).inflate(R.layout.media_item_preview_layout,parent, false);
        return new MyViewHolder(inflater);
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
        holder.videoView.stopPlayback();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The video view is only visible on holders bound to a video item, so image pages never
        // start playback here.
        if (holder.videoView.getVisibility() == View.VISIBLE) {
            holder.videoView.start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.videoView.pause();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MediaItem item = list.get(position);
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Stops any video left from the item this holder showed before, ahead of rebinding it.
        holder.videoView.stopPlayback();
        // Camera entries get no branch of their own, so the image view stays visible with whatever
        // it last showed.
        if (item.type == MediaItem.TYPE_PIC_CAMERA) {
            //ignor never appear.
        } else if (item.type == MediaItem.TYPE_IMAGE) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.GONE);
            if (item.path != null && !item.path.isEmpty()) {
                File imageFile = new File(item.path);
                Glide.with(context).load(imageFile).
                        placeholder(R.drawable.default_pic).
                        error(R.drawable.default_pic).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.default_pic);
            }
        } else if (item.type == MediaItem.TYPE_VIDEO) {
            // Each video bind creates a new MediaController and links it to the VideoView in both
            // directions before playback starts.
            holder.imageView.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(context);
            holder.videoView.setMediaController(mediaController);
            mediaController.setMediaPlayer(holder.videoView);
            holder.videoView.setVideoPath(item.path);
            holder.videoView.start();
        }

        // The label is 1-based, so position 0 of a 5-item list reads "1/5".
        holder.tipView.setText(position + 1 + "/" + list.size());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class  MyViewHolder extends RecyclerView.ViewHolder {
        public PhotoView imageView;
        public VideoView videoView;
        TextView tipView;
        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (PhotoView) itemView.findViewById(R.id.local_image);
            videoView = (VideoView) itemView.findViewById(R.id.video_view);
            tipView = (TextView)itemView.findViewById(R.id.tip);
        }
    }


    /**
     * Keeps a reference to the given list rather than a copy and redraws every page.
     */
    public void setDatas(ArrayList<MediaItem> m_list) {
        list = m_list;
        notifyDataSetChanged();
    }

}
