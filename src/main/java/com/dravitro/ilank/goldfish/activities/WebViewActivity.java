/*
 * Builds a screen whose whole content is one WebView, titled from the intent. The WebView loads
 * the address passed in the intent, and WebVideoActivity reuses this behavior unchanged.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitro.ilank.goldfish.R;

/**
 * Shows the page in the "url" extra, titled with the "topTitleStr" extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_map);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        topTitle.setText(getIntent().getStringExtra("topTitleStr"));

        WebView webview = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to an outside browser.
        webview.setWebViewClient(new WebViewClient());
        // JavaScript and DOM storage are switched on so pages that rely on script and local
        // storage can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
