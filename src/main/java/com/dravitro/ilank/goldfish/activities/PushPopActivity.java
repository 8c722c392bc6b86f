/*
 * Shows a small pop-up window for a pushed split time, with the step name, the race time and the
 * participant's full name. One button opens the participant's personal page and the other closes
 * the pop-up. The static instance points at the pop-up only while it is resumed. isStart makes any
 * resume after the first close the window, so the pop-up is shown once.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.utils.Utils;

public class PushPopActivity extends AppCompatActivity {
    Button viewPagBtn;
    Button laterBtn;
    TextView splitLabel;
    TextView timeLabel;
    TextView fullNameTextView;
    public static PushPopActivity instance;
    Boolean isStart = true;

    PushMessage pushMessage;

    @Override
    public void onResume() {
        super.onResume();
        // A second resume, for example on return from the personal page, closes the pop-up.
        // finish() does not end this method, so instance is still set here and onPause clears it.
        if(!isStart)
            finish();

        instance = this;
        isStart = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        this.instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_pop);

        // A fixed 243.6 by 297.5 dp window is turned into pixels, so the pop-up keeps the same
        // physical size on any screen density.
        int width = Utils.convertDpToPixel(243.6f);
        int height = Utils.convertDpToPixel(297.5f);
        getWindow().setLayout(width, height);

        viewPagBtn = findViewById(R.id.viewPagBtn);
        laterBtn = findViewById(R.id.laterBtn);
        splitLabel = findViewById(R.id.splitLabel);
        timeLabel = findViewById(R.id.timeLabel);
        fullNameTextView = findViewById(R.id.fullNameTextView);

        String pushMessageStr = getIntent().getStringExtra("pushMessage");
        // The "pushMessage" extra must hold a message with a non-null participant, or the labels
        // below fail.
        pushMessage = new Gson().fromJson(pushMessageStr, PushMessage.class);
        splitLabel.setText(pushMessage.stepName);
        timeLabel.setText(pushMessage.stepRaceTime);
        fullNameTextView.setText(pushMessage.participant.getFullNAme());


        viewPagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displayPersonalPage(pushMessage.compline, pushMessage.participant, PushPopActivity.this);
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
