/*
 * Supplies a slider item straight from a bitmap, description and URL passed in, returning each of
 * them unchanged through the SliderableItem getters.
 */
package com.dravitro.ilank.goldfish.models;

import android.graphics.Bitmap;

import com.dravitro.ilank.goldfish.interfaces.SliderableItem;

public class SimpleSliderableItem implements SliderableItem {

    Bitmap bitmap;
    String url;
    String description;

    public SimpleSliderableItem(Bitmap bitmap, String description, String url) {
        this.bitmap = bitmap;
        this.description = description;
        this.url = url;
    }

    public String getImgUrl() {
        return url;
    }

    public String getImageDescription() { return description; }

    public Bitmap getImage() { return bitmap; }
}
