/*
 * Uploads audio recordings through ImgUploadUtil.uploadFiles with isImage false, so files go up as
 * they are and no temporary copies are made. The two overloads differ only in which listener they
 * adapt to. A bare null listener makes the overloads ambiguous, so callers pass a typed value.
 */
package com.evtator.smartcampus.utils;

import android.content.Context;

import java.util.List;

/**
 * 上传录音文件(不压缩)，与图片同一个上传地址，fileType 区分用途
 */
public class RecordUploadUtil {

    /**
     * 成功时给出按录音顺序的文件id
     */
    public static void uploadRecord(Context context, List<String> recordList, final UploadImgListener uploadImgListener, int fileType) {
        // Only the ids reach the caller; the stored names are dropped.
        ImgUploadUtil.uploadFiles(context, recordList, fileType, false, new NewUploadImgListener() {
            @Override
            public void uploadImgSuccessListener(List<Integer> imgIds, List<String> imgePaths) {
                uploadImgListener.uploadImgSuccessListener(imgIds);
            }

            @Override
            public void uploadImgErrorListener(String errorMsg) {
                uploadImgListener.uploadImgErrorListener(errorMsg);
            }
        });
    }

    /**
     * 成功时给出服务器上的地址和文件id，按录音顺序
     */
    public static void uploadRecord(Context context, List<String> recordList, final UploadRecordListener uploadRecordListener, int fileType) {
        ImgUploadUtil.uploadFiles(context, recordList, fileType, false, new NewUploadImgListener() {
            @Override
            public void uploadImgSuccessListener(List<Integer> imgIds, List<String> imgePaths) {
                // The order is swapped here: names come first, then ids, both sorted by upload
                // position.
                uploadRecordListener.uploadAudioSuccessListener(imgePaths, imgIds);
            }

            @Override
            public void uploadImgErrorListener(String errorMsg) {
                uploadRecordListener.uploadAudioErrorListener(errorMsg);
            }
        });
    }
}
