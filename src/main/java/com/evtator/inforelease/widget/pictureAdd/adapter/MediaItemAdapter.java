/*
 * Backs a media picker list in which each cell shows a camera tile, an image thumbnail or a video
 * thumbnail with a play icon, plus a checkbox. Selection lives in each item's isSelect flag.
 * curCount tracks how many items were ticked through the checkbox, and ticks stop at maxCount.
 * Taps on the picture or the play icon go to itemClickedListener. Taps on the checkbox test that
 * an image decodes, then toggle its selection in place without rebinding. getSelectItems collects
 * the flagged items, and setDatas clears every flag before it swaps in a new list.
 */
package com.evtator.inforelease.widget.pictureAdd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtator.inforelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.pictureAdd.mediaItem.MediaItem;
import com.evtator.widgets.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MediaItemAdapter extends RecyclerView.Adapter<MediaItemAdapter.MyViewHolder> {

    public void stopPlaying() {

    }

    public interface  OnItemClickedListener {
        public void onItemClicked(int position,MediaItem item);
    }


    public interface  OnItemCheckListener {
        public void OnItemCheck(int position,MediaItem item);
    }


    private Context context;
    private View inflater;
    /**
     * Upper limit on ticked items; public, so callers can change it before or after binding.
     */
    public int maxCount = 9;
    /**
     * Changed only by checkbox taps and reset by clearAllSelector. It is not rebuilt from the
     * items' isSelect flags, so items set as selected from outside are not counted.
     */
    private int curCount = 0;

    private ArrayList<MediaItem> list;

    public OnItemClickedListener itemClickedListener;

    public OnItemCheckListener itemCheckListener;


    public MediaItemAdapter(Context pContext, ArrayList<MediaItem> pList) {
        this.context = pContext;
        this.list = pList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(context).inflate(R.layout.media_item_layout,parent, false);
        return new MyViewHolder(inflater);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MediaItem item = list.get(position);
        // Holders are recycled, so visibility is reset on every bind before the per-type branch
        // sets it again.
        holder.selImageView.setVisibility(View.VISIBLE);
        holder.playIcon.setVisibility(View.GONE);
        // The camera tile shows a fixed drawable and hides its checkbox with INVISIBLE, which
        // keeps the layout spacing.
        if (item.type == MediaItem.TYPE_PIC_CAMERA) {
            holder.baseImageView.setVisibility(View.VISIBLE);
            holder.baseImageView.setImageResource(R.drawable.camera);
            holder.selImageView.setVisibility(View.INVISIBLE);
        } else if (item.type == MediaItem.TYPE_IMAGE) {
            holder.baseImageView.setVisibility(View.VISIBLE);
            if (item.path != null && !item.path.isEmpty()) {
                File imageFile = new File(item.path);
                Glide.with(context).load(imageFile).
                        placeholder(R.drawable.default_pic).
                        error(R.drawable.default_pic).into(holder.baseImageView);
            } else {
                holder.baseImageView.setImageResource(R.drawable.default_pic);
            }

        } else if (item.type == MediaItem.TYPE_VIDEO) {
            holder.baseImageView.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
            // The video thumbnail is preferred. A value starting with "http" is loaded as a URL
            // string, and any other value is loaded as a local file.
            if (item.videoItem.thumbPath != null && !item.videoItem.thumbPath.isEmpty()) {
                if (item.videoItem.thumbPath.startsWith("http")) {
                    Glide.with(context).load(item.videoItem.thumbPath).
                            placeholder(R.drawable.default_pic).
                            error(R.drawable.default_pic).into(holder.baseImageView);
                } else {
                    File imageFile = new File(item.videoItem.thumbPath);
                    Glide.with(context).load(imageFile).
                            placeholder(R.drawable.default_pic).
                            error(R.drawable.default_pic).into(holder.baseImageView);
                }
            } else {
                // Without a thumbnail, a frame is loaded from the video itself: remote paths by
                // URL with the default placeholder, local paths through a file Uri with no
                // placeholder or error image.
                if (item.videoItem.path.startsWith("http")) {
                    Glide.with(context).load(item.videoItem.path).
                            placeholder(R.drawable.default_pic).
                            error(R.drawable.default_pic).into(holder.baseImageView);
                } else {
                    Glide.with(context).load(Uri.fromFile(new File(item.videoItem.path))).
                                into(holder.baseImageView);
                }
            }
        }


        // Selected cells get a translucent black tint over the picture; unselected cells clear the
        // tint so a recycled view does not keep it.
        if (item.isSelect == true) {
            holder.selImageView.setImageResource(R.drawable.checkbox_pressed);
            holder.baseImageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            holder.selImageView.setImageResource(R.drawable.checkbox_normal);
            holder.baseImageView.setColorFilter(null);
        }


        // Each listener captures this bind's position. itemClickedListener is called without a
        // null check, so it must be set before the user taps a cell.
        holder.baseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onItemClicked(position,list.get(position));
            }
        });

        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onItemClicked(position,list.get(position));
            }
        });

        holder.selImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MediaItem curItem = list.get(position);
                // A picture counts as damaged when decoding gives no bitmap or a width below 1.
                // The toast then shows and the selection stays unchanged; a good bitmap is
                // recycled right after the check.
                if (curItem.type == MediaItem.TYPE_IMAGE) {  //根据缩略图是否能正常显示判断文件损坏与否（此处可能导致不能识别的图片去不了显示的情况）
                    Bitmap bmp = BitmapFactory.decodeFile(curItem.path);
                    if (null == bmp){
                        ToastUtils.showShortToast("文件已损坏…");
                        return;
                    }
                    try{
                        if(bmp.getWidth()<1){
                            ToastUtils.showShortToast("文件已损坏…");
                            return;
                        }
                    }catch (Exception e){
                        ToastUtils.showShortToast("文件已损坏…");
                        return;
                    }
                    bmp.recycle();
                }
                // Unticking always succeeds and gives a slot back to the limit.
                if (curItem.isSelect == true) {
                    holder.selImageView.setImageResource(R.drawable.checkbox_normal);
                    holder.baseImageView.setColorFilter(null);
                    curCount--;
                    curItem.isSelect = false;
                } else {

                    // The check listener is told before the limit test, so it still fires for a
                    // tap that is then refused.
                    if (itemCheckListener != null) {
                        itemCheckListener.OnItemCheck(position,list.get(position));
                    }

                    // With maxCount 9 and 9 items ticked, a tenth tap shows the limit message,
                    // built from two string resources around the number 9, and leaves the item
                    // unselected.
                    if (curCount >= maxCount) {
                        Toast.makeText(context, context.getResources().getString(R.string.max_upload)+maxCount+context.getResources().getString(R.string.pictures_out_of_range), 3000).show();
                        return;
                    }

                    curCount++;

                    // The holder's views are updated directly rather than through a notify call,
                    // so only this cell changes.
                    holder.selImageView.setImageResource(R.drawable.checkbox_pressed);
                    holder.baseImageView.setColorFilter(Color.parseColor("#77000000"));

                    curItem.isSelect = true;

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class  MyViewHolder extends RecyclerView.ViewHolder {
        ImageView baseImageView;
        ImageView selImageView;
        ImageView playIcon;
        public MyViewHolder(View itemView) {
            super(itemView);
            baseImageView = (ImageView) itemView.findViewById(R.id.item_image);
            selImageView = (ImageView) itemView.findViewById(R.id.item_select);
            playIcon = (ImageView) itemView.findViewById(R.id.item_play_icon);
        }
    }


    /**
     * Clears every flag in the current list, sets curCount to 0 and redraws all cells.
     */
    public void clearAllSelector() {
        Iterator<MediaItem> iterator = list.iterator();
        while(iterator.hasNext()) {
            MediaItem item = iterator.next();
            item.isSelect = false;
            curCount = 0;
        }
        this.notifyDataSetChanged();
    }


    public void setOnItemClickedListener(OnItemClickedListener listener){
        this.itemClickedListener = listener;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) { this.itemCheckListener = listener; }

    /**
     * Returns the flagged items in list order, as a new list that holds the same item objects.
     */
    public ArrayList<MediaItem> getSelectItems() {
            ArrayList<MediaItem> selected_list = new ArrayList<MediaItem>();
            for (MediaItem item : list) {
                if (item.isSelect == true)
                    selected_list.add(item);
            }
        return selected_list;
    }


    /**
     * The selection is cleared on the old list first, so its items lose their flags and curCount
     * starts from 0 for the new list.
     */
    public void setDatas(ArrayList<MediaItem> m_list) {
        clearAllSelector();
        list = m_list;
        notifyDataSetChanged();
    }
}
