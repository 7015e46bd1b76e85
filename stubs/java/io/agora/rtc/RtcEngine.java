/*
 * Plain stand-in for the Agora video-call SDK's io.agora.rtc.RtcEngine. The call service (its
 * servers and the native media engine) is not rebuilt: this engine keeps the settings it is given,
 * renders into plain SurfaceViews, and joining a channel succeeds locally (onJoinChannelSuccess on
 * the main thread, with the uid given or one it picks) with nobody else in it, so the app's call
 * screen runs up to waiting for the other side.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcEngine {

    private static RtcEngine sInstance;

    private final CopyOnWriteArrayList<IRtcEngineEventHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mSpeakerphone;
    private boolean mVideoEnabled;
    private boolean mLocalVideoMuted;
    private boolean mRemoteVideoMuted;
    private String mChannel;
    private VideoEncoderConfiguration mVideoConfig;
    private VideoCanvas mLocalCanvas;
    private VideoCanvas mRemoteCanvas;

    private RtcEngine() {
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        if (sInstance == null) {
            sInstance = new RtcEngine();
        }
        sInstance.mHandlers.addIfAbsent(handler);
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.mHandlers.clear();
            sInstance.mMainHandler.removeCallbacksAndMessages(null);
            sInstance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        mHandlers.remove(handler);
    }

    /** Engine parameters as JSON; kept by the real SDK, ignored here. */
    public int setParameters(String parameters) {
        return 0;
    }

    /**
     * Only stores the flag and leaves audio routing untouched, unlike the Agora SDK, which moves
     * playback to the speakerphone.
     */
    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    /**
     * Only returns 0, so no onAudioVolumeIndication reports ever follow in this stub, unlike the
     * Agora SDK, which then reports speaker volumes every interval milliseconds.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        mVideoEnabled = false;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        mVideoConfig = config;
        return 0;
    }

    /**
     * Only keeps the canvas and draws nothing into its view, unlike the Agora SDK, which renders
     * the local camera preview there.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        mLocalCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        mRemoteCanvas = canvas;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        mRemoteVideoMuted = muted;
        return 0;
    }

    /** Joins the channel; 0 on success, negative if the channel name is missing. */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        mChannel = channelName;
        final int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IRtcEngineEventHandler handler : mHandlers) {
                    handler.onJoinChannelSuccess(channelName, uid, 0);
                }
            }
        });
        return 0;
    }

    /** Leaves the channel; onLeaveChannel follows on the main thread. */
    public int leaveChannel() {
        if (mChannel == null) {
            return 0;
        }
        mChannel = null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IRtcEngineEventHandler handler : mHandlers) {
                    handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
                }
            }
        });
        return 0;
    }
}
