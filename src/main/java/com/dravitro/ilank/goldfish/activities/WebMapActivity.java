/*
 * Shows a race map page in a WebView. The competition, heat (Rolls) and two bib numbers arrive as
 * string extras, are parsed to ints, and go into the map page's query string. JavaScript, DOM
 * storage and databases are enabled for the page, and only https content may load.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitro.ilank.goldfish.R;

public class WebMapActivity extends BaseActivity {

    WebView webview;//engine of browser view
    int comp = 0;
    int bib1 = 0;
    int bib2;
    int Rolls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_map);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        // Each extra must be a decimal string; a missing or non-numeric one makes parseInt throw
        // and onCreate fail.
        comp = Integer.parseInt(getIntent().getStringExtra("comp"));
        Rolls = Integer.parseInt(getIntent().getStringExtra("Rolls"));
        bib1 = Integer.parseInt(getIntent().getStringExtra("bib1"));
        bib2 = Integer.parseInt(getIntent().getStringExtra("bib2"));

        topTitle.setText("RaceTiming Map");

        //init
        webview = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // A minimum size of 1 lets the page's very small text render at its own size.
        webview.getSettings().setMinimumFontSize(1);
        webview.getSettings().setMinimumLogicalFontSize(1);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The https page may not load http resources, which a network could alter.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Example: comp 57, Rolls 2, bib1 10 and bib2 20 give the query
        // "bib1=10&bib2=20&comp=57&Rolls=2".
        String mapUrl = "https://www.racetiming-maps.example/maps.php?bib1=" + bib1 + "&bib2=" + bib2 + "&comp=" + comp + "&Rolls=" + Rolls;
        webview.loadUrl(mapUrl);
    }
}
