/*
 * Runs the launch screen. It clears a cache, reads an optional push payload or deep link, and
 * starts a combine request plus, when a competition and number are known, a participant request.
 * Results come back on a main-thread Handler keyed by message arg1: 1 for the combine, 2 for the
 * participant. From there it opens SquaresActivity, EventActivity or the personal page.
 * startupType, onStartComp and onStartNumber are shared by the request builders, the handler and
 * onResume. A local network-state receiver, registered only while resumed, reruns the requests
 * when connectivity comes back. onResume decides what a later return to this screen does.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.cusomviews.NoInternetView;
import com.dravitro.ilank.goldfish.models.Combine;
import com.dravitro.ilank.goldfish.models.HendlerResponse;
import com.dravitro.ilank.goldfish.models.ParticipantWithCompLine;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class StartupActivity extends AppCompatActivity {

    TextView connectionLabel;
    Handler handler;

    /**
     * Sentinel for onStartComp and onStartNumber; getCompSmart adds a comp filter only when
     * onStartComp differs from it.
     */
    private static final int notAssigned = -1;
    Combine combine;
    private NoInternetView noInternetView;
    /**
     * Captured when the activity is constructed; the receiver compares against it so it acts only
     * on a real change, not on every broadcast.
     */
    private boolean isOnline = NetworkManager.factory().isNetworkAvailable();
    /**
     * True until the first onResume, so a later onResume knows the user has come back to this
     * screen.
     */
    boolean start = true;
    private PushMessage pushMessage;

    private StartupType startupType = StartupType.normal;
    private int onStartComp = notAssigned;
    private int onStartNumber = notAssigned;
    /**
     * Set once the personal page is opened, so a second participant response (for example after a
     * retry) opens nothing more.
     */
    private boolean intentToPersonalDone = false;
    private boolean intentToMainDone = false;

    enum StartupType {
        normal,
        pushNotification,
        deepLink
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        RelativeLayout superRelativeLayout = findViewById(R.id.superRelativeLayout);
        connectionLabel = findViewById(R.id.connectionLabel);
        Utils.cleancashe();

        // Both request types report here with the code given to ApiManager, and this runs on the
        // main looper so activities start on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                if (inputMessage.arg1 == 1) {
                    try {
                        if (inputMessage.obj == null) {
                            goToEvents();
                            return;
                        }
                        // Only the first combine is kept; a wrong type or an empty array throws,
                        // and the catch below falls back to the events list on a normal start.
                        Combine[] combines = (Combine[]) inputMessage.obj;
                        combine = combines[0];

                        // When finish making request from notification/link, if clicked on the icon again
                        if (startupType != StartupType.normal) {
                            return;
                        }

                        // A plain launch with a combine goes to the squares screen.
                        goToOnStartEvent();

                    } catch (Exception e) {
                        // When finish making request from notification/link, if clicked on the icon again
                        if (startupType != StartupType.normal) {
                            return;
                        }

                        goToEvents();
                    }
                }
                if (inputMessage.arg1 == 2) {
                    try {
                        // A null participant result hides the label and reissues the same request
                        // while online, so it keeps retrying until data arrives or the network
                        // drops.
                        if (inputMessage.obj == null) {
                            connectionLabel.setVisibility(View.GONE);
                            if (NetworkManager.factory().isNetworkAvailable()) {
                                ApiManager.getParticipantWithCompLine(onStartComp, onStartNumber, handler, 2);
                            }
                            return;
                        }
                        ParticipantWithCompLine result = (ParticipantWithCompLine) ((HendlerResponse) inputMessage.obj).data;
                        // if clicked on the icon again
                        if (intentToPersonalDone) {
                            return;
                        }

                        intentToPersonalDone = true;
                        Utils.displayPersonalPage(result.compline, result.participant, StartupActivity.this);
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        // Push extras are parsed first; a non-null result makes the push branch below win over any
        // deep link.
        pushMessage = PushNotificationManager.parsePush(getIntent().getExtras());

        // Offline at creation, nothing is requested here; the receiver calls
        // performNetworkRequests once the network returns.
        if (NetworkManager.factory().isNetworkAvailable()) {
            performNetworkRequests();
        }

        // Created once, and onResume and the receiver show or hide it.
        if (noInternetView == null) {
            noInternetView = new NoInternetView(superRelativeLayout);
        }
    }

    /**
     * May run again each time the network returns, and so reissues both requests each time.
     */
    private void performNetworkRequests() {
        connectionLabel.setVisibility(View.VISIBLE);

        if (pushMessage != null) {
            startupType = StartupType.pushNotification;
            onStartComp = pushMessage.participant.comp;
            onStartNumber = pushMessage.participant.number;
            ApiManager.getParticipantWithCompLine(onStartComp, onStartNumber, handler, 2);
        }

        // Checked after the push branch, so a push start skips deep-link parsing.
        if (startupType == StartupType.normal) {
            Uri data = getIntent().getData();
            if (data != null) {
                try {
                    // Example: a link parameter ending "participant=12b34" gives "12b34", so comp
                    // 12 and number 34. A missing parameter, marker or "b" throws, is ignored, and
                    // leaves the start normal.
                    String idsToSplit = data.getQueryParameter("link").split("participant=")[1];
                    onStartComp = Integer.parseInt(idsToSplit.split("b")[0]);
                    onStartNumber = Integer.parseInt(idsToSplit.split("b")[1]);

                    startupType = StartupType.deepLink;
                    ApiManager.getParticipantWithCompLine(onStartComp, onStartNumber, handler, 2);

                } catch (Exception ignored) {
                }
            }

        }

        // The combine request is always sent; for a push or link start it is filtered to that
        // competition.
        getCompSmart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes it, so network changes in the background
        // are not seen.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                networkManagerReceiver, new IntentFilter(Utils.BroadcastMessage.networkStateChanged.name())
        );

        if (!start) {
            // When finish making request from notification/link, if clicked on the icon again
            if (startupType != StartupType.normal) {
                // After a push or link start, a return resets to normal and drops the push, so the
                // next return takes the finish path below.
                startupType = StartupType.normal;
                pushMessage = null;
                goToOnStartEvent();
                return;
            }

            // On a normal start, returning to this screen closes it and ends the process.
            this.finish();
            System.exit(0);
        }

        start = false;

        if (NetworkManager.factory().isNetworkAvailable()) {
            noInternetView.hide();
        } else {
            noInternetView.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkManagerReceiver);
    }

    private void goToEvents() {
        Intent intent = new Intent(this, EventActivity.class);
        startActivity(intent);
    }

    private void goToOnStartEvent() {
        Intent intent = new Intent(this, SquaresActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the combine query from the organizer and, when known, the start competition
     * (onStartComp 12 adds "&comp=12"). The reply reaches the handler with arg1 1.
     */
    public void getCompSmart() {
        String request = "https://www.racetiming.example/apis/getCombineRest/?restPassword=" + MyApplication.restPassword;
        request = request + "&organizer=goldfish";

        if (onStartComp != notAssigned) {
            request = request + "&comp=" + onStartComp;
        }

        ApiManager.performRequest(request, handler, 1, ApiManager.RequestType.combine);
    }

    /**
     * Acts only when availability flips. Going online reruns every startup request and hides the
     * offline view, and going offline only shows it.
     */
    private final BroadcastReceiver networkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isOnline = NetworkManager.factory().isNetworkAvailable();
            if (StartupActivity.this.isOnline == isOnline) {
                return;
            }

            StartupActivity.this.isOnline = isOnline;
            if (StartupActivity.this.isOnline) {
                performNetworkRequests();
                noInternetView.hide();
            } else {
                noInternetView.show();
            }
        }
    };
}
