/*
 * Base activity whose custom action bar shows a fixed "Diploma" title and a right-side button that
 * calls the rightBtnClicked hook.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dravitro.ilank.goldfish.R;

public class WithRightButtonActivity extends BaseActivity {

    ImageButton rightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.with_right_button_bar);

        topTitle = getActionBarView().findViewById(R.id.topTitle);
        topTitle.setText("Diploma");
        rightBtn = getActionBarView().findViewById(R.id.rightBtn);

        rightBtn.setOnClickListener(v -> rightBtnClicked());

    }

    /**
     * Does nothing here, so the right button has no effect unless a subclass overrides this
     * method.
     */
    protected void rightBtnClicked() {

    }

}
