/*
 * Stand-in for ZlwAudioRecorder's com.zlw.main.recorderlib.RecordManager (no registry serves the
 * library): the app's entry to the recorder, handing each call on to RecordHelper.
 */
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

public class RecordManager {

    private static final RecordManager INSTANCE = new RecordManager();

    private RecordConfig mConfig = new RecordConfig();

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * The application is ignored, whereas the library keeps it to run recording in its own
     * service; this stub hands start and stop straight to RecordHelper and has no pause or resume.
     */
    public void init(Application application, boolean showLog) {
        RecordHelper.getInstance().setLogEnabled(showLog);
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        mConfig.setFormat(format);
    }

    public RecordConfig getRecordConfig() {
        return mConfig;
    }

    public void changeRecordConfig(RecordConfig config) {
        mConfig = config;
    }

    public void changeRecordDir(String recordDir) {
        mConfig.setRecordDir(recordDir);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        RecordHelper.getInstance().setRecordResultListener(listener);
    }

    public void setRecordStateListener(RecordStateListener listener) {
        RecordHelper.getInstance().setRecordStateListener(listener);
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        RecordHelper.getInstance().setRecordSoundSizeListener(listener);
    }

    public void start() {
        RecordHelper.getInstance().start(mConfig);
    }

    public void stop() {
        RecordHelper.getInstance().stop();
    }
}
