/*
 * Drives a virtual race screen for one participant. It rebuilds a VirtualViewModel from JSON in
 * the intent, wires the buttons to it, and serves as its delegate: the model calls back to set the
 * start button, clock, result, distance, lock icon and map button, and to start or stop
 * LocationService. Location fixes reach the model through a local broadcast receiver. On creation
 * it makes sure location permission is granted and GPS is on. This runs through dialogs and system
 * settings screens, and gpsSettingsCallback carries the pending answer until the settings screen
 * returns.
 */
package com.dravitro.ilank.goldfish.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.enums.RaceState;
import com.dravitro.ilank.goldfish.interfaces.VirtualViewModelDelegate;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.services.LocationService;
import com.dravitro.ilank.goldfish.utils.PermissionManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.goldfish.viewmodels.VirtualViewModel;

import java.util.function.Function;

public class VirtualActivity extends BaseActivity implements VirtualViewModelDelegate {

    TextView headerTextView;
    TextView numberTextVie;
    TextView heatTextView;
    TextView resultTextView;
    Button uploadResultBtn;
    TextView clockTextView;
    Button startBtn;
    Button mapBtn;
    Button logOutBtn;
    ImageButton lockBtn;
    Button goToResultsBtn;
    Button goToPersonalBtn;
    TextView distanceTextView;

    VirtualViewModel virtualViewModel;
    /**
     * Kept so each lock shake cancels the previous message before showing a new one.
     */
    private Toast toast;

    // Result launchers must be registered before the activity is started
    private Function<Boolean, Void> gpsSettingsCallback;
    /**
     * The result code is not used: on return, GPS is checked again and the stored callback gets
     * whether it is on now.
     */
    private final ActivityResultLauncher<Intent> gpsSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                try {
                    if (PermissionManager.isGpsTurnedOn()) {
                        gpsSettingsCallback.apply(true);
                        return;
                    }
                    gpsSettingsCallback.apply(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);
        headerTextView = findViewById(R.id.headerTextView);
        numberTextVie = findViewById(R.id.numberTextVie);
        heatTextView = findViewById(R.id.heatTextView);
        resultTextView = findViewById(R.id.resultTextView);
        uploadResultBtn = findViewById(R.id.uploadResultBtn);
        clockTextView = findViewById(R.id.clockTextView);
        startBtn = findViewById(R.id.startBtn);
        mapBtn = findViewById(R.id.mapBtn);
        logOutBtn = findViewById(R.id.logOutBtn);
        lockBtn = findViewById(R.id.lockBtn);
        goToResultsBtn = findViewById(R.id.goToResultsBtn);
        goToPersonalBtn = findViewById(R.id.goToPersonalBtn);
        distanceTextView = findViewById(R.id.distanceTextView);

        // The view model arrives as JSON in the intent, from MainActivity, VideoActivity or the
        // notification of LocationService, which gets it from startLocationService. The JSON can
        // predate the race, which is kept in SQLite, so the model is built again as MainActivity
        // builds it.
        String vvmStr = this.getIntent().getStringExtra("virtualViewModelStr");
        virtualViewModel = new Gson().fromJson(vvmStr, VirtualViewModel.class);
        virtualViewModel = new VirtualViewModel(virtualViewModel.participant, virtualViewModel.compline);
        // The delegate is set before any button can trigger the model's UI callbacks.
        virtualViewModel.setDelegate(this);

        topTitle.setText(virtualViewModel.compline.description);
        headerTextView.setText(virtualViewModel.participant.getFullNAme());
        numberTextVie.setText("מספר חזה: " + virtualViewModel.participant.number);
        heatTextView.setText("מקצה: " + virtualViewModel.participant.RollName);

        uploadResultBtn.setOnClickListener((view) -> {
            virtualViewModel.uploadResult();
        });

        startBtn.setOnClickListener((view) -> {
            virtualViewModel.startBtnClicked();
        });


        mapBtn.setOnClickListener((view) -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "https://www.racetiming.example/personal/personalMap?comp=" +
                    virtualViewModel.compline.comp + "&number=" + virtualViewModel.participant.number + "&clean=1";
            intent.putExtra("url", url);
            intent.putExtra("topTitleStr", virtualViewModel.compline.description);
            startActivity(intent);
        });

        logOutBtn.setOnClickListener(v -> {
            // Removes the stored value under the competition's key (comp 57 gives "57-idd") and
            // closes the screen.
            SharedPreferencesManager.deleteKey(virtualViewModel.compline.comp + "-idd");
            finish();
        });

        lockBtn.setOnClickListener((view) -> {
            virtualViewModel.lockBtnClicked();
        });

        goToResultsBtn.setOnClickListener(view -> {
            // This result code tells the caller to show results after this screen closes.
            setResult(MainActivity.RESULT_GO_TO_RESULTS);
            finish();
        });

        goToPersonalBtn.setOnClickListener((view) -> {
            // The model answers through pushPersonal, which opens the page.
            virtualViewModel.goToPeresonal();
        });

