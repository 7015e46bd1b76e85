/*
 * Shows the help page for smart-phone permission setup: on create it builds the title bar, adds a
 * "设置" button that opens this app's system details screen, and loads the page from
 * SmartCampusUrlUtils into a WebView. A progress bar is shown while each page loads.
 */
package com.evtator.smartcampus.communicine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

/**
 * 智慧电话权限帮助界面
 */
public class SmartCallHelpActivity extends CustomTitleActivity {

    private ProgressBar webLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_call_help_layont);
        initView();
    }

    private void initView() {
        initTitleBar("智慧电话权限配置");
        // Opens the system app-details screen for this package, where permissions can be changed;
        // if starting it throws, the exception is caught and a toast asks the user to go to the
        // phone's settings by hand.
        setTitleNextBtnClickListener("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showShortToast("跳转失败，请前往手机设置界面进行权限设置");
                    e.printStackTrace();
                }
            }
        });
        WebView webView = findViewById(R.id.web_view);
        webLoading = findViewById(R.id.web_loading);
        WebSettings settings = webView.getSettings();
        // The wide viewport together with overview mode fits the page to the screen width, while
        // text zoom 130 still draws text at 130% of normal size.
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setTextZoom(130);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at every page start and hidden at every finish, so a link
                // followed inside the page shows it again.
                webLoading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webLoading.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load any link the page follows, rather than
                // handing it to another app.
                return false;
            }
        });
        Log.e("run", SmartCampusUrlUtils.getPermissionSetUrl());
        webView.loadUrl(SmartCampusUrlUtils.getPermissionSetUrl());
    }
}
