/*
 * Plays one video full screen inside a black FrameLayout that is built in code rather than from a
 * layout. onCreate builds the view tree, then reads the video_url extra and closes the screen if
 * it is missing. Otherwise it attaches a MediaController and the parsed URI, and playback begins
 * only once the player reports it is prepared. onDestroy stops playback when the screen goes away.
 */
package com.evtator.inforelease.widget;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * Plays the video at the "video_url" extra (a file path or a URL) on a black screen, with the
 * media controls.
 */
public class VideoPlayActivity extends Activity {

    /**
     * Kept as a field so that the prepared listener and onDestroy act on the same view that
     * onCreate built.
     */
    private CustomVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView below, because requesting a window feature
        // after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new CustomVideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        String url = getIntent().getStringExtra("video_url");
        if (url == null) {
            finish();
            return;
        }
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting here instead of right after setVideoURI waits until the media is ready
                // to play.
                mVideoView.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped on every destroy, including the early finish() path where no URI was
        // ever set.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }
}
