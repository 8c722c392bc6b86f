/*
 * Builds the personal result page for one race participant. onCreate rebuilds the participant,
 * heat lines, estimations, union rolls and race line from JSON intent extras. It fills matching
 * Hebrew and English detail panels, stacks the result, triathlon, position, image, video and split
 * panels with RelativeLayout BELOW rules, and then starts network requests. Their replies come
 * back on a main-looper Handler: arg1 3 carries the splits and arg1 0 carries the comments. The
 * view model does the split and estimation work and calls back through the interface methods to
 * refresh tables. Comments live in one flat array ordered parent-then-replies, and changes to them
 * are sent to other screens as local broadcasts.
 */
package com.dravitro.ilank.goldfish.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.CommentsAdapter;
import com.dravitro.ilank.goldfish.adapters.SelfieAdapter;
import com.dravitro.ilank.goldfish.adapters.SplitsAdapter;
import com.dravitro.ilank.goldfish.interfaces.CommentsAdapterInteface;
import com.dravitro.ilank.goldfish.interfaces.PersonalViewModelInterface;
import com.dravitro.ilank.goldfish.interfaces.SelfieAdapterInteface;
import com.dravitro.ilank.goldfish.models.Comment;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.SimpleSliderableItem;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SplitsManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.PermissionManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.goldfish.viewmodels.PersonalViewModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the callback target for four interfaces: club-symbol image loads, comment row taps, view
 * model updates and selfie row actions. All of them share the personalViewModel and comments state
 * held here.
 */
