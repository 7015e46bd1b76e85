/*
 * Reads the title and the address from the launching intent, shows the title in the bar and loads
 * the address into the layout's web view.
 */
package com.evtator.smartcampus.mainui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;

/**
 * A page of the web (extra "url") under the title bar (extra "title"), such as the privacy policy.
 */
public class WebViewActivity extends CustomTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        // A missing title extra becomes an empty string, so the bar is never given null.
        initTitleBar(title == null ? "" : title);
        WebView webView = findViewById(R.id.web_view);
        // With a plain WebViewClient set, links the page opens load in this view rather than being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without a url extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
