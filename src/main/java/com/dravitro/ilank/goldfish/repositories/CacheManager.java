/*
 * Images are cached as PNG files in the app's external cache directory, each under a given file
 * name. Every loader first tries readBitmap on that name. If the file is missing or cannot be
 * decoded, it falls back to UrlImageViewHelper to fetch the image from a URL. When saveOnFail is
 * set, the fetched bitmap is written back through writeBitmap, so the next read finds the file.
 * Names built from ids take the form "compId-culture.png", and both setImageFromUrl(ImageView,
 * int, int) and getBitMapPath use this form.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Function;

public class CacheManager {

    /**
     * Builds the cache name from the ids, so compId 12 and culture 3 give "12-3.png". On a miss it
     * loads the square event image URL from Utils, always saves the result, and passes no
     * completion.
     */
    public static void setImageFromUrl(final ImageView img, int compId, int culture)
    {
        try {
            Bitmap bitmap = readBitmap(compId + "-"+ culture+".png");
            // decodeStream gives null for data it cannot decode; turning that into
            // FileNotFoundException sends an unreadable file down the same web fallback as a
            // missing one.
            if (bitmap == null)
                throw new FileNotFoundException("bitmap is null");

            img.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {

            setImageFromWeb(img,
                    Utils.getEventImage(compId, culture, Utils.EventImageType.square ),
                    compId + "-"+ culture+".png",
                    true, null);
        }
    }

    /**
     * On a cache hit onSuccess runs at once on the calling thread; on a miss it runs later from
     * the loader's callback, with the bitmap the loader delivers.
     */
    public static void getImage(final String imgName,
                                final  String imgUrl,
                                final  boolean saveOnFail,
                                final Function<Bitmap, Void> onSuccess){

        try {
            Bitmap bitmap = readBitmap(imgName);
            if (bitmap == null)
                throw new FileNotFoundException("bitmap is null");
            onSuccess.apply(bitmap);
        } catch (FileNotFoundException e) {
            getBitMapFromWeb ( imgName,  imgUrl, saveOnFail,
                    (Bitmap bitmap)-> {
                        onSuccess.apply(bitmap);
                        return null;
                    });
        }

    }

    /**
     * completion runs once the image is set, either right away from the file or after the web
     * load; a null completion is allowed on both paths.
     */
    public static void setImageFromUrl(final ImageView img,
                                       final  String imgUrl,
                                       final  String imgName,
                                       final  boolean saveOnFail,
                                       final Function<Void, Void> completion){
            try {
                Bitmap bitmap = readBitmap(imgName);
                if (bitmap == null)
                    throw new FileNotFoundException("bitmap is null");

                img.setImageBitmap(bitmap);
                if (completion != null)
                    completion.apply(null);

            } catch (FileNotFoundException e) {
                setImageFromWeb(img,imgUrl,
                        imgName,
                        saveOnFail, completion);
            }
    }


    /**
     * The listener saves the delivered bitmap under imageName before calling completion, so a file
     * written here is read by the next call with the same name.
     */
    private static void setImageFromWeb(final ImageView img,
                                        String imgUrl,
                                        final String imageName,
                                        final boolean saveOnFail,
                                        final Function<Void, Void> completion)
    {
        UrlImageViewHelper.setUrlDrawable(
                img, imgUrl,
                (view, image, url, loadedFromCache)  ->
                {
                    if(saveOnFail)
                        writeBitmap(image, imageName);
                    if (completion != null)
                        completion.apply(null);
                });

    }

    /**
     * Uses the application context because there is no view to load into. onSuccess is called
     * before the write, so the callback does not wait for disk I/O.
     */
    private static void getBitMapFromWeb(String imgName,
                                         String imgUrl,
                                         boolean saveOnFail,
                                         final Function<Bitmap, Void> onSuccess)
    {
        Context context  = MyApplication.factory().getAppContext();
        UrlImageViewHelper.loadUrlDrawable(
                context,
                imgUrl,
                (view, image, url, loadedFromCache)  ->
                {
                    onSuccess.apply(image);
                    if (saveOnFail)
                        writeBitmap(image, imgName);

                });

    }


    /**
     * Writes to the same directory readBitmap reads from and replaces any file with the same name.
     * Any failure is printed and swallowed, so callers cannot tell whether the cache was written.
     */
    public static  void writeBitmap(final Bitmap bitmap, final String imageName)
    {
        if(bitmap == null) return;
        Context context = MyApplication.factory().getAppContext();
        File externalCacheDir = context.getExternalCacheDir();
        File myFile = new File(externalCacheDir, imageName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(myFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when compress throws; the null check
            // covers the case where the FileOutputStream constructor itself failed.
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * A missing file raises FileNotFoundException from the FileInputStream constructor, which
     * callers treat as a cache miss. A file that exists but does not decode returns null instead.
     */
    public static Bitmap readBitmap(final String imageName) throws FileNotFoundException {
        Context context = MyApplication.factory().getAppContext();
        File externalCacheDir = context.getExternalCacheDir();
        File myFile = new File(externalCacheDir, imageName);
        FileInputStream inputStream = new FileInputStream(myFile);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks for the competition image first and then the chip image, returning a file: URI or
     * null. For example, compId 7 and culture 2 check "7-2.png"; if that file is absent and chipId
     * is 5, "5-2.png" is checked. A chipId of 0 skips the second lookup.
     */
    public static Uri getBitMapPath(final int compId, final int chipId, final int culture)
    {
        Uri bitmapUri = null;
        Context context = MyApplication.factory().getAppContext();
        File externalCacheDir = context.getExternalCacheDir();
        File myFile = new File(externalCacheDir, compId + "-"+ culture+".png");
        if(myFile.exists()) {
            bitmapUri = Uri.parse(myFile.toURI().toString());
            return bitmapUri;
        }

        if(chipId==0) return bitmapUri;
        myFile = new File(externalCacheDir, chipId + "-"+ culture+".png");
        if(myFile.exists()) {
            bitmapUri = Uri.parse(myFile.toURI().toString());
        }
        return bitmapUri;
    }
}
