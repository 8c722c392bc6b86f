/*
 * Shows a personal area for either the signed-in user or a participant passed in as JSON. It loads
 * the person's enrollment-and-competition history over REST, sorts it newest first, broadcasts it
 * in-app, and counts events by year and sport to fill a horizontal year chart and a popular-sport
 * label. In parallel it fetches a profile image version and shows the image from cache or network.
 * The owner can replace the image from the camera or gallery, which caches and uploads it. Owner
 * status comes from comparing the intent's userId with the stored user's id, and decides whether
 * name, club, birth and aguda come from the stored user or from the participant.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.MySportahimActivity;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.TimeDistributionAdapter;
import com.dravitro.ilank.goldfish.enums.DetailState;
import com.dravitro.ilank.goldfish.models.Aguda;
import com.dravitro.ilank.goldfish.models.EnrollmentAndComp;
import com.dravitro.ilank.goldfish.models.IddImageVersion;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.SimpleSliderableItem;
import com.dravitro.ilank.goldfish.models.TimeDistribution;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.utils.PermissionManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Most state is filled in asynchronously: the history array and image version stay null until
 * their requests answer, and every reader checks for null first.
 */
public class ZoneAreaActivity extends BaseActivity {

    /**
     * Log tag used for image-version and upload errors.
     */
    static String tag = "ZoneAreaActivity";

    Switch switchOnlyTri;
    TextView onlyTriText;
    RecyclerView recyclerViewTimeDist;

    /**
     * Set only when the intent carries participantStr; its comp and number then key both the
     * history and the image-version requests.
     */
    LineInEnrollment participant;
    /**
     * Stays -1 when the intent has no userId extra, and isOwner treats -1 as not the owner.
     */
    int userId = -1;

    /**
     * Null until the history request succeeds; after that it is sorted newest first and reused by
     * the history buttons and the year counts.
     */
    EnrollmentAndComp[] enrollmentAndComp;
    /**
     * Years with at least one event, in ascending year order, built from all events or, in the
     * second array, from tri events only.
     */
    TimeDistribution[] timeDistributions;
    TimeDistribution[] timeDistributionsTri;
    /**
     * Server-side image id and version; the version appears in cache file names and image URLs,
     * and imagePicked increments it locally.
     */
    IddImageVersion iddImageVersion;

    Button historyResultsBtn;
    Button historyVideoGalleryBtn;
    Button historyImagesGalleryBtn;
    Button historyRegistrationBtn;

    TextView fullNameTextView;
    TextView clubTextView;
    TextView birthTextView;
    TextView popularSportTextView;
    ImageButton personalDetailsBtn;
    Button mySportahimBtn;
    ImageButton cameraBtn;

