package com.dravitro.ilank.goldfish.repositories;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.dravitro.ilank.goldfish.MyApplication;

import java.io.File;

/**
 * Shares a bitmap through the system chooser. The image goes through a file in the external cache
 * dir; MyApplication installs an empty VM policy, which lets a file:// URI be shared.
 */
public class ShareManager {
    static final int SHARE_REQUEST_CODE = 1;
    static final String SHARED_IMAGE_NAME = "shared_image.png";

    public static void shareImageBitMap(Bitmap bitmap, Activity activity) {
        if (bitmap == null) return;
        activity.startActivityForResult(createShareIntent(bitmap), SHARE_REQUEST_CODE);
    }

    public static void shareImageBitMap(Bitmap bitmap, Fragment fragment) {
        if (bitmap == null) return;
        fragment.startActivityForResult(createShareIntent(bitmap), SHARE_REQUEST_CODE);
    }

    private static Intent createShareIntent(Bitmap bitmap) {
        // The file path built below must match where CacheManager.writeBitmap stores
        // SHARED_IMAGE_NAME.
        CacheManager.writeBitmap(bitmap, SHARED_IMAGE_NAME);
        // Every share reuses one file name, so each call replaces the previous image.
        File file = new File(MyApplication.factory().getAppContext().getExternalCacheDir(), SHARED_IMAGE_NAME);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.setType("image/png");
        // The read grant lets the receiving app open the file.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser wraps the send intent and is titled with the fixed text "send".
        return Intent.createChooser(shareIntent, "send");
    }
}
