/*
 * Stand-in for ZlwAudioRecorder's com.zlw.main.recorderlib.recorder.RecordConfig (no registry
 * serves the library): the format, sample rate, encoder setting and folder of a recording.
 */
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {

    /**
     * The file format asked for. MP3 needs the LAME encoder that the library ships as native
     * code, which this stand-in does not have: an MP3 recording is kept as WAV (16-bit PCM).
     */
    public enum RecordFormat {
        MP3, WAV
    }

    private RecordFormat mFormat = RecordFormat.WAV;
    private int mSampleRate = 16000;
    private int mEncodingConfig = 2;
    private String mRecordDir;

    public RecordFormat getFormat() {
        return mFormat;
    }

    public RecordConfig setFormat(RecordFormat format) {
        mFormat = format;
        return this;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        return this;
    }

    /** The MP3 encoder's setting; no effect on the WAV kept here. */
    public RecordConfig setEncodingConfig(int encodingConfig) {
        mEncodingConfig = encodingConfig;
        return this;
    }

    public int getEncodingConfig() {
        return mEncodingConfig;
    }

    public String getRecordDir() {
        return mRecordDir;
    }

    public RecordConfig setRecordDir(String recordDir) {
        mRecordDir = recordDir;
        return this;
    }
}