public class PersonalActivity extends WithMenuActivity
        implements UrlImageViewCallback, CommentsAdapterInteface, PersonalViewModelInterface, SelfieAdapterInteface {

    /**
     * Full display width in pixels, stored by sizingTriColumns and afterTriSizing before they
     * split it into three columns.
     */
    int WidthAll = 0;
    String RollName = "";
    String personalres = "";
    /**
     * Null until comments arrive from the server or the first one is appended locally. Once
     * sortComment has run, each top-level comment is followed by its replies, and adapter
     * positions index straight into this array.
     */
    Comment[] comments;
    /**
     * Starts as neww, meaning no comments exist yet. The handler switches it to close once a
     * non-empty comment list arrives.
     */
    CommentBigBtnState commentBigBtnState = CommentBigBtnState.neww;
    /**
     * Bitmap copied from ImagePersonal when the photo is opened full size. onDestroy clears it.
     */
    public Bitmap bit = null;
    /**
     * Holds the name of the panel placed most recently, so the next sizing step can anchor below
     * it. The values used are "ResLay1", "ResLay2", "TRI", "PosLay", "ImgLay", "VidLay" and
     * "SplitLay". Changing the order of the sizing calls changes which layout each panel sits
     * under.
     */
    String Papa = "";
    /**
     * True only until the first onResume, which skips updateFavorites because onCreate has just
     * run it.
     */
    boolean started = true;
    /**
     * Set once an estimated finish time has been delivered. From then on getTitleForResult returns
     * the estimated-time title instead of the result title.
     */
    boolean displayEstimated = false;
    /**
     * Swim, bike and run places parsed from the comma-separated triPlaces string in the split
     * reply. Each stays 0 when parsing fails.
     */
    int swimPos = 0;
    int bikePos = 0;
    int runPos = 0;
    /**
     * Copy of the race line as it came in the intent, taken before compLine may be switched to
     * compLine.other. Image access keys, the competitors screen and sharing read this copy.
     */
    LineInMain baseCompLine = null;
    String triPlaces = "";
    /**
     * Category size taken from the metadata entry of the split reply. It is the denominator for
     * the triathlon leg places, for example "14/220".
     */
    int sectionPosCount = 0;
    int spacing;
    /**
     * Receives ApiManager replies on the main thread, so the replies can update views directly.
     */
    Handler handler;
    SqliteDB sqliteDB;
    PersonalViewModel personalViewModel;
    TextView LabelSexPos;
    TextView LabelCatPos;
    TextView Labelresult2;
    TextView LabelOfresult2;
    TextView splitAllTime;
    TextView splitTime;
    TextView LabelPersonal;
    TextView LabelOfPersonal;
    TextView Labelresult;
    TextView LabelOfresult;
    TextView LabelOfBackVideo;
    TextView labelVideoIshi;
    RelativeLayout ResLay;
    RelativeLayout ResLay2;
    RelativeLayout PosLay;
    RelativeLayout SplitLay;
    RelativeLayout ImgLay;
    RelativeLayout VidLay;
    RelativeLayout TriLay;
    RelativeLayout topDetailsLayout;
    RelativeLayout topDetailsLayoutHebrew;
    RelativeLayout topDetailsLayoutEnglish;
    TextView imgswim;
    TextView imgbike;
    TextView imgrun;
    ImageView starImg;
    ImageView starImgEnglish;
    TextView TopLine;
    TextView bottomLine;
    ImageView ImagePersonal;
    ImageView agudaImg;
    ImageView agudaImgEnglish;
    Button gavia;
    Button shareLogo;
    Button selfieLogo;
    ListView splitsListView;
    Bitmap bitmapp;
    MediaPlayer btnsound;
    TextView racename;
    TextView LabelOfCatPos;
    TextView LabelOfSexPos;
    TextView splitOmedR;
    TextView splitOmedL;
    TextView LabelPositionBack;
    TextView LabelbikePos;
    TextView LabelrunPos;
    TextView LabelswimPos;
    TextView hozez;
    TextView Labelswim;
    TextView Labelrun;
    TextView LabelT1;
    TextView LabelT2;
    TextView Labelbike;
    TextView LineShocevUp;
    TextView LineOmed;
    TextView LineShocevMid;
    TextView splitsLabel;
    TextView midLine;
    TextView LineShocev;
    Button sendBtnBig;
    ScrollView ScrollView;
    Button resizeBtn;
    Button Videobtn;
    Button mapBall;
    Button mycompetitors;
    Button mapa;
    Button share;
    Button showDiplomaBtnAsLabelEnglish;
    Button showDiplomaBtnAsLabel;
    Button diplomaBtnEnglish;
    Button diplomaBtn;
    Button splitsGraphBtn;
    Button commentBigBtn;
    Button selfiBtn;
    Button posExplainBtnEnglish;
    Button posExplainBtn;
    Button historyBtn;
    Button historyBtnEnglish;
    Button selfResultBtn;
    Button selfResultBtnEnglish;
    Button virtualMapBtn;
    Button virtualMapBtnEnglish;
    TextView rollNameTextViewEnglish;
    TextView categorieNameTextViewEnglish;
    ImageView posExplainImage;
    ImageView posExplainImageEnglish;
    TextView lapsTextView;
    TextView lapsTextViewEnglish;
    RelativeLayout commnetsLay;
    RelativeLayout editLayout;
    RecyclerView commentsRecyclerView;
    RecyclerView selfieRecyclerView;
    RelativeLayout unionLay;
    RelativeLayout unionLayEnglish;
    EditText nameEditText;
    EditText titleEditText;
    EditText contentEditText;
    TextView nameTextView;
    TextView nameTextViewEnglish;
    TextView numberTextView;
    TextView numberTextViewEnglish;
    TextView rollNameTextView;
    TextView categorieNameTextView;
    TextView birthTextView;
    TextView birthTextViewEnglish;
    TextView clubTextView;
    TextView clubTextViewEnglish;
    TextView remTextView;
    TextView remTextViewEnglish;
    TextView unionPosTextView;
    TextView unionPosTextViewEnglish;
    RelativeLayout selfieLay;


    /**
     * neww means no comments exist yet: the editor stays open and the button invites a first
     * comment. close means comments are listed and the editor is hidden. open means the editor for
     * a new top-level comment is shown.
     */
    private enum CommentBigBtnState {
        close, open, neww
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        spacing = Utils.convertDpToPixel(60);
        // Must run before anything else here touches a view, because every view field, including
        // the menu fields used below, is assigned inside it.
        connectLayoutUI();
        sqliteDB = SqliteDB.getInstance();
        Gson gson = new Gson();
        // Each extra is JSON made with Gson by the calling screen. The keys must match the ones
        // the caller uses.
        String participantStr = getIntent().getStringExtra("MyObjectAsString");
        String complineStr = getIntent().getStringExtra("compline");
        String lineInComprollStr = getIntent().getStringExtra("lineInComprollStr");
        String lineInEstimationStr = getIntent().getStringExtra("lineInEstimationStr");

    /* get data of participant and heat UnionRolls and estimations */
        LineInEnrollment lineInEnrollment = gson.fromJson(participantStr, LineInEnrollment.class);
        // The view model keeps a reference to this activity as its PersonalViewModelInterface and
        // calls back into it for UI updates.
        personalViewModel = new PersonalViewModel(this, lineInEnrollment);
        personalViewModel.lineInEstimation = gson.fromJson(lineInEstimationStr, LineInEstimation[].class);
        personalViewModel.lineInComproll = gson.fromJson(lineInComprollStr, LineInComproll[].class);
        this.compLine = gson.fromJson(complineStr, LineInMain.class);
        // Any failure while reading or parsing the union rolls leaves unionRolls unset. The rest
        // of onCreate still runs.
        try {
            String unionRollsStr = getIntent().getStringExtra("unionRollsStr");
            personalViewModel.unionRolls = gson.fromJson(unionRollsStr, UnionRoll[].class);
        } catch (Exception e) {
        }

        // The copy has to be taken before the swap below, so that baseCompLine keeps the line as
        // passed in.
        baseCompLine = new LineInMain(compLine);
        // When the participant belongs to a different competition than the race line, every later
        // use of compLine switches to the linked other line. This affects split requests, URLs,
        // sizing flags and getCompline.
        if (!(personalViewModel.Participant.comp == compLine.comp)) {
            compLine = compLine.other;
        }

    /*set UI variables*/
        LineInComproll roll = LineInComproll.getCompRollLine(personalViewModel.lineInComproll, personalViewModel.Participant.Rolls);
        if (roll != null) {
            RollName = roll.Description;
        }
        navigationView.setNavigationItemSelectedListener(this);
        topTitle.setText(personalViewModel.Participant.getFullNAme());
        // Computed once and cached, because setLanguageUI reads personalres each time it runs,
        // including after a self-reported score is saved.
        personalres = personalViewModel.Participant.personalRes();
        racename.setText(this.compLine.description);
        // setLanguageUI needs personalres and compLine to be set. It also calls setUnionUI, which
        // asks the view model whether union rolls apply.
        setLanguageUI();

        setTopDetailsLayout();

        // Reads the stored favourite flag into the participant and sets both star images to match.
        updateFavorites();

        // Passes the split array as it stands when the button is tapped. showSplitsGraphBtn makes
        // the button visible.
        splitsGraphBtn.setOnClickListener(v -> {
            Intent mIntent = new Intent(this, SplitsGraphActivity.class);
            Gson gson1 = new Gson();
            mIntent.putExtra("splitsStr", gson1.toJson(personalViewModel.lineInChipAllTimes));
            mIntent.putExtra("compLineStr", gson1.toJson(getCompline()));
            mIntent.putExtra("participantStr", gson1.toJson(personalViewModel.Participant));
            startActivity(mIntent);
        });

        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentsRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        selfieRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Requires a name and a title of at least two characters each. The body text may be empty.
        // Shorter input is ignored without any message.
        sendBtnBig.setOnClickListener(v -> {
            String name = nameEditText.getText().toString();
            String title = titleEditText.getText().toString();
            String text = contentEditText.getText().toString();
            if (name.length() < 2 || title.length() < 2) {
                return;
            }
            addCommentBigClicked(name, title, text);
        });
        // The order matters: the state is toggled first, then the label is updated, and then
        // bigBtnClicked shows or hides the editor according to the new state.
        commentBigBtn.setOnClickListener(v -> {
            changCommentsBigBtnState();
            setCommentBigBtnText();
            bigBtnClicked();
        });

        // Keeps the comment body to five visual lines. Whenever the wrapped layout goes over five
        // lines, the last character is deleted.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // getLayout is null until the EditText has been laid out once, so no line count is
                // available before then.
                if (contentEditText.getLayout() == null) return;
                if (contentEditText.getLayout().getLineCount() > 5) {
                    contentEditText.getText().delete(contentEditText.getText().length() - 1, contentEditText.getText().length());
                }
            }
        });

        // Opens the participant's personal map in a WebView, keyed by competition and bib number.
        // The button is visible only for virtual races; see setLanguageUI.
        virtualMapBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "https://www.live-results.example/personal/personalMap?comp=" + compLine.comp +
                    "&number=" + personalViewModel.Participant.number + "&clean=1";
            intent.putExtra("url", url);
            intent.putExtra("topTitleStr", compLine.description);
            startActivity(intent);


        });

        // The English copy of the button only forwards the tap, so both languages share one
        // handler.
        virtualMapBtnEnglish.setOnClickListener(v -> {
            virtualMapBtn.performClick();
        });


        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 0 is the code getComments passes to ApiManager. A null or empty reply
                // leaves the neww state and the open editor that performNetworkRequests set up.
                if (msg.arg1 == 0) {
                    if (msg.obj == null) return;
                    comments = (Comment[]) msg.obj;
                    if (comments.length == 0) return;
                    // Once comments exist, the big button offers a new comment and the editor
                    // stays hidden until it is tapped.
                    commentBigBtnState = CommentBigBtnState.close;
                    setCommentBigBtnText();
                    commentBigBtn.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                    // Sorting must come before the adapter is built, because the adapter and
                    // commentClicked index the sorted array by position.
                    sortComment();
                    setCommentsAdaprter();
                } else if (msg.arg1 == 3) {
                    try {
                        /* Get splits */
                        stopAnimate();
                        stopAnimateFake();
                        if (msg.obj == null) return;
                        LineInChipAllTimes[] chipTs = (LineInChipAllTimes[]) msg.obj;
                        // The last entry of the reply is metadata, not a split. For six entries,
                        // entries 0 to 4 are copied as splits and entry 5 is read for counts. An
                        // empty reply makes the array size -1, which throws and ends in the catch
                        // below.
                        personalViewModel.lineInChipAllTimes =
                                new LineInChipAllTimes[chipTs.length - 1];/* last entry holds the places, not a split */
                        /* copy */
                        for (int i = 0; i < chipTs.length - 1; i++) {
                            personalViewModel.lineInChipAllTimes[i] = chipTs[i];
                        }
                        // The metadata entry reuses split fields. chipNumber carries the gender
                        // field size and Time carries the category size.
                        int sexPosCount = Integer.parseInt(chipTs[chipTs.length - 1].chipNumber);
                        int sectionsize = Integer.parseInt(chipTs[chipTs.length - 1].Time);
                        sectionPosCount = sectionsize;
                        /* tri*/
                        if (compLine.Type.equals("tri")) {
                            // triPlaces is read as "swim,bike,run", for example "12,8,10".
                            // afterTriSizing runs only when at least one place is positive. A
                            // malformed string leaves the places at 0 and skips the resizing.
                            triPlaces = chipTs[chipTs.length - 1].triPlaces;
                            String[] parts = triPlaces.split(",");
                            try {
                                swimPos = Integer.parseInt(parts[0]);
                                bikePos = Integer.parseInt(parts[1]);
                                runPos = Integer.parseInt(parts[2]);
                                if (runPos > 0 || bikePos > 0 || swimPos > 0) {
                                    afterTriSizing();
                                }
                            } catch (Exception e) {
                            }
                        }

                        // The metadata entry's stepName is passed to filterSplits along with the
                        // race line and the participant.
                        String step = chipTs[chipTs.length - 1].stepName;
                        // Shown as place/field size. For example, gender place 12 out of 340 reads
                        // "12/340".
                        LabelSexPos.setText(personalViewModel.Participant.RollPlaceSex + "/" + sexPosCount);
                        LabelCatPos.setText(personalViewModel.Participant.SectionPlace + "/" + sectionsize);
                /* filter splits*/
                        if (personalViewModel.lineInChipAllTimes.length > 0) {
                            personalViewModel.lineInChipAllTimes =
                                    SplitsManager.filterSplits(personalViewModel.lineInChipAllTimes, compLine, personalViewModel.Participant, step);
                        }
                        // The ListView sits inside a ScrollView, so it is given the height of all
                        // its rows and never scrolls on its own. Each row is 35.42dp converted to
                        // pixels, plus 8dp converted for padding; four rows give four row heights
                        // plus the padding.
                        ViewGroup.LayoutParams params = splitsListView.getLayoutParams();
                        params.height =
                                (int) (Utils.convertDpToPixel(35.42F) * (float) (personalViewModel.lineInChipAllTimes.length)) + Utils.convertDpToPixel(8);
                        splitsListView.setLayoutParams(params);

                        // These three view model steps run in this order on the filtered array
                        // that was just stored.
                        personalViewModel.setSplitsTimes();
                        personalViewModel.setSplitsMeters();
                        personalViewModel.culcEstimatedFinishTime();


                        // The adapter holds the filtered array itself. splitsTableDataChanged only
                        // needs to call notifyDataSetChanged after the view model changes entries
                        // in place.
                        SplitsAdapter adapter = new SplitsAdapter(PersonalActivity.this, personalViewModel.lineInChipAllTimes);
                        splitsListView.setAdapter(adapter);
                        /* scroll to top*/
                        ScrollView.smoothScrollTo(0, 0);

                        // Only races flagged isTriathlon == 1 fill the swim, bike, run and
                        // transition labels.
                        if (compLine.isTriathlon == 1) {
                            setTriTimes(personalViewModel.lineInChipAllTimes);
                        }

                        // make sure all the views hirarchy layout updated.
                        scrollToTop();
                    } catch (Exception e) {
                        BackAndToast("please check your internet connection");
                    }

                }

            }
        };

        // The two diploma labels and two diploma buttons, in both languages, all open the same
        // diploma screen. setTopDetailsLayout decides which of them are visible.
        showDiplomaBtnAsLabelEnglish.setOnClickListener(v -> showDiploma());
        showDiplomaBtnAsLabel.setOnClickListener(v -> showDiploma());
        diplomaBtnEnglish.setOnClickListener(v -> showDiploma());
        diplomaBtn.setOnClickListener(v -> showDiploma());
        // Both the buttons and the images in both languages lead to the explanation screen. That
        // screen opens only when union rolls apply.
        posExplainBtn.setOnClickListener(v -> goToExplainPosActivity());
        posExplainImage.setOnClickListener(v -> goToExplainPosActivity());
        posExplainBtnEnglish.setOnClickListener(v -> goToExplainPosActivity());
        posExplainImageEnglish.setOnClickListener(v -> goToExplainPosActivity());


        /*sizing UI*/
        sizing();

        /* loadImages */
        UrlImageViewHelper.setUrlDrawable(agudaImg, "http://www.race-media.example/club/symbol/" + personalViewModel.Participant.aguda + ".jpg",
                this);
        // The participant photo is loaded only when the race shows images and the participant has
        // an image name. The camholder placeholder is shown until the load finishes.
        if (this.compLine.showImages == 1 && !personalViewModel.Participant.img.equals("")) {
            String imgUrl =
                    "http://images.race-media.example/cust/race/images/" + baseCompLine.access + "/" + personalViewModel.Participant.img;
            UrlImageViewHelper.setUrlDrawable(ImagePersonal, imgUrl, R.mipmap.camholder);
        }
        /* network requests*/
        if (NetworkManager.factory().isNetworkAvailable()) {
            performNetworkRequests();
        }

        /* set results out of network requests*/
        Labelresult2.setText(personalViewModel.Participant.score);


        /* actionlistener section */
        ImagePersonal.setOnClickListener(v -> {
            resizeBtn.performClick();
        });
        // Opens the photo full size only for image names that contain jpg or jpeg in lower case or
        // upper case, and only after the ImageView already holds a bitmap.
        resizeBtn.setOnClickListener(v -> {
            if (personalViewModel.Participant.img.equals("")) {
                return;
            }
            boolean imgIsJpg = personalViewModel.Participant.img.contains("jpeg") || personalViewModel.Participant.img.contains("jpg")
                    || personalViewModel.Participant.img.contains("JPG") || personalViewModel.Participant.img.contains("JPEG");
            if (!imgIsJpg) {
                return;
            }
            bit = Utils.getBitmapFromImageView(ImagePersonal);
            if (bit == null) return;
            Intent mIntent = new Intent(this, ImageActivity.class);
            mIntent.putExtra("access", baseCompLine.access);
            mIntent.putExtra("imgName", personalViewModel.Participant.img);
            mIntent.putExtra("fullName", personalViewModel.Participant.getFullNAme());
            // The bitmap travels to ImageActivity as a byte array extra, under the "byteArray"
            // key.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The photo travels in the intent as JPEG bytes at quality 50, far fewer than as PNG,
            // so the intent stays within its size limit.
            bit.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            mIntent.putExtra("byteArray", byteArray);
            startActivity(mIntent);
        });
        share.setOnClickListener(v -> sharePage());

        shareLogo.setOnClickListener(v -> share.performClick());
        // The video URL is built from the race access key and the bib number. The button is
        // visible only when sizingVid keeps VidLay.
        Videobtn.setOnClickListener(v -> {
            //  PLAY VIDEO
            Intent i = new Intent(PersonalActivity.this, WebVideoActivity.class);
            String vidUrl =
                    "http://www.race-media.example/video/videoapp/" + compLine.access + "/" + personalViewModel.Participant.number + ".mp4";
            i.putExtra("url", vidUrl);
            startActivity(i);
        });
        // The map screen receives a copy of compLine, which may be the linked other line, not
        // baseCompLine.
        mapa.setOnClickListener(v -> {
            Intent mIntent = new Intent(this, MapActivity.class);
            LineInMain line = new LineInMain(compLine);
            Gson gson1 = new Gson();
            mIntent.putExtra("MyObjectAsString", gson1.toJson(personalViewModel.Participant));
            mIntent.putExtra("compline", gson1.toJson(line));
            startActivity(mIntent);
        });
        mapBall.setOnClickListener(v -> {
            mapa.performClick();
        });
        // The camera permission is checked first. When it is refused, an alert points the user to
        // the settings app. When it is granted, SelfieActivity starts with request code 1, and its
        // result comes back in onActivityResult.
        selfiBtn.setOnClickListener(v -> {
            PermissionManager.requestCameraAccessIfNeede(this, isAccepted -> {
                if (!isAccepted) {
                    Utils.displayAlert(this, "Camera Permission Error", "please enable camera Permission in the settings app");
                    return null;
                }
                Intent mIntent = new Intent(this, SelfieActivity.class);
                mIntent.putExtra("participantStr", new Gson().toJson(personalViewModel.Participant));
                startActivityForResult(mIntent, 1);
                return null;
            });
        });
        selfieLogo.setOnClickListener(v -> selfiBtn.performClick());
        // The competitors screen gets baseCompLine, not the possibly switched compLine, together
        // with the heat and estimation arrays.
        mycompetitors.setOnClickListener(v -> {
            Intent mIntent = new Intent(this, CompetitorsActivity.class);
            LineInMain line = new LineInMain(baseCompLine);
            Gson gson1 = new Gson();
            mIntent.putExtra("lineInComprollStr", gson1.toJson(personalViewModel.lineInComproll));
            mIntent.putExtra("MyObjectAsString", gson1.toJson(personalViewModel.Participant));
            mIntent.putExtra("compline", gson1.toJson(line));
            mIntent.putExtra("lineInEstimationStr", gson1.toJson(personalViewModel.lineInEstimation));

            // The receiver is registered just before leaving and unregistered in onResume on
            // return. Comment broadcasts from the competitors screen are therefore applied to this
            // page while it is in the background.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                    new IntentFilter(Utils.BroadcastMessage.participantCommentsChanged.name()));

            startActivity(mIntent);
        });

        gavia.setOnClickListener(v -> {
            mycompetitors.performClick();
        });

        starImg.setOnClickListener(v -> starImgClicked());
        starImgEnglish.setOnClickListener(v -> starImgClicked());

        historyBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, ZoneAreaActivity.class);
            intent.putExtra("participantStr", new Gson().toJson(personalViewModel.Participant));
            startActivity(intent);
        });

        historyBtnEnglish.setOnClickListener(v -> {
            historyBtn.performClick();
        });

        // Lets the participant enter a score. Empty input cancels. Utils.isScoreValid returns a
        // pair: a validity flag, and a message shown when the flag is false. A valid score is
        // posted to the server with the spinner running.
        selfResultBtn.setOnClickListener(v -> {
            Utils.displayInputAlertQuestion(this, "insert your result", "insert your score",
                    InputType.TYPE_CLASS_TEXT, input -> {
                        if (input == null || input.isEmpty()) {
                            Utils.displayAlert(this, "operation cancelled", "");
                            return null;
                        }

                        Pair<Boolean, String> isValid = Utils.isScoreValid(input);
                        if (!isValid.first) {
                            Utils.displayAlert(this, "score format error:", isValid.second);
                            return null;
                        }

                        startAnimate();
                        // On success the score is stored in the participant, the labels are
                        // refreshed, and a manuallyScoreInserted broadcast carries the bib number
                        // and the new score to other screens.
                        ApiManager.insertResultRest(compLine.comp, personalViewModel.Participant.number, input, isDone -> {
                            stopAnimate();
                            scrollToTop();
                            hideKeyboard(v);
                            if (!isDone) {
                                Utils.displayAlert(this, "operation failed", "");
                                return null;
                            }
                            personalViewModel.Participant.score = input;
                            Labelresult2.setText(personalViewModel.Participant.score);
                            // Rewrites Labelresult or LabelOfresult, whichever holds the score in
                            // the current language, with the new value.
                            setLanguageUI();

                            Intent intent = new Intent(Utils.BroadcastMessage.manuallyScoreInserted.name());
                            intent.putExtra("number", personalViewModel.Participant.number);
                            intent.putExtra("score", personalViewModel.Participant.score);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                            Utils.displayAlert(this, "operation succefully done", "");
                            return null;
                        });
                        return null;
                    });
        });
        selfResultBtnEnglish.setOnClickListener(v -> {
            selfResultBtn.performClick();
        });


        /* Extra tri UI*/
        if (compLine.isTri()) {
            imgswim.setText(compLine.swim);
            imgbike.setText(compLine.bike);
            imgrun.setText(compLine.run);
        }

    }


    /**
     * Re-reads the favourite flag from the database on every return to this screen, except the
     * first resume right after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (started) {
            started = false;
        } else {
            updateFavorites();
        }
        // Ends listening for comment broadcasts that was started when the competitors screen was
        // opened.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    /**
     * Acts only on participantCommentsChanged broadcasts for this participant's bib number that
     * carry a comments count. It appends the comment, re-sorts, closes any open reply, rebuilds
     * the adapter and increments the local count.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int number = intent.getIntExtra("number", -1);
            int commentsCount = intent.getIntExtra("comments", -1);
            String commentStr = intent.getStringExtra("commentStr");

            if (number == personalViewModel.Participant.number && commentsCount != -1) {
                Comment comment = new Gson().fromJson(commentStr, Comment.class);
                appendComment(comment);
                sortComment();
                closeOpenComments();
                setCommentsAdaprter();
                personalViewModel.Participant.comments++;
            }
        }
    };

    /**
     * The request code is not checked. Any RESULT_OK is read as a selfie: the SelfieImg extra
     * names a cached bitmap, which is loaded and handed to the view model. A missing bitmap
     * returns quietly, and any exception, for example null data, is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                SelfieImg selfieImg = (SelfieImg) data.getSerializableExtra("selfieImg");
                Bitmap bitmap = CacheManager.readBitmap(selfieImg.name);
                if (bitmap == null) return;
                selfieImg.bitmap = bitmap;
                personalViewModel.imgPosted(selfieImg);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens the union position explanation only when the view model says union rolls apply. It
     * finds the participant's heat line and then the union roll whose key matches that heat's
     * rollTypForSite.
     */
    private void goToExplainPosActivity() {
        if (!personalViewModel.shouldSupporUnionRoll()) {
            return;
        }
        Intent mIntent = new Intent(this, PosExplainActivity.class);
        Gson gson = new Gson();
        String compLineStr = gson.toJson(compLine);
        String participantStr = gson.toJson(personalViewModel.Participant);
        LineInComproll roll = LineInComproll.getCompRollLine(personalViewModel.lineInComproll, personalViewModel.Participant.Rolls);
        UnionRoll unionRoll = UnionRoll.getUnionRoll(personalViewModel.unionRolls, roll.rollTypForSite);
        String unionRolStr = gson.toJson(unionRoll);
        mIntent.putExtra("unionRollStr", unionRolStr);
        mIntent.putExtra("compLineStr", compLineStr);
        mIntent.putExtra("participantStr", participantStr);
        mIntent.putExtra("rollName", roll.Description);

        startActivity(mIntent);
    }

    /**
     * Sends the active race line and the participant to the diploma screen as JSON.
     */
    private void showDiploma() {
        Intent mIntent = new Intent(this, DiplomaActivity.class);
        Gson gson = new Gson();
        String compLineStr = gson.toJson(compLine);
        String participantStr = gson.toJson(personalViewModel.Participant);
        mIntent.putExtra("compLineStr", compLineStr);
        mIntent.putExtra("participantStr", participantStr);
        startActivity(mIntent);
    }

    /**
     * Starts the spinner that the split reply stops. Comments are requested only when the
     * participant's count is positive. Otherwise the page stays in the neww state with the editor
     * open for a first comment.
     */
    private void performNetworkRequests() {
        startAnimate();
        getSplits(personalViewModel.Participant.number, compLine.comp);
        // Estimation lines are requested only for races with estimateFinishTime == 1.
        if (compLine.estimateFinishTime == 1) {
            personalViewModel.requestEstimationLines();
        }
        if (personalViewModel.Participant.comments > 0) {
            getComments();
        } else {
            setCommentBigBtnText();
            commentBigBtn.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
        }
        personalViewModel.getSelfieImages();
    }

    /**
     * neww has no toggle, so in that state the first-comment button leaves the editor open. The
     * close and open states swap with each other.
     */
    private void changCommentsBigBtnState() {
        switch (commentBigBtnState) {
            case neww:
                return;
            case close:
                commentBigBtnState = CommentBigBtnState.open;
                break;
            case open:
                commentBigBtnState = CommentBigBtnState.close;
                break;
        }
    }

    /**
     * Returns the active race line, which may be the linked other line chosen in onCreate.
     */
    @Override
    public LineInMain getCompline() {
        return compLine;
    }

    @Override
    public void setEstimateFinishTime(String finishTime) {
        displayEstimated = true;
        LabelOfresult2.setText(getTitleForResult());
        Labelresult2.setText(finishTime);
    }

    /**
     * Language "H" selects the Hebrew strings, and any other value selects English.
     */
    private String getTitleForResult() {
        if (displayEstimated) {
            return SharedPreferencesManager.appLanguage.equals("H") ? "שעת סיום משוערת" : "Estimated Finish Time";
        }
        return SharedPreferencesManager.appLanguage.equals("H") ? "תוצאה" : "Result";
    }

    /**
     * The adapter is null until the split reply has been handled, so an earlier update from the
     * view model is ignored.
     */
    @Override
    public void splitsTableDataChanged() {
        SplitsAdapter adapter = (SplitsAdapter) splitsListView.getAdapter();
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the selfie section once the view model's list is empty, for example after the last
     * image is trashed.
     */
    @Override
    public void selfieTableDataChanged() {
        SelfieAdapter adapter = (SelfieAdapter) selfieRecyclerView.getAdapter();
        if (adapter == null) return;

        adapter.notifyDataSetChanged();
        if (personalViewModel.selfieImgs.isEmpty()) {
            selfieLay.setVisibility(RelativeLayout.GONE);
        }
    }

    @Override
    public void showSplitsGraphBtn() {
        splitsGraphBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The first added image creates the adapter over the view model's own list. After that, a
     * notify is enough to show each new image.
     */
    @Override
    public void selfieImageAdded() {
        selfieLay.setVisibility(RelativeLayout.VISIBLE);
        SelfieAdapter adapter = (SelfieAdapter) selfieRecyclerView.getAdapter();
        if (adapter == null) {
            adapter = new SelfieAdapter(personalViewModel.selfieImgs, this);
            selfieRecyclerView.setAdapter(adapter);
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private void starImgClicked() {
        // toggleFavForParticipant returns maxNumberOfFavsError when the favorites limit is reached
        // and unkownError on failure. Any other value means the toggle succeeded, and
        // Participant.isFavorite already holds the new state.
        int response = sqliteDB.toggleFavForParticipant(personalViewModel.Participant);
        if (response != SqliteDB.unkownError && response != SqliteDB.maxNumberOfFavsError) {
            // Both language variants of the star change together, so whichever is visible shows
            // the new state.
            if (personalViewModel.Participant.isFavorite) {
                starImg.setImageResource(R.mipmap.star1per);
                starImgEnglish.setImageResource(R.mipmap.star1per);
            } else {
                starImg.setImageResource(R.mipmap.star0per);
                starImgEnglish.setImageResource(R.mipmap.star0per);
            }
            return;
        } else if (response == SqliteDB.maxNumberOfFavsError) {
            // Uses the application context, so the toast outlives this screen.
            Toast.makeText(MyApplication.factory().getAppContext(), "10 favorites is the maximum", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, "Unknown Error occurred", Toast.LENGTH_LONG).show();
    }

    /**
     * setFavorite fills Participant.isFavorite from the database. Both star images are then set
     * from that flag.
     */
    public void updateFavorites() {
        sqliteDB.setFavorite(this.personalViewModel.Participant);
        if (personalViewModel.Participant.isFavorite) {
            starImg.setImageResource(R.mipmap.star1per);
            starImgEnglish.setImageResource(R.mipmap.star1per);
        } else {
            starImg.setImageResource(R.mipmap.star0per);
            starImgEnglish.setImageResource(R.mipmap.star0per);
        }
    }

    /**
     * Writes the Hebrew and English detail panels together. setLanguageUI later shows only the one
     * that matches the app language.
     */
    private void setTopDetailsLayout() {
        nameTextView.setText("שם: " + personalViewModel.Participant.getFullNAme());
        nameTextViewEnglish.setText("name: " + personalViewModel.Participant.getFullNAme());
        numberTextView.setText("מספר: " + personalViewModel.Participant.number);
        numberTextViewEnglish.setText("number: " + personalViewModel.Participant.number);
        rollNameTextView.setText("מקצה: " + this.RollName);
        rollNameTextViewEnglish.setText("heat: " + this.RollName);
        categorieNameTextView.setText("קטגוריה: " + personalViewModel.Participant.sectionName);
        categorieNameTextViewEnglish.setText("categorie: " + personalViewModel.Participant.sectionName);
        birthTextView.setText("שנת לידה: " + personalViewModel.Participant.birth);
        birthTextViewEnglish.setText("birth: " + personalViewModel.Participant.birth);
        if (personalViewModel.Participant.getTextForClubLabel().isEmpty()) {
            clubTextView.setVisibility(View.GONE);
        } else {
            clubTextView.setText("מועדון: " + personalViewModel.Participant.getTextForClubLabel());
            clubTextViewEnglish.setText("club: " + personalViewModel.Participant.getTextForClubLabel());
            clubTextView.setVisibility(View.VISIBLE);
        }
        String remTextStr = "הערה: " + personalViewModel.Participant.rem;
        String remTextEnglishStr = "comment: " + personalViewModel.Participant.rem;
        // A time penalty in seconds is added on a second line. With a penalty of 30 and a known
        // leg type, the English text reads "time penalty: 30 secends for the <leg> leg".
        if (personalViewModel.Participant.timeMinus > 0) {
            remTextStr += "\n";
            remTextEnglishStr += "\n";
            remTextStr += "עונש זמן: " + personalViewModel.Participant.timeMinus + "שניות";
            remTextEnglishStr += "time penalty: " + personalViewModel.Participant.timeMinus + " secends";
            if (personalViewModel.Participant.timeMinusType != null) {
                String englishSuffix = " for the " + personalViewModel.Participant.timeMinusType.getName(false) + " leg";
                remTextStr += " עבור מקטע " + personalViewModel.Participant.timeMinusType.getName(true);
                remTextEnglishStr += englishSuffix;
            }
        }
        // Participants for whom isUnfit returns true get the remark text in dark red in both
        // languages.
        if (personalViewModel.Participant.isUnfit()) {
            int darkRed = ContextCompat.getColor(MyApplication.factory().getAppContext(), R.color.darkRed);
            remTextView.setTextColor(darkRed);
            remTextViewEnglish.setTextColor(darkRed);
        }

        // Visibility depends only on the remark text, rem. The penalty line built above appears
        // only when rem is not empty.
        if (personalViewModel.Participant.rem.isEmpty()) {
            remTextView.setVisibility(RelativeLayout.GONE);
            remTextViewEnglish.setVisibility(RelativeLayout.GONE);
        } else {
            remTextView.setText(remTextStr);
            remTextViewEnglish.setText(remTextEnglishStr);
            remTextView.setVisibility(RelativeLayout.VISIBLE);
            remTextViewEnglish.setVisibility(RelativeLayout.VISIBLE);
        }

        // Laps are shown only for bike-laps style races and only when the lap count is positive.
        if (compLine.isBikeLapsStyle() && personalViewModel.Participant.laps > 0) {
            lapsTextView.setText("סיבובים: " + personalViewModel.Participant.laps);
            lapsTextViewEnglish.setText("laps: " + personalViewModel.Participant.laps);
            lapsTextView.setVisibility(RelativeLayout.VISIBLE);
            lapsTextViewEnglish.setVisibility(RelativeLayout.VISIBLE);

        } else {
            lapsTextView.setVisibility(RelativeLayout.GONE);
            lapsTextViewEnglish.setVisibility(RelativeLayout.GONE);
        }

        if (compLine.isSelfResults()) {
            selfResultBtn.setVisibility(View.VISIBLE);
            selfResultBtnEnglish.setVisibility(View.VISIBLE);

        } else {
            selfResultBtn.setVisibility(View.GONE);
            selfResultBtnEnglish.setVisibility(View.GONE);

        }

        // Diplomas appear only when the race enables them, the participant has a gender place, and
        // the unfit field is exactly the string "False".
        if (compLine.showDiploama == 1 && personalViewModel.Participant.RollPlaceSex > 0
                && personalViewModel.Participant.unfit.equals("False")) {
            showDiplomaBtnAsLabel.setVisibility(View.VISIBLE);
            diplomaBtn.setVisibility(View.VISIBLE);
            showDiplomaBtnAsLabelEnglish.setVisibility(View.VISIBLE);
            diplomaBtnEnglish.setVisibility(View.VISIBLE);
        } else {
            showDiplomaBtnAsLabel.setVisibility(View.GONE);
            diplomaBtn.setVisibility(View.GONE);
            showDiplomaBtnAsLabelEnglish.setVisibility(View.GONE);
            diplomaBtnEnglish.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls to the top and asks for a new layout pass, so the ScrollView takes in the height
     * changes just made to the split list and the triathlon panel.
     */
    public void scrollToTop() {
        ScrollView.fullScroll(View.FOCUS_UP);
        ScrollView.requestLayout();
        ScrollView.invalidate();
    }

    /**
     * Releases the button sound player created in connectLayoutUI, drops bitmap references and
     * stops the comment receiver.
     */
    public void onDestroy() {
        super.onDestroy();
        if (bitmapp != null) {
            bitmapp = null;
        }
        if (bit != null) {
            ImagePersonal.setImageBitmap(null);
            bit = null;
        }
        if (btnsound != null) {
            btnsound.release();
        }
        Runtime.getRuntime().gc();
        // unregister receiver for messages
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        finish();
    }

    /**
     * Sets the visible detail panel and the fixed labels for the current language. It then shows
     * the virtual-map buttons only for virtual races and sets up the union panel.
     */
    public void setLanguageUI() {
        if (SharedPreferencesManager.appLanguage.equals("H")) {
            topDetailsLayoutHebrew.setVisibility(View.VISIBLE);
            topDetailsLayoutEnglish.setVisibility(View.GONE);

            LabelPersonal.setText(this.personalres);
            Labelresult.setText(personalViewModel.Participant.score);
            LabelOfCatPos.setText("מיקום בקטגוריה");
            LabelOfSexPos.setText("מיקום מגדרי");
            splitsLabel.setText("ספליט");
            splitTime.setText("זמן במרוץ");
            splitAllTime.setText("שעון ישראל");
            mapa.setText("המפה שלי");
            mycompetitors.setText("המתחרים שלי");
            LabelOfPersonal.setText("זמן אישי:");
            LabelOfresult.setText(getTitleForResult());
            LabelOfresult2.setText(getTitleForResult());
            share.setText("שתף את הדף");
            selfiBtn.setText("סלפי סיום");
            splitsGraphBtn.setText("לחץ לתצוגת ספליטים רחבה");
            unionPosTextView.setText("מיקום מאוחד: " + personalViewModel.Participant.MainPlaceSex);
            posExplainBtn.setText("הסבר");
        } else {
            topDetailsLayoutHebrew.setVisibility(View.GONE);
            topDetailsLayoutEnglish.setVisibility(View.VISIBLE);

            LabelOfCatPos.setText("Category Place");
            LabelOfSexPos.setText("Gender Place");
            splitsLabel.setText("Split");
            splitTime.setText("Race Time");
            splitAllTime.setText("Israel Clk");
            mapa.setText("My map");
            mycompetitors.setText("competitors");
            share.setText("Share Page");
            selfiBtn.setText("Finish Selfie");
            splitsGraphBtn.setText("click for Full detailed splits view");
            LabelOfresult2.setText(getTitleForResult());
            unionPosTextViewEnglish.setText("union palce" + personalViewModel.Participant.MainPlaceSex);
            posExplainBtnEnglish.setText("info");
            // In English, when personal times are shown, the title and value roles of these four
            // views are swapped compared with the Hebrew branch.
            if (compLine.showPersonal == 1) {

                Labelresult.setText(getTitleForResult());
                LabelPersonal.setText("Personal");
                LabelOfresult.setText(personalViewModel.Participant.score);
                LabelOfPersonal.setText(personalres);
            }
        }

        if (this.compLine.isVirtual()) {
            virtualMapBtn.setVisibility(View.VISIBLE);
            virtualMapBtnEnglish.setVisibility(View.VISIBLE);

        } else {
            virtualMapBtn.setVisibility(View.GONE);
            virtualMapBtnEnglish.setVisibility(View.GONE);
        }
        setUnionUI();

    }

    /**
     * SplitsManager writes the leg and transition times into the participant, and they are read
     * back from there. A leg place is shown only when its time string is longer than five
     * characters, so "0:12:34" shows a place and an empty or short value does not.
     */
    public void setTriTimes(LineInChipAllTimes[] lines) {
        SplitsManager.setTriTimes(lines, compLine, personalViewModel.Participant);
        String swim = personalViewModel.Participant.swim;
        String bike = personalViewModel.Participant.bike;
        String run = personalViewModel.Participant.run;
        String T1 = personalViewModel.Participant.T1;
        String T2 = personalViewModel.Participant.T2;

        Labelswim.setText(swim);
        Labelbike.setText(bike);
        Labelrun.setText(run);
        try {
            if (swim.length() > 5) {
                LabelswimPos.setText(swimPos + "/" + sectionPosCount);
            }
            if (bike.length() > 5) {
                LabelbikePos.setText(bikePos + "/" + sectionPosCount);
            }
            if (run.length() > 5) {
                LabelrunPos.setText(runPos + "/" + sectionPosCount);
            }
        } catch (Exception e) {

        }
        if (!T1.equals("")) {
            LabelT1.setText("T1: " + T1);
        }
        if (!T2.equals("")) {
            LabelT2.setText("T2: " + T2);
        }
        // Races with T1_T2 == 0 hide both transition labels, even when times were filled in above.
        if (compLine.T1_T2 == 0) {
            LabelT1.setVisibility(View.GONE);
            LabelT2.setVisibility(View.GONE);
        }
    }


    /**
     * The reply is delivered to the handler with arg1 3 and parsed as chipAllTimes rows. The heat,
     * category, sex and race type are sent so the server can return the place counts in the last
     * row.
     */
    private void getSplits(int bib, int comp) {
        String url = "https://www.live-results.example/apis/getSplitsRest/?restPassword=" + MyApplication.restPassword + "&comp=" + comp +
                "&number=" + bib + "&Rolls=" + personalViewModel.Participant.Rolls +
                "&section=" + personalViewModel.Participant.section + "&sex=" + personalViewModel.Participant.sex + "&type=" + compLine.Type;
        ApiManager.performRequest(url, handler, 3, ApiManager.RequestType.chipAllTimes);
    }

    /**
     * The reply arrives with arg1 0 and is parsed as Comment objects for this competition and bib
     * number.
     */
    private void getComments() {
        String url = "https://www.live-results.example/apis/getCommentBycompNum?comp=" + personalViewModel.Participant.comp + "&number=" +
                personalViewModel.Participant.number;
        ApiManager.performRequest(url, handler, 0, ApiManager.RequestType.comments);
    }

    /**
     * Competitors, share and selfie controls appear only when the participant has a category place
     * and a non-empty score.
     */
    public void sizingBottomButtons() {
    /* hide / show gavia, comps, share, selfi logo */
        if (personalViewModel.Participant.SectionPlace > 0 && !personalViewModel.Participant.score.equals("")) {
            mycompetitors.setVisibility(View.VISIBLE);
            gavia.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            shareLogo.setVisibility(View.VISIBLE);
            selfiBtn.setVisibility(View.VISIBLE);
            selfieLogo.setVisibility(View.VISIBLE);
        } else {
            mycompetitors.setVisibility(View.GONE);
            gavia.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            shareLogo.setVisibility(View.GONE);
            selfiBtn.setVisibility(View.GONE);
            selfieLogo.setVisibility(View.GONE);
        }

        /* mapa and share buttons*/
        if (personalViewModel.Participant.SectionPlace > 0 && compLine.ShowMap == 1) {
            mapa.setVisibility(View.VISIBLE);
            mapBall.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) this.mycompetitors.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.hozez);
            ((RelativeLayout.LayoutParams) this.share.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.hozez);
            ((RelativeLayout.LayoutParams) this.share.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) this.shareLogo.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_TOP);

            ((RelativeLayout.LayoutParams) this.share.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.mapa);
            ((RelativeLayout.LayoutParams) this.shareLogo.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.mapa);
            ((RelativeLayout.LayoutParams) this.shareLogo.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.hozez);
            ((RelativeLayout.LayoutParams) this.shareLogo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    0); //Remove rule in order to go next the "share" button

            mycompetitors.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        } else {
            mapa.setVisibility(View.GONE);
            mapBall.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) this.share.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.hozez);
            ((RelativeLayout.LayoutParams) this.mycompetitors.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.share);
            ((RelativeLayout.LayoutParams) this.gavia.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.share);
            mycompetitors.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The order is fixed: each step reads the Papa value left by the one before it. For a non-tri
     * race with personal results shown and a place, ResLay is kept, PosLay goes below ResLay,
     * ImgLay below PosLay, VidLay (if shown) below ImgLay, and SplitLay below the last of these.
     */
    public void sizing() {
        spacing = Utils.convertDpToPixel(15);
        sizingRes();
        sizingTri();
        sizingPos();
        sizingImg();
        sizingVid();
        sizingSplits();
        sizingBottomButtons();
    }

    /**
     * Only one of the two result panels stays. ResLay is dropped when personal results are off or
     * the participant has no gender place, and ResLay2 is dropped otherwise.
     */
    public void sizingRes() {
        if (this.compLine.showPersonal == 0 || personalViewModel.Participant.RollPlaceSex == 0) {
            ResLay.setVisibility(View.GONE);
            Papa = "ResLay2"; // to know which control check how many pixels

        } else {
            ResLay2.setVisibility(View.GONE);
            Papa = "ResLay1";
        }

    }

    /**
     * Runs from the split handler after layout, when the view heights are real. TriLay grows by
     * one swim-label height plus 8px to make room for the place row. For a 1080px width and 20dp
     * equal to 60px, third is 340, so the swim place gets a right margin of 15dp plus 680px.
     */
    public void afterTriSizing() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WidthAll = size.x;
        int width = WidthAll - Utils.convertDpToPixel(20);
        int third = width / 3;
        int HeightSwim = this.Labelswim.getHeight();
        /* set H of TriLAy */
        RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) TriLay.getLayoutParams();
        LP.height = TriLay.getHeight() + HeightSwim + 8;
        this.TriLay.setLayoutParams(LP);

        /* row 2 Egnlish col 1*/
        ViewGroup.MarginLayoutParams MP = (ViewGroup.MarginLayoutParams) this.LabelswimPos.getLayoutParams();
        int left = Utils.convertDpToPixel(5);
        int top = MP.topMargin;
        int right = Utils.convertDpToPixel(15) + third * 2;
        int bottom = MP.bottomMargin;
        MP.setMargins(left, top, right, bottom);
        /* row 2 Egnlish col 2*/
        MP = (ViewGroup.MarginLayoutParams) this.LabelbikePos.getLayoutParams();
        MP.setMargins(Utils.convertDpToPixel(10) + third, MP.topMargin, Utils.convertDpToPixel(10) + third, MP.bottomMargin);
        /* row 2 Egnlish col 3*/
        MP = (ViewGroup.MarginLayoutParams) this.LabelrunPos.getLayoutParams();
        MP.setMargins(Utils.convertDpToPixel(15) + third * 2, MP.topMargin, Utils.convertDpToPixel(5), MP.bottomMargin);

        /* show */
        this.LabelswimPos.setVisibility(View.VISIBLE);
        this.LabelbikePos.setVisibility(View.VISIBLE);
        this.LabelrunPos.setVisibility(View.VISIBLE);
    }

    public void sizingTri() {
        // TriLay sits under ResLay2. Setting Papa to "TRI" makes sizingPos anchor below TriLay.
        if (this.compLine.isTriathlon == 1) {
            ((RelativeLayout.LayoutParams) TriLay.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ResLay2);
            sizingTriColumns();
            Papa = "TRI";
        } else {
            this.TriLay.setVisibility(View.GONE);
        }
    }

    /**
     * Anchors the position panel below whichever panel sizingRes or sizingTri left in Papa.
     */
    public void sizingPos() {
        RelativeLayout.LayoutParams
                LP = (RelativeLayout.LayoutParams) this.PosLay.getLayoutParams();
        if (Papa.equals("ResLay1")) {
            LP.addRule(RelativeLayout.BELOW, R.id.ResLay);
        } else if (Papa.equals("ResLay2")) {
            LP.addRule(RelativeLayout.BELOW, R.id.ResLay2);
        } else {
            LP.addRule(RelativeLayout.BELOW, R.id.TriLay);
        }
        Papa = "PosLay";
    }

    /**
     * The union panel for the current language is shown only when the view model says union rolls
     * apply. Otherwise both are hidden.
     */
    private void setUnionUI() {
        if (personalViewModel.shouldSupporUnionRoll()) {
            if (SharedPreferencesManager.isHebrew()) {
                unionLay.setVisibility(View.VISIBLE);
                unionLayEnglish.setVisibility(View.GONE);
            } else {
                unionLay.setVisibility(View.GONE);
                unionLayEnglish.setVisibility(View.VISIBLE);
            }
        } else {
            unionLay.setVisibility(View.GONE);
            unionLayEnglish.setVisibility(View.GONE);
        }
    }

    /**
     * The image panel always goes below PosLay, whether or not a photo exists.
     */
    public void sizingImg() {
        RelativeLayout.LayoutParams
                LP = (RelativeLayout.LayoutParams) this.ImgLay.getLayoutParams();
        LP.addRule(RelativeLayout.BELOW, R.id.PosLay);
        Papa = "ImgLay";
    }

    /**
     * The video panel is hidden when the race has no videos or the participant has no video. When
     * shown, it is placed below the panel named in Papa, and Papa becomes "VidLay".
     */
    public void sizingVid() {
        if (this.compLine.showVideos == 0 || personalViewModel.Participant.video.equals("")) {
            this.VidLay.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams
                    LP = (RelativeLayout.LayoutParams) this.VidLay.getLayoutParams();
            if (this.Papa.equals("PosLay")) {
                LP.addRule(RelativeLayout.BELOW, R.id.PosLay);
            } else {
                LP.addRule(RelativeLayout.BELOW, R.id.ImgLay);
            }
            Papa = "VidLay";
        }
    }

    /**
     * Splits go below PosLay, ImgLay or VidLay, depending on which was placed last.
     */
    public void sizingSplits() {
        RelativeLayout.LayoutParams
                LP = (RelativeLayout.LayoutParams) this.SplitLay.getLayoutParams();
        if (Papa.equals("PosLay")) {
            LP.addRule(RelativeLayout.BELOW, R.id.PosLay);
        } else if (Papa.equals("ImgLay")) {
            LP.addRule(RelativeLayout.BELOW, R.id.ImgLay);
        } else {
            LP.addRule(RelativeLayout.BELOW, R.id.VidLay);
        }
        Papa = "SplitLay";
    }

    /**
     * Places the header row and the time row in three equal columns by using margins inside one
     * parent, with the same width arithmetic as afterTriSizing. The left column's right margin
     * spans two thirds, the middle column is inset by one third on each side, and the right
     * column's left margin spans two thirds.
     */
    public void sizingTriColumns() {
        //  row 1 Swim Egnlish
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WidthAll = size.x;
        int width = WidthAll - Utils.convertDpToPixel(20);
        int third = width / 3;
        /* row 1 Egnlish col 1*/
        ViewGroup.MarginLayoutParams MP = (ViewGroup.MarginLayoutParams) this.imgswim.getLayoutParams();
        MP.setMargins(Utils.convertDpToPixel(5), MP.topMargin, Utils.convertDpToPixel(15) + third * 2, 0);
        /* row 1 Egnlish col 2*/
        MP = (ViewGroup.MarginLayoutParams) this.imgbike.getLayoutParams();
        MP.setMargins(Utils.convertDpToPixel(10) + third, MP.topMargin, Utils.convertDpToPixel(10) + third, 0);
        /* row 1 Egnlish col 3*/
        MP = (ViewGroup.MarginLayoutParams) this.imgrun.getLayoutParams();
        MP.setMargins(Utils.convertDpToPixel(15) + third * 2, MP.topMargin, Utils.convertDpToPixel(5), 0);
        /* row 2 Egnlish col 1*/
        MP = (ViewGroup.MarginLayoutParams) this.Labelswim.getLayoutParams();
        MP.setMargins(Utils.convertDpToPixel(5), MP.topMargin, Utils.convertDpToPixel(15) + third * 2, 0);
        /* row 2 Egnlish col 2*/
        MP = (ViewGroup.MarginLayoutParams) this.Labelbike.getLayoutParams();
        MP.setMargins(Utils.convertDpToPixel(10) + third, MP.topMargin, Utils.convertDpToPixel(10) + third, 0);
        /* row 2 Egnlish col 3*/
        MP = (ViewGroup.MarginLayoutParams) this.Labelrun.getLayoutParams();
        MP.setMargins(Utils.convertDpToPixel(15) + third * 2, MP.topMargin, Utils.convertDpToPixel(5), 0);

    }

    /**
     * Hides the shared progress bar directly, in addition to stopAnimate, when the split reply
     * arrives.
     */
    public void stopAnimateFake() {
        progressBar.setVisibility(ProgressBar.GONE);
    }

    /**
     * Shows the toast on the application context, so it stays visible after the screen closes.
     */
    public void BackAndToast(String text) {
        Toast.makeText(MyApplication.factory().getAppContext(), text, Toast.LENGTH_LONG).show();
        stopAnimate();
        finish();
    }

    /**
     * Replaces the VM policy with one built from an empty builder before sharing. The shared
     * content is only text: the participant's name and a deep link built from competition and bib
     * number.
     */
    private void sharePage() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        CacheManager.getBitMapPath(baseCompLine.comp, baseCompLine.union, baseCompLine.v);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "see " + personalViewModel.Participant.getFullNAme() + " on " +
                Utils.buildDeepLink(personalViewModel.Participant.comp, personalViewModel.Participant.number));
        shareIntent.setType("text/plain");

        startActivity(Intent.createChooser(shareIntent, "send"));
    }

    /**
     * Shares the text together with an image stream. The receiver is given read permission on the
     * image URI.
     */
    private void sharePageWithIcon(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "see " + personalViewModel.Participant.getFullNAme() + " on " +
                Utils.buildDeepLink(personalViewModel.Participant.comp, personalViewModel.Participant.number));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/png");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "send"));
    }

    /**
     * Runs when the club symbol load finishes and mirrors the loaded bitmap into the English
     * panel's image.
     */
    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
        agudaImgEnglish.setImageBitmap(loadedBitmap);
    }

    @Override
    public void commentClicked(int commentPosition, boolean isParentPosition) {
        // changeState toggles the tapped comment. When it opens, closeOpenComments also closes it
        // along with any other open one, so it is reopened here. Every index that was open,
        // including this one, is then refreshed.
        Comment comment = this.comments[commentPosition];
        comment.changeState(isParentPosition);
        if (comment.state == Comment.CommentState.open) {
            int[] indexArr = closeOpenComments();
            comment.state = Comment.CommentState.open;
            for (int index : indexArr) {
                this.commentsRecyclerView.getAdapter().notifyItemChanged(index);
            }
        } else {
            this.commentsRecyclerView.getAdapter().notifyItemChanged(commentPosition);
        }
    }

    /**
     * The view model deletes the image only after the user confirms, and other screens then
     * receive the new haveSelfie flag.
     */
    @Override
    public void trashClicked(final int position) {
        Utils.displayAlertQuestion(this, "delete image", "are you sure you want to delete this image?",
                "Yes", "No", isYes -> {
                    if (!isYes) return null;
                    personalViewModel.trashClicked(position);
                    sendSelfiesChangedBroadCast();
                    return null;
                });
    }

    /**
     * Broadcasts the bib number and the current haveSelfie flag, so other screens can update this
     * participant's selfie marker.
     */
    @Override
    public void sendSelfiesChangedBroadCast() {
        Intent intent = new Intent(Utils.BroadcastMessage.participantSelfiesChanged.name());
        intent.putExtra("number", personalViewModel.Participant.number);
        intent.putExtra("haveSelfie", personalViewModel.Participant.haveSelfie);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The slider opens at the tapped selfie, with buying turned off.
     */
    @Override
    public void imgClicked(int position) {
        SimpleSliderableItem[] sliderableItems = this.personalViewModel.getSelfieSliderableItems();
        Intent intent = new Intent(this, SliderActivity.class);
        intent.putExtra("sliderableItems", sliderableItems);
        intent.putExtra("startPosition", position);
        intent.putExtra("canBuy", false);
        startActivity(intent);
    }

    @Override
    public boolean issOwned(String fileName) {
        return this.personalViewModel.issOwned(fileName);
    }

    /**
     * Button captions for the three states: add a first comment (neww), add a new comment (close),
     * or cancel adding one (open).
     */
    private void setCommentBigBtnText() {
        switch (commentBigBtnState) {
            case neww:
                this.commentBigBtn.setText("הוספת תגובה ראשונה"); // first comment
                break;
            case close:
                this.commentBigBtn.setText("הוספת תגובה חדשה"); // new comment
                break;
            case open:
                this.commentBigBtn.setText("ביטול הוספת תגובה"); // cancel new comment
                break;
        }

    }

    /**
     * In the open state, any open reply is closed first. closeOpenComments hides the editor, so
     * the editor is shown again only afterwards.
     */
    private void bigBtnClicked() {
        if (commentBigBtnState == CommentBigBtnState.neww) return;
        if (commentBigBtnState == CommentBigBtnState.open) {
            int[] indexArr = closeOpenComments();
            commentBigBtnState = CommentBigBtnState.open;
            editLayout.setVisibility(View.VISIBLE);
            for (int index : indexArr) {
                this.commentsRecyclerView.getAdapter().notifyItemChanged(index);
            }
        } else {
            editLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A parent id of 0 marks a top-level comment. Afterwards the editor hides and the button
     * returns to its close caption.
     */
    private void addCommentBigClicked(String name, String title, String text) {
        addCommentClicked(-1, name, title, text, true);
        commentBigBtnState = CommentBigBtnState.close;
        setCommentBigBtnText();
        editLayout.setVisibility(View.GONE);
    }

    @Override
    public void addCommentSmallClicked(int commentPosition, String name, String title, String text) {
        addCommentClicked(commentPosition, name, title, text, false);
    }

    /**
     * Replies take the id of the comment at commentPosition as their parent id. The comment is
     * added and sorted locally before the server call, so it appears immediately. The broadcast
     * then carries the bib number, the new count and the comment JSON.
     */
    private void addCommentClicked(int commentPosition, String name, String title, String text, boolean isBig) {
        int parentId = 0;
        if (!isBig) {
            parentId = this.comments[commentPosition].id;
        }
        Comment comment =
                new Comment(personalViewModel.Participant.comp, personalViewModel.Participant.number, title, name, text, parentId, 0);
        appendComment(comment);
        sortComment();
        ApiManager.addComment(comment);
        closeOpenComments();
        setCommentsAdaprter();
        personalViewModel.Participant.comments++;
        String commentStr = new Gson().toJson(comment);
        Intent intent = new Intent(Utils.BroadcastMessage.participantCommentsChanged.name());
        intent.putExtra("number", personalViewModel.Participant.number);
        intent.putExtra("comments", personalViewModel.Participant.comments);
        intent.putExtra("commentStr", commentStr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds a new adapter each time, because appendComment and sortComment replace the array
     * object instead of changing it in place.
     */
    private void setCommentsAdaprter() {
        CommentsAdapter adapter = new CommentsAdapter(this.comments, this);
        this.commentsRecyclerView.setAdapter(adapter);
    }

    /**
     * Closes every open comment and returns the positions that were open, so callers can refresh
     * only those rows. It also hides the editor.
     */
    private int[] closeOpenComments() {
        List<Integer> openIndexList = new ArrayList<>();
        for (int i = 0; i < this.comments.length; i++) {
            Comment comment = this.comments[i];
            if (comment.state == Comment.CommentState.open) {
                comment.state = Comment.CommentState.close;
                openIndexList.add(i);
            }
        }
        editLayout.setVisibility(View.GONE);
        int[] retArr = new int[openIndexList.size()];
        for (int i = 0; i < openIndexList.size(); i++) {
            retArr[i] = openIndexList.get(i);
        }
        return retArr;
    }

    @Override
    protected void goToBigSearchActivity() {
        Intent mIntent = new Intent(this, BigSearchActivity.class);
        mIntent.putExtra("ToSearch", personalViewModel.Participant.getFullNAme());
        startActivity(mIntent);
    }


    /* orders the comments so every top level comment is followed by its replies, and numbers the top level ones */
    private void sortComment() {

        // Trace for A(id 1, top), B(id 2, top), C(parent 1), D(parent 2). Pass one takes A (siduri
        // 1) and C. Pass two starts after A and takes B (siduri 2) and D. The result is A, C, B,
        // D. The loop ends once the last slot is filled.
        int totLen = this.comments.length;
        Comment[] newComments = new Comment[totLen];
        int parentId;

        int siduri = 1;
        int i = 0;
        int start = 0;
        boolean topLevelFound;
        while (newComments[newComments.length - 1] == null) {
            // iterate the comments after the last handled top level comment
            topLevelFound = false;
            parentId = -1;
            int nextStart = start;
            for (int j = start; j < this.comments.length; j++) {
                Comment comment = this.comments[j];
                if (comment.parentid == 0 && topLevelFound == false) {
                    parentId = comment.id;
                    comment.siduri = siduri;
                    siduri += 1;
                    newComments[i] = comment;
                    i++;
                    topLevelFound = true;
                    nextStart = j + 1;
                    // replies listed before their parent follow it as well
                    for (int k = 0; k < j && parentId != 0; k++) {
                        // Picks up replies that sit earlier in the array than their parent and
                        // places them right after the parent.
                        if (this.comments[k].parentid == parentId) newComments[i++] = this.comments[k];
                    }
                } else if (comment.parentid == parentId) {
                    newComments[i] = comment;
                    i++;
                }
            }
            start = nextStart;
            // a pass without a top-level comment leaves only replies whose parent is absent; they go last
            if (!topLevelFound) {
                for (Comment comment : this.comments) {
                    if (!Arrays.asList(newComments).contains(comment)) newComments[i++] = comment;
                }
            }
        }
        this.comments = newComments;
    }

    /**
     * A null array is treated as empty. The array is rebuilt one longer, so three comments become
     * four with the new one last.
     */
    private void appendComment(Comment comment) {
        if (this.comments == null) this.comments = new Comment[0];
        List<Comment> list = new LinkedList<Comment>();
        for (Comment c : this.comments) {
            list.add(c);
        }
        list.add(comment);
        this.comments = list.toArray(new Comment[this.comments.length + 1]);
    }


    /**
     * Also assigns fields declared outside this class (progressBar, drawerLayout, navigationView,
     * superRelativeLayout) and creates the button sound player that onDestroy releases.
     */
    public void connectLayoutUI() {
        nameTextView = findViewById(R.id.nameTextView);
        nameTextViewEnglish = findViewById(R.id.nameTextViewEnglish);
        numberTextView = findViewById(R.id.numberTextView);
        numberTextViewEnglish = findViewById(R.id.numberTextViewEnglish);
        rollNameTextView = findViewById(R.id.rollNameTextView);
        rollNameTextViewEnglish = findViewById(R.id.rollNameTextViewEnglish);
        categorieNameTextView = findViewById(R.id.categorieNameTextView);
        categorieNameTextViewEnglish = findViewById(R.id.categorieNameTextViewEnglish);
        birthTextView = findViewById(R.id.birthTextView);
        birthTextViewEnglish = findViewById(R.id.birthTextViewEnglish);
        clubTextView = findViewById(R.id.clubTextView);
        clubTextViewEnglish = findViewById(R.id.clubTextViewEnglish);

        LabelOfresult2 = findViewById(R.id.LabelOfresult2);
        Labelresult2 = findViewById(R.id.Labelresult2);

        ResLay = findViewById(R.id.ResLay);
        ResLay2 = findViewById(R.id.ResLay2);
        PosLay = findViewById(R.id.PosLay);
        SplitLay = findViewById(R.id.SplitLay);
        VidLay = findViewById(R.id.VidLay);
        ImgLay = findViewById(R.id.ImgLay);
        TriLay = findViewById(R.id.TriLay);
        topDetailsLayout = findViewById(R.id.topDetailsLayout);
        topDetailsLayoutHebrew = findViewById(R.id.topDetailsLayoutHebrew);
        topDetailsLayoutEnglish = findViewById(R.id.topDetailsLayoutEnglish);
        imgswim = findViewById(R.id.imgswim);
        imgbike = findViewById(R.id.imgbike);
        imgrun = findViewById(R.id.imgrun);
        starImg = findViewById(R.id.starImg);
        starImgEnglish = findViewById(R.id.starImgEnglish);
        agudaImg = findViewById(R.id.agudaImg);
        agudaImgEnglish = findViewById(R.id.agudaImgEnglish);

        racename = findViewById(R.id.raceName);
        splitOmedR = findViewById(R.id.splitOmedR);
        splitOmedL = findViewById(R.id.splitOmedL);
        LineOmed = findViewById(R.id.LineOmed);
        LabelswimPos = findViewById(R.id.LabelswimPos);
        LabelbikePos = findViewById(R.id.LabelbikePos);
        LabelrunPos = findViewById(R.id.LabelrunPos);
        hozez = findViewById(R.id.hozez);
        LabelPositionBack = findViewById(R.id.LabelPositionBack);
        LineShocev = findViewById(R.id.LineShocev);
        btnsound = MediaPlayer.create(this, R.raw.btn5);


        LabelOfSexPos = findViewById(R.id.LabelOfSexPos);
        LabelOfCatPos = findViewById(R.id.LabelOfCatPos);
        Labelrun = findViewById(R.id.Labelrun);
        Labelbike = findViewById(R.id.Labelbike);
        LabelT1 = findViewById(R.id.LabelT1);
        LabelT2 = findViewById(R.id.LabelT2);
        Labelswim = findViewById(R.id.Labelswim);
        LineShocevMid = findViewById(R.id.LineShocevMid);
        splitTime = findViewById(R.id.splitTime);
        splitAllTime = findViewById(R.id.splitAllTime);
        ScrollView = findViewById(R.id.ScrollView);
        resizeBtn = findViewById(R.id.resizeBtn);
        Videobtn = findViewById(R.id.Videobtn);
        mycompetitors = findViewById(R.id.mycompetitors);
        mapa = findViewById(R.id.mapa);
        gavia = findViewById(R.id.gavia);
        mapBall = findViewById(R.id.mapBall);
        share = findViewById(R.id.share);
        shareLogo = findViewById(R.id.shareLogo);
        ImagePersonal = findViewById(R.id.ImagePersonal);
        LabelCatPos = findViewById(R.id.LabelCatPos);
        TopLine = findViewById(R.id.TopLine);
        LabelSexPos = findViewById(R.id.LabelSexPos);
        splitsLabel = findViewById(R.id.splitsLabel);
        bottomLine = findViewById(R.id.bottomLine);
        LabelOfBackVideo = findViewById(R.id.LabelOfBackVideo);
        labelVideoIshi = findViewById(R.id.labelVideoIshi);
        midLine = findViewById(R.id.midLine);
        LabelPersonal = findViewById(R.id.LabelPersonal);
        LabelOfPersonal = findViewById(R.id.LabelOfPersonal);
        Labelresult = findViewById(R.id.Labelresult);
        LabelOfresult = findViewById(R.id.LabelOfresult);
        splitsListView = findViewById(R.id.splitsListView);
        progressBar = findViewById(R.id.progressBar);
        selfiBtn = findViewById(R.id.selfiBtn);
        selfieLogo = findViewById(R.id.selfieLogo);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        commnetsLay = findViewById(R.id.commnetsLay);
        commentsRecyclerView = findViewById(R.id.commentsRecyclerView);
        editLayout = findViewById(R.id.editLayout);
        nameEditText = findViewById(R.id.nameEditText);
        titleEditText = findViewById(R.id.titleEditText);
        contentEditText = findViewById(R.id.contentEditText);
        sendBtnBig = findViewById(R.id.sendBtnBig);
        commentBigBtn = findViewById(R.id.commentBigBtn);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        showDiplomaBtnAsLabelEnglish = findViewById(R.id.showDiplomaBtnAsLabelEnglish);
        showDiplomaBtnAsLabel = findViewById(R.id.showDiplomaBtnAsLabel);
        diplomaBtnEnglish = findViewById(R.id.diplomaBtnEnglish);
        diplomaBtn = findViewById(R.id.diplomaBtn);
        splitsGraphBtn = findViewById(R.id.splitsGraphBtn);
        selfieLay = findViewById(R.id.selfieLay);
        selfieRecyclerView = findViewById(R.id.selfieRecyclerView);
        remTextView = findViewById(R.id.remTextView);
        remTextViewEnglish = findViewById(R.id.remTextViewEnglish);
        unionLay = findViewById(R.id.unionLay);
        unionLayEnglish = findViewById(R.id.unionLayEnglish);
        unionPosTextView = findViewById(R.id.unionPosTextView);
        unionPosTextViewEnglish = findViewById(R.id.unionPosTextViewEnglish);
        posExplainBtn = findViewById(R.id.posExplainBtn);
        posExplainBtnEnglish = findViewById(R.id.posExplainBtnEnglish);
        posExplainImage = findViewById(R.id.posExplainImage);
        posExplainImageEnglish = findViewById(R.id.posExplainImageEnglish);
        lapsTextViewEnglish = findViewById(R.id.lapsTextViewEnglish);
        lapsTextView = findViewById(R.id.lapsTextView);
        historyBtn = findViewById(R.id.historyBtn);
        historyBtnEnglish = findViewById(R.id.historyBtnEnglish);
        selfResultBtn = findViewById(R.id.selfResultBtn);
        selfResultBtnEnglish = findViewById(R.id.selfResultBtnEnglish);
        virtualMapBtn = findViewById(R.id.virtualMapBtn);
        virtualMapBtnEnglish = findViewById(R.id.virtualMapBtnEnglish);
    }

    /**
     * Lets the view model reach an Android Context through its interface.
     */
    @Override
    public Context getContext() {
        return this;
    }


}
