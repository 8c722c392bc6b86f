/*
 * Drives the virtual race through the real screens. openEventHome walks from the launcher through
 * the home tiles to the event's MainActivity, and enterId types an ID into the passport screen and
 * hands its result back to MainActivity by hand. startLocationService builds the LocationService
 * from the intent the race screen started, and fix moves the clock, simulates one GPS fix and
 * idles the main looper so the update reaches the screen. Expected distances come from km, which
 * uses the same Location.distanceBetween measure, and server-side effects are read from the JSON
 * that StandIn.control("state") returns.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravitro.ilank.goldfish.StandIn.text;
import static com.dravitro.ilank.goldfish.StandIn.answer;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.MainActivity;
import com.dravitro.ilank.goldfish.activities.ResultActivity;
import com.dravitro.ilank.goldfish.activities.VideoActivity;
import com.dravitro.ilank.goldfish.activities.VirtualActivity;
import com.dravitro.ilank.goldfish.models.VirtualResult;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.services.LocationService;
import com.dravitro.ilank.goldfish.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The virtual race (J13) from the event home page of the seed's virtual event 108. The view model
 * reads System.currentTimeMillis(); instrumenting its package puts it on Robolectric's clock, so
 * the tests can let time pass between GPS fixes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dravitro.ilank.goldfish.viewmodels")
public class VirtualRaceTest {
    private static final String DANA_ID = "301528477";   // seed person p1: number 101 in event 108
    private static final String YOSSI_ID = "204183651";  // seed person p2: number 102 in event 108

    @Before
    public void resetServer() {
        // Runs before every test method, so each test starts after the same "reset" control call.
        StandIn.control("reset");
    }

    @Test
    public void raceFromEntryToUpload() throws Exception {
        MainActivity main = openEventHome(108);
        enterId(main, DANA_ID);
        // No showedPromo flag is stored in this test, unlike the returning-runner test, so a promo
        // screen comes between the ID and the race.
        Activity promo = StandIn.next(main);
        promo.findViewById(R.id.continueBtn).performClick();
        Activity race = StandIn.next(promo);
        assertEquals("Dana Levi", text(race, R.id.headerTextView));

        // The location disclosure, Dexter's system request, then "continue without map".
        answer(DialogInterface.BUTTON_POSITIVE);
        // Granting the permission on the application shadow before feeding the result means later
        // permission checks see it granted as well, not only Dexter's callback.
        Activity dexter = StandIn.next(race);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The request code is taken from the last permission request so the result matches the
        // request Dexter is waiting on.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        answer(DialogInterface.BUTTON_NEGATIVE);

        race.findViewById(R.id.startBtn).performClick();
        // Robolectric records the service intent that START produced but does not run the service,
        // so the helper builds it from that intent.
        startLocationService();
        // Each fix comes 11 s after the last, more than the 10 s the test below relies on, so all
        // three are kept.
        fix(11, 32.0, 34.80);
        fix(11, 32.0, 34.81);
        fix(11, 32.0, 34.82);
        // Each leg is 0.01 degrees of longitude at latitude 32, about 0.945 km, so the expected
        // text is close to "1.89 km".
        double km = km(32.0, 34.80, 32.0, 34.81) + km(32.0, 34.81, 32.0, 34.82);
        assertEquals(String.format("%.2f km", km), text(race, R.id.distanceTextView));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
        race.findViewById(R.id.startBtn).performClick();
        // The first STOP press lands while the screen is locked and must leave the button reading
        // STOP; only after lockBtn is pressed does the second press stop the race.
        assertEquals("locked: STOP is refused", "STOP", text(race, R.id.startBtn));
        race.findViewById(R.id.lockBtn).performClick();
        race.findViewById(R.id.startBtn).performClick();
        // The clock text is read before the confirmation dialog is answered, so it can be compared
        // with the score the server stored.
        String score = text(race, R.id.clockTextView);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The upload's outcome is read from the latest dialog's title, and is waited for because
        // that dialog appears only once the upload is answered.
        StandIn.waitFor("the upload answer", () ->
                "result ulploaded successfully!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        JSONObject state = new JSONObject(StandIn.control("state"));
        assertEquals(score, state.getJSONArray("virtualResults").getJSONObject(0).getString("score"));
        // The three kept fixes are expected as three stored locations under the key event:number,
        // here 108:101.
        assertEquals(3, state.getJSONObject("locations").getJSONArray("108:101").length());
    }

    @Test
    public void returningRunnerLeavesTheRaceAndComesBackByItsNotification() throws Exception {
        // An ID already stored under 108-idd and the promo flag let the leaders button skip both
        // the passport and promo screens, which the next assertion checks.
        SharedPreferencesManager.putString("108-idd", YOSSI_ID);
        SharedPreferencesManager.putBool("showedPromo", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = openEventHome(108);
        main.findViewById(R.id.leadearsBtn).performClick();
        Activity race = StandIn.next(main);
        assertTrue(race instanceof VirtualActivity);

        race.findViewById(R.id.startBtn).performClick();
        LocationService service = startLocationService();
        fix(11, 32.0, 34.80);
        fix(5, 32.0, 34.81);   // under 10 s after the kept fix: dropped
        // This is 11 s after the kept 34.80 fix, so it is kept and the dropped 34.81 point never
        // counts: one leg of 0.03 degrees, about 2.83 km.
        fix(6, 32.0, 34.83);
        String distance = String.format("%.2f km", km(32.0, 34.80, 32.0, 34.83));
        assertEquals(distance, text(race, R.id.distanceTextView));

        race.findViewById(R.id.goToResultsBtn).performClick();
        // Robolectric does not return results between activities by itself, so the race's result
        // code is passed back to main by hand, which must then start ResultActivity.
        shadowOf(main).receiveResult(race.getIntent(), shadowOf(race).getResultCode(), null);
        assertEquals(ResultActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The service's foreground notification carries a PendingIntent; opening its saved intent
        // must bring back a race that is still running (STOP) with the same distance.
        Activity back = StandIn.open(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
        assertEquals("STOP", text(back, R.id.startBtn));
        assertEquals(distance, text(back, R.id.distanceTextView));
    }

    @Test
    public void serviceStartedTwiceSendsEachFixOnceAndNoneOnceStopped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A one-element array lets the anonymous receiver count broadcasts, since it can only
        // capture effectively final locals.
        int[] sent = new int[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0]++;
            }
        }, new IntentFilter(Utils.BroadcastMessage.locationDidUpdate.name()));
        // Two start commands reach one service instance, so if the second start added a second
        // listener a single fix would count 2.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).startCommand(0, 2);
        fix(11, 32.0, 34.80);
        assertEquals(1, sent[0]);
        // After destroy, a further fix must leave the count at 1, so no listener may outlive the
        // service.
        service.destroy();
        fix(11, 32.0, 34.81);
        assertEquals(1, sent[0]);
    }

    @Test
    public void anEnrollmentWhoseHeatIsNotListedStillOpensTheRace() throws Exception {
        // Copies the event home intent but sets MyObjectAsString2 to an empty JSON array, so the
        // test name's unlisted heat has nothing to match.
        Intent event = new Intent(openEventHome(108).getIntent()).putExtra("MyObjectAsString2", "[]");
        MainActivity main = (MainActivity) StandIn.open(event);
        enterId(main, DANA_ID);
        assertTrue(StandIn.next(main) instanceof VideoActivity);
    }

    @Test
    public void unknownIdIsRefused() throws Exception {
        MainActivity main = openEventHome(108);
        // An ID that the later assertions expect to be refused: the dialog must quote it and
        // nothing may be stored under 108-idd.
        enterId(main, "123456782");

        StandIn.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("user with id 123456782 is not exist",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(SharedPreferencesManager.getString("108-idd"));
    }

    @Test
    public void eventInRegistrationRefusesTheRace() throws Exception {
        // Event 114 is expected to answer the leaders button with a titled dialog and to start no
        // activity.
        MainActivity main = openEventHome(114);
        main.findViewById(R.id.leadearsBtn).performClick();

        assertEquals("אופציה זאת תיפתח ביום במרוץ",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scoreIsTheTimeFromStartToStop() {
        // From 07:00:00.00 to 07:25:10.00 is exactly 25 min 10 s.
        assertEquals("00:25:10", new VirtualResult(108, 101, "07:00:00.00", "07:25:10.00").score());
        // One extra centisecond pushes the score up to the next whole second, 00:25:11.
        assertEquals("centiseconds round up", "00:25:11", new VirtualResult(108, 101, "07:00:00.00", "07:25:10.01").score());
        // 23:50 to 00:10 wraps past midnight and must give 20 minutes, not a negative span.
        assertEquals("across midnight", "00:20:00", new VirtualResult(108, 101, "23:50:00.00", "00:10:00.00").score());
        assertNull("not stopped yet", new VirtualResult(108, 101, "07:00:00.00", null).score());
    }

    /** Opens the launcher, then the event's home tile, as a user reaches the event home page. */
    private static MainActivity openEventHome(int comp) throws Exception {
        Activity home = StandIn.next(StandIn.launch());
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        StandIn.waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        JSONArray served = new JSONArray(StandIn.get("https://www.results-host.example/apis/getSquares/?organizer=1"));
        int tile = 0;
        while (served.getJSONObject(tile).optInt("comp") != comp) tile++;
        // tile changes in the loop, so an effectively final copy is needed for the lambda below.
        int position = tile;
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the list
        // is scrolled to the row before waiting on it.
        tiles.scrollToPosition(position);
        StandIn.waitFor("the tile", () -> tiles.findViewHolderForAdapterPosition(position) != null);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        return (MainActivity) StandIn.next(home);
    }

    /** Leaders (the virtual race button) asks for the ID number, which PassportActivity returns. */
    private static void enterId(MainActivity main, String id) {
        main.findViewById(R.id.leadearsBtn).performClick();
        // Peeked, not taken, so the started intent is still queued for StandIn.next; askId is kept
        // to route the passport's result back to main.
        Intent askId = shadowOf(main).peekNextStartedActivity();
        Activity passport = StandIn.next(main);
        ((EditText) passport.findViewById(R.id.passportEditText)).setText(id);
        passport.findViewById(R.id.continueBtn).performClick();
        shadowOf(main).receiveResult(askId, shadowOf(passport).getResultCode(), shadowOf(passport).getResultIntent());
    }

    /** Android starts the service that VirtualActivity asked for. */
    private static LocationService startLocationService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
    }

    /** A GPS fix arriving the given number of seconds after the previous one. */
    private static void fix(long afterSeconds, double latitude, double longitude) {
        // The clock moves first, so both the fix's elapsed-realtime stamp and the view model's
        // System.currentTimeMillis see the gap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(afterSeconds));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(location);
        // Idling the main looper runs the callbacks posted there, so the screen is updated before
        // the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        float[] metres = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, metres);
        // distanceBetween writes metres into the first array slot, so dividing by 1000 gives
        // kilometres.
        return metres[0] / 1000.0;
    }
}
