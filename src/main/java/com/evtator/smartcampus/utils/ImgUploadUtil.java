/*
 * Uploads local files in one multipart request to the resource upload URL and reports the server's
 * file ids and stored names in upload order. uploadFiles is the shared core: for images it swaps
 * each path for the file returned by the inforelease ImageUtils.getimageFile. It names the parts
 * file1, file2… and deletes any such substitute files once the request ends. readUploadedFiles
 * turns the JSON "obj" array into parallel id and name lists sorted by part number. The public
 * methods and RecordUploadUtil only adapt NewUploadImgListener to their own listener types.
 */
package com.evtator.smartcampus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.velloyExpand.OkHttpUtils;
import com.evtator.smartcampus.flower.RemarkPictureMaterialBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传图片(先压缩)；录音、视频的上传也经过这里。文件按 file1、file2… 的表单键上传，
 * 服务器返回的文件按表单键的序号放回原来的顺序。
 */
public class ImgUploadUtil {
    private static final String TAG = "ImgUploadUtil";

    /**
     * 上传图片，成功时给出按图片顺序的文件id
     */
    public static void uploadNotifyImgs(Context context, List<String> imgList, int fileType, final UploadImgListener uploadImgListener) {
        // Passing true for isImage sends every path through the image substitution step. The
        // server names are dropped here.
        uploadFiles(context, imgList, fileType, true, new NewUploadImgListener() {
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
     * 上传图片，成功时给出文件id和服务器上的地址；uploadImgListener 另外收到文件id
     */
    public static void uploadImg(Context context, List<String> imgList, final NewUploadImgListener newUploadImgListener,
                                 final UploadImgListener uploadImgListener, int fileType) {
        uploadFiles(context, imgList, fileType, true, new NewUploadImgListener() {
            @Override
            public void uploadImgSuccessListener(List<Integer> imgIds, List<String> imgePaths) {
                newUploadImgListener.uploadImgSuccessListener(imgIds, imgePaths);
                // uploadImgListener is optional. newUploadImgListener is called without a check,
                // so it must be given.
                if (uploadImgListener != null) {
                    uploadImgListener.uploadImgSuccessListener(imgIds);
                }
            }

            @Override
            public void uploadImgErrorListener(String errorMsg) {
                newUploadImgListener.uploadImgErrorListener(errorMsg);
            }
        });
    }

    /**
     * 上传文件(图片先压缩)，成功时按文件顺序给出id和地址，失败时给出原因；两者都在主线程回调
     */
    static void uploadFiles(Context context, List<String> pathList, int fileType, final boolean isImage,
                            final NewUploadImgListener listener) {
        Map<String, File> fileMap = new HashMap<String, File>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("fileType", Integer.toString(fileType));
        // 压缩出的图片副本，上传结束后删掉
        final List<File> copies = new ArrayList<File>();
        for (int i = 0; i < pathList.size(); i++) {
            File file = new File(pathList.get(i));
            if (isImage) {
                File compressed = com.evtator.inforelease.util.ImageUtils.getimageFile(pathList.get(i));
                // A substitute file at a different path is recorded for deletion. When the same
                // path comes back, the caller's original file is left untouched.
                if (!compressed.getAbsolutePath().equals(file.getAbsolutePath())) {
                    copies.add(compressed);
                }
                file = compressed;
            }
            // Keys are one-based to match the numbers fileKeyNumber reads back; the third path
            // becomes "file3".
            fileMap.put("file" + (i + 1), file);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpUtils.getInstance().uploadFile(context, UrlUtils.getResourceUploadUrl(), fileMap, params, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "response=" + response);
                // Substitutes are deleted before the listener runs, on success and on error alike.
                deleteFiles(copies);
                List<Integer> ids = new ArrayList<Integer>();
                List<String> urls = new ArrayList<String>();
                readUploadedFiles(response.optJSONArray("obj"), ids, urls);
                // A missing "obj" array, or one holding no objects, ends here as an error rather
                // than as an empty success.
                if (ids.isEmpty()) {
                    listener.uploadImgErrorListener("上传资源id获取失败");
                } else {
                    listener.uploadImgSuccessListener(ids, urls);
                }
            }

            @Override
            public void onError(final String errorMsg) {
                Log.e(TAG, "upload error: " + errorMsg);
                deleteFiles(copies);
                // The error is handed to the main looper. onSuccess above calls the listener on
                // whatever thread delivered the response.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.uploadImgErrorListener(errorMsg);
                    }
                });
            }
        });
    }

    /**
     * 服务器返回的文件可能不按上传顺序：按 formFileKey 的序号("file3" 为3)排回上传的顺序，
     * 没有序号的排在最后
     */
    static void readUploadedFiles(JSONArray array, List<Integer> ids, List<String> urls) {
        if (array == null) {
            return;
        }
        List<RemarkPictureMaterialBean> beans = new ArrayList<RemarkPictureMaterialBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                beans.add(new RemarkPictureMaterialBean(object));
            }
        }
        // Sorting by number rather than by key text keeps "file10" after "file2". Collections.sort
        // is stable, so entries with equal numbers keep the server's order.
        Collections.sort(beans, new Comparator<RemarkPictureMaterialBean>() {
            @Override
            public int compare(RemarkPictureMaterialBean lhs, RemarkPictureMaterialBean rhs) {
                // Integer.compare is used because the Integer.MAX_VALUE fallback would overflow a
                // subtraction.
                return Integer.compare(fileKeyNumber(lhs.formFileKey), fileKeyNumber(rhs.formFileKey));
            }
        });
        for (RemarkPictureMaterialBean bean : beans) {
            ids.add(bean.fileId);
            urls.add(bean.ftpFileName);
        }
    }

    private static int fileKeyNumber(String formFileKey) {
        try {
            // Reads the digits after the four-letter prefix, so "file12" gives 12.
            return Integer.parseInt(formFileKey.substring("file".length()));
        } catch (RuntimeException e) {
            // A null key (NullPointerException), one shorter than the prefix
            // (StringIndexOutOfBoundsException) or one with non-digits (NumberFormatException) all
            // land here, which sends that entry to the end.
            return Integer.MAX_VALUE;
        }
    }

    private static void deleteFiles(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }
}
