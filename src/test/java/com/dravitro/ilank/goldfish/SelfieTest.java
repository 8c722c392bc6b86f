/*
 * Robolectric tests of participant selfies. The first test walks from app launch through the
 * results list to the personal page, grants the camera permission, composes, shares and posts a
 * selfie, then checks the server's state and both screens. The other tests delete a locally stored
 * selfie after a confirmation and upload a bitmap directly. Because StandIn opens each screen on
 * its own, returnResult() hands a finished screen's result back to the screen that started it, and
 * row() lays out a RecyclerView row before reading it.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravitro.ilank.goldfish.StandIn.text;
import static com.dravitro.ilank.goldfish.StandIn.answer;
import static com.dravitro.ilank.goldfish.StandIn.title;
import static com.dravitro.ilank.goldfish.StandIn.personalPage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelfieTest {

    @Before
    public void resetServer() {
        // Resets the server so the selfie and upload records read from its state come only from
        // this test.
        StandIn.control("reset");
    }

    /** The row view of a list, scrolled into sight and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling takes effect only once the main looper runs. Without idling, the view holder
        // can still be null when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // Delivers the finished screen's result code and data as the reply to the intent that
        // started it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void finishSelfieIsComposedSharedPostedAndShownOnThePersonalPageAndItsResultsRow() throws Exception {
        // The launch screen starts the home screen, which is opened next.
        Activity home = StandIn.next(StandIn.launch());
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        StandIn.waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        row(tiles, 0).performClick();
        Activity event = StandIn.next(home);
        event.findViewById(R.id.ResultBtn).performClick();
        Activity results = StandIn.next(event);
        ListView rows = results.findViewById(R.id.listview);
        StandIn.waitFor("results", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Before any post, the first results row has no selfie image.
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.selfieImageView).getVisibility());
        rows.performItemClick(null, 0, 0);
        Activity personal = StandIn.next(results);

        personal.findViewById(R.id.selfiBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest prompt = shadowOf(personal).getLastRequestedPermission();
        // Removes one queued start, if any, so the screen opened after the grant is the one
        // started in reply to it.
        shadowOf(personal).getNextStartedActivity();
        shadowOf(personal.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not send the permission result on its own, so the grant is delivered to
        // the activity by hand.
        personal.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity camera = StandIn.next(personal);
        View card = camera.getWindow().getDecorView();
        // The camera card joins the participant's name and result, and must match the personal
        // page's title and result label joined the same way.
        assertEquals(title(personal) + text(personal.getWindow().getDecorView(), R.id.Labelresult2),
                text(card, R.id.nameTextView) + text(card, R.id.resultTextView));
        assertTrue(text(card, R.id.categorieTextView).length() > 0);
        // Waits until the server log shows the event banner image was requested.
        StandIn.waitFor("the event banner", () -> StandIn.control("log").contains("/events/101/long.jpg"));

        camera.findViewById(R.id.takeImgBtn).performClick();
        // Gives the capture 200 ms of main-looper time before the share screen is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Activity share = StandIn.next(camera);
        share.findViewById(R.id.shareBtn).performClick();
        // Sharing starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The streamed file must exist and hold bytes.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        share.findViewById(R.id.postBtn).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("at the finish");
        answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor("the post", share::isFinishing);
        // Results are handed back innermost first: the share screen to the camera, then the camera
        // to the personal page.
        returnResult(share, camera);
        returnResult(camera, personal);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject state = new JSONObject(StandIn.control("state"));
        // The server recorded the post with its description, and an upload under "media/" plus the
        // record's name.
        JSONObject record = state.getJSONArray("selfiesAdded").getJSONObject(0);
        assertEquals("at the finish", record.getString("description"));
        assertTrue(state.getJSONObject("uploads").has("media/" + record.getString("name")));
        assertEquals(1, ((RecyclerView) personal.findViewById(R.id.selfieRecyclerView)).getAdapter().getItemCount());
        // The results row built from the current adapter now shows a selfie image.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.selfieImageView).getVisibility());
    }

    @Test
    public void ownSelfieIsListedOpensInTheSliderAndIsDeletedAfterTheConfirmation() {
        // Deletes first, so a row with this name left by an earlier test cannot make the count
        // below 2.
        SqliteDB.getInstance().deleteSelfie("selfie_101_101.jpg");
        SqliteDB.getInstance().addSelfie(new SelfieImg(1, 101, 101, "finish line", "selfie_101_101.jpg", null));
        Activity personal = personalPage(101, 101);
        RecyclerView selfies = personal.findViewById(R.id.selfieRecyclerView);
        // Waits for exactly one selfie, the one just added.
        StandIn.waitFor("the selfies", () -> selfies.getAdapter() != null && selfies.getAdapter().getItemCount() == 1);
        View selfie = row(selfies, 0);

        selfie.findViewById(R.id.selfieImageView).performClick();
        // Tapping the image opens the slider, titled with the selfie's description.
        assertEquals("finish line", title(StandIn.next(personal)));

        selfie.findViewById(R.id.trashBtn).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // The negative answer must leave the selfie in the list.
        assertEquals(1, selfies.getAdapter().getItemCount());
        selfie.findViewById(R.id.trashBtn).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Matches the server state text for a non-empty deleted-selfies array, which depends on
        // that exact spacing in the JSON output.
        StandIn.waitFor("the delete", () -> StandIn.control("state").contains("\"selfiesDeleted\": [{"));
        assertEquals(0, selfies.getAdapter().getItemCount());
        // With the last selfie gone, the whole selfie section is hidden.
        assertEquals(View.GONE, personal.findViewById(R.id.selfieLay).getVisibility());
    }

    @Test
    public void uploadSendsTheImageAsOneMultipartFilePart() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        String[] stored = new String[1];
        // The callback receives the stored image name, and a non-null name marks the upload as
        // finished.
        ApiManager.uploadImage("https://www.timing-site.example/uploadImage.php", image, imageName -> {
            stored[0] = imageName;
            return null;
        });
        StandIn.waitFor("the upload", () -> stored[0] != null);

        // The server recorded a size for the stored file, which must equal the byte length of the
        // same bitmap encoded by Utils, so one file part carried the whole image.
        assertEquals(Utils.getFileDataFromDrawable(image).length, new JSONObject(StandIn.control("state")).getJSONObject("uploads").getInt("media/" + stored[0]));
    }
}
