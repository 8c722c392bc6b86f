/*
 * Shows a swipeable sequence of SliderableItem pages taken from the intent, starting at a given
 * index, with the top title tracking the visible page's description. SliderPageAdapter builds the
 * pages and receives the canBuy flag. The right toolbar button sends a local broadcast that
 * resumed page fragments answer by sharing their image. The action bar is hidden in landscape and
 * shown in portrait.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.SliderPageAdapter;
import com.dravitro.ilank.goldfish.interfaces.SliderableItem;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Objects;

public class SliderActivity extends WithRightButtonActivity {

    ViewPager viewpager;
    SliderableItem[] sliderableItems;
    SliderPageAdapter sliderPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);
        viewpager = findViewById(R.id.viewpager);

        // The extra must hold a SliderableItem array. startPosition defaults to 0 and must be a
        // valid index, because it is read before any page exists.
        sliderableItems = (SliderableItem[]) getIntent().getSerializableExtra("sliderableItems");
        int position  = getIntent().getIntExtra("startPosition", 0);
        boolean canBuy = getIntent().getBooleanExtra("canBuy", false);

        // Covers the start page. After that, onPageSelected keeps the title in step with swipes.
        topTitle.setText(sliderableItems[position].getImageDescription());

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter's datasource is the array passed to it below, so positions index the
                // same items.
                topTitle.setText(sliderPageAdapter.datasource[position].getImageDescription());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sliderPageAdapter = new SliderPageAdapter(getSupportFragmentManager(), sliderableItems, canBuy);
        viewpager.setAdapter(sliderPageAdapter);
        viewpager.setCurrentItem(position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait leave the action bar as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Objects.requireNonNull(getSupportActionBar()).show();
        }
    }

    @Override
    protected void rightBtnClicked() {
        // The broadcast carries no data; each page fragment that receives it decides what to
        // share.
        Intent messageIntent = new Intent(Utils.BroadcastMessage.shareBtnClickedInViewPager.name());
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
    }
}
