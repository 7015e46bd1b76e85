/*
 * Uploads a list of local files as one multipart request and reports the server's per-file results
 * through an UploadVideoImgListener. uploadVideoImgs stores the context and listener in static
 * fields, keys each file as file1, file2 and so on in list order, and passes the map and form
 * params to UploadFiles, which posts through OkHttpUtils. On success, the JSON reply goes to
 * mResonseListenerString. That handler clears the external photo directory, reads the result code,
 * puts the returned ids and file names back into upload order, calls the listener and deletes the
 * files in the map. Transport errors skip that handler and go straight to the listener.
 */
package com.evtator.smartcampus.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.NetWorkConfig;
import com.evtator.inforelease.net.NetWorkRequest;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.velloyExpand.MultiPartStringRequest;
import com.evtator.inforelease.plan.create.velloyExpand.OkHttpUtils;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.smartcampus.flower.RemarkPictureMaterialBean;
import com.evtator.widgets.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static; each response restores the context, listener and file map of the upload it
 * belongs to before it is handled.
 */
public class VideoImgUploadUtil {
    private static Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The external photo directory is created if missing, or emptied otherwise, on every
            // reply before the JSON is read.
            String path = com.evtator.inforelease.util.ImageUtils.getExternalPhotoDirectory();
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            else{
                FileUtil.deleteFilesInDir(dir);
            }
            try {
                JSONObject response_obj = new JSONObject(response);
                Log.d("VideoImgUploadUtil", response);
                //成功返回的
                if (response_obj.optInt("code") == 0) {
                    //获取ID
                    JSONArray jsonArray = response_obj.getJSONArray("obj");
                    // An empty array still shows the toast and then falls through, so the listener
                    // is told of success with two empty lists.
                    if (null == jsonArray || jsonArray.length() == 0) {
                        Toast.makeText(mContext, "上传资源id获取失败", 3000).show();
                    }

                    // Both lists are rebuilt for each reply and first filled in reply order, which
                    // gives every returned item a slot before the set() calls below reorder them.
                    pictureMaterialIds = new ArrayList<>();
                    pictureMaterialUrls = new ArrayList<>();

                    List<RemarkPictureMaterialBean> imgBeans = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cur_obj = (JSONObject) jsonArray.get(i);
                        RemarkPictureMaterialBean remarkPictureMaterialBean = new RemarkPictureMaterialBean(cur_obj);
                        imgBeans.add(remarkPictureMaterialBean);
                        pictureMaterialIds.add(0);
                        pictureMaterialUrls.add(remarkPictureMaterialBean.ftpFileName);
                    }

                    if(imgBeans.size() > 0){
                        // formFileKey 形如 "file1"，按其序号放回对应位置
                        for(int i=0; i<imgBeans.size(); i++){
                            // A formFileKey of "file3" gives substring(4) = "3", so that item
                            // lands in slot 2, matching the key the third file got in
                            // uploadVideoImgs. If the server answers file2 then file1, the lists
                            // come out in the order file1, file2.
                            int index = Integer.valueOf(imgBeans.get(i).formFileKey.substring(4, imgBeans.get(i).formFileKey.length()));
                            pictureMaterialIds.set(index-1,  imgBeans.get(i).fileId);
                            pictureMaterialUrls.set(index-1,  imgBeans.get(i).ftpFileName);

                        }
                    }

                    // The name list is delivered before the id list, and both follow the same file
                    // order.
                    mUploadImgListener.uploadVideoUrlListener(pictureMaterialUrls);

                    mUploadImgListener.uploadImgSuccessListener(pictureMaterialIds);
                    //失败
                } else if(response_obj.optInt("code") == -2 && mContext instanceof Activity){
                    Log.e("VideoImgUploadUtil", "code==" + response_obj.optInt("code"));
                    InfoReleaseApplication.returnToLogin((Activity)mContext);
                    mUploadImgListener.uploadImgErrorListener(response_obj.getString("msg"));
                } else {
                    Log.e("VideoImgUploadUtil", "code==" + response_obj.optInt("code"));
                    // If "msg" is missing, getString throws, and the catch block reports the parse
                    // failure instead.
                    mUploadImgListener.uploadImgErrorListener(response_obj.getString("msg"));
                }

