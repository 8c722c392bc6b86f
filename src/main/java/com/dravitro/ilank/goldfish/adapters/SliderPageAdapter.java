/*
 * Supplies one SliderPageFragment per SliderableItem to a pager, passing the item and the canBuy
 * flag in the fragment's arguments Bundle so the fragment can be rebuilt from them.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravitro.ilank.goldfish.activities.SliderPageFragment;
import com.dravitro.ilank.goldfish.interfaces.SliderableItem;

public class SliderPageAdapter extends FragmentPagerAdapter {
    public SliderableItem[] datasource;
    private final boolean canBuy;

    public SliderPageAdapter(FragmentManager fragmentManager, SliderableItem[] datasource, boolean canBuy) {
        // With this behavior only the page on screen is moved to the resumed state; the other
        // pages are held at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.datasource = datasource;
        this.canBuy = canBuy;
    }

    @Override
    public int getCount() {
        return datasource.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment. FragmentPagerAdapter calls getItem only when it has no
        // fragment for that position yet.
        SliderPageFragment sliderPageFragment = new SliderPageFragment();

        Bundle args = new Bundle();
        args.putSerializable("sliderableItem", datasource[position]);
        args.putBoolean("canBuy", canBuy);

        sliderPageFragment.setArguments(args);

        return sliderPageFragment;
    }
}
