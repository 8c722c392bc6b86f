/*
 * Robolectric tests of the personal zone that LoginTest.login opens. The zone helper waits for its
 * years bar, tapHistory opens a history screen from a zone button and taps one row, and column
 * turns the rows a list shows into strings such as "2024=1" for comparison. The tests cover the
 * profile header and triathlon filter, the profile and club images, a camera upload, the order and
 * yearly counts of the history, history screens that get their data by broadcast after a pause and
 * resume, and the image version when the history request fails.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravitro.ilank.goldfish.StandIn.text;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.HistoryImagesActivity;
import com.dravitro.ilank.goldfish.activities.HistoryResultsActivity;
import com.dravitro.ilank.goldfish.activities.HistoryVidoesActivity;
import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    @Before
    public void resetServer() {
        // Runs before every test method, so each test starts after the same "reset" control call.
        StandIn.control("reset");
    }

    /** The text of the given view in each row the list shows. */
    static List<String> column(RecyclerView list, int... ids) {
        List<String> out = new ArrayList<>();
        // Only child views that are laid out are read, so rows scrolled off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            // The chosen views' texts are joined with "=", so year 2024 with count 1 becomes
            // "2024=1".
            for (int id : ids) row.append(row.length() == 0 ? "" : "=").append(text(list.getChildAt(i), id));
            out.add(row.toString());
        }
        return out;
    }

    /** Logs in and waits for the zone's race history. */
    static ZoneAreaActivity zone(String username, String password) {
        ZoneAreaActivity zone = LoginTest.login(username, password);
        RecyclerView years = zone.findViewById(R.id.recyclerViewTimeDist);
        // Returns only once the years bar has at least one child.
        StandIn.waitFor("the years bar", () -> years.getChildCount() > 0);
        return zone;
    }

    /** Taps the zone's button, then the row at the position of the history screen it opens. */
    static Activity tapHistory(ZoneAreaActivity zone, int button, int position) {
        zone.findViewById(button).performClick();
        Activity history = StandIn.next(zone);
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Waits for more children than position so getChildAt(position) exists; position counts
        // from the first shown child.
        StandIn.waitFor("the history rows", () -> rows.getChildCount() > position);
        rows.getChildAt(position).performClick();
        return StandIn.next(history);
    }

    @Test
    public void ownerZoneShowsTheRaceHistory() {
        ZoneAreaActivity zone = zone("dana", "goldfish1");
        RecyclerView years = zone.findViewById(R.id.recyclerViewTimeDist);

        assertTrue(text(zone, R.id.popularSportTextView).contains("(4 "));
        assertTrue(text(zone, R.id.clubTextView).endsWith("Goldfish TC"));
        assertEquals(View.VISIBLE, zone.findViewById(R.id.personalDetailsBtn).getVisibility());
        // With the triathlon switch on, only 2024 is expected, with one race.
        zone.findViewById(R.id.switchOnlyTri).performClick();
        StandIn.waitFor("the triathlon years", () -> years.getChildCount() == 1);
        assertEquals(List.of("2024=1"), column(years, R.id.yearTextView, R.id.countTextView));

        // The image check is made only after the user's image version has reached 2.
        StandIn.waitFor("the profile image", () -> User.factory().getImageV() == 2);
        assertTrue(((ImageView) zone.findViewById(R.id.profileImageView)).getDrawable() instanceof RoundedBitmapDrawable);
        ImageView logo = zone.findViewById(R.id.symbol);   // the stand-in serves club logos orange
        // Pixel (0, 0) must equal the orange the existing comment names, so no other bitmap
        // drawable can pass.
        StandIn.waitFor("the club logo", () -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(230, 140, 30));
    }

    @Test
    public void profileImageIsUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ZoneAreaActivity zone = zone("dana", "goldfish1");
        StandIn.waitFor("the image version", () -> User.factory().getImageV() == 2);
        zone.findViewById(R.id.cameraBtn).performClick();
        // The camera button first shows a dialog, whose positive button leads on to the camera
        // intent waited for below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] capture = new Intent[1];
        // The assignment inside the lambda keeps the intent that was started; a one-element array
        // is used because lambdas capture only effectively final locals.
        StandIn.waitFor("the camera", () -> (capture[0] = shadowOf(zone).getNextStartedActivity()) != null);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bitmap goes under "data", the extra in which a camera capture returns its thumbnail.
        shadowOf(zone).receiveResult(capture[0], Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // Matches the raw state text, so the spacing of "301528477": 3 must be exact; version 3 is
        // one above the 2 awaited before the upload.
        StandIn.waitFor("the new version", () -> StandIn.control("state").contains("\"301528477\": 3"));
        JSONObject uploads = new JSONObject(StandIn.control("state")).getJSONObject("uploads");
        // A positive value under the PNG's path shows the upload reached the server.
        assertTrue(uploads.getInt("profileImages/301528477.png") > 0);
    }

    @Test
    public void historyScreensOpenTheTappedEntry() {
        ZoneAreaActivity zone = zone("dana", "goldfish1");
        // Positions count from 0, so 2 is the third row.
        Activity personal = tapHistory(zone, R.id.historyResultsBtn, 2);
        assertEquals("Goldfish Night Run", text(personal, R.id.raceName));
        Activity slider = tapHistory(zone, R.id.historyImagesGalleryBtn, 1);
        assertEquals("Goldfish Sprint Triathlon", text(slider, R.id.topTitle));
        Activity video = tapHistory(zone, R.id.historyVideoGalleryBtn, 1);
        assertEquals("http://www.video-host.example/video/videoapp/7109/101.mp4", video.getIntent().getStringExtra("url"));
    }

    @Test
    public void historyIsNewestFirstAndCountedByYear() {
        ZoneAreaActivity zone = zone("yossi", "galil2024");
        RecyclerView years = zone.findViewById(R.id.recyclerViewTimeDist);
        // containsAll does not check order and allows further years.
        assertTrue(column(years, R.id.yearTextView, R.id.countTextView).containsAll(List.of("2021=1", "2024=2", "2025=2")));

        zone.findViewById(R.id.historyResultsBtn).performClick();
        Activity history = StandIn.next(zone);
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        StandIn.waitFor("the history rows", () -> rows.getChildCount() >= 5);
        // 20/4/37 comes first, so the two-digit year 37 must rank as later than 25 for
        // newest-first to hold.
        assertEquals(List.of("20/4/37", "1/6/25", "14/3/25", "30/11/24", "2/2/24"), column(rows, R.id.dateTextView).subList(0, 5));
    }

    @Test
    public void historyScreensPausedBeforeTheDataStillShowIt() {
        ZoneAreaActivity zone = zone("dana", "goldfish1");
        zone.findViewById(R.id.historyResultsBtn).performClick();
        // Takes the JSON the zone passed to the history screen, so the same data can be broadcast
        // to fresh screens below.
        String data = shadowOf(zone).getNextStartedActivity().getStringExtra("enrollmentAndCompsJS");
        for (Class<? extends Activity> type : List.of(HistoryResultsActivity.class, HistoryImagesActivity.class, HistoryVidoesActivity.class)) {
            // Each screen is set up, paused and resumed before its data is broadcast, so its
            // receiver has to be listening after the resume.
            Activity history = Robolectric.buildActivity(type).setup().pause().resume().get();
            LocalBroadcastManager.getInstance(history).sendBroadcast(
                    new Intent(Utils.BroadcastMessage.enrollmentAndCompsCome.name()).putExtra("enrollmentAndCompsJS", data));
            RecyclerView rows = history.findViewById(R.id.recyclerView);
            StandIn.waitFor("the rows of " + type.getSimpleName(), () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        }
    }

    @Test
    public void zonesWithoutTheirHistoryLeaveTheOwnImageVersion() {
        // Failing the enrollment path leaves the zone without its history.
        StandIn.control("fail?path=/ticket/getEnrollmentAndCompRest");
        LoginTest.login("dana", "goldfish1");
        StandIn.waitFor("the own image version", () -> User.factory().getImageV() == 2);
        Activity page = StandIn.personalPage(101, 102);
        page.findViewById(R.id.historyBtn).performClick();
        Activity other = StandIn.next(page);
        StandIn.waitFor("the other runner's image", () -> ((ImageView) other.findViewById(R.id.profileImageView)).getDrawable() instanceof RoundedBitmapDrawable);
        // Opening runner 102's zone must leave the logged-in user's own version at 2.
        assertEquals(2, User.factory().getImageV());
    }
}
