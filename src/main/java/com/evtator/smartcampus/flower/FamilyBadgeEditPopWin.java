/*
 * Shows a popup for editing a badge award: a title, a remark typed or filled by held-button speech
 * recognition, a bonus-point value stepped by plus and minus buttons, and a strip of up to nine
 * attachments (images, videos, voice notes). Text watchers and button handlers write edits
 * straight into the shared BadgeInfo, which callers read back through getRemarkData and
 * getRemarkImages. The attachment list is built with two placeholder entries at its end, an
 * add-image tile then an add-video tile, and every insert here keeps them last, so the real count
 * is size minus two. Voice notes are recorded while a tile is held and played back with a timer
 * that posts progress to a Handler. Picking, previewing and saving are passed to the
 * PopOnClickListener and AddVideoListener.
 */
package com.evtator.smartcampus.flower;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.homework.FamilyHomeworkPopAdapter;
import com.evtator.smartcampus.utils.MyConstant;
import com.evtator.smartcampus.utils.SpeechRecognizerTool;
import com.evtator.smartcampus.utils.TimeConvertUtil;
import com.evtator.smartcampus.view.HorizontalListView;
import com.evtator.smartcampus.view.EvtatorPopupWindow;
import com.evtator.smartcampus.view.VoiceWaveView;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FamilyBadgeEditPopWin extends EvtatorPopupWindow {
    /**
     * Message code the playback timer posts to the handler to refresh the elapsed-time label.
     */
    private static final int RECORDTIME = 1;
    /**
     * Press and release times of a record gesture, in milliseconds; their difference decides
     * whether a recording is kept and its rounded length.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Set by a delete click so that the list item click that follows it is ignored once.
     */
    private boolean isDeleteRes;
    private Context mContext;
    public View view;
    private HorizontalListView listView;
    private ImageView addImgView;
    private ImageView voiceEditBtn;
    private EditText editText;
    private TextView awardView;
    /**
     * Attachments shown in the strip, with the two placeholder tiles kept as its last two entries.
     */
    public ArrayList<UploadFileBean> imgList;
    private TextView imgCountView;
    private FamilyHomeworkPopAdapter remarkImgListviewAdapter;
    private BadgeEditPopWin.OnDeleteImgListener mOnDeleteImgListener = null;

    /**
     * init must run before the text fields are touched, because it inflates and binds them. Its
     * watchers are already attached, so each setText below also writes back into mBean. A non-null
     * remark argument replaces the bean's remark and is cut to 64 characters, so a 70-character
     * remark keeps only its first 64.
     */
    public FamilyBadgeEditPopWin(Context context, BadgeInfo bean, PopOnClickListener popOnClickListener, String awardText, ArrayList<String> localImgList, String remark) {
        super();
        mContext = context;
        mBean = bean;

        // The speech tool is created here and destroyed in dismiss, so one tool serves the whole
        // life of the popup.
        mSpeechRecognizerTool = new SpeechRecognizerTool(mContext);
        mSpeechRecognizerTool.createTool();

        init(popOnClickListener, mBean, awardText);
        if (mBean.badgeRemark != null) {
            this.editText.setText(mBean.badgeRemark);
            this.editText.setSelection(mBean.badgeRemark.length());
        } else {
            this.editText.setHint("请输入评语内容");
        }

        if (mBean.badgeTitle != null){
            this.titleEditView.setText(mBean.badgeTitle);
        }

        if (remark != null) {
            if (remark.length() > 64) {
                remark = remark.substring(0, 64);
            }
            mBean.badgeRemark = remark;
            this.editText.setText(remark);
            this.editText.setSelection(remark.length());
        }
    }

    /**
     * True from the start of voice-note playback until playEndOrFail; gates the label updates in
     * the handler and decides whether a tap plays or stops.
     */
    private boolean isPlaying=false;
    private LMediaPlayerManger mediaPlayer;
    private AnimationDrawable animDrawable;
    private TextView recordTimeView;
    /**
     * Length in seconds, as a string, of the clip now playing; used to restore its label when
     * playback ends.
     */
    private String autioTime=null;
    private Timer mTimer;
    /**
     * Playback position in whole seconds, written by the playback timer thread.
     */
    int currTime;
    private VoiceWaveView rippleView;
    private TextView titleEditView;

    private AddVideoListener mAddVideoListener;

    private  TextView bonusPointsTextView;
    private  ImageView addBtn;
    private  ImageView delBtn;

    /**
     * Callbacks for the add-video tile and for tapping an existing video entry, each given the
     * list position.
     */
    public interface AddVideoListener
    {
        void addVideo(int position);
        void playVideo(int position);
    }

    private File mAudioFile;
    private MediaRecorder mMediaRecorder = null;
    private Timer myTimer;
    /**
     * Seconds counted by the recording timer; recording stops once it reaches the maximum length.
     */
    private int recordTime2;
    /**
     * Directory for new recordings, a record folder at the root of external storage.
     */
    private String mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/record/";
    private String recordPath;
    /**
     * Cleared when the recorder cannot be started, so the next release only stops it and adds
     * nothing.
     */
    private boolean isPermission = true;
    private BadgeInfo mBean;
    private SpeechRecognizerTool mSpeechRecognizerTool;
    /**
     * Inflates the layout, binds every view and wires all listeners; the bean passed in is the
     * same object as mBean, so the handlers here read and change the state the caller gets back.
     */
    private void init(
            final PopOnClickListener popOnClickListener, final BadgeInfo badge, String awardText){
        view = LayoutInflater.from(mContext).inflate(R.layout.family_badge_remark_popwin_layout, null);
        titleEditView = (TextView) view.findViewById(R.id.remark_title_view);

        editText = (EditText) view.findViewById(R.id.remark_edit_view);
        awardView = (TextView) view.findViewById(R.id.remark_award_text);
        addImgView = (ImageView) view.findViewById(R.id.remark_edit_img);
        imgCountView = (TextView) view.findViewById(R.id.remark_img_count_text);
        listView = (HorizontalListView) view.findViewById(R.id.remark_img_listview);

        voiceEditBtn = (ImageView) view.findViewById(R.id.voice_edit_btn);
        rippleView = (VoiceWaveView) view.findViewById(R.id.ripple_view);


        addBtn = (ImageView) view.findViewById(R.id.add_btn);
        delBtn = (ImageView) view.findViewById(R.id.del_btn);
        bonusPointsTextView = (TextView) view.findViewById(R.id.bonuspoint_text);
        bonusPointsTextView.setText("" + badge.bonuspoint);

        RelativeLayout editLayout = (RelativeLayout) view.findViewById(R.id.btn_ll);
        // For the user type flagged by getUserType the btn_ll layout is hidden but still takes its
        // space, since INVISIBLE, not GONE, is used.
        if(GlobalMessageData.instance().getUserType()){
            editLayout.setVisibility(View.INVISIBLE);
        }

        // Speech recognition runs only while the button is held: down starts it and shows the
        // wave, up stops it. Returning true for down and up claims the gesture so the up event
        // arrives; other actions are passed on.
        voiceEditBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rippleView.setStartAnim();
                        rippleView.setVisibility(View.VISIBLE);
                        mSpeechRecognizerTool.startASR((SpeechRecognizerTool.ResultsCallback) mContext);
                        break;

                    case MotionEvent.ACTION_UP:
                        rippleView.setVisibility(View.GONE);
                        mSpeechRecognizerTool.stopASR();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        // With prop 0 the value rises freely unless a max limit is set and reached. With any other
        // prop it rises only while below zero, so -3 goes to -2 but 0 stays 0, and reaching the
        // max limit shows a toast.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBean.prop == 0){
                    if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT 
                        && mBean.bonuspoint >= mBean.maxBonuspoint){
                        ToastUtils.showShortToast("已到积分上限");
                        return;
                    }
                }
                else{
                    if(mBean.maxBonuspoint != BadgeInfo.NO_LIMIT 
                        && mBean.bonuspoint >= mBean.maxBonuspoint){
                        ToastUtils.showShortToast("已到积分上限");
                        return;
                    }
                    if(mBean.bonuspoint >= 0){
                        return;
                    }
                }
                mBean.bonuspoint++;
                bonusPointsTextView.setText("" + mBean.bonuspoint);
            }
        });

        // Mirror of the plus rule: with prop 0 the value falls to 0 at most and stops with a toast
        // at a set min limit; with any other prop it falls until the min limit, below zero if no
        // limit is set.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBean.prop == 0){
                    if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT
                        && mBean.bonuspoint <= mBean.minBonuspoint){
                        ToastUtils.showShortToast("已到积分下限");
                        return;
                    }
                    if(mBean.bonuspoint <= 0){
                        return;
                    }
                }
                else{
                    if(mBean.minBonuspoint != BadgeInfo.NO_LIMIT
                        && mBean.bonuspoint <= mBean.minBonuspoint){
                        ToastUtils.showShortToast("已到积分下限");
                        return;
                    }
                }
                mBean.bonuspoint--;
                bonusPointsTextView.setText("" + mBean.bonuspoint);
            }
        });

        // Plus and minus appear only when the badge allows its points to be changed; the value
        // label shows either way.
        if(badge.isModifyBonuspoint){
            addBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.VISIBLE);
        }
        else{
            addBtn.setVisibility(View.GONE);
            delBtn.setVisibility(View.GONE);            
        }

        awardView.setText(awardText);

        imgList = new ArrayList<>();
        //长度为0或1时为了方便描录音和图片区分，设为误数据
        UploadFileBean bean = new UploadFileBean();
        // Placeholder for the add-image tile; its position is size-2 in the item click handler.
        bean.fileUrl = "null";
        imgList.add(bean);

        UploadFileBean videoBean = new UploadFileBean();
        // Placeholder for the add-video tile, at position size-1.
        videoBean.fileUrl = "video_null";
        imgList.add(videoBean);

        // Count shown excludes the two placeholders, so a fresh popup reads 0/9.
        imgCountView.setText((imgList.size()- 2) + "/9");

        //图片适配器
        remarkImgListviewAdapter = new FamilyHomeworkPopAdapter(mContext, imgList, true);
        // Holding a tile records a voice note. Down asks for permissions on API 23 and above, then
        // starts recording at once. Up keeps the clip only if the whole seconds held exceed the
        // minimum length.
        remarkImgListviewAdapter.setTouchListener(new FamilyHomeworkPopAdapter.MyOnTouchListener() {
            @Override
            public void click(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(Build.VERSION.SDK_INT > 22){
                            permissionForM();
                        }

                        startTime = System.currentTimeMillis();
                        startRecord();
                        break;

                    case MotionEvent.ACTION_UP:
                        if(!isPermission){
                            isPermission = true;
                            stopRecord();
                            return;
                        }
                        // This check runs only after recording has already started, so at the cap
                        // the recording is stopped and thrown away.
                        if ((imgList.size()-2) == 9) {
                            stopRecord();
                            Toast.makeText(mContext, "最多只能添加9条内容！", 1500).show();
                            return;
                        }

                        endTime = System.currentTimeMillis();
                        UploadFileBean bean = new UploadFileBean();
                        // Integer division drops the fraction, so a 2900 ms press counts as 2
                        // seconds here.
                        if ((int) ((endTime - startTime) / 1000) > MyConstant.HOMEWORK_RECORD_MIN_LENGTH) {
                            bean.fileType = 2;
                            bean.type = UploadFileBean.TYPE_AUDIO;
                            bean.fileUrl = recordPath;
                            // The seconds are truncated before the 0.5 is added, so 4700 ms gives
                            // 4 + 0.5, which rounds to 5; the result is capped at the maximum
                            // length.
                            bean.audioLength = Math.round((endTime - startTime) / 1000 + 0.5f);
                            if (bean.audioLength > MyConstant.HOMEWORK_RECORD_MAX_LENGTH) {
                                bean.audioLength = MyConstant.HOMEWORK_RECORD_MAX_LENGTH;
                            }

                            // Inserting at size-2 puts the clip just before the two placeholders,
                            // keeping the add tiles last.
                            imgList.add(imgList.size()-2, bean);
                            remarkImgListviewAdapter.notifyDataSetChanged();
                            imgCountView.setText((imgList.size()-2) + "/9");

                            stopRecord();
                        } else {
                            stopRecord();
                            Toast.makeText(mContext, "录音时间太短,请长按录音!", 3000).show();
                        }
                        break;
                    // A cancelled gesture stops the recorder without adding an entry.
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        break;
                    default:
                        break;
                }
            }

        });
        //图片点击回调
        remarkImgListviewAdapter.setItemClickListener(new FamilyHomeworkPopAdapter.MyOnItemClickListener() {
            @Override
            public void itemClick(View v, int position, ImageView imageView, TextView audioLengthTextView) {
                // Only audio entries (fileType 2) react here. A tap starts that clip if nothing is
                // playing; while any clip plays, a tap only stops it.
                if (imgList.get(position).fileType == 2) {

                    if (isPlaying == false) {
                        autioTime = String.valueOf(imgList.get(position).audioLength);
                        // The tile's background is expected to be an AnimationDrawable; it
                        // animates during playback and is reset to frame 0 by playEndOrFail.
                        animDrawable = (AnimationDrawable) imageView.getBackground();
                        if (animDrawable != null) {
                            animDrawable.start();
                        }
                        recordTimeView = audioLengthTextView;
                        startPlayRecord(imgList.get(position).fileUrl,audioLengthTextView,autioTime,position);
                    } else {
                        playEndOrFail();
                    }
                }
            }
        });

        //删除图片回调
        remarkImgListviewAdapter.setDeleteClickListener(new FamilyHomeworkPopAdapter.MyDeleteClickListener() {
            @Override
            public void deleteClick(View v, int position) {
                // Playback is stopped first so no clip keeps playing against a list that is
                // changing.
                playEndOrFail();
                imgList.remove(position);
                imgCountView.setText((imgList.size()-2) + "/9");
                // The delete tap also reaches the list's item listener; this flag makes that
                // listener skip the one click.
                isDeleteRes = true;

                remarkImgListviewAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(remarkImgListviewAdapter);

        remarkImgListviewAdapter.setDeleteClickListener(new FamilyHomeworkPopAdapter.MyDeleteClickListener() {
            @Override
            public void deleteClick(View v, int position) {
                playEndOrFail();
                imgList.remove(position);
                imgCountView.setText((imgList.size()-2) + "/9");
                isDeleteRes = true;

                remarkImgListviewAdapter.notifyDataSetChanged();
            }
        });


        // Routes taps by position: size-2 asks the listener to add an image, size-1 asks for a
        // video, each only while fewer than nine entries exist. Other positions play a video
        // (fileType 3) or preview an image; audio entries are left to the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击删除不弹窗
                if (isDeleteRes) {
                    isDeleteRes = false;
                    return;
                }
                if (position == imgList.size()-2) {
                    playEndOrFail();

                    if ((imgList.size() - 2) < 9 && position == imgList.size() - 2) {
                        popOnClickListener.lastItemtemClick();
                    } else {
                        Toast.makeText(mContext, "最多只能添加9个资源！", 1500).show();
                    }
                }
                else if (position == imgList.size()-1) {
                    playEndOrFail();
                    if ((imgList.size() - 2) < 9 && position == imgList.size() - 1) {
                        if(mAddVideoListener != null){
                            mAddVideoListener.addVideo(position);
                        }

                    } else {
                        Toast.makeText(mContext, "最多只能添加9个资源！", 1500).show();
                    }
                }
                else {
                    if (imgList.get(position).fileType == 3) {
                        playEndOrFail();

                        if(mAddVideoListener != null){
                            mAddVideoListener.playVideo(position);
                        }
                    } else if (imgList.get(position).fileType != 2) {
                        playEndOrFail();
                        //预览图片
                        popOnClickListener.itemClick(position);
                    }
                }
            }
        });

        // The save action is passed to the listener, which reads the data through the getters.
        addImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popOnClickListener.saveRemark(v);
            }
        });

        awardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popOnClickListener.awardClick();
            }
        });

        titleEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of the title or remark replaces the bean's field, so the bean always
                // holds the current text without a separate save step.
                mBean.badgeTitle = String.valueOf(s);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mBean.badgeRemark = String.valueOf(s);
            }
        });

        // Outside touches dismiss the popup; it is focusable so the text fields can receive
        // keyboard input.
        this.setOutsideTouchable(true);
		/*设置弹窗大小*/
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
		/*设置弹窗背景*/
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        /*设置弹窗动画*/

        this.setAnimationStyle(com.evtator.smartband.R.style.take_photo_anim);

    }

    /**
     * New entries go at the front, so the placeholders stay last; the count is not capped here, so
     * callers must keep the total within nine.
     */
    public void addImgList(ArrayList<UploadFileBean> list){
        imgList.addAll(0,list);
        imgCountView.setText((imgList.size()-2) + "/9");

        remarkImgListviewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, placeholders included; callers that upload it must skip the two tile
     * entries.
     */
    public ArrayList<UploadFileBean> getRemarkImages() {
        return imgList;
    }

    public BadgeInfo getRemarkData() {
        return mBean;
    }

    /**
     * Only the bean changes; the label keeps its old value until a plus or minus click rewrites
     * it.
     */
    public void setBonusPoints(int bonusPoints){
        mBean.bonuspoint = bonusPoints;
    }

    @Override
    public void dismiss(){
        mSpeechRecognizerTool.destroyTool();
        super.dismiss();
    }

    /**
     * Appends to the current text rather than replacing it, then moves the cursor to the end.
     */
    public void setEditText(String remark){
        editText.setText(editText.getText()+remark);
        editText.setSelection(editText.getText().length());
    }

    public void hideSaveBtn(){
        if(addImgView != null){
            addImgView.setVisibility(View.GONE);
        }
    }

    /**
     * 开始录音
     */
    private void startRecord(){
        // Any clip that is playing is stopped before the microphone is taken.
        playEndOrFail();

        //录音计时，到达最长时长时自动停止
        recordTime2 = 0;
        myTimer = new Timer();
        // The first tick runs at once and each tick adds one second, so after the counter reaches
        // the maximum the next tick stops recording without the user letting go.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recordTime2 == MyConstant.HOMEWORK_RECORD_MAX_LENGTH) {
                    stopRecord();
                } else {
                    recordTime2++;
                }
            }
        }, 0, 1000);

        // A new recorder is built per recording; stopRecord releases it and sets the field to
        // null.
        mMediaRecorder = new MediaRecorder();
		/*设置麦克风*/
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception e) {
            isPermission = false;
            Toast.makeText(mContext, "录音功能无法使用，请检查录音权限！", 1500).show();
            return;
        }

        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		/*设置采样率*/
        mMediaRecorder.setAudioSamplingRate(44100);
		/*设置音频编码*/
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		/*设置声音质量*/
        mMediaRecorder.setAudioEncodingBitRate(96000);

        // Each recording gets a file named by the current time in milliseconds, with parent
        // folders created first.
        recordPath = mFilePath +   System.currentTimeMillis() + ".amr";
        mAudioFile = new File(recordPath);
        mAudioFile.getParentFile().mkdirs();
        try {
            mAudioFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());

		/*准备录制*/
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		/*开始录制*/
        try {
            mMediaRecorder.start();
        } catch (Exception e) {
            isPermission = false;
            Toast.makeText(mContext, "录音功能无法使用，请检查录音权限！", 1500).show();
            return;
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord(){
        // Can be called repeatedly: the timer and recorder fields are set to null after use, so
        // later calls do nothing.
        Timer timer = myTimer;
        if (timer != null) {
            timer.cancel();
            myTimer = null;
        }
        // MediaRecorder.stop throws when nothing was recorded; the error is only logged, and
        // release in finally runs either way.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                mMediaRecorder.stop();
            }catch(Exception e){
                Log.d("AddHomeworkPopWin", "" + e.getMessage());
            }finally{
                if (mMediaRecorder != null){
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }

            }

        }

    }

    private int currentTime= 0;
    /**
     * Runs on the thread the popup was built on, so the label can be changed from the timer's
     * messages; updates after playback ends are dropped by the isPlaying check.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORDTIME:
                    if (isPlaying==true) {
                        currentTime=msg.arg1;
                        recordTimeView.setText(TimeConvertUtil.formatTurnM(String.valueOf(currentTime)));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始播放音频
     */
    private void startPlayRecord(String fileUrl, final TextView audioLengthTextView,String audioLength,int position){
        // Each play uses a new player. isPlaying is set before playback starts, so a second tap
        // meanwhile goes to playEndOrFail.
        if (fileUrl != null) {
            mediaPlayer = new LMediaPlayerManger();
            isPlaying=true;

            mediaPlayer.playMusic(1, fileUrl, new LMediaPlayerManger.PlayMusicCompleteListener() {
                @Override
                public void playMusicComplete(int type) {
                    playEndOrFail();
                }
                @Override
                public void playMusicStart(int type) {
                    // Once playback starts, every 50 ms the position is read in whole seconds plus
                    // one and posted, so 2300 ms shows as 3.
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                currTime = mediaPlayer.getCurrentPosition() / 1000;
                                Message m = new Message();
                                m.what = RECORDTIME;
                                m.arg1 = currTime + 1;
                                handler.sendMessage(m);
                            }
                        }
                    }, 0, 50);
                }
            });

        }
    }

    /**
     * Does nothing unless a clip is playing. Otherwise it restores the tile label to the clip
     * length, rewinds the animation, cancels the position timer and stops the player.
     */
    public void playEndOrFail() {
        if (isPlaying==true) {
            isPlaying=false;
            recordTimeView.setText(TimeConvertUtil.formatTurnM(autioTime));

            if (animDrawable!=null) {
                animDrawable.selectDrawable(0);
                animDrawable.stop();
            }
            if (mTimer!=null) {
                mTimer.cancel();
                mTimer.purge();
            }

            if(mediaPlayer!=null){
                mediaPlayer.stopMediaPlayer();
            }
        }
    }

    public void setAddVideoListener(AddVideoListener addVideoListener){
        mAddVideoListener = addVideoListener;
    }

    /**
     * Asks for microphone and storage access together if either is missing; the request goes to
     * the hosting activity with request code 0, and recording goes on without waiting for the
     * answer.
     */
    private void permissionForM(){
        //检查是否有录音以及存储权限
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }
    }
}
