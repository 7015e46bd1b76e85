/*
 * Sends files and string fields as a multipart form POST over OkHttp and reports the server's JSON
 * reply through a Net.JsonListener. The session cookie comes from HttpClientDownloader and goes in
 * the request header. When no cookie is held, or the server answers with code -2, a background
 * login is started from the credentials stored in InfoReleaseApplication. Success callbacks are
 * posted to a main looper when a context is available. Error callbacks are invoked directly.
 */
package com.evtator.inforelease.plan.create.velloyExpand;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.NetWorkConfig;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.AES;
import com.evtator.inforelease.util.PLog;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OkHttpUtils {
    private static OkHttpUtils instance;

    /**
     * Returns the cached instance, creating it when none is held yet.
     */
    public static OkHttpUtils getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (OkHttpUtils.class) {
                instance = new OkHttpUtils();
            }
            return instance;
        }
    }

    /**
     * A new client is built for every upload. Connect, write and read limits apply to each single
     * operation, while callTimeout bounds the whole call. By OkHttp's convention, a timeOut of 0
     * means the whole call has no overall limit.
     */
    private OkHttpClient getOkhttpClient(int timeOut) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(15000, TimeUnit.MILLISECONDS);
        builder.readTimeout(15000, TimeUnit.MILLISECONDS);

        builder.callTimeout(timeOut, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Joins entries as key=value pairs separated by '&' without encoding them, so {a=1, b=2} gives
     * "a=1&b=2" in the map's iteration order. The trailing '&' is dropped. On an empty map,
     * deleteCharAt(-1) throws, and the exception is caught, so an empty buffer is returned.
     */
    private static StringBuffer getRequestData(Map<String, String> params) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=").append(entry.getValue())
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    public void uploadFile(final Context context, final String actionUrl, Map<String, File> files, Map<String, String> params, final Net.JsonListener listener) {
        try {
            // The call timeout is derived from the files being sent and narrowed to int
            // milliseconds.
            final OkHttpClient okHttpClient = getOkhttpClient((int) (NetWorkConfig.getTimeOut(files)));
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            //遍历map中所有参数到builder
            if (params != null) {
                for (String key : params.keySet()) {
                    // Values are URL-encoded before being added as form fields. A null value makes
                    // encode throw, which ends in the outer catch's format error.
                    builder.addFormDataPart(key, URLEncoder.encode(params.get(key), "UTF-8"));
                }
            }
            //遍历files中所有文件到builder
            if (files != null) {
                for (String key : files.keySet()) {
                    // Null file entries are skipped rather than failing the whole upload.
                    if (files.get(key) != null) {
                        // The file name is URL-encoded too, and the part's media type is guessed
                        // from the file path.
                        builder.addFormDataPart(key, URLEncoder.encode(files.get(key).getName(), "UTF-8"),
                                RequestBody.create(MediaType.parse(guessMimeType(files.get(key).getAbsolutePath())), files.get(key)));
                    }
                }
            }
            // The cookie is read again for the header after this login request. If it is still
            // null then, an empty Cookie header is sent.
            if (HttpClientDownloader.getInstance().getCookie() == null) {
                backgroundLoginIn();
            }

            final MultipartBody requestBody = builder.build();
            okHttpClient.newCall(
                    new Request.Builder()
                            .url(actionUrl)
                            .post(requestBody)
                            .addHeader("Cookie", HttpClientDownloader.getInstance().getCookie() == null ? "" : HttpClientDownloader.getInstance().getCookie())
                            .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failures such as timeouts or refused connections report a generic
                    // network error.
                    if (listener != null)
                        listener.onError("网络异常");
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    try {
                        // The body can be read only once. A reply that is not a JSON object makes
                        // the JSONObject constructor throw, which lands in the catch below.
                        final String responseStr = response.body().string();
                        Log.d("devlogger", responseStr);
                        final JSONObject json = new JSONObject(responseStr);
                        // optInt yields 0 when "code" is absent, so a reply without a code is
                        // treated as success.
                        final int code = json.optInt("code");
                        PLog.d("getJson111 url: " + actionUrl);
                        PLog.d("response: " + json + ",code:" + code);
                        String msg = null;
                        if (code == 0) {
                            if (listener != null) {
                                // Success is posted to the caller's context main looper. Failing
                                // that, it goes to the application context's main looper. Only
                                // when neither exists does it run on the OkHttp callback thread.
                                if (null != context) {
                                    // 回调线程可能被复用，已有Looper时不能再次prepare
                                    if (Looper.myLooper() == null) {
                                        Looper.prepare();
                                    }
                                    new Handler(context.getMainLooper()).post(new Runnable() {

                                        @Override
                                        public void run() {
                                            listener.onSuccess(json);
                                        }
                                    });
                                } else if (null != InfoReleaseApplication.getAppContext()) {
                                    if (Looper.myLooper() == null) {
                                        Looper.prepare();
                                    }
                                    new Handler(InfoReleaseApplication.getAppContext().getMainLooper()).post(new Runnable() {

                                        @Override
                                        public void run() {
                                            listener.onSuccess(json);
                                        }
                                    });
                                } else {
                                    // No context of any kind is available, so onSuccess runs on
                                    // the network callback thread.
                                    listener.onSuccess(json);
                                }
                            }
                            // Returning here keeps the error callback below from also firing after
                            // a success.
                            return;
                        } else if (code == -2) {
                            // The session has expired. A relogin is started, but this upload is
                            // still reported as failed, so the caller has to resend it.
                            msg = "登录会话超时";
                            //表示session 过期
                            backgroundLoginIn();
                        } else {
                            // 获取失败原因
                            JSONArray obj = json.optJSONArray("obj");//返回结果中获取到obj字段
                            // Picks the uploadMsg of the first entry whose status is -1. For
                            // example, obj=[{status:0},{status:-1,uploadMsg:"x"}] gives "x". A
                            // non-empty obj with no status -1 entry leaves msg null, so the
                            // default reason below is used.
                            if (obj != null && obj.length() > 0) {
                                for (int i = 0; i < obj.length(); i++) {//通过循环遍历找出提交失败原因
                                    if (obj.getJSONObject(i) == null) continue;//此部分数据异常，直接跳过
                                    if (obj.getJSONObject(i).optInt("status") == -1) {// 判断status为-1时，为文件上传失败的失败原因
                                        msg = obj.getJSONObject(i).optString("uploadMsg");
                                        break;//失败原因找出后退出循环
                                    }
                                }
                            } else {
                                msg = json.optString("msg");
                            }
                            if (TextUtils.isEmpty(msg)) {
                                msg = "无详细失败原因";
                            }
                        }
                        // An empty "msg" field falls back to a default reason, so the error
                        // callback still fires.
                        if (null != listener && !TextUtils.isEmpty(msg))
                            listener.onError(msg);


                    } catch (Exception e) {
                        // Covers unparsable bodies and exceptions thrown while reading the reply.
                        if (listener != null)
                            listener.onError("返回数据格式异常");
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building or enqueuing the request, such as encoding errors.
            if (listener != null)
                listener.onError("返回数据格式异常");
        }


    }

    /**
     * Returns without any request when either stored credential is null or empty. Otherwise it
     * encrypts both credentials with AES and builds a parent-login or auth URL depending on
     * mFamilyVersion. The login call gets no listener, so its result is never reported back here.
     */
    void backgroundLoginIn() {
        String username = InfoReleaseApplication.getLoginName();
        String password = InfoReleaseApplication.getLoginPwd();
        Log.v("Net", "getParentLoginUrl backgroundLoginIn: " + username);
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return;
        }
        String url = null;
        if (InfoReleaseApplication.mFamilyVersion){
            url = UrlUtils.getParentLoginUrl(AES.toJsonEncrypt_aes(username, password, 0), 2);
        }else{
            url = UrlUtils.getAuthUrl(AES.toJsonEncrypt_aes(username, password, 1), 1,2);
        }
        Net.instance().getJsonWithoutSession(url, null, false,true);
    }

    /**
     * Looks up the MIME type from the path's extension using the JDK's file name map. Unknown
     * extensions fall back to a generic binary type.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (TextUtils.isEmpty(contentTypeFor))
        {
            contentTypeFor = "application/octet-stream;charset=utf-8";
        }
        return contentTypeFor;
    }
}