        // With permission already granted only the GPS switch is checked, and the outcome is
        // ignored. Without it, an explanation is shown first and its button starts the permission
        // request.
        if (PermissionManager.isGpsPermission()) {
            turnOnGpsIfNeeded(gpsOn -> {
                return null;
            });
        } else {
            Utils.displayAlert(this, "", "this app collects location data to record your race route even when the app is closed", (v) -> {
                askLocationPermission();
                return null;
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The model resumes before the receiver is attached, so it is ready for fixes that arrive
        // afterward.
        virtualViewModel.onResume();

        // Location fixes are broadcast locally by LocationService and forwarded to the view model,
        // also while the screen is paused or closed, as only the view model stores them; a resume
        // registers the receiver once, not once more each time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationUpdateReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                locationUpdateReceiver, new IntentFilter(Utils.BroadcastMessage.locationDidUpdate.name())
        );
    }

    private void askLocationPermission() {
        // Only a grant leads anywhere; on denial or a rationale request the listener does nothing,
        // so the race runs without location.
        Dexter.withActivity(this).withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // check if the phone have location
                        turnOnGpsIfNeeded(gpsOn -> {
                            // Below Android 11 the answer from the GPS step is the end. From
                            // Android 11, the "allow all the time" location option is chosen only
                            // in app settings, so the user is offered a way there.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                return null;
                            }

                            Utils.displayAlertQuestion(VirtualActivity.this, "בקשה לשימוש תמידי ב gps", "כדי לאפשר מדידת מרחק ותצוגת מפה יש לאפשר גישה ל gps כל הזמן בהגדרות המכשיר\nPermissions-<Location->Allow all the time\nהרשאות -> מיקום -> אפשר כל הזמן", "להגדרות", "המשך ללא מפה", toSettings -> {
                                // Choosing to continue without the map only closes the dialog.
                                if (!toSettings) { // if the user didn't hit the to settings button
                                    return null;
                                }

                                // Opens this app's own details page in system settings; the user
                                // returns to this screen by going back.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", VirtualActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                VirtualActivity.this.startActivity(intent);
                                return null;
                            });

                            return null;
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {

                    }
                }).check();
    }

    /**
     * Calls back true at once when GPS is on. Otherwise it asks: declining calls back false, and
     * accepting opens location settings, whose return goes through gpsSettingsLauncher. Errors are
     * printed and the callback is then never called.
     */
    private void turnOnGpsIfNeeded(Function<Boolean, Void> callback) {
        try {
            if (PermissionManager.isGpsTurnedOn()) {
                callback.apply(true);
                return;
            }

            Utils.displayAlertQuestion(this, "הדלקת gps", "הדלק את ה gps כדי למדוד מרחק ולהציג מפה", "הדלקת gps", "המשך ללא מפה", turnOn -> {
                if (!turnOn) {
                    callback.apply(false);
                    return null;
                }

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                gpsSettingsCallback = callback;
                gpsSettingsLauncher.launch(intent);

                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void updateStartBtnUI(RaceState raceState) {
        // Only the running state shows STOP on red; every other state shows START on green.
        if (raceState == RaceState.runing) {
            startBtn.setText("STOP");
            startBtn.setBackgroundResource(R.drawable.ciecle_red);
        } else {
            startBtn.setText("START");
            startBtn.setBackgroundResource(R.drawable.ciecle_green);
        }
    }

    @Override
    public void upateResultLabel(String text) {
        resultTextView.setText("תוצאה: " + text);
    }

    @Override
    public void askUserForUploadResult() {
        Utils.displayAlertQuestion(this, "העלאת תוצאה לשרת", "האם להעלות תוצאה לשרת?", "כן", "לא", new Function<Boolean, Void>() {
            @Override
            public Void apply(Boolean yes) {
                if (yes) {
                    virtualViewModel.uploadResult();
                }
                return null;
            }
        });
    }

    @Override
    public void setUploadBtnUI(boolean isHidden) {
        // INVISIBLE keeps the button's layout space, unlike the GONE used for the map button.
        int visibility = isHidden ? View.INVISIBLE : View.VISIBLE;
        uploadResultBtn.setVisibility(visibility);
    }

    @Override
    public void setClockLabel(String text) {
        clockTextView.setText(text);
    }

    @Override
    public void displayAlert(String header, String subHeader) {
        Utils.displayAlert(this, header, subHeader);
    }

    @Override
    public void showMapBtn() {
        mapBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMapBtn() {
        mapBtn.setVisibility(View.GONE);
    }

    @Override
    public void startLocationService() {
        // Hands the service every extra of this screen's intent, including the model JSON, so the
        // service can reopen this screen the same way.
        startService(new Intent(this, LocationService.class).putExtras(getIntent()));
    }

    @Override
    public void stopLocationService() {
        stopService(new Intent(this, LocationService.class));
    }

    @Override
    public void lock() {
        lockBtn.setImageResource(R.mipmap.lock);
    }

    @Override
    public void unlock() {
        lockBtn.setImageResource(R.mipmap.unlock);
    }

    @Override
    public void shakeLock() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        lockBtn.startAnimation(shake);

        // Cancelling the last toast stops repeated taps from queueing messages.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(this, "יש לפתוח את מנעול האבטחה", Toast.LENGTH_SHORT);
        toast.show();
    }

    private final BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing coordinate becomes 0.
            double latitude = intent.getDoubleExtra("latitude", 0);
            double longitude = intent.getDoubleExtra("longitude", 0);
            virtualViewModel.locationRecieved(latitude, longitude);
        }
    };

    @Override
    public void updateDistanceLabel(Double distance) {
        // Two decimals in the default locale, so 3.14159 shows "3.14 km"; some locales use a comma
        // instead.
        String distanceStr = String.format("%.2f", distance);
        distanceTextView.setText(distanceStr + " km");
    }

    @Override
    public void pushPersonal(LineInEnrollment participant) {
        // The page uses this race's compline with the participant the model passes.
        Utils.displayPersonalPage(virtualViewModel.compline, participant, this);
    }

}
