/*
 * Hosts a WebView that loads the page URL passed in the fragment arguments, and decides whether
 * the WebView's HTTP cache may be used by comparing a version string fetched from a JSON file
 * beside the page (or from an explicit cache URL) with the one last saved in SharedPreferences for
 * this type. Once a page has fully loaded, the fetched version is stored, so the next open with
 * the same type can reuse the cache. The page reaches native code through two JavaScript bridges:
 * "android_native" for cookie reload, audio recording and tab bar visibility, and "android_pay"
 * for starting WeChat or Alipay payments. File chooser requests from the page go to a picture
 * picker, the camera or the gallery, and the result returns through the stored ValueCallback in
 * onActivityResult. Both payment paths, the WeChat broadcast receiver and the Alipay worker thread
 * posting to MyHandler, end in showPayResult, which hides the progress dialog and calls
 * gotoPaySuccess or gotoPayFail in the page.
 */
package com.evtator.smartcampus.webViewWrapper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.deviceRepair.DeviceRepairRecordMp3Dialog;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.pay.PayResult;
import com.evtator.smartcampus.sportsSetting.HideShowEvent;
import com.evtator.smartcampus.utils.RecordUploadUtil;
import com.evtator.smartcampus.utils.UploadRecordListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内置浏览器，主要为后台已修好的H5界面和js接口
 */
public class CommonWebViewFragment extends Fragment {

    /**
     * Shared log tag, also read by the static MyHandler and by MyRunnable on the payment thread.
     */
    public static final String TAG = "devlogger";

    public static final String ALI_APPID = "YOUR_ALI_APP_ID";

    /**
     * Assigned in initCommon during onCreateView; most methods below use it without a null check,
     * so they must only run after the view exists.
     */
    private WebView webView;

    /**
     * Argument keys read once in onCreate; URL is the page to load and TYPE selects the
     * stored-version key and the file chooser mode.
     */
    public static final String URL = "CommonWebViewFragment.URL";
    public static final String TYPE = "CommonWebViewFragment.TYPE";

    /**
     * Stays "" unless a non-empty URL argument was given; init loads nothing and registers no
     * bridges while it is empty, and initCookie derives the cookie domain from it.
     */
    private String url = "";
    /**
     * Used as the suffix of the SharedPreferences key "release_" + type and compared with
     * WebBusinessType.RICH_TEXT in doPicChoose, so it is kept non-null.
     */
    private String type = "";
    private AlertDialog mAlertDialog;

    /**
     * When the UseCache argument is true, getServerCacheData fetches the server version before
     * loading; CacheURL, when non-empty, replaces the version.json address derived from the page
     * URL.
     */
    public static final String UseCache = "CommonWebViewFragment.UseCache";
    public static final String CacheURL = "CommonWebViewFragment.CacheURL";
    private String cacheUrl = "";
    private boolean isUseCache = false;

    /**
     * Name of the private SharedPreferences file that holds one stored version string per type.
     */
    private String SpFileName = "webview_cache_version";

    /**
     * Last version parsed from the server JSON; it stays null when caching is off or the fetch
     * failed, and then onPageFinished stores nothing.
     */
    private Version version;
    /**
     * Makes the version write happen at most once per fragment instance, even though
     * onPageFinished fires again for redirects and later navigations inside the page.
     */
    private boolean hasSaveServerVersion = false;


