/*
 * Receives the Bitmap that an image download task has fetched.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.graphics.Bitmap;

public interface ImageDownloadTaskInterface {

    void bitMapDownloaded(Bitmap bitmap);
}
