/*
 * A serializable slider item giving a Bitmap, an image URL and a description.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.graphics.Bitmap;

import java.io.Serializable;

public interface SliderableItem extends Serializable {

    Bitmap getImage ();
    String getImgUrl ();
    String getImageDescription();
}
