/*
 * Stand-in for ZlwAudioRecorder's com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener
 * (no registry serves the library): the loudness of the sound being recorded, in dB.
 */
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {

    void onSoundSize(int soundSize);
}
