/*
 * Shows the same hold-to-talk dialog but records each press twice at once. The RecordManager
 * library writes an MP3 at 16000 Hz into the record directory, while a MediaRecorder writes AMR
 * data to a second timestamped file. Releasing the button stops both. The library's result
 * callback then checks the counted seconds and the MP3 size and reports one of the two paths to
 * OnRecordListener. If the library reports an error, the release handler reports the MediaRecorder
 * file directly. recordTime and mp3IsError are shared by the touch handler, the timer thread and
 * the library callbacks.
 */
package com.evtator.smartcampus.deviceRepair;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.view.VoiceRecordView;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceRepairRecordMp3Dialog extends Dialog {

    private final Context mContext;
    private View contentView;
    private VoiceRecordView recordView;
    private MediaRecorder mMediaRecorder;
    private int recordTime;
    private Timer myTimer;
    private long startTime = 0;
    private long endTime = 0;
    private boolean isPermission = true;
    private String mFilePath = "";
    private File mAudioFile;
    private OnRecordListener mOnRecordListener = null;
    /**
     * Read by RecordManager.init on every start. Nothing in this class assigns it, so whoever
     * creates the dialog sets it.
     */
    public Application mApplication;
    private RecordManager recordManager;
    private String recordPath;
    /**
     * Path of the MediaRecorder file, used when the MP3 result is too small or the library reports
     * an error.
     */
    private String recordPath2;
    /**
     * Set by the library's onError callback, reset at each start, and checked on ACTION_UP.
     */
    private boolean mp3IsError = false;
    
    public DeviceRepairRecordMp3Dialog(@NonNull Context context) {
        super(context);

        mContext = context;

        mFilePath = mContext.getFilesDir() + "/record/";
        
        initView();
    }

    private void initView() {
        contentView = getLayoutInflater().inflate(R.layout.device_repair_record_dialog_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);

        recordView = (VoiceRecordView) findViewById(R.id.record_view);
        recordView.timeType = 0;

        ImageView mButton = (ImageView) findViewById(R.id.record_btn);
        mButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        startTime = System.currentTimeMillis();
                        startRecord();

                        break;
                    case MotionEvent.ACTION_UP:

                        Log.e("run","ACTION_UP");
                        // If the MP3 recorder reported an error, the fallback file is reported at
                        // once, before the stop below. The length sent is the timer count at
                        // release.
                        if(mp3IsError){

                            RepairFileBean bean = new RepairFileBean();
                            bean.fileIdparams = recordTime;
                            bean.isLocal = true;
                            bean.fileType = 301;
                            bean.url = recordPath2;//传递路径
                            if(mOnRecordListener!=null){
                                mOnRecordListener.onRecordEnd(bean);
                            }
                        }
                        if (!isPermission) {
                            isPermission = true;
                            return false;
                        }
                        endTime = System.currentTimeMillis();
                        int intervalTime = (int) ((endTime - startTime) / 1000);
                        // Both branches stop recording, and a hold under 3 whole seconds also
                        // closes the dialog. The too-short warning comes from onResult, which
                        // judges by the timer count instead.
                        if (intervalTime > 2) {
                            stopRecord();
                        } else {
                            stopRecord();
                            dismiss();
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (!isPermission) {
                            isPermission = true;
                            return false;
                        }
                        // Zeroing the count before stopping means onResult, if a file still
                        // arrives, sees 3 or less and reports nothing.
                        recordTime = 0;
                        stopRecord();
                        dismiss();
                        break;
                }
                return true;
            }
        });
    }

    private void startRecord() {
        mp3IsError = false;
        // The count starts at 0, and the immediate first tick makes it 1, so it runs about one
        // ahead of elapsed seconds. At 60 the next tick stops both recorders.
        recordTime = 0;
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recordTime >= 60) {
                    stopRecord();
                    myTimer.cancel();
                    myTimer.purge();
                } else {
                    recordTime++;
                }
            }

        }, 0, 1000);

        // A shared instance that is re-initialised and reconfigured on every press, because
        // stopRecord drops this reference. Format, rate, encoding and directory are all set before
        // start.
        recordManager = RecordManager.getInstance();
        recordManager.init(mApplication, false);
        recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(9));
        recordManager.changeRecordDir(mFilePath);


        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {

                //录音结果
                Log.e("run",result.length()+"-----------");
                // The timer is cancelled in stopRecord, so the count is frozen here. With ticks at
                // 0, 1 and 2 s, a 2.5 s hold gives 3 and is refused, while a 3.5 s hold gives 4
                // and is accepted.
                if(recordTime<=3){
                    Toast.makeText(mContext, "录音时间太短,请长按录音!",Toast.LENGTH_LONG).show();
                    return;
                }
                // 结果文件过小时改用MediaRecorder录制的文件
                if(result.length()<8000){
                    // The threshold is file length in bytes: for example, a 5000-byte MP3 sends
                    // the MediaRecorder file instead.
                    recordPath =  recordPath2;
                }else{
                    recordPath = result.getAbsolutePath();
                }
                RepairFileBean bean = new RepairFileBean();
                bean.fileIdparams = recordTime;
                bean.isLocal = true;
                bean.fileType = 301;
                bean.url = recordPath;//传递路径
                if(mOnRecordListener!=null){
                    mOnRecordListener.onRecordEnd(bean);
                }
            }
        });

        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                //录音状态

            }

            @Override
            public void onError(String error) {
                mp3IsError = true;
            }
        });
        recordManager.start();

        // The second recorder writes the fallback file. Any setup or start exception is swallowed,
        // and the view still receives this recorder below.
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioSamplingRate(44100);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB ); //使用AMR_NB编码
            mMediaRecorder.setAudioEncodingBitRate(96000);
            recordPath2 = mFilePath + System.currentTimeMillis() + ".mp3";
            mAudioFile = new File(recordPath2);
            mAudioFile.getParentFile().mkdirs();
            mAudioFile.createNewFile();
            mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        }catch (Exception e){

        }
        recordView.setData(mMediaRecorder);
    }

    /**
     * Stops the timer first, so recordTime stays fixed for onResult, then the library, then the
     * MediaRecorder. Each reference is nulled, so repeated calls skip the parts already stopped.
     */
    public void stopRecord() {

        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }

        if (recordManager != null) {
            recordManager.stop();
            recordManager = null;
        }

        if (mMediaRecorder != null) {
            // 停止录音
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                mMediaRecorder.stop();
            } catch (Exception e) {
                // When stop throws, the recorder is released and nulled here, so the release block
                // below is skipped instead of running a second time.
                mMediaRecorder.release();
                mMediaRecorder = null;
            }

            if (mMediaRecorder != null) {
                // 释放资源
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
        //关闭动画
        recordView.setData(null);
    }


    public interface OnRecordListener {
        void onRecordEnd(RepairFileBean bean);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }


}
