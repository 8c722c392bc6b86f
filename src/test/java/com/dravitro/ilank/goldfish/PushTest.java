/*
 * Tests push handling. It covers token registration and update with the push server, and the
 * startup screen opening a participant's page when it is launched with push data or a deep link.
 * Links of any other form start normally. It also checks the pop-up for a message arriving while
 * the app is open and the validation in PushNotificationManager.parsePush. Push data is built from
 * the server's participant-and-event reply, so it matches what the pages read. Each test resets
 * the server.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.PushPopActivity;
import com.dravitro.ilank.goldfish.activities.SquaresActivity;
import com.dravitro.ilank.goldfish.activities.StartupActivity;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    @Test
    public void tokenIsRegisteredWhenNoneIsStoredAndUpdatedWhenItChanged() throws Exception {
        // With no token stored, a new manager registers one. The stored token must then be the
        // first one the server holds.
        startPushManager();
        StandIn.waitFor("the token to be registered", () -> SharedPreferencesManager.readTokenFromStore() != null);
        String token = SharedPreferencesManager.readTokenFromStore();
        assertEquals(token, pushTokens().getString(0));

        StandIn.control("reset");
        // Registers "old-token" at the server and stores it locally, so the restarted manager
        // finds a stored token that differs from its current one.
        StandIn.get("https://www.push-host.example/push/pushRegister.php?token=old-token");
        SharedPreferencesManager.persistToken("old-token");
        startPushManager();
        StandIn.waitFor("the token to be updated", () -> token.equals(SharedPreferencesManager.readTokenFromStore()));
        // The server holds exactly one token, the current one, so the old token was replaced
        // rather than added to.
        assertEquals(1, pushTokens().length());
        assertEquals(token, pushTokens().getString(0));
    }

    @Test
    public void tappingAPushOpensTheParticipantsPage() throws Exception {
        // The launcher intent carries the push data as extras, the same form in which a tapped
        // notification reaches the startup screen.
        Intent tap = StandIn.launcherIntent(StartupActivity.class).putExtras(pushData(101, 102));

        // The startup screen starts the page, so next gives the page itself.
        Activity page = StandIn.next(StandIn.open(tap));

        assertTrue(page instanceof PersonalActivity);
        assertParticipant(page, 101, 102);
    }

    @Test
    public void aDeepLinkOpensTheParticipantsPageAndAnyOtherLinkStartsNormally() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.buildDeepLink(104, 101)));
        Activity page = StandIn.next(StandIn.open(link));
        assertTrue(page instanceof PersonalActivity);
        assertParticipant(page, 104, 101);

        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eventapp.page.link/?link=https://www.eventlive.example/"));
        // A link that is not the app's participant deep link leads to SquaresActivity.
        assertTrue(StandIn.next(StandIn.open(other)) instanceof SquaresActivity);
    }

    @Test
    public void aPushWhileTheAppIsOpenShowsThePopUp() throws Exception {
        Activity screen = StandIn.next(StandIn.launch());
        // An intent with the messaging event action, limited to this app's package, resolves to
        // whichever service the manifest declares for it. The test therefore needs no service
        // class name.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtras(pushData(101, 101));
        String receiver = RuntimeEnvironment.getApplication().getPackageManager().resolveService(message, 0).serviceInfo.name;

        // create followed by startCommand hands the message to the service, with flags 0 and start
        // id 1.
        Robolectric.buildService(Class.forName(receiver).asSubclass(Service.class), message).create().startCommand(0, 1);

        Activity popUp = StandIn.next(screen);
        assertTrue(popUp instanceof PushPopActivity);
        // The pop-up shows the push's stepName and stepRaceTime values.
        assertEquals("5K", ((TextView) popUp.findViewById(R.id.splitLabel)).getText().toString());
        assertEquals("00:21:30", ((TextView) popUp.findViewById(R.id.timeLabel)).getText().toString());
        popUp.findViewById(R.id.viewPagBtn).performClick();
        Activity page = StandIn.next(popUp);
        assertTrue(page instanceof PersonalActivity);
        assertParticipant(page, 101, 101);
    }

    @Test
    public void parsePushNeedsExactlyOneEventAndOneParticipant() throws Exception {
        Bundle good = pushData(101, 101);
        PushMessage message = PushNotificationManager.parsePush(good);
        assertNotNull(message);
        assertEquals(101, message.participant.number);
        assertEquals("5K", message.stepName);

        // Each bundle is a copy of the good one with one thing broken: two participants, text that
        // is not JSON, or no compline key. Each must make parsePush return null.
        Bundle twoParticipants = new Bundle(good);
        String one = new JSONArray(good.getString("participant")).getJSONObject(0).toString();
        twoParticipants.putString("participant", "[" + one + "," + one + "]");
        assertNull(PushNotificationManager.parsePush(twoParticipants));

        Bundle broken = new Bundle(good);
        broken.putString("participant", "not json");
        assertNull(PushNotificationManager.parsePush(broken));

        Bundle noEvent = new Bundle(good);
        noEvent.remove("compline");
        assertNull(PushNotificationManager.parsePush(noEvent));
    }

    /** The data of a push about a participant's 5K split, as the push server sends it. */
    private static Bundle pushData(int comp, int number) throws Exception {
        JSONObject reply = new JSONObject(StandIn.get(
                "https://www.results-host.example/apis/getParticipantAndCompRest/?comp=" + comp + "&number=" + number));
        Bundle data = new Bundle();
        data.putString("compline", reply.getJSONArray("compline").toString());
        // The participant is wrapped in a one-element JSON array, the only form parsePush accepts.
        data.putString("participant", "[" + reply.getJSONObject("participant") + "]");
        data.putString("stepTime", "07:21:30");
        data.putString("stepName", "5K");
        data.putString("stepRaceTime", "00:21:30");
        return data;
    }

    private static void assertParticipant(Activity page, int comp, int number) {
        // The page receives its participant as JSON in the MyObjectAsString extra, which is parsed
        // back into an enrollment line here.
        LineInEnrollment shown = new Gson().fromJson(page.getIntent().getStringExtra("MyObjectAsString"), LineInEnrollment.class);
        assertEquals(comp, shown.comp);
        assertEquals(number, shown.number);
    }

    /** Starts the push manager afresh, as the application does at start. */
    private static void startPushManager() {
        // Clearing the static instance makes factory() build a new manager, so its start-up token
        // check runs again.
        StandIn.clearStatic(PushNotificationManager.class, "instance");
        PushNotificationManager.factory();
    }

    private static JSONArray pushTokens() throws Exception {
        return new JSONObject(StandIn.control("state")).getJSONArray("pushTokens");
    }
}
