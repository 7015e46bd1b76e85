/*
 * Builds a popup for composing a homework feedback entry: a text box capped at 128 characters, a
 * badge label and a horizontal strip of attachments. The attachment list always ends with three
 * placeholder entries, for adding an image, recording audio and adding a video. Real items are
 * therefore inserted at size minus three, and the counter shows size minus three out of nine.
 * Holding the record tile drives MediaRecorder through startRecord and stopRecord, and the release
 * adds an audio entry. Tapping an audio entry plays it through LMediaPlayerManger while a timer
 * posts elapsed seconds to a Handler that updates the tile. Image, video, badge and add actions
 * are passed on to the PopOnClickListener or AddVideoListener given to the window.
 */
package com.evtator.smartcampus.homework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.flower.PopOnClickListener;
import com.evtator.smartcampus.utils.MyConstant;
import com.evtator.smartcampus.utils.TimeConvertUtil;
import com.evtator.smartcampus.view.HorizontalListView;
import com.evtator.smartcampus.view.EvtatorPopupWindow;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends EvtatorPopupWindow, whose inherited mContext and view fields are filled in by the
 * constructor before the content view is set.
 */
public class FamilyHomeworkPopWin extends EvtatorPopupWindow {
    private HorizontalListView listView;//评语添加图片的列表
    private ImageView imgView;//录音播放图标
    private Button addBtn;//隐藏的按钮
    private Button delBtn;

    /**
     * Holds real attachments followed by three placeholders whose fileUrl is "null", "record_null"
     * and "video_null"; the counter and the click positions rely on that tail.
     */
    public ArrayList<FeedbackWorkBean> imgList;//需要进行显示的图片列表
    private EditText editText;//评语文本输入
    private TextView awardView;//评语弹窗中的徽章
    private ImageView addImgView;//评语弹窗中添加图片的按钮
    private TextView imgCountView;//图片个数布局
    /**
     * Kept in step with the edit box by the TextWatcher and returned by getRemarkText; stays null
     * if no text was passed in and the user never types.
     */
    public String descriptionText;//得到的用户输入的文本

    private FamilyHomeworkPopAdapter remarkImgListviewAdapter;

    /**
     * Created anew by each startRecord, then released and set to null by stopRecord.
     */
    private MediaRecorder mMediaRecorder = null;
    /**
     * Directory under the app's internal files dir where each recording is written.
     */
    private String mFilePath="";
    /**
     * Wall-clock times of the press and the release on the record tile; their difference decides
     * whether a clip is kept and what its audioLength is.
     */
    private long startTime = 0, endTime = 0;
    /**
     * Message code the playback timer sends to handler.
     */
    private static final int RECORDTIME = 1;
    private TextView recordTimeView;//录音时长


    private LMediaPlayerManger mediaPlayer;

    /**
     * Path of the latest recording, stored into the audio entry on release.
     */
    private String recordPath;//录音文件的路径
    private Timer myTimer;
    /**
     * Seconds counted by the recording timer; reaching the maximum length makes the timer stop the
     * recording itself.
     */
    private int recordTime2;
    private File mAudioFile;



    /**
     * True from the start of playback until playEndOrFail. It gates that method and the handler's
     * label updates, and a tap on an audio entry toggles on it.
     */
    private volatile boolean isPlaying = false;
    /**
     * Set by a delete so that the list's next item click returns at once, one time only.
     */
    private boolean isDeleteRes = false;
    private int currentTime = 0;
    /**
     * Total length of the entry being played, as text, used to restore the label when playback
     * ends.
     */
    private String autioTime = null;
    private AnimationDrawable animDrawable;
    /**
     * Filled only by getMyImgList.
     */
    private ArrayList<String> myImgList=new ArrayList<>();