                // The local upload files are deleted for every result code, and also when JSON
                // parsing throws.
                for (Iterator<String> iterator = fileMapList.keySet().iterator(); iterator.hasNext();) {
                    String key = iterator.next();
                    if (fileMapList.get(key).exists()) {
                        fileMapList.get(key).delete();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                for (Iterator<String> iterator = fileMapList.keySet().iterator(); iterator.hasNext();) {
                    File file = fileMapList.get(iterator.next());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                mUploadImgListener.uploadImgErrorListener("上传结果解析失败!");
            }
        }
    };
    /**
     * Handles a failed Volley request. It clears the photo directory the same way and picks its
     * message by isImgError.
     */
    private static Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String path = com.evtator.inforelease.util.ImageUtils.getExternalPhotoDirectory();
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            else{
                FileUtil.deleteFilesInDir(dir);
            }
            error.printStackTrace();
            Log.e("VideoImgUploadUtil", "onErrorResponse_VolleyError");
            if(isImgError){
                mUploadImgListener.uploadImgErrorListener("包含异常图片,上传失败!");
            }else{
                mUploadImgListener.uploadImgErrorListener("网络连接失败!");
            }

        }
    };


    /**
     * The context of the upload being handled, used for the Toast and for the Activity check
     * before returning to login.
     */
    private static Context mContext = null;
    private static boolean isImgError = false;
    /**
     * Per-reply results indexed by file number minus one, replaced on each successful reply.
     */
    private static List<Integer> pictureMaterialIds;
    private static List<String> pictureMaterialUrls;
    private static UploadVideoImgListener mUploadImgListener;
    /**
     * 上传文件
     */
    private static void UploadFiles2(final String url,
                                     final Map<String, File> files,
                                     final Map<String, String> params,
                                     Response.Listener<String> listener,
                                     Response.ErrorListener errorListener, Object tag) {

        // A null url or listener returns before anything is queued, and no callback fires.
        if (url == null || listener == null)
            return;

        // 这个地方修改 MultiPartStack 替换 HttpStack 为了实现表单上传图片
        RequestQueue requestQueue = NetWorkRequest.getRequestQueue(mContext);
        // MultiPartStringRequest 上传服务器的封装 ，请求方式可以是GET POST
        MultiPartStringRequest multiPartStringRequest = new MultiPartStringRequest(
                Request.Method.POST, url, listener, errorListener) {

            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }

        };
        // 超时时间
        int socketTimeout = (int) NetWorkConfig.getTimeOut(files);
        // The timeout comes from NetWorkConfig.getTimeOut for these files. Zero retries with a
        // multiplier of 1 means a timed-out upload is not resent.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, 1f);
        multiPartStringRequest.setRetryPolicy(policy);
        // Sends the cookie HttpClientDownloader holds along with the upload.
        multiPartStringRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        requestQueue.add(multiPartStringRequest);
    }

    /**
     * Maps each key "fileN" to its local File for the upload being handled. A new map is made by
     * each uploadVideoImgs call and restored for each reply in UploadFiles.
     */
    private static Map<String, File> fileMapList;
    private static List<String> sendImageList;

    /**
     * The order of videoImgList decides the keys file1..fileN, and through them the order of the
     * ids and names in the result. fileType and checkImg are sent as form fields.
     */
    public static void uploadVideoImgs(Context context, List<String> videoImgList, int fileType, UploadVideoImgListener uploadImgListener){
        mContext = context;
        mUploadImgListener = uploadImgListener;
        String cur_rul = UrlUtils.getResourceUploadUrl();
        fileMapList = new HashMap<String, File>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("fileType", Integer.toString(fileType));
        params.put("checkImg","0");
        sendImageList = new ArrayList<>();
        // 按 file1、file2... 依次加入上传文件
        for (int i = 0; i < videoImgList.size(); i++) {
            sendImageList.add(videoImgList.get(i));
            fileMapList.put("file" + (i + 1), com.evtator.inforelease.util.ImageUtils.getimageFile(videoImgList.get(i)));
        }

        UploadFiles(cur_rul, fileMapList, params, mResonseListenerString,
                mErrorListener, null);

    }

    private static void UploadFiles(final String url,
                                   final Map<String, File> files,
                                   final Map<String, String> params,
                                   Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, Object tag) {
        // A null url or listener returns at once, with no callback.
        if (url == null || listener == null) {
            return;
        }
        // Copied into finals now, because a later uploadVideoImgs call would overwrite the statics
        // before this reply arrives.
        final Context requestContext = mContext;
        final UploadVideoImgListener requestListener = mUploadImgListener;
        OkHttpUtils.getInstance().uploadFile(null ,url, files, params, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    mContext = requestContext;
                    mUploadImgListener = requestListener;
                    // fileMapList is set back to this request's map, so the handler deletes this
                    // upload's files.
                    fileMapList = files;
                    // The JSONObject is turned back into text because the handler parses a String.
                    listener.onResponse(response.toString());
                }
            }

            @Override
            public void onError(String error) {
                Log.d("error", "错误" + error);
                // Errors go straight to this request's listener with the OkHttp error text, and
                // the response handler is not run.
                requestListener.uploadImgErrorListener(error);
            }
        });
    }
}
