package com.evtator.smartcampus.communicine;

/**
 * Callback pair signalling when voice playback starts and when it ends.
 */
public interface VoiceEndPlayListener {

    void onStartPlay();
    void onEndPlay();
}
