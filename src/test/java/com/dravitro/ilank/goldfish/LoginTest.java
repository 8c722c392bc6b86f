/*
 * Drives the login screen in Robolectric against the server that StandIn controls. It checks three
 * things: a right username and password open the zone screen with the user's data, a wrong
 * password shows an error dialog and starts nothing, and calls made for the user after login carry
 * a token header. Each test resets the server first, so the request log starts empty. The
 * package-visible static helpers open the screen, type and submit the credentials, and filter the
 * server log by path prefix.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.LoginActivity;
import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.dravitro.ilank.goldfish.models.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void resetServer() {
        // Runs before every test, so log counts such as the single getUserData call cover this
        // test's requests alone.
        StandIn.control("reset");
    }

    /** The login screen, opened from its own launcher entry. */
    static Activity openLogin() {
        return StandIn.open(StandIn.launcherIntent(LoginActivity.class));
    }

    static void typeLogin(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    static ZoneAreaActivity login(String username, String password) {
        Activity login = openLogin();
        typeLogin(login, username, password);
        // The cast throws ClassCastException if the login started any other screen, so this helper
        // also asserts that a successful login lands on the zone screen.
        return (ZoneAreaActivity) StandIn.next(login);
    }

    /** The server's log entries whose path starts with the prefix. */
    static JSONArray logged(String pathPrefix) throws Exception {
        // The "log" control reply is parsed as a JSON array of request entries, each with a "path"
        // string. A prefix match means "/api-token-auth" also matches any longer path that begins
        // with it.
        JSONArray all = new JSONArray(StandIn.control("log")), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("path").startsWith(pathPrefix)) out.put(all.getJSONObject(i));
        }
        return out;
    }

    @Test
    public void loginOpensTheOwnersZone() throws Exception {
        ZoneAreaActivity zone = login("dana", "goldfish1");

        assertEquals("Dana Levi", ((TextView) zone.findViewById(R.id.fullNameTextView)).getText().toString());
        // The default of -1 makes a missing userId extra fail the assertion instead of passing by
        // accident.
        assertEquals(7, zone.getIntent().getIntExtra("userId", -1));
        assertEquals(1, logged("/sysemRegistration/getUserData").length());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity login = openLogin();
        typeLogin(login, "dana", "goldfish2");

        // The dialog only appears after the server has answered, so the test waits for it before
        // reading its title.
        StandIn.waitFor("the error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("log in error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No getUserData request proves that a refused login never fetches user data.
        assertEquals(0, logged("/sysemRegistration/getUserData").length());
    }

    @Test
    public void userCallsCarryTheLoginToken() throws Exception {
        login("dana", "goldfish1");
        // The header is built from the first key of the state's "tokens" object, which the test
        // treats as the token issued to this login.
        String header = "Token " + new JSONObject(StandIn.control("state")).getJSONObject("tokens").keys().next();
        // Waiting for image version 2 ensures the getIddImageVersionRest call has been made before
        // the log is read below.
        StandIn.waitFor("the owner's image version", () -> User.factory().getImageV() == 2);

        // The token request itself carries an empty auth value, since no token exists before it.
        assertEquals("", logged("/api-token-auth").getJSONObject(0).getString("auth"));
        for (String path : new String[]{"/sysemRegistration/getUserData", "/sysemRegistration/getIddImageVersionRest"}) {
            JSONObject call = logged(path).getJSONObject(0);
            assertEquals(path, header, call.getString("auth"));
        }
    }
}
