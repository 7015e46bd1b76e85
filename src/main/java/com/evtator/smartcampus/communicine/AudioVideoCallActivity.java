package com.evtator.smartcampus.communicine;

import com.evtator.smartcampus.communicine.agora.VideoCallActivity;

/**
 * 非声网房间的音视频通话：与声网通话同一界面和流程（同样的Intent参数）
 */
public class AudioVideoCallActivity extends VideoCallActivity {
}
