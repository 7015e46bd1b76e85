/*
 * Shows a borderless hold-to-talk dialog that records the microphone to an AMR file while its
 * button is pressed. Pressing starts a one-second counting timer and a MediaRecorder that writes a
 * timestamped file under the app's files directory. Releasing stops both. If the press lasted long
 * enough, the file path and the counted seconds go to the registered OnRecordListener. A failed
 * start clears isPermission and closes the dialog, and the next release or cancel only restores
 * that flag. stopRecord is shared by the touch handler, the timer's time limit and the failure
 * paths.
 */
package com.evtator.smartcampus.deviceRepair;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.view.VoiceRecordView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceRepairRecordDialog extends Dialog {

    private final Context mContext;
    private View contentView;
    private VoiceRecordView recordView;
    private MediaRecorder mMediaRecorder;
    /**
     * Seconds counted by the timer task. It starts at -1 so that the immediate first tick makes it
     * 0, and it is reported as the clip length.
     */
    private int recordTime;
    private Timer myTimer;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Cleared when the recorder cannot start. The next ACTION_UP or ACTION_CANCEL then finds
     * false, sets it back to true and returns false without stopping or reporting.
     */
    private boolean isPermission = true;
    /**
     * Directory for clips: the app's internal files dir plus "/record/". Each clip adds a
     * millisecond timestamp and ".amr".
     */
    private String mFilePath = "";
    private File mAudioFile;
    private OnRecordListener mOnRecordListener = null;

    public DeviceRepairRecordDialog(@NonNull Context context) {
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

        ImageView mButton = (ImageView) findViewById(R.id.record_btn);
        mButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Runs only on API 23 and above, where runtime permissions apply. The
                        // request is asynchronous, so startRecord runs immediately after it, and a
                        // first press may fail before the user answers.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            permissionForM();
                        }
                        startTime = System.currentTimeMillis();
                        startRecord();

                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isPermission) {
                            isPermission = true;
                            return false;
                        }
                        endTime = System.currentTimeMillis();
                        // Counts whole seconds held, truncated. A 2.9 s press gives 2 and is too
                        // short, so at least 3 s are needed to report a clip.
                        int intervalTime = (int) ((endTime - startTime) / 1000);
                        if (intervalTime > 2) {
                            stopRecord();

                            RepairFileBean bean = new RepairFileBean();
                            // Sends the timer's seconds count as the clip length, the local file
                            // path, and 301 as the file type value set for every clip from this
                            // dialog.
                            bean.fileIdparams = recordTime;
                            bean.isLocal = true;
                            bean.fileType = 301;
                            bean.url = recordPath;//传递路径
                            if(mOnRecordListener!=null){
                                mOnRecordListener.onRecordEnd(bean);
                            }
                        } else {
                            stopRecord();
                            Toast.makeText(mContext, "录音时间太短,请长按录音!",Toast.LENGTH_LONG).show();
                            // A short press stops, warns and closes the dialog without calling the
                            // listener. The file created by startRecord is left on disk.
                            dismiss();
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (!isPermission) {
                            isPermission = true;
                            return false;
                        }
                        // A cancelled gesture stops recording but neither reports nor dismisses.
                        stopRecord();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Starts a once-per-second tick and the MediaRecorder; on failure stops both, sets
     * isPermission false and dismisses so the following ACTION_UP is ignored.
     */
    private void startRecord() {
        recordTime = -1;
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The timer runs on its own thread with no initial delay. The count reaches 120
                // about two minutes in, and the next tick stops recording; the listener is still
                // only called from ACTION_UP.
                if (recordTime >= 120) {
                    stopRecord();
                    myTimer.cancel();
                    myTimer.purge();
                } else {
                    recordTime++;
                }
            }

        }, 0, 1000);

        mMediaRecorder = new MediaRecorder();

        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception e) {
            isPermission = false;
            stopRecord();
            dismiss();
            return;
        }

        // 这里选用AMR_NB格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

        mMediaRecorder.setAudioSamplingRate(44100);

        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); //使用AMR_NB编码

        mMediaRecorder.setAudioEncodingBitRate(96000);

        // Naming by current milliseconds makes each press write a new file instead of overwriting
        // the previous one.
        recordPath = mFilePath + System.currentTimeMillis() + ".amr";
        mAudioFile = new File(recordPath);

        File temp = mAudioFile.getParentFile();
        // Creates the record directory on first use; mkdirs just returns false when the directory
        // already exists.
        temp.mkdirs();

        // 创建文件
        try {
            mAudioFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // 准备、开始
        mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
        try {
            // A failed prepare is only logged. MediaRecorder.start on an unprepared recorder
            // throws, which then takes the failure path below.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mMediaRecorder.start();
        } catch (Exception e) {
            isPermission = false;

            Toast.makeText(mContext, "录音功能无法使用，请检查录音权限！", Toast.LENGTH_SHORT).show();

            stopRecord();
            dismiss();
            return;
        }
        //开启动画
        recordView.setData(mMediaRecorder);
    }

    /**
     * Absolute path of the clip being recorded. It is set in startRecord and read on ACTION_UP.
     */
    private String recordPath;

    /**
     * Called from the touch handler, the timer thread and failed starts. Because the recorder is
     * nulled after release, a second call skips the recorder part, while the timer is simply
     * cancelled again.
     */
    public void stopRecord() {

        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }

        if (mMediaRecorder != null) {
            // 停止录音
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                // stop() throws if nothing was captured or the recorder never started; the same
                // instance is still released below.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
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


    /**
     * Receives the finished clip. In this class it is called only from the ACTION_UP branch of the
     * touch listener.
     */
    public interface OnRecordListener {
        void onRecordEnd(RepairFileBean bean);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }


    private void permissionForM() {
        // Requests both microphone and storage access if either one is missing. mContext must be
        // an Activity at this point, or the cast throws.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// 权限还没有授予，需要在这里写申请权限的代码
            // 请求授权
            // 第1个参数是要使用Context，第2个参数是一个String数组，
            // 里面放要申请的权限；
            // 第3个参数是一个整型的常量，是执行requestPermissions的request code。
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

}
