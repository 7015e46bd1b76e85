/*
 * Renders a grid or list of homework attachments as tiles (image, video thumbnail, audio
 * recording, or one of three "add" placeholders), reading from one of two lists chosen by which
 * constructor ran. getView picks a tile type from each item's fileUrl sentinel and fileType, loads
 * pictures through the shared ImageLoader, and wires touch and click handlers that report back
 * through three optional callback interfaces. Holding the record tile starts a java.util.Timer
 * that ticks once a second on a background thread and posts each count to the handler, which
 * updates the on-screen seconds on the handler's thread. The timer fields, recordTime and
 * totalRecordTime are shared by all rows, so only one recording count runs at a time.
 */
package com.evtator.smartcampus.homework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evtator.smartband.R;
import com.evtator.smartcampus.flower.UploadFileBean;
import com.evtator.smartcampus.utils.MyConstant;
import com.evtator.smartcampus.utils.TimeConvertUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FamilyHomeworkPopAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Backing data in the default mode; stays null when the badge constructor is used.
     */
    private List<FeedbackWorkBean> mList;
    /**
     * Backing data in badge mode; stays null when the first constructor is used.
     */
    private List<UploadFileBean> mList2;
    private LayoutInflater mInflater;
    /**
     * Fixed by the constructor: true makes every list access use mList2, false uses mList.
     */
    private boolean isBadge = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private MyOnTouchListener mTouchListener = null;
    private MyOnItemClickListener mItemClickListener = null;
    private MyDeleteClickListener mDeleteClickListener = null;
    /**
     * Latest second count as delivered by the handler; closeTimer puts it back to 0 while a timer
     * still exists.
     */
    private int recordTime;
    /**
     * Counter written only by the timer thread, then copied into each message so the handler never
     * reads this field.
     */
    private int time;
    /**
     * Non-null while a count is running; the handler and closeTimer both cancel it.
     */
    private Timer mTimer;
    /**
     * Message code for a one-second tick, matched in handleMessage.
     */
    private static final int RECORDTIME = 0;
    /**
     * Set from recordTime when a press ends with ACTION_UP, but not on ACTION_CANCEL.
     */
    private int totalRecordTime;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        // Reused for each message; it holds the row whose tile should show the count.
        ViewHolder holder = null;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORDTIME:
                    recordTime = msg.arg1;
                    holder = (ViewHolder) msg.obj;
                    holder.tvRecordTime.setText(recordTime + "s");
                    // Ends the count once it reaches the configured maximum; for example, if the
                    // maximum were 60, the label stops at "60s" and no further ticks arrive.
                    if(recordTime == MyConstant.HOMEWORK_RECORD_MAX_LENGTH){
                        //停止录制报警器
                        mTimer.cancel();
                        mTimer.purge();
                        // Once this is null, a later closeTimer skips its whole body, so
                        // recordTime keeps the maximum value rather than returning to 0.
                        mTimer = null;
                    }
                    break;
            }
        }
    };

    public FamilyHomeworkPopAdapter(Context context, List<FeedbackWorkBean> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        // Missing or failed images show the empty_photo drawable, and views are cleared before
        // each load so recycled rows don't flash old pictures. Files are also cached on disk,
        // decoded at exact size and RGB_565 (2 bytes per pixel), and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

    }

    /**
     * Badge mode: same display options, but the items come from mList2, and isBadgeHomework
     * switches every later lookup to that list.
     */
    public FamilyHomeworkPopAdapter(Context context, List<UploadFileBean> list, boolean isBadgeHomework) {
        mContext = context;
        mList2 = list;
        isBadge = isBadgeHomework;
        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

    }

    public void setTouchListener(MyOnTouchListener listener){
        mTouchListener = listener;
    }

    public void setItemClickListener(MyOnItemClickListener listener){
        mItemClickListener = listener;
    }

    public void setDeleteClickListener(MyDeleteClickListener listener){
        mDeleteClickListener = listener;
    }

    @Override
    public int getCount() {
        // A missing list counts as empty and gives 0, so no rows are requested.
        if (isBadge)
            return (mList2 != null ? mList2.size() : 0);
        else
            return (mList != null ? mList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, there is no null guard; calling this when the active list is null
        // throws NullPointerException.
        return (isBadge ? mList2.get(position) : mList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the layout_ parameters on the XML root are not applied, and the
            // row gets the parent's default layout params.
            convertView = mInflater.inflate(com.evtator.edurelease.R.layout.remark_img_item, null);
            viewHolder.remarkAddRecordView = (RelativeLayout) convertView
                    .findViewById(com.evtator.edurelease.R.id.remark_add_record_item_view);
            viewHolder.remarkAddView = (RelativeLayout) convertView
                    .findViewById(com.evtator.edurelease.R.id.remark_add_item_view);
            viewHolder.remarkImgView = (ImageView) convertView
                    .findViewById(com.evtator.edurelease.R.id.remark_img_item_view);
            viewHolder.spinner = (ProgressBar)convertView
                    .findViewById(R.id.loading);
            viewHolder.addRecordImg = (ImageView)convertView
                    .findViewById(com.evtator.edurelease.R.id.add_record_img);
            viewHolder.tvRecordTime = (TextView)convertView
                    .findViewById(com.evtator.edurelease.R.id.record_time);
            viewHolder.recordDisplayRl = (RelativeLayout)convertView
                    .findViewById(com.evtator.edurelease.R.id.record_display);
            viewHolder.tvTotalRecordTime = (TextView)convertView
                    .findViewById(com.evtator.edurelease.R.id.tv_record_time);
            viewHolder.playRecordImg = (ImageView)convertView
                    .findViewById(com.evtator.edurelease.R.id.play_record_img);
            viewHolder.remarkImgFmView = (FrameLayout)convertView
                    .findViewById(com.evtator.edurelease.R.id.remark_fm_item_view);
            viewHolder.deleteImg = (ImageView)convertView
                    .findViewById(com.evtator.edurelease.R.id.delete_homework_img);
            viewHolder.deleteRecord = (ImageView)convertView
                    .findViewById(com.evtator.edurelease.R.id.delete_homework_record);

            viewHolder.remarkAddVideoView = (RelativeLayout)convertView.findViewById(com.evtator.edurelease.R.id.remark_add_video_item_view);
            viewHolder.remarkVideoItemView = (RelativeLayout)convertView.findViewById(com.evtator.edurelease.R.id.remark_video_item_view);
            viewHolder.remarkVideoImgView = (ImageView)convertView.findViewById(com.evtator.edurelease.R.id.remark_video_img_view);
            viewHolder.deleteVideoImg = (ImageView)convertView.findViewById(com.evtator.edurelease.R.id.delete_video_img);

            // Only the starting state of a new row; every branch below sets this view's visibility
            // again.
            viewHolder.remarkVideoItemView.setVisibility(View.VISIBLE);

            // Lets the else branch recover the holder from a recycled row without repeating
            // findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final copy so the anonymous listeners below can capture the holder that belongs to this
        // row.
        final ViewHolder holder = viewHolder;

        // Both branches share the same tile logic and differ only in which list they read.
        if (!isBadge) {
            // The strings "null", "record_null" and "video_null" mark placeholder tiles. fileUrl
            // is dereferenced here first, so it must not be null, or equals throws before the
            // later null check runs.
            if (mList.get(position).fileUrl.equals("null")) {
                viewHolder.remarkImgFmView.setVisibility(View.GONE);
                viewHolder.remarkAddView.setVisibility(View.VISIBLE);
                viewHolder.recordDisplayRl.setVisibility(View.GONE);
                viewHolder.remarkAddRecordView.setVisibility(View.GONE);
                viewHolder.remarkAddVideoView.setVisibility(View.GONE);
                viewHolder.remarkVideoItemView.setVisibility(View.GONE);
            } else if (mList.get(position).fileUrl.equals("record_null")) {
                viewHolder.remarkImgFmView.setVisibility(View.GONE);
                viewHolder.remarkAddView.setVisibility(View.GONE);
                viewHolder.recordDisplayRl.setVisibility(View.GONE);
                viewHolder.remarkAddRecordView.setVisibility(View.VISIBLE);
                viewHolder.remarkAddVideoView.setVisibility(View.GONE);
                viewHolder.remarkVideoItemView.setVisibility(View.GONE);
            } else if (mList.get(position).fileUrl.equals("video_null")) {
                viewHolder.remarkImgFmView.setVisibility(View.GONE);
                viewHolder.remarkAddView.setVisibility(View.GONE);
                viewHolder.recordDisplayRl.setVisibility(View.GONE);
                viewHolder.remarkAddRecordView.setVisibility(View.GONE);
                viewHolder.remarkAddVideoView.setVisibility(View.VISIBLE);
                viewHolder.remarkVideoItemView.setVisibility(View.GONE);
            } else {
                // A real attachment: every "add" placeholder is hidden first, and the type
                // branches below choose which content view appears.
                viewHolder.remarkAddView.setVisibility(View.GONE);
                viewHolder.remarkAddRecordView.setVisibility(View.GONE);
                viewHolder.remarkAddVideoView.setVisibility(View.GONE);
                viewHolder.remarkVideoItemView.setVisibility(View.GONE);
                String url = mList.get(position).fileUrl;
                //fileUrl保存的是web图片和本地文件图片的区别，网络图片前面无需处理
                if (url != null && url.startsWith("/")) {
                    url = "file://" + url;
                }

                // Type 3 shows the video thumbnail from videoImgUrl rather than fileUrl, after the
                // same local-path prefixing.
                if (mList.get(position).fileType == 3){
                    String videoImgUrl = mList.get(position).videoImgUrl;
                    if (videoImgUrl != null && videoImgUrl.startsWith("/")) {
                        videoImgUrl = "file://" + videoImgUrl;
                    }
                    viewHolder.remarkImgFmView.setVisibility(View.GONE);
                    viewHolder.recordDisplayRl.setVisibility(View.GONE);
                    viewHolder.remarkVideoItemView.setVisibility(View.VISIBLE);
                    // The single spinner in the row shows while the thumbnail loads and hides on
                    // failure or completion.
                    imageLoader.displayImage(videoImgUrl, viewHolder.remarkVideoImgView,
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.spinner.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    holder.spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    // Records the decoded thumbnail's pixel size on the item, so
                                    // code outside the adapter can read it later.
                                    if (loadedImage != null) {
                                        mList.get(position).videoW = loadedImage.getWidth();
                                        mList.get(position).videoH = loadedImage.getHeight();
                                    }
                                    holder.spinner.setVisibility(View.GONE);
                                }

                            });
                } else if (mList.get(position).fileType == 2){
                    // Type 2 is an audio recording: no picture is loaded, only the record panel
                    // and its formatted length.
                    viewHolder.remarkImgFmView.setVisibility(View.GONE);
                    viewHolder.recordDisplayRl.setVisibility(View.VISIBLE);
                    // audioLength is turned into a String before formatting, because formatTurnM
                    // takes a string.
                    viewHolder.tvTotalRecordTime.setText(TimeConvertUtil.formatTurnM(String.valueOf(mList.get(position).audioLength)));
                } else {
                    // Any other fileType is treated as an image and loaded from the prefixed
                    // fileUrl.
                    viewHolder.remarkImgFmView.setVisibility(View.VISIBLE);
                    viewHolder.recordDisplayRl.setVisibility(View.GONE);
                    imageLoader.displayImage(url, viewHolder.remarkImgView,
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.spinner.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    holder.spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    if (loadedImage != null) {
                                        // Image sizes are stored in the same videoW and videoH
                                        // fields as video thumbnails.
                                        mList.get(position).videoW = loadedImage.getWidth();
                                        mList.get(position).videoH = loadedImage.getHeight();
                                    }
                                    holder.spinner.setVisibility(View.GONE);
                                }

                            });
                }
            }

            // Set again on every getView, because recycled rows must capture the current position
            // and holder rather than the ones they were first bound to.
            viewHolder.remarkAddRecordView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the second-to-last row forwards raw events to the external listener;
                    // with 5 items, only position 3 does. The local counter below runs for
                    // whichever row is touched.
                    if(mTouchListener != null && position == mList.size() - 2){
                        mTouchListener.click(v, event);
                    }
                    switch(event.getAction()) {
                        // A press shows the seconds label, swaps in the pressed icon and starts
                        // counting from 0.
                        case MotionEvent.ACTION_DOWN://正在录制
                            holder.tvRecordTime.setVisibility(View.VISIBLE);
                            holder.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_pressed);
                            startTimer(holder);
                            break;
                        case MotionEvent.ACTION_UP://停止录制
                            holder.tvRecordTime.setVisibility(View.GONE);
                            holder.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_normal);
                            // Keeps the count reached before closeTimer resets recordTime to 0.
                            totalRecordTime = recordTime;
                            closeTimer();
                            break;
                        // A cancelled gesture stops the count without touching totalRecordTime.
                        case MotionEvent.ACTION_CANCEL:
                            holder.tvRecordTime.setVisibility(View.GONE);
                            holder.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_normal);
                            closeTimer();
                            break;
                    }
                    // Consuming ACTION_DOWN is what makes the view keep sending MOVE, UP and
                    // CANCEL for this gesture; returning false would lose the release.
                    return true;
                }
            });
        } else {
            // Same tile selection as above, applied to UploadFileBean items; the same non-null
            // rule holds for fileUrl.
            if (mList2.get(position).fileUrl.equals("null")) {
                viewHolder.remarkImgFmView.setVisibility(View.GONE);
                viewHolder.remarkAddView.setVisibility(View.VISIBLE);
                viewHolder.recordDisplayRl.setVisibility(View.GONE);
                viewHolder.remarkAddRecordView.setVisibility(View.GONE);
                viewHolder.remarkAddVideoView.setVisibility(View.GONE);
                viewHolder.remarkVideoItemView.setVisibility(View.GONE);
            } else if (mList2.get(position).fileUrl.equals("record_null")) {
                viewHolder.remarkImgFmView.setVisibility(View.GONE);
                viewHolder.remarkAddView.setVisibility(View.GONE);
                viewHolder.recordDisplayRl.setVisibility(View.GONE);
                viewHolder.remarkAddRecordView.setVisibility(View.VISIBLE);
                viewHolder.remarkAddVideoView.setVisibility(View.GONE);
                viewHolder.remarkVideoItemView.setVisibility(View.GONE);
            } else if (mList2.get(position).fileUrl.equals("video_null")) {
                viewHolder.remarkImgFmView.setVisibility(View.GONE);
                viewHolder.remarkAddView.setVisibility(View.GONE);
                viewHolder.recordDisplayRl.setVisibility(View.GONE);
                viewHolder.remarkAddRecordView.setVisibility(View.GONE);
                viewHolder.remarkAddVideoView.setVisibility(View.VISIBLE);
                viewHolder.remarkVideoItemView.setVisibility(View.GONE);
            } else {
                viewHolder.remarkAddView.setVisibility(View.GONE);
                viewHolder.remarkAddRecordView.setVisibility(View.GONE);
                viewHolder.remarkAddVideoView.setVisibility(View.GONE);
                viewHolder.remarkVideoItemView.setVisibility(View.GONE);
                String url = mList2.get(position).fileUrl;
                //fileUrl保存的是web图片和本地文件图片的区别，网络图片前面无需处理
                if (url != null && url.startsWith("/")) {
                    url = "file://" + url;
                }

                if (mList2.get(position).fileType == 3){
                    String videoImgUrl = mList2.get(position).videoImgUrl;
                    if (videoImgUrl != null && videoImgUrl.startsWith("/")) {
                        videoImgUrl = "file://" + videoImgUrl;
                    }
                    viewHolder.remarkImgFmView.setVisibility(View.GONE);
                    viewHolder.recordDisplayRl.setVisibility(View.GONE);
                    viewHolder.remarkVideoItemView.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(videoImgUrl, viewHolder.remarkVideoImgView,
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.spinner.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    holder.spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    if (loadedImage != null) {
                                        mList2.get(position).videoW = loadedImage.getWidth();
                                        mList2.get(position).videoH = loadedImage.getHeight();
                                    }
                                    holder.spinner.setVisibility(View.GONE);
                                }

                            });
                } else if (mList2.get(position).fileType == 2){
                    viewHolder.remarkImgFmView.setVisibility(View.GONE);
                    viewHolder.recordDisplayRl.setVisibility(View.VISIBLE);
                    viewHolder.tvTotalRecordTime.setText(TimeConvertUtil.formatTurnM(String.valueOf(mList2.get(position).audioLength)));
                } else {
                    viewHolder.remarkImgFmView.setVisibility(View.VISIBLE);
                    viewHolder.recordDisplayRl.setVisibility(View.GONE);
                    imageLoader.displayImage(url, viewHolder.remarkImgView,
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.spinner.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    holder.spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    if (loadedImage != null) {
                                        mList2.get(position).videoW = loadedImage.getWidth();
                                        mList2.get(position).videoH = loadedImage.getHeight();
                                    }
                                    holder.spinner.setVisibility(View.GONE);
                                }

                            });
                }
            }

            viewHolder.remarkAddRecordView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Position check against mList2's size; for example, 3 items forward only at
                    // position 1.
                    if(mTouchListener != null && position == mList2.size() - 2){
                        mTouchListener.click(v, event);
                    }
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN://正在录制
                            holder.tvRecordTime.setVisibility(View.VISIBLE);
                            holder.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_pressed);
                            startTimer(holder);
                            break;
                        case MotionEvent.ACTION_UP://停止录制
                            holder.tvRecordTime.setVisibility(View.GONE);
                            holder.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_normal);
                            totalRecordTime = recordTime;
                            closeTimer();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.tvRecordTime.setVisibility(View.GONE);
                            holder.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_normal);
                            closeTimer();
                            break;
                    }
                    return true;
                }
            });
        }

        // Hands the row's play icon and length label to the listener so it can update them during
        // playback.
        viewHolder.recordDisplayRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener != null){
                    mItemClickListener.itemClick(v, position, holder.playRecordImg, holder.tvTotalRecordTime);
                }
            }
        });

        // All three delete icons report the same (view, position) pair; the listener can tell them
        // apart by the view passed in.
        viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteClickListener != null){
                    mDeleteClickListener.deleteClick(v, position);
                }
            }
        });

        // Delete icon for the recording tile.
        viewHolder.deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteClickListener != null){
                    mDeleteClickListener.deleteClick(v, position);
                }
            }
        });

        // Delete icon for the video tile.
        viewHolder.deleteVideoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteClickListener != null){
                    mDeleteClickListener.deleteClick(v, position);
                }
            }
        });

        // Returns the recycled or newly inflated row with its visibility and listeners reset for
        // this position.
        return convertView;
    }

    /**
     * Caches child views per row; one instance lives in each row view's tag.
     */
    private class ViewHolder {
        public RelativeLayout remarkAddRecordView;
        public RelativeLayout remarkAddView;
        public ImageView remarkImgView;
        public ProgressBar spinner;
        public ImageView addRecordImg;
        public TextView tvRecordTime;
        public RelativeLayout recordDisplayRl;
        public TextView tvTotalRecordTime;
        public ImageView playRecordImg;
        public FrameLayout remarkImgFmView;
        public ImageView deleteImg;
        public ImageView deleteRecord;

        public RelativeLayout remarkAddVideoView;
        public RelativeLayout remarkVideoItemView;
        public ImageView remarkVideoImgView;
        public ImageView deleteVideoImg;
    }

    /**
     * Gets raw touch events from the record tile of the second-to-last row only.
     */
    public interface MyOnTouchListener{
        public void click(View v, MotionEvent event);
    }

    /**
     * Called when a recording tile is clicked, with that row's play icon and length text.
     */
    public interface MyOnItemClickListener{
        public void itemClick(View v, int position, ImageView img, TextView tv);
    }

    /**
     * Called from any of the three delete icons with the row's position.
     */
    public interface MyDeleteClickListener{
        public void deleteClick(View v, int position);
    }

    /**
     * The first run has 0 delay, so the label shows "1s" at once, then "2s" about a second later,
     * and so on. The run() body executes on the Timer's own background thread.
     */
    public void startTimer(ViewHolder holder){
        time = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Incremented before sending, so the first message carries 1, not 0.
                time ++;
                // A fresh Message each tick carries the count in arg1 and the target row in obj to
                // the handler.
                Message msg = new Message();
                msg.what = RECORDTIME;
                msg.arg1 = time;
                msg.obj = holder;
                handler.sendMessage(msg);
            }
        }, 0L, 1000L);
    }

    /**
     * Does nothing once the handler has already cancelled and nulled mTimer at the maximum length.
     */
    public void closeTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            // Resets the shared count so the next ACTION_UP doesn't copy a stale value.
            recordTime = 0;
        }
    }
}
