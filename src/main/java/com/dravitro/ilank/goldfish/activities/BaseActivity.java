/*
 * Common base for the app's screens. It installs a custom action bar with a title and a back
 * button, shows or hides a no-internet banner, and registers the resumed activity with
 * PushNotificationManager so pushes can be shown on it. Subclasses must call super.onCreate before
 * using topTitle. They must also assign superRelativeLayout, and progressBar if they animate, in
 * their own onCreate, because onResume builds the banner from that layout. A local broadcast
 * receiver, registered in onResume and removed in onPause, keeps the banner in step with network
 * changes while the screen is visible.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.cusomviews.NoInternetView;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Left null here; only a subclass that assigns it can use the animate methods, and onResume
     * rescales it only when it is present.
     */
    ProgressBar progressBar;
    protected TextView topTitle;
    ImageButton backBtn;
    protected RelativeLayout superRelativeLayout;
    protected NoInternetView noInternetView;
    /**
     * A message kept here is shown as a popup on the next onResume and then cleared, so it appears
     * once.
     */
    protected PushMessage pushMessage;

    private final BroadcastReceiver networkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's contents are not used; availability is read again from
            // NetworkManager on each notification.
            if (NetworkManager.factory().isNetworkAvailable()) {
                noInternetView.hide();
            } else {
                noInternetView.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (progressBar != null) {
            progressBar.setScaleY(0.4f);
            progressBar.setScaleX(0.4f);
        }

        PushNotificationManager.currentActivity = this;
        if (pushMessage != null) {
            PushNotificationManager.displayPushPopUp(pushMessage);
            pushMessage = null;
        }

        // Created lazily here rather than in onCreate, because superRelativeLayout is only
        // assigned after super.onCreate returns in the subclass.
        if (noInternetView == null) {
            noInternetView = new NoInternetView(superRelativeLayout);
        }

        // Checked directly because the receiver only hears later changes, not the state at resume
        // time.
        if (NetworkManager.factory().isNetworkAvailable()) {
            noInternetView.hide();
        } else {
            noInternetView.show();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(networkManagerReceiver,
                new IntentFilter(Utils.BroadcastMessage.networkStateChanged.name()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkManagerReceiver);
    }

    protected void setActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        topTitle = getActionBarView().findViewById(R.id.topTitle);
        backBtn = getActionBarView().findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> onBackPressed());
    }

    protected View getActionBarView() {
        return getSupportActionBar().getCustomView();
    }

    public void startAnimate() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void startAnimteWithoutBlockUI() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopAnimate() {
        progressBar.setVisibility(View.GONE);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
