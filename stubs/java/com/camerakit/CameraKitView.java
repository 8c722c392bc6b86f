/*
 * Stand-in for CameraKit's CameraKitView (com.camerakit:camerakit), which no registry here serves.
 * There is no camera: captureImage hands over one plain JPEG frame of the view's size.
 */
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraKitView extends FrameLayout {

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    public CameraKitView(Context context) {
        super(context);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void captureImage(ImageCallback callback) {
        int width = getWidth() > 0 ? getWidth() : 480;
        int height = getHeight() > 0 ? getHeight() : 640;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        post(() -> callback.onImage(this, jpeg.toByteArray()));
    }

    /**
     * Empty here, while CameraKit's own view opens and releases the camera in these lifecycle
     * calls, so nothing starts or stops.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
