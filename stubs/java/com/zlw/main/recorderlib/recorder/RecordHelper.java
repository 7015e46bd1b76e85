/*
 * Stand-in for ZlwAudioRecorder's com.zlw.main.recorderlib.recorder.RecordHelper (no registry
 * serves the library): records the microphone through android.media.AudioRecord (mono, 16-bit PCM,
 * the configured sample rate) on a worker thread into a WAV file in the configured folder, reports
 * the loudness while recording, and hands over the file when stopped. Listeners are called on the
 * main thread.
 */
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordHelper {

    public enum RecordState {
        IDLE, RECORDING, STOP, FINISH
    }

    private static final String TAG = "RecordHelper";
    private static final RecordHelper INSTANCE = new RecordHelper();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile RecordState mState = RecordState.IDLE;
    private boolean mLog;
    private RecordResultListener mResultListener;
    private RecordStateListener mStateListener;
    private RecordSoundSizeListener mSoundSizeListener;

    public static RecordHelper getInstance() {
        return INSTANCE;
    }

    public RecordState getState() {
        return mState;
    }

    public void setLogEnabled(boolean enabled) {
        mLog = enabled;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        mResultListener = listener;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        mStateListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        mSoundSizeListener = listener;
    }

    public void start(RecordConfig config) {
        if (mState == RecordState.RECORDING) {
            error("already recording");
            return;
        }
        String dirName = config.getRecordDir() != null ? config.getRecordDir() : System.getProperty("java.io.tmpdir");
        File dir = new File(dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            error("cannot create " + dir);
            return;
        }
        // The name always ends in .wav because start never reads config.getFormat(), whereas the
        // library encodes an MP3 request as MP3.
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date()) + ".wav";
        final File file = new File(dir, name);
        final int sampleRate = config.getSampleRate();
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minBuffer, sampleRate / 10 * 2);
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                error("AudioRecord could not be initialised");
                return;
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            error("AudioRecord: " + e.getMessage());
            return;
        }
        setState(RecordState.RECORDING);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                record(audioRecord, file, sampleRate, bufferSize);
            }
        }, TAG);
        worker.start();
    }

    public void stop() {
        if (mState == RecordState.RECORDING) {
            setState(RecordState.STOP);
        }
    }

    private void record(AudioRecord audioRecord, final File file, int sampleRate, int bufferSize) {
        short[] samples = new short[bufferSize / 2];
        byte[] bytes = new byte[samples.length * 2];
        long dataLength = 0;
        long started = System.nanoTime();
        String failure = null;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
            while (mState == RecordState.RECORDING) {
                int read = audioRecord.read(samples, 0, samples.length);
                if (read < 0) {
                    failure = "AudioRecord read error " + read;
                    break;
                }
                if (read == 0) {
                    Thread.sleep(10);
                    continue;
                }
                double sum = 0;
                for (int i = 0; i < read; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                    sum += (double) samples[i] * samples[i];
                }
                out.write(bytes, 0, read * 2);
                dataLength += read * 2;
                double rms = Math.sqrt(sum / read);
                soundSize(rms < 1 ? 0 : (int) (20 * Math.log10(rms)));
                // keeps to the sample rate when the source answers faster than real time
                long ahead = dataLength / 2 * 1000 / sampleRate - (System.nanoTime() - started) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException | InterruptedException e) {
            failure = "recording failed: " + e.getMessage();
        } finally {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            audioRecord.release();
        }
        if (failure == null) {
            try {
                writeWavHeader(file, dataLength, sampleRate);
            } catch (IOException e) {
                failure = "cannot write " + file + ": " + e.getMessage();
            }
        }
        if (failure != null) {
            error(failure);
            return;
        }
        log("recorded " + file + " (" + dataLength + " bytes)");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(RecordState.FINISH);
                if (mResultListener != null) {
                    mResultListener.onResult(file);
                }
                setState(RecordState.IDLE);
            }
        });
    }

    private static void writeWavHeader(File file, long dataLength, int sampleRate) throws IOException {
        int byteRate = sampleRate * 2;
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            wav.seek(0);
            wav.writeBytes("RIFF");
            wav.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeInt(Integer.reverseBytes(sampleRate));
            wav.writeInt(Integer.reverseBytes(byteRate));
            wav.writeShort(Short.reverseBytes((short) 2));
            wav.writeShort(Short.reverseBytes((short) 16));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes((int) dataLength));
        }
    }

    private void soundSize(final int db) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSoundSizeListener != null && mState == RecordState.RECORDING) {
                    mSoundSizeListener.onSoundSize(db);
                }
            }
        });
    }

    private void setState(RecordState state) {
        mState = state;
        if (mStateListener != null && Looper.myLooper() == Looper.getMainLooper()) {
            mStateListener.onStateChange(state);
        }
    }

    private void error(final String message) {
        log(message);
        mState = RecordState.IDLE;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateListener != null) {
                    mStateListener.onError(message);
                }
            }
        });
    }

    private void log(String message) {
        if (mLog) {
            Log.d(TAG, message);
        }
    }
}