    public FamilyHomeworkPopWin(Context mContext, final PopOnClickListener popOnClickListener, String descriptionText, String awardText, ArrayList<FeedbackWorkBean> list, String otherDescription) {
        this.mContext = mContext;
        // Ends in a slash, so each recording path is this directory plus a millisecond timestamp
        // plus .amr.
        mFilePath=this.mContext.getFilesDir()+"/record/";

        view = LayoutInflater.from(mContext).inflate(R.layout.badge_remark_add_layout, null);
        imgView=(ImageView) LayoutInflater.from(mContext).inflate(R.layout.remark_img_item,null).findViewById(R.id.play_record_img);

        imgList = new ArrayList<>();
        editText = (EditText) view.findViewById(R.id.remark_edit_view);
        awardView = (TextView) view.findViewById(R.id.remark_award_text);
        addImgView = (ImageView) view.findViewById(R.id.remark_edit_img);
        addImgView.setImageResource(R.drawable.add_insert_picture);
        imgCountView = (TextView) view.findViewById(R.id.remark_img_count_text);
        listView = (HorizontalListView) view.findViewById(R.id.remark_img_listview);
        addBtn = (Button) view.findViewById(R.id.add_btn);
        delBtn = (Button) view.findViewById(R.id.del_btn);
        addBtn.setVisibility(View.GONE);
        delBtn.setVisibility(View.GONE);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        awardView.setText(awardText);
        awardView.setTextSize(14);
        awardView.setBackgroundResource(R.drawable.assing_homework_bag);
        awardView.setTextColor(Color.WHITE);
        awardView.setGravity(Gravity.CENTER);
        //设置为3个空图片，表示从添加图片、添加录音、添加视频
        imgList = new ArrayList<>();
        FeedbackWorkBean fb = new FeedbackWorkBean();
        fb.fileUrl = "null";
        imgList.add(fb);
        FeedbackWorkBean fb1 = new FeedbackWorkBean();
        fb1.fileUrl = "record_null";
        imgList.add(fb1);
        FeedbackWorkBean fb2=new FeedbackWorkBean();
        fb2.fileUrl="video_null";
        imgList.add(fb2);
        // Shows 0/9 here, since only the three placeholders exist.
        imgCountView.setText((imgList.size()-3) + "/9");
        remarkImgListviewAdapter = new FamilyHomeworkPopAdapter(this.mContext, imgList);
        // The record tile reports raw touches here: a press starts recording, a release decides
        // whether to keep the clip, and a cancel discards it.
        remarkImgListviewAdapter.setTouchListener(new FamilyHomeworkPopAdapter.MyOnTouchListener() {

            @Override
            public void click(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        // startRecord clears isPermission when the mic cannot be opened. This
                        // release stops the timer and recorder, resets the flag, so the next press
                        // can try again, and adds nothing.
                        if(!isPermission){
                            isPermission = true;
                            stopRecord();
                            return ;
                        }
                        // Nine real items means the list is full, so the fresh recording is
                        // stopped and not added.
                        if (imgList.size()-3 == 9) {
                            stopRecord();
                            Toast.makeText(mContext, "最多只能添加9条内容！", 1500).show();
                            return;
                        }
                        endTime = System.currentTimeMillis();
                        FeedbackWorkBean item = new FeedbackWorkBean();
                        // Whole seconds, by integer division, must exceed the minimum; for example
                        // 2999 ms counts as 2.
                        if ((int) ((endTime - startTime) / 1000) > MyConstant.HOMEWORK_RECORD_MIN_LENGTH) {
                            item.fileType = 2;
                            item.type = 172;
                            item.fileUrl = recordPath;
                            // The long quotient is floored before 0.5 is added, so rounding gives
                            // the floored seconds plus one: 3700 ms gives 3, then 3.5, then 4.
                            item.audioLength=Math.round((endTime-startTime)/1000 + 0.5f);
                            if(item.audioLength > MyConstant.HOMEWORK_RECORD_MAX_LENGTH){
                                item.audioLength = MyConstant.HOMEWORK_RECORD_MAX_LENGTH;
                            }
                            // Inserted before the three placeholders so they stay last.
                            imgList.add(imgList.size()-3, item);
                            remarkImgListviewAdapter.notifyDataSetChanged();
                            imgCountView.setText((imgList.size()-3) + "/9");
                            // stop() finalizes the file that recordPath names.
                            stopRecord();
                        } else {
                            stopRecord();
                            Toast.makeText(mContext, "录音时间太短,请长按录音!", 3000).show();
                            return;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        break;
                }
            }
        });
        listView.setAdapter(remarkImgListviewAdapter);

        //若传递过来描述文本不为空，就将其显示到编辑框，便于更改
        if (descriptionText != null) {
            this.descriptionText = descriptionText;
            editText.setText(descriptionText);
            editText.setSelection(descriptionText.length());
        }else{
            editText.setHint("请输入");
        }
        //若列表点击过来的数据不为空，在进入详情页的时候就显示这些数据
        if(null != list && list.size()>0 ){
            // Rebuilds the list so the placeholders stay at the end, then copies each non-null
            // source bean field by field into a new bean rather than holding the caller's objects.
            imgList.clear();
            FeedbackWorkBean fb3 = new FeedbackWorkBean();
            fb3.fileUrl = "null";
            imgList.add(fb3);
            FeedbackWorkBean fb4 = new FeedbackWorkBean();
            fb4.fileUrl = "record_null";
            imgList.add(fb4);
            FeedbackWorkBean fb5 = new FeedbackWorkBean();
            fb5.fileUrl="video_null";
            imgList.add(fb5);
            for(int i = 0; i < list.size(); i++){
                FeedbackWorkBean d = new FeedbackWorkBean();
                if(null != list.get(i)) {
                    d.fileUrl = list.get(i).fileUrl;
                    d.fileType = list.get(i).fileType;
                    d.type = list.get(i).type;
                    d.audioLength = list.get(i).audioLength;
                    d.isLocal = list.get(i).isLocal;
                    d.fileId = list.get(i).fileId;
                    d.videoImgUrl = list.get(i).videoImgUrl;
                    // Each copy goes just before the placeholders, which keeps the source order.
                    imgList.add(imgList.size()-3,d);
                }
            }
            imgCountView.setText((imgList.size()-3) + "/9");
            remarkImgListviewAdapter.notifyDataSetChanged();
        }

        //当添加数据后，可继续显示原来的文本描述
        if((otherDescription) != null){
            this.descriptionText = otherDescription;
            editText.setText(otherDescription);
            editText.setSelection(otherDescription.length());
        }

        // Fires for audio entries only. The adapter passes that tile's image and duration label,
        // so the animation and elapsed time appear on the tapped tile.
        remarkImgListviewAdapter.setItemClickListener(new FamilyHomeworkPopAdapter.MyOnItemClickListener() {
            @Override
            public void itemClick(View view,int position,ImageView showImg,TextView audioTime ) {
                if(imgList.get(position).fileType==2) {
                    //点击播放录音，若正在播放，就停止播放；若没在播放，就播放，同时显示时长
                    if (!isPlaying) {
                        // Saved so playEndOrFail can restore the total length once playback ends.
                        autioTime = String.valueOf(imgList.get(position).audioLength);
                        //播放动画
                        animDrawable = (AnimationDrawable) showImg.getBackground();
                        if (animDrawable != null) {
                            animDrawable.start();
                        }
                        // Must be set before playback starts, because the handler and
                        // playEndOrFail both write to this label.
                        recordTimeView = audioTime;
                        startPlayRecord(imgList.get(position).fileUrl,audioTime,autioTime,position);
                    } else {
                        //如果是正在播放时，立即停止播放
                        playEndOrFail();
                    }
                }
            }
        });

        remarkImgListviewAdapter.setDeleteClickListener(new FamilyHomeworkPopAdapter.MyDeleteClickListener() {
            @Override
            public void deleteClick(View view, int position) {
                // Stops any playback before the list changes.
                playEndOrFail();
                imgList.remove(position);
                imgCountView.setText((imgList.size()-3) + "/9");
                // Makes the list's next item click return early without acting.
                isDeleteRes = true;
                remarkImgListviewAdapter.notifyDataSetChanged();
            }
        });

        //listview的监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isDeleteRes){
                    isDeleteRes = false;
                    return ;
                }
                // Positions are read from the end of the list. With two real items the list has
                // five entries, so 2 is add-image, 3 is record and 4 is add-video.
                if (position == imgList.size()-3) {
                    playEndOrFail();
                    // Fewer than 12 entries means fewer than nine real items.
                    if (imgList.size() < 12) {
                        popOnClickListener.lastItemtemClick();//点击图片添加按钮后的调用的点击事件
                    } else {
                        Toast.makeText(mContext, "最多只能添加9个资源！", 1500).show();
                    }
                } else if(position == imgList.size()-2){
                    //录音按钮由触摸事件处理
                }else if( position == imgList.size()-1 ) {
                    playEndOrFail();
                    if (imgList.size() < 12) {
                        //添加视频点击
                        if(mAddVideoListener != null){
                            mAddVideoListener.addVideo(position);
                        }
                    } else {
                        Toast.makeText(mContext, "最多只能添加9个资源！", 1500).show();
                    }
                }else{
                    // fileType 3 is treated as a video and 2 as audio; any other type goes to the
                    // caller as an image tap.
                    if(imgList.get(position).fileType == 3 ){
                        playEndOrFail();
                        //播放本地录像
                        if(mAddVideoListener != null){
                            mAddVideoListener.playVideo(position);
                        }
                    }else if(imgList.get(position).fileType == 2){
                        //音频事件交由适配器处理
                    }
                    else {
                        playEndOrFail();
                        popOnClickListener.itemClick(position);//点击图片后的回调
                    }
                }
            }
        });
        // Same action and limit as tapping the add-image placeholder.
        addImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playEndOrFail();
                //点击评语添加图片
                //限制最多只能添加9个文件
                if (imgList.size() < 12) {
                    popOnClickListener.lastItemtemClick();
                } else {
                    Toast.makeText(mContext, "最多只能添加9个资源！", 1500).show();
                }
            }
        });
        awardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playEndOrFail();
                popOnClickListener.awardClick();
            }
        });

        // Only afterTextChanged is used, to mirror the text into descriptionText.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                FamilyHomeworkPopWin.this.descriptionText = String.valueOf(editable);
            }
        });
        // With outside touch and focus enabled, a tap outside closes the window and the edit box
        // can take keyboard input.
        setOutsideTouchable(true);
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(com.evtator.smartband.R.style.take_photo_anim);
    }

    /**
     * Appends the fileUrl of each non-audio entry to myImgList without clearing it first, so a
     * second call with the same list adds those URLs again.
     */
    public void getMyImgList(ArrayList<FeedbackWorkBean> list) {
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).fileType != 2){
                myImgList.add(list.get(i).fileUrl);
            }
        }
    }

    /**
     * 拍照过程中需要刷新图片列表，用到此方法
     *
     * @param list
     */
    public void addImgList(ArrayList<FeedbackWorkBean> list) {
        // Inserts the new items before the placeholders; this method itself does not check the
        // nine-item cap.
        imgList.addAll(imgList.size()-3,list);
        imgCountView.setText((imgList.size()-3) + "/9");
        remarkImgListviewAdapter.notifyDataSetChanged();
    }

    /**
     * 获取当前评语的图片
     */
    public ArrayList<FeedbackWorkBean> getRemarkImages() {
        // Returns the live list, placeholders included, not a copy.
        return imgList;
    }

    public String getRemarkText() {
        return descriptionText;
    }

    /**
     * 当图片或视频列表更新后刷新它
     */
    public void updateImgList(ArrayList<FeedbackWorkBean> list) {
        // Replaces everything, so the passed list must end with the three placeholders for the
        // counter and the click positions to come out right.
        imgList.clear();
        imgList.addAll(list);
        imgCountView.setText((imgList.size()-3) + "/9");
        remarkImgListviewAdapter.notifyDataSetChanged();
    }

    /**
     * 录音过程
     */
    private boolean isPermission = true;
    /**
     * Called on press. It stops any playback, starts a one-second timer that ends recording at the
     * maximum length, then sets up MediaRecorder to write AMR-NB to a new timestamped file.
     */
    private void startRecord() {
        playEndOrFail();
        recordTime2 = 0;
        // The timer starts before the recorder is set up, so after an early return it keeps
        // running until stopRecord cancels it.
        myTimer = new Timer();
        //为定时器安排在指定的时间开始进行重复的固定速率执行任务。
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked before incrementing, and the first run happens at once with 0, so
                // stopRecord fires roughly the maximum number of seconds after the press.
                if(recordTime2 == MyConstant.HOMEWORK_RECORD_MAX_LENGTH){
                    stopRecord();
                    return ;
                }
                recordTime2++;
            }
        }, 0, 1000);
        mMediaRecorder = new MediaRecorder();
        try{
            // 第一步设置音频源（MediaRecorder.AudioSource.MIC表示麦克风）
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }catch(Exception e){
            // Clearing isPermission makes the following release skip adding an entry.
            isPermission = false;
            Toast.makeText(mContext, "录音功能无法使用，请检查录音权限！", 1500).show();
            return;
        }
        // 第二步设置音频输出格式（AMR_NB的音频质量低，但文件体积小）
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 第三步设置音频采样率
        mMediaRecorder.setAudioSamplingRate(44100);
        // 第四步设置音频编码格式（MediaRecorder.AudioEncoder.AMR_NB音频质量低，体积小）
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mMediaRecorder.setAudioEncodingBitRate(96000);
        // 设置音频文件的名称(采用时间命名)
        recordPath = mFilePath+System.currentTimeMillis() + ".amr";

        mAudioFile = new File(recordPath);
        // Creates the record directory on first use.
        if(!mAudioFile.getParentFile().exists()) {
            mAudioFile.getParentFile().mkdirs();
        }
        try {
            mAudioFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
        // 第五步准备录音
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 第六步录音开始
        try{
            // A failure here also leaves no usable clip, so the release handler learns of it
            // through isPermission.
            mMediaRecorder.start();
        }catch(Exception e){
            isPermission = false;
            Toast.makeText(mContext, "录音功能无法使用，请检查录音权限！", 1500).show();
            return;
        }
    }

    //停止录音传递结果
    public void stopRecord() {
        // Called on release, on cancel and from the recording timer. Every step checks for null,
        // so a second call leaves the recorder alone.
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                // stop() throws if the recorder never started, for example after a failed
                // permission check or a press that was too short. The same recorder is then still
                // released below.
                mMediaRecorder.stop();
            } catch (Exception e) {
                Log.d("AddHomeworkPopWin", e.getMessage() + "");
            }
            if(mMediaRecorder != null) {
                // Released and nulled so a later stopRecord skips it and startRecord builds a new
                // one.
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }
//开始播放录音
private void startPlayRecord(String recordUrl,final TextView autioTime, final String auRecordTime, final int position) {

    // A null URL leaves isPlaying false, so nothing starts.
    if (recordUrl != null) {
        mediaPlayer=new LMediaPlayerManger();
        isPlaying = true;
        // On completion, playEndOrFail resets the tile's label and animation.
        mediaPlayer.playMusic(1,  recordUrl, new LMediaPlayerManger.PlayMusicCompleteListener() {
            @Override
            public void playMusicComplete(int position) {
                playEndOrFail();
            }

            @Override
            public void playMusicStart(int posi) {
                // Started only once playback begins. Every 50 ms it posts the current second plus
                // one, so a position of 2300 ms shows as 3.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            currTime = mediaPlayer.getCurrentPosition() / 1000;
                            Message msg = new Message();
                            msg.what = RECORDTIME;
                            msg.arg1 = currTime + 1;
                            // Posted to handler because this timer runs on its own thread, and the
                            // label is changed on the thread that created handler.
                            handler.sendMessage(msg);
                        }
                    }
                }, 0, 50);
            }
        });
    }
}
    private Timer mTimer;
    int currTime;

    /**
     * 停止播放，同时动画和播放时长也要停止
     */
    public void playEndOrFail() {
        // Returns at once when nothing is playing, so the many calls from click handlers have no
        // effect when idle.
        if (isPlaying) {
            isPlaying = false;
            recordTimeView.setText(TimeConvertUtil.formatTurnM(autioTime));
            if (animDrawable != null) {
                // Frame 0 puts the animation back to its resting image.
                animDrawable.selectDrawable(0);
                animDrawable.stop();
            }
            if (mTimer != null) {
                // Cancelling ends the 50 ms updates, so no new elapsed time is posted after the
                // total length is restored.
                mTimer.cancel();
                mTimer.purge();
            }
            if (null != mediaPlayer) {
                mediaPlayer.stopMediaPlayer();
            }
        }
    }

    //接收计时器的数据，并显示在播放录音上
    private Handler handler = new Handler() {
        // Built with the no-argument constructor, so it handles messages on the looper of the
        // thread that created the popup.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECORDTIME:
                    // Messages still queued after playEndOrFail are dropped here, so they cannot
                    // overwrite the restored total length.
                    if (isPlaying) {
                        currentTime = msg.arg1;
                        recordTimeView.setText(TimeConvertUtil.formatTurnM(String.valueOf(currentTime)));
                    } else {
                        return;
                    }
                    break;
            }
        }
    };
    //区分视频播放和点击图片的回调
    private AddVideoListener mAddVideoListener;
    /**
     * addVideo receives the add-video placeholder's position, and playVideo the position of an
     * entry with fileType 3.
     */
    public interface AddVideoListener{
        void playVideo(int position);
        void addVideo(int position);
    }
    /**
     * Without a listener, taps on video tiles and on the add-video placeholder do nothing.
     */
    public void setAddVideoListener(AddVideoListener listener){
        this.mAddVideoListener = listener;
    }

}
