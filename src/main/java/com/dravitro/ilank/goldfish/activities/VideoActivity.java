/*
 * Shows a screen with a title and a continue button. The title is Hebrew or English depending on
 * SharedPreferencesManager.isHebrew(). Tapping continue starts VirtualActivity and closes this
 * screen.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

/**
 * The promo shown before the first virtual race; it hands the "virtualViewModelStr" extra on to
 * VirtualActivity.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // This assignment comes after setContentView, because findViewById only finds views once
        // the layout is inflated.
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        topTitle.setText(SharedPreferencesManager.isHebrew() ? "מרוץ וירטואלי" : "Virtual race");

        findViewById(R.id.continueBtn).setOnClickListener(v -> {
            Intent intent = new Intent(this, VirtualActivity.class);
            intent.putExtra("virtualViewModelStr", getIntent().getStringExtra("virtualViewModelStr"));
            startActivity(intent);
            // finish() takes this screen off the back stack, so pressing Back in VirtualActivity
            // does not return to the promo.
            finish();
        });
    }
}
