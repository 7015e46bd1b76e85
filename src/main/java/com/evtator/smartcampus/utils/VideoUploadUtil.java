/*
 * Uploads the given video paths through ImgUploadUtil.uploadFiles with false as its fourth
 * argument, and adapts that call's two-list success callback to the older UploadImgListener, which
 * takes only the ids.
 */
package com.evtator.smartcampus.utils;

import android.content.Context;

import java.util.List;

/**
 * 上传视频文件(不压缩)，与图片同一个上传地址，fileType 区分用途
 */
public class VideoUploadUtil {

    /**
     * 成功时给出按视频顺序的文件id
     */
    public static void uploadVideo(Context context, List<String> videoList, final UploadImgListener uploadImgListener, int fileType) {
        ImgUploadUtil.uploadFiles(context, videoList, fileType, false, new NewUploadImgListener() {
            @Override
            public void uploadImgSuccessListener(List<Integer> imgIds, List<String> imgePaths) {
                // The returned paths are dropped here, so callers get only the ids.
                uploadImgListener.uploadImgSuccessListener(imgIds);
            }

            @Override
            public void uploadImgErrorListener(String errorMsg) {
                uploadImgListener.uploadImgErrorListener(errorMsg);
            }
        });
    }
}
