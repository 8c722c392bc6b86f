/*
 * Takes a finisher selfie. The participant's result, category, name and an event banner are shown
 * around a live camera preview. On capture, the photo is mirrored and shown in frameLayout, and
 * after 150 ms that whole frame is captured as one bitmap and written to the cache.
 * ShareSelfieActivity then opens with the participant JSON and the cache file name. A RESULT_OK
 * answer is passed back with its data and this screen closes. Each lifecycle step and permission
 * answer is forwarded to CameraKitView.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camerakit.CameraKitView;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class SelfieActivity extends BaseActivity {
    private CameraKitView cameraKitView;
    ImageButton takeImgBtn;
    ImageView imageView;
    Bitmap bitmap;
    RelativeLayout frameLayout;
    TextView resultTextView;
    TextView nameTextView;
    TextView categorieTextView;
    ImageView eventLongImage;
    LineInEnrollment participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);

        frameLayout = findViewById(R.id.frameLayout);
        takeImgBtn = findViewById(R.id.takeImgBtn);
        imageView = findViewById(R.id.imageView);
        eventLongImage = findViewById(R.id.eventLongImage);
        resultTextView = findViewById(R.id.resultTextView);
        nameTextView = findViewById(R.id.nameTextView);
        categorieTextView = findViewById(R.id.categorieTextView);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        String participantStr = getIntent().getStringExtra("participantStr");
        // The "participantStr" extra must decode to a participant, because the banner, labels and
        // later share intent all read it.
        participant = new Gson().fromJson(participantStr, LineInEnrollment.class);

        topTitle.setText("Selfie Finisher");

        String eventLongImgUrlStr = Utils.getEventImage(participant.comp, 0, Utils.EventImageType.longg);
        UrlImageViewHelper.setUrlDrawable(eventLongImage, eventLongImgUrlStr);

        resultTextView.setText(participant.score);
        categorieTextView.setText(participant.sectionName);
        // The name is shown as Pname, a space, then Fname.
        nameTextView.setText(participant.Pname + " " + participant.Fname);


        cameraKitView = findViewById(R.id.camera);

        takeImgBtn.setOnClickListener((v)->{
            cameraKitView.captureImage((p, bytes) -> {
                // The captured JPEG bytes are decoded and passed through Utils.mirrorBitmap before
                // display. The field keeps the mirrored image until moveToShareActivity replaces
                // it.
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                bitmap = Utils.mirrorBitmap(bmp);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                moveToShareActivity();
            });
        });
    }

    private void moveToShareActivity(){
        // Without a decoded bitmap, nothing is shown and no share screen opens.
        if(bitmap == null)
            return;

        // The capture button stays hidden until onResume shows it again when the user comes back.
        takeImgBtn.setVisibility(View.GONE);

        Handler handler = new Handler(Looper.getMainLooper());
        // The 150 ms delay on the main thread gives the newly shown image time to draw before
        // frameLayout is captured.
        handler.postDelayed(() -> {
            bitmap = takescreenshot(frameLayout);
            Intent intent = new Intent(this, ShareSelfieActivity.class);
            intent.putExtra("participantStr", new Gson().toJson(participant));
            // Only the random file name travels in the intent. The bitmap itself goes through
            // CacheManager and ShareSelfieActivity reads it back by this name.
            String fileName = Utils.generateString() + ".jpg";
            CacheManager.writeBitmap(bitmap, fileName);
            intent.putExtra("bitmapFileName", fileName);

            // Request code 1 is not checked in onActivityResult.
            startActivityForResult(intent, 1);
        }, 150);
    }

    /**
     * The view's drawing cache is enabled, built and copied into a new bitmap. The cache is then
     * disabled, so the copy is what the caller keeps.
     */
    public static Bitmap takescreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded, with its data such as the posted selfie. Any other answer
        // leaves the camera open for another shot.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraKitView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraKitView.onResume();
        // Each resume resets the screen to the live preview with the capture button, including on
        // return from the share screen.
        imageView.setVisibility(View.GONE);
        takeImgBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // The camera is paused and stopped before the superclass calls, and started and resumed
        // after them.
        cameraKitView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        cameraKitView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmap = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer is forwarded so CameraKitView can start once camera permission is granted.
        cameraKitView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