    ImageView symbol;
    ImageView profileImageView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_area);

        historyResultsBtn = findViewById(R.id.historyResultsBtn);
        historyVideoGalleryBtn = findViewById(R.id.historyVideoGalleryBtn);
        historyImagesGalleryBtn = findViewById(R.id.historyImagesGalleryBtn);
        historyRegistrationBtn = findViewById(R.id.historyRegistrationBtn);
        fullNameTextView = findViewById(R.id.fullNameTextView);
        // superRelativeLayout and topTitle are not declared here, so they come from BaseActivity.
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerViewTimeDist = findViewById(R.id.recyclerViewTimeDist);
        clubTextView = findViewById(R.id.clubTextView);
        birthTextView = findViewById(R.id.birthTextView);
        popularSportTextView = findViewById(R.id.popularSportTextView);
        personalDetailsBtn = findViewById(R.id.personalDetailsBtn);
        mySportahimBtn = findViewById(R.id.mySportahimBtn);
        symbol = findViewById(R.id.symbol);
        switchOnlyTri = findViewById(R.id.switchOnlyTri);
        onlyTriText = findViewById(R.id.onlyTriText);
        cameraBtn = findViewById(R.id.cameraBtn);
        profileImageView = findViewById(R.id.profileImageView);


        // Horizontal layout so years read left to right; setAdapter scrolls to the last, latest
        // year.
        recyclerViewTimeDist.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        topTitle.setText("אזור אישי");

        // The intent extras must be read before the text setters below, because fullName, getClub
        // and getBirth choose their source through isOwner and participant.
        userId = getIntent().getIntExtra("userId", -1);
        String participantStr = getIntent().getStringExtra("participantStr");
        if(participantStr != null) participant = new Gson().fromJson(participantStr, LineInEnrollment.class);
        fullNameTextView.setText(fullName());
        clubTextView.setText("מועדון: " + getClub());
        birthTextView.setText("שנת לידה: " + getBirth());

        // Both calls only start requests; the chart and profile image update later in their
        // callbacks.
        gatEnrollmentAndComps();
        getIddImageVersion();
        setClubAndBirthUI();
        // Any toggle rebuilds the adapter from either the tri-only or the all-events array.
        switchOnlyTri.setOnCheckedChangeListener((buttonView, isChecked) -> setAdapter());

        historyResultsBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this, HistoryResultsActivity.class);
            intent.putExtra("fullName", fullName());

            // If history has not arrived yet, the extra is left out and the next screen gets no
            // list.
            if(enrollmentAndComp != null) {
                String enrollmentAndCompsJS = new Gson().toJson(enrollmentAndComp);
                intent.putExtra("enrollmentAndCompsJS", enrollmentAndCompsJS);
            }
            startActivity(intent);
        });
        historyImagesGalleryBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this, HistoryImagesActivity.class);
            intent.putExtra("fullName", fullName());
            if(enrollmentAndComp != null) {
                // Passes on only entries whose line has a non-empty img name.
                EnrollmentAndComp[] enrollmentAndCompsWithImgs = Arrays.stream(enrollmentAndComp).filter(eac -> !eac.lineInEnrollment.img.isEmpty()).toArray(EnrollmentAndComp[]::new);

                String enrollmentAndCompsJS = new Gson().toJson(enrollmentAndCompsWithImgs);
                intent.putExtra("enrollmentAndCompsJS", enrollmentAndCompsJS);
            }

            startActivity(intent);
        });
        historyVideoGalleryBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this, HistoryVidoesActivity.class);
            intent.putExtra("fullName", fullName());
            if(enrollmentAndComp != null) {

                // Drops entries with an empty video name or the name general.mp4.
                EnrollmentAndComp[] enrollmentAndCompsWithVideos = Arrays.stream(enrollmentAndComp)
                        .filter(eac -> !eac.lineInEnrollment.video.isEmpty() && !eac.lineInEnrollment.video.equals("general.mp4"))
                        .toArray(EnrollmentAndComp[]::new);


                String enrollmentAndCompsJS = new Gson().toJson(enrollmentAndCompsWithVideos);
                intent.putExtra("enrollmentAndCompsJS", enrollmentAndCompsJS);
            }

            startActivity(intent);
        });
        personalDetailsBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("detailState", DetailState.modifing.name());
            // The result comes back through onActivityResult under USER_DETAILS_UPDATED, which
            // reloads the history and the club UI.
            startActivityForResult(intent, USER_DETAILS_UPDATED);
        });
        mySportahimBtn.setOnClickListener(view -> {
            Intent mySportahim = new Intent(this,MySportahimActivity.class);
            startActivity(mySportahim);
        });
        // Ignored until the image version arrives; the version is appended as a query parameter to
        // the profile image URL.
        profileImageView.setOnClickListener(view -> {
            if(iddImageVersion == null)
                return;

            SimpleSliderableItem[] simpleSliderableItems = {
                    new SimpleSliderableItem(null,fullName(),"http://www.media-host.example/4sportTR/profileImages/"+ iddImageVersion.idd + ".png?v=" + iddImageVersion.v)
            };
            Intent intent = new Intent(this, SliderActivity.class);
            intent.putExtra("sliderableItems", simpleSliderableItems);
            intent.putExtra("canBuy", false);
            startActivity(intent);
        });
        // Camera permission is checked first; in the source dialog a true answer opens the camera
        // (request code 1) and a false answer opens the gallery (GALLERY).
        cameraBtn.setOnClickListener(view -> PermissionManager.requestCameraAccessIfNeede(this, authorized -> {
            if(!authorized) return null;

            Utils.displayAlertQuestion(this,"choose image source", "", "Camera", "Gallery", result -> {
                if(result)
                {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The literal 1 must match case 1 in onActivityResult.
                    startActivityForResult(cameraIntent, 1);

                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, GALLERY);
                }
                return null;
            });

            return null;
        }));


        // Only the owner may edit details or change the photo, so both controls are removed for
        // anyone else.
        boolean isOwner = isOwner();
        int visibility = isOwner ? View.VISIBLE : View.GONE;
        personalDetailsBtn.setVisibility(visibility);
        cameraBtn.setVisibility(visibility);

        // For the owner, a cached bitmap named id-version.png is shown at once; for example id 42
        // and version 3 read 42-3.png. A missing file is only logged.
        if(!isOwner() || User.factory().getIdd() == null) return;

        try {
            Bitmap bitmap = CacheManager.readBitmap(User.factory().getIdd() + "-" +User.factory().getImageV() + ".png");
            setProfileImage(bitmap);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a participant it sends comp and number; for the owner both are null. A non-owner always
     * loads the image. The owner reloads only when the server version is newer than the stored
     * one.
     */
    private void getIddImageVersion() {
        Integer number = participant == null ? null : participant.number;
        Integer comp = participant == null ? null : participant.comp;
        ApiManager.getIddImageVersionRest(comp, number, imageVersion -> {
            if(imageVersion == null) return null;
            ZoneAreaActivity.this.iddImageVersion = imageVersion;

            if(!isOwner()) {
                getProfileImage();
                return null;
            }

            // For example, a stored version of 2 and a server version of 3 trigger a download;
            // equal versions keep the cached image shown in onCreate.
            if(imageVersion.v > User.factory().getImageV()) {
                getProfileImage();
            }

            return null;
        }, error -> {
            if(error == null) return null;

            // Falls back to toString when the error has no localized message.
            String errorStr = error.getLocalizedMessage() == null ? error.toString() : error.getLocalizedMessage();
            Log.e(tag, errorStr);
            return null;
        });
    }

    /**
     * Offers the owner a second-name prompt on each resume, unless a second name exists, the user
     * was already asked, or the name's language is unknown (null).
     */
    public void onResume() {
        super.onResume();
        if(!isOwner()) return;

        if(User.factory().haveSecondName() || User.factory().askedForSecondName()) return;

        Boolean isEnglishName = User.factory().isEnglishName();
        if(isEnglishName == null) return;

        // The title and message depend on whether the current name is English. Yes opens
        // SecondNameActivity under USER_DETAILS_UPDATED, so returning reloads the data.
        Utils.displayAlertQuestion(this,isEnglishName ? "add hebrew name" : "הוספת שם באנגלית", !isEnglishName ? "מומלץ להזין גם שם באנגלית" : "add hebrew name", "Yes", "No", answer -> {
            if(answer)
             startActivityForResult(new Intent(this, SecondNameActivity.class), USER_DETAILS_UPDATED);

            return null;
        });
    }

    /**
     * Request codes shared by startActivityForResult and onActivityResult; code 1 for the camera
     * is used as a literal.
     */
    public static final int USER_DETAILS_UPDATED = 7;
    public static final int GALLERY = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results stop here. Each case catches its own exceptions, so a bad result only
        // logs a stack trace.
        if(resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case USER_DETAILS_UPDATED:
                try {
                    gatEnrollmentAndComps();
                    setClubAndBirthUI();
                }catch (Exception e) {e.printStackTrace();}
                break;
            case 1:
                try{
                    // A capture intent launched without an output URI returns a small bitmap in
                    // the data extra.
                    Bitmap bitmap = (Bitmap)data.getExtras().get("data");
                    imagePicked(bitmap);
                }catch (Exception e) {e.printStackTrace();}
                break;
            case GALLERY:
                try{
                    Uri selectedImage = data.getData();
                    // Gallery picks return a content URI, which is decoded into a full bitmap
                    // here.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    imagePicked(bitmap);
                }catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Shows the new image at once, then increments the version. For example, version 3 becomes 4
     * and the bitmap is cached as id-4.png, so the next onCreate finds it. Only the owner with an
     * id uploads.
     */
    private void imagePicked(Bitmap bitmap) {
        if(bitmap == null) return;

        setProfileImage(bitmap);

        if(iddImageVersion != null) {
            iddImageVersion.v += 1;
            User.factory().setImageV(iddImageVersion.v);
            CacheManager.writeBitmap(bitmap, iddImageVersion.idd + "-" +iddImageVersion.v + ".png");
        }

        if(!isOwner() || User.factory().getIdd() == null) return;

       // Uploads as the user's id with a .png suffix into profileImages; the server version is
       // updated only after the upload reports ok, and a failed update is logged.
       ApiManager.uploadImageRest(User.factory().getIdd() + ".png", "profileImages", bitmap,result -> {
            if(!result.equals("ok")) return null;

            ApiManager.updateIddImageVersion(updateResult -> {
                if(!updateResult.equals("ok")) Log.e(tag, updateResult);
                return null;
            });

            return null;
        });
    }

    /**
     * The sportahim button is visible only to an owner whose aguda number resolves to an Aguda;
     * any exception leaves its visibility unchanged. The club symbol image is always loaded by
     * aguda number.
     */
    private void setClubAndBirthUI() {
        try {
            Aguda aguda = Aguda.getAgudaByNumber(getAguda());

            int visibility = (isOwner() && aguda != null) ? View.VISIBLE : View.GONE;
            mySportahimBtn.setVisibility(visibility);
        }catch (Exception e) {}

        UrlImageViewHelper.setUrlDrawable(symbol, "http://www.media-host.example/4sportTR/symbol/" + getAguda() +".jpg");
    }

    /**
     * Uses id-version.png as the cache key and a versioned URL as the source, and passes isOwner
     * to CacheManager. After loading, the owner's stored version is set to the shown one, so later
     * resumes skip the download.
     */
    private void getProfileImage() {
        if(iddImageVersion == null) return;

        String imgName = iddImageVersion.idd + "-" + iddImageVersion.v + ".png";
        String url = "http://www.media-host.example/4sportTR/profileImages/" + iddImageVersion.idd + ".png?v=" +iddImageVersion.v;

        CacheManager.getImage(imgName, url, isOwner(), bitmap -> {
            setProfileImage(bitmap);
            if(isOwner()) User.factory().setImageV(iddImageVersion.v);
            return null;
        });
    }

    /**
     * Takes the centred square and rounds it into a circle. For example, 400x300 gives size 300, x
     * offset 50 and y offset 0; a corner radius of 150 makes the circle.
     */
    private void setProfileImage(Bitmap bitmap) {
        if(bitmap == null) return;

        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

/// Extract the center square
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);

                /// Set the cropped bitmap to the ImageView
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
        drawable.setCornerRadius(size / 2);
        profileImageView.setImageDrawable(drawable);

    }

    /**
     * These getters pick the stored user for the owner and the parsed participant otherwise.
     */
    private String fullName() {
        return isOwner() ? User.factory().fullName() : participant.getFullNAme();
    }

    /**
     * True only when a userId was passed and equals the stored user's id.
     */
    private boolean isOwner() {
        if(userId == -1) return false;
        return (userId == User.factory().getId());

    }

    private String getBirth() {
        return isOwner() ? String.valueOf(User.factory().getBirth()) : participant.birth;
    }

    private String getClub() {
        return isOwner() ? User.factory().getClub() : participant.club;
    }

    private int getAguda() {
        return isOwner() ? User.factory().getAguda() : participant.aguda;
    }


    /**
     * Requests history by the participant's comp and number when a participant was passed,
     * otherwise by the stored user's id.
     */
    private void gatEnrollmentAndComps() {
        String baseStr = "https://www.tickets-host.example/ticket/getEnrollmentAndCompRest/?restPassword=" + MyApplication.restPassword;
        
        String url = baseStr +  "&organizer=goldfish";

        if(participant != null) {
            url += "&comp="+participant.comp+"&number="+participant.number;
        } else {
            url += "&idd="+User.factory().getIdd();
        }

        ApiManager.performRequest(url,Request.Method.GET, ApiManager.RequestType.enrollmentAndComp,result -> {
            enrollmentAndComp = (EnrollmentAndComp[]) result;
            if(enrollmentAndComp == null) return null;

            // The arguments are compared in reverse (eac2 against eac1), so the latest
            // sortableDate comes first.
            Arrays.sort(enrollmentAndComp, (eac1, eac2) -> {
                return eac2.compline.sortableDate().compareTo(eac1.compline.sortableDate());
            });

            enrollmentAndCompsCome();
            return null;
        });
    }

    /**
     * Sends the sorted list as JSON to in-app receivers of enrollmentAndCompsCome, then builds the
     * year chart.
     */
    private void enrollmentAndCompsCome() {
        if(enrollmentAndComp == null) return;

        Intent intent = new Intent(Utils.BroadcastMessage.enrollmentAndCompsCome.name());
        String enrollmentAndCompsJS = new Gson().toJson(enrollmentAndComp);
        intent.putExtra("enrollmentAndCompsJS", enrollmentAndCompsJS);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        culcDistribution();
    }


    /**
     * Counts events per sport and per year in one pass, then keeps only years with events.
     */
    private void culcDistribution() {
        if(enrollmentAndComp == null) return;

        // event counts indexed by year; getYear reads a two-digit year as no later than this one
        int yearsLen = Utils.getCurrenyYear() + 1;
        int[] years = new int[yearsLen];
        int[] yearsForTri = new int[yearsLen];
        int swim = 0;
        int run = 0;
        int bike = 0;
        int tri = 0;

        for(EnrollmentAndComp eac : enrollmentAndComp)
        {
            // Types other than these four are counted by year but in no sport total.
            switch (eac.compline.Type)
            {
                case "swim": swim += 1 ; break;
                case "bike": bike += 1 ; break;
                case "run": run += 1 ; break;
                case "tri": tri += 1 ; break;
            }

            int year = eac.compline.getYear();
            years[year] += 1;

            if(eac.compline.Type.equals("tri"))
                yearsForTri[year] += 1;
        }

        List<TimeDistribution> timeDistributionTemList = new LinkedList<>();
        // Scanning indexes upward keeps the years ascending, so the last element is the latest
        // year.
        for(int i = 0; i < yearsLen; i++)
        {
            if(years[i] > 0) timeDistributionTemList.add(new TimeDistribution(i, years[i]));
        }

        List<TimeDistribution> timeDistributionTriTemList = new LinkedList<>();
        for(int i = 0; i < yearsLen; i++)
        {
            if(yearsForTri[i] > 0) timeDistributionTriTemList.add(new TimeDistribution(i, yearsForTri[i]));
        }

        timeDistributions = timeDistributionTemList.toArray(new TimeDistribution[0]);
        timeDistributionsTri = timeDistributionTriTemList.toArray(new TimeDistribution[0]);

        // Ties resolve in the order tri, run, bike, swim: for example swim 2, run 5, tri 5 picks
        // tri. With no counted sport, max is 0 and tri is picked.
        int max = Math.max(Math.max(swim, bike),Math.max(tri, run));

        String sport = "";
        if(tri == max) sport = "טריאתלון";
        else if(run == max) sport = "ריצה";
        else if (bike == max) sport = "אופניים";
        else if (swim == max) sport = "שחייה";

        setAdapter();
        popularSportTextView.setText("ענף ספורט פופולרי: " + sport + " (" + max + " ארועים )");

        // The switch and its label appear only once the year arrays exist.
        onlyTriText.setVisibility(View.VISIBLE);
        switchOnlyTri.setVisibility(View.VISIBLE);
    }

    private void setAdapter() {
        // A local name hides the field; before the data loads the chosen array is null and no
        // adapter is set.
        TimeDistribution[] timeDistributions = switchOnlyTri.isChecked() ? timeDistributionsTri : this.timeDistributions;
        if(timeDistributions == null) return;

        TimeDistributionAdapter adapter = new TimeDistributionAdapter(timeDistributions, this);
        recyclerViewTimeDist.setAdapter(adapter);
        // Scrolls to the last element, the latest year.
        recyclerViewTimeDist.scrollToPosition(timeDistributions.length - 1);
    }
}
