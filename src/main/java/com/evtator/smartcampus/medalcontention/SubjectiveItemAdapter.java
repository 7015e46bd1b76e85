/*
 * Binds a list of answer attachments to list rows, where each row shows either an entry tile for
 * adding an image, recording or video, or an existing image, recording or video. getView picks one
 * branch per item from its fileType, loads thumbnails through the shared ImageLoader, and wires
 * row views to the three caller-supplied listener interfaces. Holding the add-recording tile
 * starts a one-second Timer whose ticks pass through handler to show elapsed seconds, and
 * releasing it calls closeTimer. The caller must set mCurrentAnswerBean before recording can
 * start, because the touch handler reads its answerList.
 */
package com.evtator.smartcampus.medalcontention;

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
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartband.R;
import com.evtator.smartcampus.utils.MyConstant;
import com.evtator.smartcampus.utils.TimeConvertUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SubjectiveItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<AnswerItemBean> mList;
    /**
     * One process-wide loader instance, shared by every row and by both the image and the
     * video-thumbnail branches.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private MyOnTouchListener mTouchListener = null;
    private MyOnItemClickListener mItemClickListener = null;
    private MyDeleteClickListener mDeleteClickListener = null;
    /**
     * A new Timer is made on each press by startTimer. handler nulls it when the maximum length is
     * reached; closeTimer only cancels it.
     */
    private Timer mTimer;
    /**
     * Value of Message.what for the elapsed-seconds ticks that startTimer posts and handler
     * checks.
     */
    private final static int RECORDTIME = 0;
    /**
     * Tick counter, incremented on the Timer's background thread and carried to handler in
     * Message.arg1.
     */
    private int time;
    /**
     * Last elapsed-seconds value shown by handler; closeTimer resets it to 0.
     */
    private int recordTime;
    /**
     * Set from outside; while it is null, or lacks answer type 6 in answerList, the record tile
     * refuses to start.
     */
    public TaskAnswerBean mCurrentAnswerBean;
    /**
     * Fixed at construction, so every row gets the same delete-button treatment.
     */
    private boolean isShowDelBtn;

    public SubjectiveItemAdapter(Context context, List<AnswerItemBean> list, boolean isShowBtn) {
        this.mContext = context;
        this.mList = list;
        this.isShowDelBtn = isShowBtn;
        this.mInflater = LayoutInflater.from(mContext);

        // Empty URIs and failed loads both show empty_photo. Resetting before loading keeps a
        // recycled row from briefly showing the previous item's picture. RGB_565 uses 2 bytes per
        // pixel instead of ARGB_8888's 4, halving thumbnail memory, and each image fades in over
        // 300 ms.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    public void setTouchListener(MyOnTouchListener touchListener) {
        this.mTouchListener = touchListener;
    }

    public void setItemClickListener(MyOnItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    public void setDeleteClickListener(MyDeleteClickListener deleteClickListener) {
        this.mDeleteClickListener = deleteClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of an exception.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when items are added or
        // removed.
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: child views are looked up once per inflated row and cached in
        // its tag, so recycled rows skip findViewById.
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(com.evtator.edurelease.R.layout.task_answer_item_layout, null);
            holder.remarkAddRecordView = (RelativeLayout)convertView.findViewById(com.evtator.edurelease.R.id.remark_add_record_item_view);
            holder.remarkAddView = (RelativeLayout)convertView.findViewById(com.evtator.edurelease.R.id.remark_add_item_view);
            holder.remarkAddVideoView = (RelativeLayout)convertView.findViewById(com.evtator.edurelease.R.id.remark_add_video_item_view);
            holder.remarkImgFmView = (FrameLayout)convertView.findViewById(com.evtator.edurelease.R.id.remark_fm_item_view);
            holder.recordDisplayRl = (RelativeLayout) convertView.findViewById(com.evtator.edurelease.R.id.record_display);
            holder.remarkVideoItemView = (RelativeLayout)convertView.findViewById(com.evtator.edurelease.R.id.remark_video_item_view);
            holder.remarkImgView = (ImageView)convertView.findViewById(com.evtator.edurelease.R.id.remark_img_item_view);
            holder.remarkVideoImgView = (ImageView)convertView.findViewById(com.evtator.edurelease.R.id.remark_video_img_view);
            holder.addRecordImg = (ImageView)convertView.findViewById(com.evtator.edurelease.R.id.add_record_img);
            holder.tvRecordTime = (TextView)convertView.findViewById(com.evtator.edurelease.R.id.record_time);
            holder.tvTotalRecordTime = (TextView)convertView.findViewById(com.evtator.edurelease.R.id.tv_record_time);
            holder.playRecordImg = (ImageView) convertView.findViewById(com.evtator.edurelease.R.id.play_record_img);
            holder.deleteImg = (ImageView)convertView.findViewById(com.evtator.edurelease.R.id.delete_homework_img);
            holder.deleteRecord = (ImageView)convertView.findViewById(com.evtator.edurelease.R.id.delete_homework_record);
            holder.deleteVideoImg = (ImageView)convertView.findViewById(com.evtator.edurelease.R.id.delete_video_img);
            holder.spinner = (ProgressBar) convertView.findViewById(R.id.loading);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only hiding happens here, never re-showing, which is consistent because the flag cannot
        // change after construction.
        if(!isShowDelBtn) {
            holder.deleteImg.setVisibility(View.GONE);
            holder.deleteRecord.setVisibility(View.GONE);
            holder.deleteVideoImg.setVisibility(View.GONE);
        }

        // fileTypes 3, 4 and 5 are add-entry tiles. Every other value falls to the final branch,
        // which hides all three tiles and shows content for types 0, 1 and 2.
        if(mList.get(position).fileType == 3) {//添加图片入口
            holder.remarkAddVideoView.setVisibility(View.GONE);
            holder.remarkImgFmView.setVisibility(View.GONE);
            holder.remarkAddView.setVisibility(View.VISIBLE);
            holder.recordDisplayRl.setVisibility(View.GONE);
            holder.remarkAddRecordView.setVisibility(View.GONE);
            holder.remarkVideoItemView.setVisibility(View.GONE);
        } else if(mList.get(position).fileType == 4) {//添加录音入口
            holder.remarkAddVideoView.setVisibility(View.GONE);
            holder.remarkImgFmView.setVisibility(View.GONE);
            holder.remarkAddView.setVisibility(View.GONE);
            holder.recordDisplayRl.setVisibility(View.GONE);
            holder.remarkAddRecordView.setVisibility(View.VISIBLE);
            holder.remarkVideoItemView.setVisibility(View.GONE);
        } else if(mList.get(position).fileType == 5) {//添加视频入口
            holder.remarkAddVideoView.setVisibility(View.VISIBLE);
            holder.remarkImgFmView.setVisibility(View.GONE);
            holder.remarkAddView.setVisibility(View.GONE);
            holder.recordDisplayRl.setVisibility(View.GONE);
            holder.remarkAddRecordView.setVisibility(View.GONE);
            holder.remarkVideoItemView.setVisibility(View.GONE);
        } else {
            holder.remarkAddView.setVisibility(View.GONE);
            holder.remarkAddVideoView.setVisibility(View.GONE);
            holder.remarkAddRecordView.setVisibility(View.GONE);
            String imgUrl = mList.get(position).url;
            if(imgUrl != null && imgUrl.startsWith("/")) {
                imgUrl = "file://"+imgUrl;
            }

            if(mList.get(position).fileType == 0) {//图片
                holder.remarkImgFmView.setVisibility(View.VISIBLE);
                holder.recordDisplayRl.setVisibility(View.GONE);
                holder.remarkVideoItemView.setVisibility(View.GONE);

                // The anonymous listener needs an effectively final reference to this row's
                // holder.
                final ViewHolder h = holder;
                imageLoader.displayImage(imgUrl, holder.remarkImgView, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // A single spinner per row serves both the image and the
                                // video-thumbnail loads.
                                h.spinner.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                h.spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                h.spinner.setVisibility(View.GONE);
                            }
                        });

            } else if(mList.get(position).fileType == 1) {//录音
                holder.remarkVideoItemView.setVisibility(View.GONE);
                holder.remarkImgFmView.setVisibility(View.GONE);
                holder.recordDisplayRl.setVisibility(View.VISIBLE);
                // The stored audioLength is converted to a string and formatted for the
                // total-length label.
                holder.tvTotalRecordTime.setText(TimeConvertUtil.formatTurnM(String.valueOf(mList.get(position).audioLength)));
            } else if(mList.get(position).fileType == 2) {//视频
                holder.remarkVideoItemView.setVisibility(View.VISIBLE);
                holder.remarkImgFmView.setVisibility(View.GONE);
                holder.recordDisplayRl.setVisibility(View.GONE);
                String videoImgUrl = mList.get(position).videoImgUrl;
                if(videoImgUrl != null && videoImgUrl.startsWith("/")) {
                    videoImgUrl = "file://"+videoImgUrl;
                }

                final ViewHolder h = holder;
                imageLoader.displayImage(videoImgUrl, holder.remarkVideoImgView, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                h.spinner.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                h.spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // The thumbnail's pixel size is written back into the list item
                                // for the caller to read later. With ImageScaleType.EXACTLY, the
                                // decoded bitmap may already be scaled down to fit the view, so
                                // these are bitmap dimensions.
                                Bitmap bmp = loadedImage;
                                if(bmp != null) {
                                    int width = bmp.getWidth();
                                    int height = bmp.getHeight();
                                    mList.get(position).videoW = width;
                                    mList.get(position).videoH = height;
                                }

                                h.spinner.setVisibility(View.GONE);
                            }
                        });
            }
        }

        // Captured for the touch and click listeners below, which run long after this bind call
        // returns.
        final ViewHolder holderView = holder;
        holder.remarkAddRecordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording is only allowed when the current question accepts answer type 6.
                // Otherwise every touch shows a toast and returns false, so no further events of
                // that gesture arrive.
                if(mCurrentAnswerBean != null && mCurrentAnswerBean.answerList != null && mCurrentAnswerBean.answerList.containsKey(6)) {//判断本题答案是否包含答案类型6
                    int count = 0;
                    for(int i=0;i<mList.size();i++) {
                        // Only real attachments (image, recording, video) count toward the limit;
                        // the add-entry tiles of types 3 to 5 do not.
                        if(mList.get(i).fileType == 0 || mList.get(i).fileType == 1 || mList.get(i).fileType == 2) {
                            count = count + 1;
                        }
                    }

                    // The check runs on every touch event, not just the press. For example, with 9
                    // attached items a press shows the toast and returns false, so the press is
                    // not consumed.
                    if(count >= 9) {
                        ToastUtils.showShortToast("本题答案文件数量限制9个！");
                        return false;
                    }
                    // The raw event reaches the caller only when this row is the add-recording
                    // tile (type 4), and it arrives before the local icon and timer handling.
                    if(mTouchListener != null && mList.get(position).fileType == 4) {
                        mTouchListener.click(v, event);
                    }
                    // ACTION_DOWN starts the elapsed-time display; UP and CANCEL undo it
                    // identically, so a gesture the parent takes over still stops the timer.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            holderView.tvRecordTime.setVisibility(View.VISIBLE);
                            holderView.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_pressed);
                            startTimer(holderView);
                            break;
                        case MotionEvent.ACTION_UP:
                            holderView.tvRecordTime.setVisibility(View.GONE);
                            holderView.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_normal);
                            closeTimer();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holderView.tvRecordTime.setVisibility(View.GONE);
                            holderView.addRecordImg.setImageResource(com.evtator.edurelease.R.drawable.record_normal);
                            closeTimer();
                            break;
                    }
                    // Consuming the event is what lets this view receive the later UP or CANCEL
                    // for the same gesture.
                    return true;
                } else {
                    ToastUtils.showShortToast("本题答案不支持上传音频文件！");
                }
                return false;
            }
        });

        // Hands the caller the position plus this row's play icon and total-length label, so it
        // can update them itself.
        holder.recordDisplayRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener != null) {
                    mItemClickListener.itemClick(v, position, holderView.playRecordImg, holderView.tvTotalRecordTime);
                }
            }
        });

        // All three delete views report the same callback, and the listeners are rebound on every
        // getView call so a recycled row reports its current position.
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteClickListener != null) {
                    mDeleteClickListener.deleteClick(v, position);
                }
            }
        });

        holder.deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteClickListener != null) {
                    mDeleteClickListener.deleteClick(v, position);
                }
            }
        });

        holder.deleteVideoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteClickListener != null) {
                    mDeleteClickListener.deleteClick(v, position);
                }
            }
        });

        return convertView;
    }


    /**
     * Created during adapter construction, so it is bound to the looper of the constructing
     * thread. The TimerTask runs on a background thread and posts here, so the TextView is only
     * touched on that looper's thread.
     */
    private Handler handler = new Handler() {
        private ViewHolder holder = null;

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == RECORDTIME) {
                recordTime = msg.arg1;
                holder = (ViewHolder) msg.obj;
                holder.tvRecordTime.setText(recordTime + "s");
                // Ticks rise by exactly 1 each second, so the equality test is reached. Once
                // recordTime equals the maximum, the timer stops even while the finger is still
                // down.
                if(recordTime == MyConstant.HOMEWORK_RECORD_MAX_LENGTH) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
            }

        }
    };

    /**
     * Caches every child view of task_answer_item_layout that getView toggles or binds. Each
     * inflated row owns one instance through its tag.
     */
    private class ViewHolder {
        public RelativeLayout remarkAddRecordView;
        public RelativeLayout remarkAddView;
        public RelativeLayout remarkAddVideoView;
        public FrameLayout remarkImgFmView;
        public RelativeLayout remarkVideoItemView;
        public RelativeLayout recordDisplayRl;
        public ImageView addRecordImg;
        public ImageView playRecordImg;
        public TextView tvRecordTime;
        public TextView tvTotalRecordTime;
        public ImageView remarkImgView;
        public ImageView remarkVideoImgView;
        public ImageView deleteImg;
        public ImageView deleteRecord;
        public ImageView deleteVideoImg;
        public ProgressBar spinner;
    }

    /**
     * Delay 0 and period 1000 mean the first tick fires at once with time 1. A press therefore
     * shows 1s immediately, 2s after one second, and so on.
     */
    public void startTimer(ViewHolder holder) {
        time = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                time = time + 1;
                Message msg = new Message();
                msg.what = RECORDTIME;
                msg.arg1 = time;
                msg.obj = holder;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * The null check covers the case where handler already stopped and nulled the timer at maximum
     * length.
     */
    public void closeTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            recordTime = 0;
        }
    }

    /**
     * Receives every raw touch event on the add-recording tile once the type-6 and file-count
     * checks pass.
     */
    public interface MyOnTouchListener {
        void click(View view, MotionEvent event);
    }

    public interface MyOnItemClickListener {
        void itemClick(View v, int position, ImageView imageView, TextView tvTotalRecordTime);
    }

    /**
     * Reports the tapped delete view and its row position; removing the item and refreshing the
     * list is left to the caller.
     */
    public interface MyDeleteClickListener {
        void deleteClick(View v, int position);
    }

}
