/*
 * Callback that receives one flat list of media items and the same items grouped by folder.
 */
package com.evtator.inforelease.widget.pictureAdd.mediaItem;

import java.util.ArrayList;

/**
 * 媒资文件（音频，视频，图片等）遍历结果回调接口
 */
public interface MediaDatasObtainListener {
    void onObtain(ArrayList<MediaItem> mediaItems,ArrayList<MediaFloder> mediaFloders);
}
