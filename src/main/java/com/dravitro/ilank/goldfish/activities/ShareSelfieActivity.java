/*
 * Shows the selfie that SelfieActivity wrote to the cache and lets the user share it or post it.
 * Share hands a compressed copy to ShareManager. Post asks for a description and uploads a
 * compressed copy. It then records the image with a GET request carrying the competition, number,
 * image name and description. On success, the image is cached under the server's name and a
 * SelfieImg is returned with RESULT_OK, which SelfieActivity passes back.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.ShareManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.function.Function;

public class ShareSelfieActivity extends BaseActivity {
    ImageView snapShot;
    Button postBtn;
    Button shareBtn;
    Bitmap bitmap;
    LineInEnrollment participant;
    private static String tag = "ShareSelfieActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_selfie);

        String participantStr = getIntent().getStringExtra("participantStr");
        participant = new Gson().fromJson(participantStr, LineInEnrollment.class);

        snapShot = findViewById(R.id.snapShot);
        postBtn = findViewById(R.id.postBtn);
        shareBtn = findViewById(R.id.shareBtn);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);

        try {
            String fName = getIntent().getStringExtra("bitmapFileName");
            // If the cached file is missing, the screen finishes. finish() does not end onCreate,
            // so the listeners below are still attached.
            bitmap = CacheManager.readBitmap(fName);
            snapShot.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
        }

        shareBtn.setOnClickListener((v)->{
            // Shares a compressed copy, so the kept image stays as taken for each later share or post.
            Bitmap compressedBitmap = Utils.compressBitmap(bitmap, 70);
            ShareManager.shareImageBitMap(compressedBitmap, this);
        });

        postBtn.setOnClickListener((v)->{
            // The entered text goes to postImage, which accepts null as an empty description.
            Utils.displayInputAlertQuestion(this,
                    "Image Description",
                    "you can add image description",
                    InputType.TYPE_CLASS_TEXT,
                    (inputStr)->{
                        postImage(inputStr);
                        return null;
                    });
        });

        topTitle.setText("Selfie Finisher");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its code, closes this screen with RESULT_OK and no data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmap = null;
    }

    // encodes a user supplied value for use as a query parameter
    private static String encodeParam(String value) {
        try {
            // Every Java platform must support UTF-8, so the fallback that returns the raw value
            // is not expected to run. A space becomes "+", so "my run" is sent as "my+run".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void postImage(String description) {
        // URLEncoder.encode throws on null, so a null description becomes "" before it is encoded
        // and stored in SelfieImg.
        final String nonNullDescription = (description == null)? "" : description;

        startAnimate();
        Bitmap compressedBitmap = Utils.compressBitmap(this.bitmap, 70);
        // A null name means the upload failed: the spinner stops and the user stays on this screen
        // to try again.
        ApiManager.uploadImage("https://www.timing-site.example/uploadImage.php", compressedBitmap, (imageName)->{
            if(imageName == null){
                stopAnimate();
                return null;
            }
            // comp and number go into the query unencoded, while imageName and description pass
            // through encodeParam.
            ApiManager.performRequest("https://www.timing-services.example/apis/inserSelfieImgRecord.php?comp=" + participant.comp + "&number=" + participant.number + "&imageName=" + encodeParam(imageName) + "&description=" + encodeParam(nonNullDescription),
                    Request.Method.GET, ApiManager.RequestType.noResponse, new Function<BaseLine[],Void>() {
                        @Override
                        public Void apply(BaseLine[] baseLines) {
                            // A null array is treated as a failed record insert: the spinner stops
                            // and no result is set.
                            if(baseLines == null){
                                stopAnimate();
                                return null;
                            }
                            // The compressed copy is cached under the name the server returned for
                            // the upload.
                            CacheManager.writeBitmap(compressedBitmap, imageName);
                            SelfieImg selfieImg = new SelfieImg(0, participant.comp, participant.number, nonNullDescription, imageName, null);
                            stopAnimate();
                            Intent intent = new Intent();
                            // putExtra needs SelfieImg to be Serializable or Parcelable.
                            // SelfieActivity forwards this intent unchanged.
                            intent.putExtra("selfieImg", selfieImg);
                            setResult(RESULT_OK, intent);
                            finish();
                            return null;
                        }
                    });
            return null;
        });
    }
}
