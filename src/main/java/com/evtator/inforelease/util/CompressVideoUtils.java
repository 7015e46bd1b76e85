/*
 * Compresses a list of videos one at a time on background threads. Any video wider than 540 pixels
 * is scaled to half its width and height at a sixth of its bitrate, and the output paths are
 * reported through a callback. compressVideo stores the input list and the callback in static
 * fields, resets the results and the index, and starts the first input. Each worker thread then
 * does one of three things: it compresses its own output again, starts the next input, or delivers
 * the full list of results.
 */
package com.evtator.inforelease.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.hw.videoprocessor.VideoProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressVideoUtils {

    /**
     * Result paths in input order; the results are delivered once their count equals the input
     * count.
     */
    private static List<String> pathList = new ArrayList<>();

    private  static  List<String> unPathList = new ArrayList<>();

    private  static CallBack mCallBack = null;

    public interface CallBack {
        void onResult(List<String> path);

        void onError();
    }

    /**
     * A null or empty list does nothing and never calls the callback.
     */
    public static void compressVideo(Context context, List<String> unPathList, CallBack mCallBack) {
        if (unPathList !=null && unPathList.size()!=0){
            CompressVideoUtils.unPathList = unPathList;
            pathList = new ArrayList<>();
            CompressVideoUtils.mCallBack = mCallBack;
            // Index into unPathList of the video now being processed; it is advanced only after
            // the previous video finishes.
            iTag = 0;
            compressVideo2(context,unPathList.get(iTag));
        }

    }

    private static int iTag = 0;

    private static String mVideoFilePath = "";

    public static void compressVideo2(Context context, String path) {
        mVideoFilePath = context.getFilesDir() + "/video/";
        File file = new File(mVideoFilePath);
        if (!file.exists()) {
            file.mkdir();
        }
        // The output file is named by the current time in milliseconds.
        String tempPath = mVideoFilePath + System.currentTimeMillis() + ".mp4";
        // Callbacks run on this worker thread, not on the caller's thread.
        new Thread(() -> {
            boolean mNewWork;
            long start_time = 0;
            int videoWidth = 0;
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                // parseInt throws on missing or non-numeric metadata; the catch below turns that
                // into onError.
                videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int bitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)); // 获取原视频的比特率

                start_time = System.currentTimeMillis();
                // For example, a 1920x1080 video at 6,000,000 bps becomes 960x540 at 1,000,000
                // bps.
                if (videoWidth > 540) {
                    int width = videoWidth / 2;
                    int height = videoHeight / 2;
                    VideoProcessor.processor(context)
                            .input(path)
                            .outHeight(height)
                            .outWidth(width)
                            .output(tempPath)
                            .bitrate(bitrate / 6)
                            .process();
                }
                mNewWork = true;
            } catch (Exception e) {
                mNewWork = false;
                e.printStackTrace();
            }
            if (mNewWork) {
                // When the width is 540 or less, nothing is written and the original path is used
                // as the result.
                String newPath = videoWidth > 540 ? tempPath : path;
                long end_time = System.currentTimeMillis();
                Log.e("MAIN", "压缩耗时：" + (end_time - start_time) / 1000 + "秒");
                Log.e("MAIN", "视频压缩后大小：" + new File(newPath).length() / 1024 / 1024 + "MB");
                // Whole megabytes, truncated; for example, 52,428,799 bytes gives 49, which is
                // under the limit.
                int i = (int) (new File(newPath).length() / 1024 / 1024);
                Log.e("MAIN", "视频大小：" + new File(path).length() / 1024 / 1024 + "MB");
                // A scaled result of 50 MB or more is compressed again. Each pass halves the
                // width, and a file 540 wide or less is taken as it is, so the repeats end.
                if (i >= 50 && videoWidth > 540) {
                    compressVideo2(context,newPath);
                } else {
                    Log.w("TAG", "onResult === "+newPath);
                    pathList.add(newPath);
                    if (pathList.size() == unPathList.size()) {
                        if (mCallBack != null) {
                            mCallBack.onResult(pathList);
                        }
                    } else {
                       iTag ++;
                        compressVideo2(context,unPathList.get(iTag));
                    }
                }
            } else {
                // After a failure, the remaining inputs are not processed.
                if (mCallBack != null) {
                    mCallBack.onError();
                }
            }
        }).start();
    }
}