    public final int FINISH_TAG = 2;
    /**
     * Message codes for handler below: RESETCOOKIE runs initCookie and SHOW_RECORD_CODE runs
     * showRecordDialog.
     */
    public final int RESETCOOKIE = 1;
    public final int SHOW_RECORD_CODE = 5;
    /**
     * Bound to the Looper of the thread that constructs the fragment; bridge callbacks post work
     * here so that cookie and dialog work runs on that thread instead of the WebView's JavaScript
     * thread, after the delay chosen by the caller.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case RESETCOOKIE:
                        initCookie();
                        break;
                    case SHOW_RECORD_CODE:
                        showRecordDialog();
                        break;

                }
            }
        }
    };


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field keeps its default ("" or false) when the key is missing or the string is
        // empty, so url, type and cacheUrl are never null afterwards.
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString(URL, ""))) {
                url = getArguments().getString(URL);
            }

            if (!TextUtils.isEmpty(getArguments().getString(TYPE, ""))) {
                type = getArguments().getString(TYPE);
            }

            // containsKey keeps the false default when the flag was never passed.
            if (getArguments().containsKey(UseCache)) {
                isUseCache = getArguments().getBoolean(UseCache);
            }

            if (getArguments().containsKey(CacheURL)) {
                cacheUrl = getArguments().getString(CacheURL, "");
            }

        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the WebView must be found before settings and clients are applied, and
        // checkCache may load the page at once or only after the version request answers.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_common_webview, null, false);
        initCommon(rootView);
        initSetting();
        initClient();

        // 判断是否使用缓存
        checkCache(url);
        // Registered on every view creation and unregistered in onDestroyView, so a recreated view
        // keeps exactly one receiver registration.
        registWxPayReceiver();

        return rootView;
    }

    private void initCommon(View rootView) {
        webView = rootView.findViewById(R.id.webView);
    }

    private void initSetting() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(false);  // 不能缩放
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true); //JS交互
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            // DOM storage lets the H5 pages use localStorage and sessionStorage.
            webSettings.setDomStorageEnabled(true);
            // setMixedContentMode exists only from Lollipop; in compatibility mode an HTTPS page
            // may still load some HTTP subresources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

        }
    }

    private void initClient() {
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // tel: links open the dialer with the number filled in, which needs no call
                    // permission, and returning true stops the WebView from trying to load the
                    // scheme itself; every other URL gets default handling.
                    if (url.startsWith("tel:")) {

                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                        startActivity(intent);
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Stores the server version only after a fully loaded page. Example: server
                    // last_Version "3" and stored "2" means this open used LOAD_NO_CACHE; after
                    // loading, "3" is stored, so the next open compares "3" with "3" and gets
                    // LOAD_DEFAULT.
                    if (version != null) {
                        if (view.getProgress() == 100 && !hasSaveServerVersion) {
                            Log.d(TAG, "check isSave sp");
                            // The flag is set before the inner null checks, so a response without
                            // a release version is not checked again on later page loads.
                            hasSaveServerVersion = true;
                            if (version.getRelease_Version() != null
                                    && !TextUtils.isEmpty(version.getRelease_Version().getLast_Version())) {
                                saveSp("release_" + type, version.getRelease_Version().getLast_Version());
                            }

                        }
                    }


                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    Log.d(TAG, "onReceivedError");
                    super.onReceivedError(view, request, error);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }


                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    uploadMessageAboveL = filePathCallback;
                    doPicChoose(fileChooserParams);
                    return true;
                }


                // Not part of the public WebChromeClient API; it only stores the single-Uri
                // callback, which releaseFileChooser later answers with null.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String t, String t1) {
                    uploadMessage = uploadMsg;
                }
            });

        }

    }

    /**
     * With caching off the page loads synchronously inside onCreateView; with it on, loading waits
     * for the version response on either its success or error path.
     */
    private void checkCache(String url) {
        if (isUseCache) {
            getServerCacheData(url);
        } else {
            dealWithCache(false);
        }
    }


