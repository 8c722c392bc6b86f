/*
 * Shows a participant's diploma. It downloads the competition's diploma image for the
 * participant's Rolls value, draws the participant's name, score and position on it, and displays
 * the result. onCreate decodes both records from intent strings and starts ImageDownloadTask with
 * this activity as the callback, and bitMapDownloaded finishes the work. The drawn bitmap is kept
 * in workingBitmap, which tapping the image saves to the gallery and the right button shares.
 */
package com.dravitro.ilank.goldfish.activities;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.ImageDownloadTaskInterface;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.RichText;
import com.dravitro.ilank.goldfish.repositories.ImageDownloadTask;
import com.dravitro.ilank.goldfish.repositories.ShareManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class DiplomaActivity extends WithRightButtonActivity implements ImageDownloadTaskInterface
{
    ImageView diplomaImageView;

    LineInEnrollment participant;
    LineInMain compLine;
    /**
     * Stays null until bitMapDownloaded has drawn on a downloaded image; both the save action and
     * the share action read it.
     */
    Bitmap workingBitmap=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diploma);

        superRelativeLayout =findViewById(R.id.superRelativeLayout);
        diplomaImageView= findViewById(R.id.diplomaImageView);

        progressBar = findViewById(R.id.progressBar);

        Gson gson = new Gson();
        String compLineStr = getIntent().getStringExtra("compLineStr");
        String participantStr = getIntent().getStringExtra("participantStr");

        compLine= gson.fromJson(compLineStr,LineInMain.class);
        participant = gson.fromJson(participantStr,LineInEnrollment.class);

        // The image path combines the competition id with participant.Rolls, so each Rolls value
        // within a competition has its own diploma image.
        String imageUrl = "https://www.raceboard.example/static/img/races_imges/"+compLine.comp+"/diploma"+participant.Rolls+".jpg";
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this);

        startAnimate();
        imageDownloadTask.execute(imageUrl);


        //do on click to save it to gallery
        diplomaImageView.setOnClickListener((v)->{
                //we want to save it to Gallery
                Utils.saveImageToGallery(workingBitmap,"diploma.jpg");
                Toast.makeText(this,"saving to gallery...",Toast.LENGTH_LONG).show();
        });

    }

    @Override
    public void bitMapDownloaded(Bitmap bitmap)
    {
        // A null bitmap means the download produced no image, so the screen shows a message and
        // closes instead of drawing.
        if(bitmap == null)
        {
            Toast.makeText(this, "diploma not found",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        // Five lines are drawn in this order: full name, result label, score, position label and
        // RollPlaceSex, with the two values in leadingColor and bold.
        RichText[] richTexts = {
                new RichText(this.participant.getFullNAme(), R.color.colorBlack, Typeface.DEFAULT_BOLD),
                new RichText("תוצאה result",R.color.colorBlack, Typeface.DEFAULT),
                new RichText(this.participant.score, R.color.leadingColor, Typeface.DEFAULT_BOLD),
                new RichText( "מיקום position", R.color.colorBlack, Typeface.DEFAULT),
                new RichText(""+this.participant.RollPlaceSex, R.color.leadingColor, Typeface.DEFAULT_BOLD)
        };

        // Text is placed starting at compLine.getDiplomaPoint() using compLine.diplomaFont, and
        // the drawn copy is what gets displayed, saved and shared.
        workingBitmap = Utils.drawStringonBitmap(bitmap,richTexts, compLine.getDiplomaPoint(), 365, compLine.diplomaFont);
        diplomaImageView.setImageBitmap(workingBitmap);
        // The animation started in onCreate is stopped only here on success, since the failure
        // path finishes the activity.
        stopAnimate();
    }

    //we want to do the right button thingy
    @Override
    protected void rightBtnClicked()
    {
        ShareManager.shareImageBitMap(workingBitmap, this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        workingBitmap = null;
    }
}
