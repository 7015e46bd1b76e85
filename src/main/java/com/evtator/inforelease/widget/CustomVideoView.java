/*
 * start and pause first do the VideoView work, then tell the listener set by setPlayPauseListener.
 * A media controller attached to this view calls the same two methods, so its buttons reach the
 * listener too.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A video view that tells its listener when playing starts and pauses (its own start and pause,
 * and those of its media controller).
 */
public class CustomVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    private PlayPauseListener mListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // The listener hears every call, whether or not playback has actually begun.
        if (mListener != null) {
            mListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mListener != null) {
            mListener.onPause();
        }
    }
}
