/*
 * Reads the page address, a page type and display flags from the intent, and sets up the WebView
 * and title bar. It then either loads at once or first runs checkVersion. The answer from
 * checkVersion decides the cache mode used by load, and a new release waits in mServerVersion
 * until onPageFinished stores it for mType. Every path ends in load, which shows the progress
 * dialog that onPageFinished closes.
 */
package com.evtator.smartband.webViewWrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.smartband.R;

import org.json.JSONObject;

/**
 * The band's H5 pages (heart rate, temperature, statistics...). With UseCache the page may come
 * from the WebView's cache while the release in VERSION_BASE_URL (version.json) is the one seen
 * last time; a new release is loaded from the network and then remembered.
 */
public class CommonWebViewActivity extends NewBaseActivity {
    public static final String URL = "CommonWebViewActivity.URL";
    public static final String TYPE = "CommonWebViewActivity.TYPE";
    public static final String UseCache = "CommonWebViewActivity.UseCache";
    public static final String VERSION_BASE_URL = "CommonWebViewActivity.VERSION_BASE_URL";
    public static final String DARK_THEME = "CommonWebViewActivity.DARK_THEME";
    public static final String FULLSCREEN = "CommonWebViewActivity.FULLSCREEN";

    /**
     * Preferences file that holds the last loaded release for each page type under "release_" +
     * mType; a null mType gives the key "release_null".
     */
    private static final String SP_FILE_NAME = "webview_cache_version";

    private WebView mWebView;
    private String mUrl;
    private String mType;
    /**
     * Non-null only from a version check that found a new release until the page finishes; it
     * stays null when the check fails or matches.
     */
    private String mServerVersion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.band_common_webview);
        mUrl = getIntent().getStringExtra(URL);
        mType = getIntent().getStringExtra(TYPE);
        // Both extras default to false, which gives a light title bar that stays visible.
        initTitleBar(getIntent().getBooleanExtra(DARK_THEME, false), getIntent().getBooleanExtra(FULLSCREEN, false));

        mWebView = (WebView) findViewById(R.id.band_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
                // The release is remembered once its page has loaded, so it can come from the
                // cache next time.
                if (mServerVersion != null) {
                    getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                            .putString("release_" + mType, mServerVersion).apply();
                    // Cleared so that onPageFinished firing again, for links or reloads, does not
                    // rewrite the value.
                    mServerVersion = null;
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ((TextView) findViewById(R.id.band_web_title)).setText(title);
            }
        });

        String versionUrl = getIntent().getStringExtra(VERSION_BASE_URL);
        // The version check needs both a cache request and a version address; otherwise the page
        // always loads without the cache.
        if (getIntent().getBooleanExtra(UseCache, false) && !TextUtils.isEmpty(versionUrl)) {
            checkVersion(versionUrl);
        } else {
            load(false);
        }
    }

    private void initTitleBar(boolean darkTheme, boolean fullScreen) {
        View titleBar = findViewById(R.id.band_web_title_bar);
        // In full screen the bar is hidden, and its colours and back handler are never set.
        if (fullScreen) {
            titleBar.setVisibility(View.GONE);
            return;
        }
        int textColor = getResources().getColor(darkTheme ? R.color.band_web_text_dark : R.color.band_web_text_light);
        titleBar.setBackgroundResource(darkTheme ? R.color.band_web_title_dark : R.color.band_web_title_light);
        ((TextView) findViewById(R.id.band_web_title)).setTextColor(textColor);
        TextView back = (TextView) findViewById(R.id.band_web_back);
        back.setTextColor(textColor);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the button first steps back through the page
                // history.
                onBackPressed();
            }
        });
    }

    private void checkVersion(String versionUrl) {
        // This dialog is closed in onPageFinished, or in load when load returns early.
        showProgressDialog();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, versionUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String lastVersion = null;
                        try {
                            // Any parse problem is printed and treated like a missing version,
                            // which ends in an uncached load.
                            Version version = JSON.parseObject(response.toString(), Version.class);
                            if (version != null && version.getRelease_Version() != null) {
                                lastVersion = version.getRelease_Version().getLast_Version();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(lastVersion)) {
                            load(false);
                            return;
                        }
                        SharedPreferences sp = getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
                        // Example: a stored "3" and a server "3" load with the cache and save
                        // nothing; a server "4" loads without the cache and saves "4" when the
                        // page finishes.
                        boolean sameRelease = lastVersion.equals(sp.getString("release_" + mType, ""));
                        mServerVersion = sameRelease ? null : lastVersion;
                        load(sameRelease);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server failure loads without the cache, and nothing is
                        // saved because mServerVersion stays null.
                        load(false);
                    }
                });
        InfoReleaseApplication.requestQueue.add(request);
    }

    private void load(boolean useCache) {
        // Returns when checkActivityFinish() is true or the intent gave no URL, closing the dialog
        // that checkVersion opened instead of loading.
        if (checkActivityFinish() || TextUtils.isEmpty(mUrl)) {
            hideProgressDialog();
            return;
        }
        // The cache mode is set before loadUrl so that it applies to this load.
        mWebView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        showProgressDialog();
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed before super.onDestroy, so its resources are released along
            // with the screen.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