    /**
     * Builds the version URL from the page URL. Example: "host/app/index.html?id=1" has its query
     * stripped to "host/app/index.html", is cut at the last slash to "host/app", and becomes
     * "host/app/version.json".
     */
    private void getServerCacheData(String url) {
        // The parameter shadows the url field, so only this local copy is trimmed; the page still
        // loads with its query.
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        if (!TextUtils.isEmpty(url)) {
            String substring = url.substring(0, url.lastIndexOf("/"));
            String requestJsonUrl = substring + "/version.json";

            // A non-empty cacheUrl argument discards the derived address entirely.
            if (!TextUtils.isEmpty(cacheUrl)) {
                requestJsonUrl = cacheUrl;
            }
            Log.d(TAG, "requestJsonUrl = " + requestJsonUrl);
            // Every branch of both callbacks ends in exactly one dealWithCache call, so the page
            // is always loaded once whatever the response.
            Net.instance().getJsonWithoutSession(requestJsonUrl, new Net.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        try {
                            // fastjson maps the response into Version; any parsing exception falls
                            // to the catch below and disables the cache.
                            Version jsonObject = JSON.parseObject(response.toString(), Version.class);
                            String last_version = "";
                            if (jsonObject != null) {
                                version = jsonObject;
                                if (jsonObject.getRelease_Version() != null) {

                                    if (!TextUtils.isEmpty(jsonObject.getRelease_Version().getLast_Version())) {
                                        last_version = jsonObject.getRelease_Version().getLast_Version();
                                    }
                                }
                            }


                            // The cache is used only when both stored and server versions are
                            // non-empty and equal, so a first open with nothing stored always
                            // bypasses the cache.
                            String loacalSp = getLocalSp("release_" + type);
                            if (!TextUtils.isEmpty(loacalSp) && !TextUtils.isEmpty(last_version)) {
                                if (TextUtils.equals(loacalSp, last_version)) {
                                    dealWithCache(true);
                                } else {
                                    dealWithCache(false);
                                }
                            } else {
                                dealWithCache(false);
                            }
                        } catch (Exception e) {
                            dealWithCache(false);
                        }
                    } else {
                        dealWithCache(false);
                    }
                }

                @Override
                public void onError(String msg) {
                    Log.d(TAG, "msg = " + msg);
                    dealWithCache(false);
                }
            }, false, false);

        } else {
            dealWithCache(false);
        }


    }

    /**
     * 保存信息到SharedPreferences
     *
     * @param key
     * @param value
     */
    private void saveSp(String key, String value) {
        // commit writes synchronously; when the fragment is detached or its activity is finishing,
        // the value is silently not saved and the next open will bypass the cache again.
        if (getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences preferences = getActivity().getSharedPreferences(SpFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    /**
     * 获取保存在本地的json字符串
     *
     * @return
     */
    public String getLocalSp(String key) {
        // Returns "" when the activity is missing or the key is absent, and callers treat "" as
        // "no stored version".
        String result = "";
        if (getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences preferences = getActivity().getSharedPreferences(SpFileName, Context.MODE_PRIVATE);
            result = preferences.getString(key, "");
        }
        return result;

    }


    private void dealWithCache(boolean isUse) {
        // Chooses the cache mode for the page about to load, then clears session cookies and loads
        // through init; it is the single point where every checkCache path converges.
        WebSettings webSetting = webView.getSettings();


        if (isUse) {
            Log.d(TAG, "使用缓存");
            //让WebView使用默认缓存策略
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            Log.d(TAG, "不使用缓存");
            //让WebView不使用缓存
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // CookieSyncManager must be created before cookies are synced on older API levels;
        // initCookie relies on the same instance.
        CookieSyncManager.createInstance(getActivity());

        //Create a new cookie manager for that activity
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The page starts without any session cookie left from earlier WebView use until it asks
        // for resetCookie.
        cookieManager.removeSessionCookie();


        init();
    }

    /**
     * Copies the native HTTP client's cookie into the WebView for the host of the page URL; an
     * empty cookie changes nothing, so cookies already cleared in dealWithCache stay cleared.
     */
    private void initCookie() {
        //init cookie
        String cookie_id = HttpClientDownloader.getInstance().getCookie();
        Log.d(TAG, "cookie loaded");
        if (!TextUtils.isEmpty(cookie_id)) {
            CookieSyncManager.createInstance(getActivity());
            //Create a new cookie manager for that activity
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(getDomain(url), cookie_id);
            // sync flushes the new cookie so requests made right after see it.
            CookieSyncManager.getInstance().sync();
        }

    }

    private String getDomain(String url) {
        String returnDomain = "";
        String domain = url.replace("http://", "").replace("https://", "");
        if (domain.contains("/")) {
            returnDomain = domain.substring(0, domain.indexOf('/'));
        } else {
            returnDomain = domain;
        }
        return returnDomain;
    }

    private void init() {
        // loadUrl starts the load and the two bridge objects are then registered under the global
        // JavaScript names "android_native" and "android_pay".
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.addJavascriptInterface(new JsToAndroid(new JsToAndroid.ControllCallBack() {
                @Override
                public void callback(String msg, String currentLevel) {

                    // Dispatches on the action name sent by the page; currentLevel is passed on to
                    // resetCookie and startRecord, which do not read it.
                    switch (msg) {
                        case "saveMutableStr":
                            break;
                        case "resetCookie":
                            //重新拿一次cookie
                            resetCookie(currentLevel);
                            break;
                        case "startRecord":
                            //开启录音
                            startRecord(currentLevel);
                            break;
                        case "showTabbar":
                            // Posts on the default EventBus; setHideTabbar(false) asks subscribers
                            // to show the tab bar and true, in the next case, to hide it.
                            HideShowEvent hideShowEvent = new HideShowEvent();
                            hideShowEvent.setHideTabbar(false);

                            EventBus.getDefault().post(hideShowEvent);

                            break;
                        case "hideTabbar":
                            HideShowEvent hideShowEvent2 = new HideShowEvent();
                            hideShowEvent2.setHideTabbar(true);

                            EventBus.getDefault().post(hideShowEvent2);

                            break;

                        case "goback":
                            break;

                    }
                }

            }), "android_native");


            //支付
            webView.addJavascriptInterface(new JsToAndroid(new JsToAndroid.ControllCallBack2() {
                @Override
                public void callback(String funcName, String funcData, String obj) {
                    // Only "payFunction" is handled; funcData becomes onPayJS's funcName, which
                    // selects the payment channel, and obj becomes its JSON payload.
                    switch (funcName) {
                        case "payFunction":
                            onPayJS(funcData, obj);
                            break;
                    }
                }

            }), "android_pay");

        }

    }

    private void doPicChoose(WebChromeClient.FileChooserParams fileChooserParams) {
        // Cleared first so a capture URI left from an earlier request is never delivered for this
        // one.
        videoUri = null;
        if (type.equals(WebBusinessType.RICH_TEXT)) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            // Rich text pages choose between recording a video when capture is requested and
            // picking from the gallery; isFileType records which one, because onActivityResult
            // reads a different source for each.
            if (fileChooserParams.isCaptureEnabled()) {
                isFileType = 1;
                //shoot
                String sdPath = FileUtil.getSDPath();
                String videoPath = "";
                // Captured videos go into a "notify" folder under the SD card path, created if it
                // does not exist yet.
                if (sdPath != null) {
                    videoPath = sdPath + "/notify";
                    File file = new File(videoPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Named by the current time in milliseconds with a .3gp extension; the camera
                // writes to EXTRA_OUTPUT, so this Uri is the only handle to the result.
                videoUri = Uri.fromFile(new File(videoPath, System
                        .currentTimeMillis() + ".3gp"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                startActivityForResult(intent, ACTIVITY_RICH_TEXT);
            } else {
                //choice
                isFileType = 0;
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The pick intent targets the images provider but the type is widened so both
                // images and videos may be offered.
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*,video/*");
                startActivityForResult(intent, ACTIVITY_RICH_TEXT);
            }

        } else {
            // Other page types use PictureAddActivity, which returns chosen file paths under
            // "img_data"; the extras are read by that activity.
            Intent intent = new Intent(getActivity(), PictureAddActivity.class);
            intent.putExtra("img_count", 0);
            intent.putExtra("fileType", 18);
            startActivityForResult(intent, ACTIVITY_REQ_CODE);
        }


    }


    /**
     * Pending file chooser callbacks; uploadMessage comes from openFileChooser and
     * uploadMessageAboveL from onShowFileChooser, and each request must be answered once.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request codes that tell onActivityResult whether the result came from PictureAddActivity or
     * from the rich text capture or gallery.
     */
    public static final int ACTIVITY_REQ_CODE = 1;
    public static final int ACTIVITY_RICH_TEXT = 6;

    private Uri videoUri;

    private int isFileType = 0;//0为图片，1为录像

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PictureAddActivity result: each returned path becomes a file Uri, so two paths give a
        // Uri array of length 2; an empty list or a cancel answers the chooser with null.
        if (requestCode == ACTIVITY_REQ_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                ArrayList<String> path = data.getStringArrayListExtra("img_data");
                Uri[] results = null;
                if (path != null && path.size() > 0) {
                    results = new Uri[path.size()];
                    for (int i = 0; i < path.size(); i++) {
                        Uri uri = Uri.fromFile(new File(path.get(i)));
                        results[i] = uri;
                        Log.d(TAG, uri.getPath());
                    }
                }

                if (results != null && results.length > 0) {
                    uploadMessageAboveL.onReceiveValue(results);
                } else {
                    releaseFileChooser();
                }
            } else {
                releaseFileChooser();
            }

        } else if (requestCode == ACTIVITY_RICH_TEXT) {

            if (Activity.RESULT_OK == resultCode) {

                if (isFileType == 0) {
                    // A gallery pick returns one content Uri in data, wrapped here as a
                    // one-element array.
                    Uri[] uArr = new Uri[]{data.getData()};
                    if (uArr.length > 0) {
                        uploadMessageAboveL.onReceiveValue(uArr);
                    } else {
                        releaseFileChooser();
                    }

                } else if (isFileType == 1) {
                    // A recording is read from videoUri, set before launch, because the camera
                    // writes to that file instead of returning it in data.
                    if (null != videoUri) {
                        Uri[] uArr = new Uri[]{videoUri};
                        if (uArr.length > 0) {
                            uploadMessageAboveL.onReceiveValue(uArr);
                        } else {
                            releaseFileChooser();
                        }
                    }
                }
            } else {
                releaseFileChooser();
            }
        }
    }

    private void releaseFileChooser() {
        // Answers any pending chooser with null, meaning cancelled, and forgets it, so the WebView
        // can start a new file request; calling it with nothing pending does nothing.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    private void resetCookie(String msg) {
        // Asks Net to reload its cookie, then after a fixed 1000 ms initCookie copies
        // HttpClientDownloader's cookie into the WebView; the delay is not tied to the reload
        // finishing.
        Net.instance().reloadCookie();
        handler.sendEmptyMessageDelayed(RESETCOOKIE, 1000);
    }

    private void startRecord(String msg) {
        // The short delay moves dialog creation from the bridge thread to the handler's Looper.
        handler.sendEmptyMessageDelayed(SHOW_RECORD_CODE, 100);

    }

    private void showRecordDialog() {
        // Above Lollipop MR1 missing permissions are requested, but the request is asynchronous
        // and the dialog is shown at once either way.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            permissionForM();
        }
        final DeviceRepairRecordMp3Dialog recordView = new DeviceRepairRecordMp3Dialog(getActivity());
        recordView.setCancelable(true);
        recordView.mApplication = getActivity().getApplication();
        WindowManager.LayoutParams layoutParams = recordView.getWindow().getAttributes();
        // A zero dim amount keeps the page behind the recording dialog undarkened.
        layoutParams.dimAmount = 0.0f;
        recordView.getWindow().setAttributes(layoutParams);
        recordView.setOnRecordListener(new DeviceRepairRecordMp3Dialog.OnRecordListener() {
            @Override
            public void onRecordEnd(final RepairFileBean recoreUrl) {

                // The recording is uploaded first and the dialog dismissed after the upload has
                // started.
                uploadFile(recoreUrl);

                recordView.dismiss();
            }
        });
        recordView.show();
    }

    private void uploadFile(final RepairFileBean bean) {

        List<String> data = new ArrayList<>();
        data.add(bean.url);

        // Uploads the single recorded file; on success the first URL, URL-encoded as UTF-8, the
        // first duration and the bean's fileIdparams are sent to the page's setRecordUrl, and
        // empty result lists show an error toast.
        RecordUploadUtil.uploadRecord(getActivity(), data, new UploadRecordListener() {
            @Override
            public void uploadAudioSuccessListener(List<String> fileUrls, List<Integer> recordTimes) {
                if (fileUrls != null && recordTimes != null && recordTimes.size() > 0 && fileUrls.size() > 0) {
                    try {
                        // URL encoding also turns double quotes into %22, so the value cannot end
                        // the quoted argument that sendToJs builds.
                        callBackRecordUrl(URLEncoder.encode(fileUrls.get(0), "UTF-8"), String.valueOf(recordTimes.get(0)), String.valueOf(bean.fileIdparams));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.showLongToast("文件上传异常");
                }
            }

            @Override
            public void uploadAudioErrorListener(String errorMsg) {
                ToastUtils.showLongToast(errorMsg);
            }
        }, 301);
    }


    private void callBackRecordUrl(String url, String recordTime, String recordId) {
        // AndroidToJs.buildString joins the three values into the single string argument; the
        // page's return value is ignored.
        String dataStr = AndroidToJs.buildString(url, recordTime, recordId);
        Log.d(TAG, dataStr);
        sendToJs("setRecordUrl", dataStr, new CommonWebViewActivity.JsCallBack() {
            @Override
            public void callBack(String msg) {

            }
        });

    }

    private void setUserInfo(String msg) {
        try {
            int roleFlag = 1;
            if (InfoReleaseApplication.mFamilyVersion) {
                roleFlag = 2;
            } else {
                roleFlag = 1;
            }
            String account = InfoReleaseApplication.getLoginName();
            String passwd = InfoReleaseApplication.getLoginPwd();

            String dataStr = AndroidToJs.buildString(roleFlag + "", account, passwd);

            sendToJs("setUserInfo", dataStr, new CommonWebViewActivity.JsCallBack() {
                @Override
                public void callBack(String msg) {

                }
            });
        } catch (Exception e) {
        }

    }


    /**
     * Callback shape for the value a JavaScript call returns.
     */
    public interface JsCallBack {
        public void callBack(String msg);
    }

    /**
     * Builds "javascript:name(\"data\")", e.g. setRecordUrl with abc gives
     * javascript:setRecordUrl("abc"), and evaluates it on the UI thread as evaluateJavascript
     * requires; reqdata is inserted unescaped, so it must not contain double quotes or
     * backslashes.
     */
    private void sendToJs(final String methodname, final String reqdata, final CommonWebViewActivity.JsCallBack callBack) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:" + methodname + "(\"" + reqdata + "\")";
                Log.d(TAG, url);
                webView.evaluateJavascript(url, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //js返回的结果
                        if (null != callBack) {
                            Log.d(TAG, "callBack = " + value);
                            // Receives whatever the called JavaScript function returns, as a
                            // JSON-formatted string.
                            callBack.callBack(value);
                        }
                    }
                });

            }
        });
    }


    private void quit() {
        webView.evaluateJavascript("javascript:document.getElementById(\"audio0\").pause()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });

        handler.sendEmptyMessageDelayed(FINISH_TAG, 300);
    }

    private void permissionForM() {
        // Both permissions are requested together when either is missing, with request code 0.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }


    // ============= 支付相关 =========================

    private static final int SDK_PAY_FLAG = 1;

    private ProgressDialog mPayDialog;

    /**
     * Listens on the host activity for "pay_by_wx_finished_action": error code 0 means success, -1
     * failure with the broadcast's message, -2 user cancel; other codes are ignored and leave the
     * pay dialog showing. A broadcast without the extra counts as success, since the default is 0.
     */
    private void registWxPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pay_by_wx_finished_action");
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pay_by_wx_finished_action")) {
                    int errcode_int = intent.getIntExtra("errcode_int_extra", 0);
                    if (errcode_int == 0) {
                        //支付成功
                        showPayResult(1, "支付成功");
                    } else if (errcode_int == -1) {
                        //支付错误
                        String msg = intent.getStringExtra("errmsg_string_extra");
                        showPayResult(0, msg);
                    } else if (errcode_int == -2) {
                        //用户取消

                        showPayResult(0, "用户取消");
                    }
                }

            }
        };
        getActivity().registerReceiver(wxReceiver, intentFilter);

    }

    /**
     * Non-null only while registered; onDestroyView uses that to unregister exactly once.
     */
    private BroadcastReceiver wxReceiver = null;

    /**
     * funcName picks the channel and funcData carries its JSON; malformed JSON is dropped
     * silently, so no dialog appears and the page gets no result.
     */
    public void onPayJS(String funcName, String funcData) {
        Log.d(TAG, "onPayJS " + funcName + ",funcdata:" + funcData);
        if (funcName.equals("requestWeixinPay")) {
            try {
                JSONObject jsonObject = new JSONObject(funcData);
                getWxPayFromSDK(jsonObject);
            } catch (JSONException e) {
                // 支付数据格式错误时忽略
            }

        } else if (funcName.equals("requestAliPay")) {
            try {
                JSONObject jsonObject = new JSONObject(funcData);
                // Stored in a field because MyRunnable reads it later on the payment thread.
                mOrderInfo = jsonObject.optString("orderInfo");
                startPayAlia();
            } catch (JSONException e) {
                // 支付数据格式错误时忽略
            }
        }

    }


    /**
     * Static with a weak reference, so a queued Alipay result does not keep a destroyed fragment
     * alive; created with the no-argument constructor, it runs on the Looper of the thread that
     * builds the fragment.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CommonWebViewFragment> mActivtyPref;

        public MyHandler(CommonWebViewFragment activity) {
            mActivtyPref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the fragment has been collected the result is dropped; otherwise status "9000"
            // reports success and anything else reports failure with the SDK memo.
            CommonWebViewFragment webViewFragment = mActivtyPref.get();
            super.handleMessage(msg);
            if (webViewFragment != null) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        Log.d(TAG, "resultInfo:" + resultInfo + "，resultStatus:" + resultStatus);
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            webViewFragment.showPayResult(1, "支付成功");
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            webViewFragment.showPayResult(0, payResult.getMemo());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }


    /**
     * onDestroyView clears this handler's queue, so a payment result arriving after the view is
     * gone is not delivered.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Inner class because it reads mOrderInfo and posts to mHandler; it holds the activity weakly
     * and returns early if it has been collected.
     */
    public class MyRunnable implements Runnable {
        private WeakReference<Activity> mActivityPref;

        public MyRunnable(Activity activity) {
            this.mActivityPref = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {
            if (mActivityPref.get() == null) {
                return;
            }
            PayTask alipay = new PayTask(mActivityPref.get());
            Log.d(TAG, "mOrderInfo:" + mOrderInfo);
            // payV2 blocks until the payment ends, which is why this runs on its own thread; the
            // raw result map is posted back as SDK_PAY_FLAG.
            Map<String, String> result = alipay.payV2(mOrderInfo, true);
            Log.d(TAG, "result:" + result);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Written by onPayJS just before startPayAlia and read on the payment thread.
     */
    public String mOrderInfo = null;

    /**
     * Status 1 means success and anything else failure; the pay dialog is hidden first, then the
     * page's gotoPaySuccess or gotoPayFail is called with no arguments.
     */
    public void showPayResult(final int status, String msg) {
        hidePayDialog();
        if (status == 1) {
            //支付成功

            payResultSendToJs("gotoPaySuccess");
        } else {
            payResultSendToJs("gotoPayFail");
        }
    }

    public void payResultSendToJs(final String funcname) {
        // Hops to the UI thread because callers include the broadcast receiver and MyHandler, and
        // the WebView must be driven from the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidToJs.sendToJs(webView, funcname, null, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String msg) {

                    }
                });
            }
        });
    }

    IWXAPI msgApi;

    /**
     * Registers the app with the WeChat SDK, and requires WeChat to be installed with a reported
     * API level above a fixed threshold. Fields are copied from the JSON keys partnerId, prepayId,
     * package, nonceStr, timeStamp and sign; optString gives "" for a missing key, so the request
     * is still sent.
     */
    public void getWxPayFromSDK(JSONObject jsonObject) {
        //1.注册到微信
        msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        msgApi.registerApp("YOUR_WX_APP_ID");
        boolean paySupported = msgApi.isWXAppInstalled() && (msgApi.getWXAppSupportAPI() > 0x22000001);
        if (paySupported) {
            //2.调起微信支付
            showPayDialog();
            PayReq request = new PayReq();

            request.appId = "YOUR_WX_APP_ID";
            request.partnerId = jsonObject.optString("partnerId");
            request.prepayId = jsonObject.optString("prepayId");//预支付单号。由app后台生成
            request.packageValue = jsonObject.optString("package");//根据API的要求格式
            request.nonceStr = jsonObject.optString("nonceStr");
            request.timeStamp = jsonObject.optString("timeStamp");
            request.sign = jsonObject.optString("sign");
            // sendReq returns at once; the only result path here is the receiver registered in
            // registWxPayReceiver.
            msgApi.sendReq(request);

        } else {
            // Unsupported WeChat shows a short auto-closing message and the page gets no payment
            // result.
            showMessageDialog("未安装微信或微信版本过低!");
        }
    }

    public void startPayAlia() {
        // The dialog goes up first, then each call starts a new thread because payV2 blocks.
        showPayDialog();
        //调起支付
        MyRunnable payRunnable = new MyRunnable(getActivity());
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void showPayDialog() {
        // Reuses one dialog while it exists; it cannot be cancelled and its key listener consumes
        // every key, back included, so only hidePayDialog closes it.
        if (mPayDialog == null) {
            mPayDialog = ProgressDialog.show(getActivity(), "", "...正在支付中...");
            mPayDialog.setCancelable(false);
            mPayDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return true;
                }
            });
            mPayDialog.show();
        }
        mPayDialog.show();
    }

    public void showMessageDialog(String msg) {
        // The message is padded with blank lines and closed after 2000 ms by a Handler on the
        // calling thread's Looper; each call replaces mAlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("\n" + msg + "\n");
        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mAlertDialog.dismiss();
            }
        }, 2000);
    }

    public void hidePayDialog() {
        // Clearing the field makes the next showPayDialog build a new dialog.
        if (mPayDialog != null && mPayDialog.isShowing()) {
            mPayDialog.dismiss();
            mPayDialog = null;
        }
    }

    /***********************************************************************/
    // 判断webview是否能回退
    public boolean isWebViewCanSelfBack() {
        // Lets the host decide whether back should navigate inside the page; false while the view
        // does not exist yet.
        if (webView != null && webView.canGoBack()) {
            return true;
        }
        return false;
    }

    // 处理webview回退
    public void pressBackAction() {
        // Does nothing when there is no page history, so callers check isWebViewCanSelfBack first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack(); //返回上一页面
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registWxPayReceiver in onCreateView, so each view creation leaves at most one
        // registered receiver.
        if (wxReceiver != null) {
            getActivity().unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
        if (mHandler != null) {
            // Drops any queued Alipay result so showPayResult never runs against a destroyed view.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
