package com.dravitro.ilank.goldfish.repositories;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dravitro.ilank.goldfish.interfaces.ImageDownloadTaskInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the main thread and hands the bitmap, or null on failure, to the
 * delegate on the main thread.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageDownloadTaskInterface delegate;

    public ImageDownloadTask(ImageDownloadTaskInterface delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used. Try-with-resources closes the stream even when decoding
        // fails.
        try (InputStream stream = new URL(urls[0]).openStream()) {
            // decodeStream gives null for data it cannot decode, so the delegate sees null in that
            // case as well as after an I/O error.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        delegate.bitMapDownloaded(bitmap);
    }
}
