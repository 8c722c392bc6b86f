package com.dravitro.ilank.goldfish.activities;

/**
 * Plays the video in the "url" extra (an .mp4 address) in the web view.
 */
public class WebVideoActivity extends WebViewActivity {
}
