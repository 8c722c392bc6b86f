/*
 * An AppCompatImageView subclass whose only addition is a constructor taking just a Context.
 */
package com.dravitro.ilank.goldfish.cusomviews;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class ActivityIndicator extends AppCompatImageView {
    public ActivityIndicator(Context context) {
        super(context);
    }
}
