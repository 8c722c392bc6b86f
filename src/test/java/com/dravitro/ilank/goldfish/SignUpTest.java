/*
 * Robolectric tests for the account forms: registration, the ID number check, editing a user's
 * club, and adding a second name. row() and type() fill the RecyclerView form by position. Login
 * and the request-log lookup come from LoginTest, and server state is read through StandIn's
 * control calls after each save.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.LoginActivity;
import com.dravitro.ilank.goldfish.activities.SecondNameActivity;
import com.dravitro.ilank.goldfish.activities.SignUpActivity;
import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.models.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    /** The form's row at the position, scrolled into view. */
    static View row(Activity form, int position) {
        RecyclerView list = form.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        // A row that is not laid out yet has no view holder, so the helper waits until one exists.
        StandIn.waitFor("form row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types each value into the form's row of the same position; null leaves a row as it is. */
    static void type(Activity form, String... values) {
        for (int i = 0; i < values.length; i++) {
            // Example: type(form, null, null, null, null, "x") changes only row 4.
            if (values[i] != null) ((EditText) row(form, i).findViewById(R.id.fieldEditText)).setText(values[i]);
        }
    }

    /**
     * Opens the login screen, taps its sign-up button and returns the registration form it starts.
     */
    static Activity openRegistration() {
        Activity login = LoginTest.openLogin();
        login.findViewById(R.id.signUpBtn).performClick();
        return StandIn.next(login);
    }

    @Test
    public void signUpStoresAUserWhoCanLogIn() {
        Activity form = openRegistration();
        // Values follow row order, and row 2 is left untouched.
        type(form, "Roni", "Katz", null, "roni@example.com", "039412838", "Goldfish TC", "roni", "swimfast8");
        form.findViewById(R.id.signUpBtn).performClick();

        Activity login = StandIn.next(form);
        assertTrue(login instanceof LoginActivity);
        LoginTest.typeLogin(login, "roni", "swimfast8");
        // Logging in with the new credentials must reach the zone screen, which shows the
        // registered full name.
        ZoneAreaActivity zone = (ZoneAreaActivity) StandIn.next(login);
        assertEquals("Roni Katz", ((TextView) zone.findViewById(R.id.fullNameTextView)).getText().toString());
    }

    @Test
    public void signUpChecksTheIdNumber() throws Exception {
        Activity form = openRegistration();
        type(form, "Roni", "Katz", null, "roni@example.com", "039412837", "", "roni", "swimfast8");
        form.findViewById(R.id.signUpBtn).performClick();

        // The rejected ID brings up a dialog with the ID field's error message, and no
        // registration request is sent.
        assertEquals(FieldKind.idd.errorMessage(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, LoginTest.logged("/sysemRegistration/addRegularUser").length());

        // Only row 4 is changed, to the same digits without the leading zero, and the form must
        // then go through to the login screen.
        type(form, null, null, null, null, "39412838");
        form.findViewById(R.id.signUpBtn).performClick();
        assertTrue(StandIn.next(form) instanceof LoginActivity);
    }

    @Test
    public void editDetailsSavesTheChosenClub() throws Exception {
        // The club list must be loaded first, because the spinner's count and the chosen club are
        // checked against it.
        StandIn.waitFor("the club list", () -> MyApplication.agudaTti != null);
        ZoneAreaActivity zone = LoginTest.login("dana", "goldfish1");
        zone.findViewById(R.id.personalDetailsBtn).performClick();
        Activity form = StandIn.next(zone);
        assertTrue(form instanceof SignUpActivity);

        // The club spinner sits in row 7, which shows the user's current club.
        Spinner clubs = row(form, 7).findViewById(R.id.spinnerAguda);
        assertEquals("Goldfish TC", clubs.getSelectedItem());
        assertEquals(MyApplication.agudaTti.length, clubs.getCount());
        clubs.setSelection(1);
        // Waits until the spinner's shown view displays the chosen club's name before saving.
        StandIn.waitFor("the club shown", () -> ((TextView) clubs.getSelectedView()).getText().toString().equals(MyApplication.agudaTti[1].name));
        form.findViewById(R.id.signUpBtn).performClick();

        StandIn.waitFor("the form to close", form::isFinishing);
        // The form closes with USER_DETAILS_UPDATED, and the server's copy of the user holds the
        // chosen club's code.
        assertEquals(ZoneAreaActivity.USER_DETAILS_UPDATED, shadowOf(form).getResultCode());
        JSONObject saved = new JSONObject(StandIn.control("state")).getJSONObject("users").getJSONObject("dana");
        assertEquals(MyApplication.agudaTti[1].aguda, saved.getInt("aguda"));
    }

    @Test
    public void secondNameIsAddedFromTheZone() throws Exception {
        ZoneAreaActivity zone = LoginTest.login("yossi", "galil2024");
        // Logging in as this user brings up an offer dialog, and accepting it opens the
        // second-name form.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity form = StandIn.next(zone);
        assertTrue(form instanceof SecondNameActivity);

        type(form, "Yossi", "Cohen");
        form.findViewById(R.id.doneBtn).performClick();

        StandIn.waitFor("the form to close", form::isFinishing);
        // The new name must reach both the local user returned by User.factory() and the server's
        // user record.
        assertEquals("Yossi", User.factory().getFirst_name2());
        JSONObject saved = new JSONObject(StandIn.control("state")).getJSONObject("users").getJSONObject("yossi");
        assertEquals("Cohen", saved.getString("last_name2"));
    }

    @Test
    public void secondNameFormKeepsItsLanguageAfterAPauseAndStopsOnAFailedSave() {
        LoginTest.login("yossi", "galil2024");
        // Built directly and then paused and resumed, so the language check below covers a resumed
        // form.
        Activity form = Robolectric.buildActivity(SecondNameActivity.class).setup().pause().resume().get();
        form.findViewById(R.id.doneBtn).performClick();
        // An empty save is refused with a message that starts with "first name".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("first name"));
        type(form, "Yossi", "Cohen");
        // The server fails the second-name request, so the save cannot succeed.
        StandIn.control("fail?path=/sysemRegistration/addSecondNameRest");
        form.findViewById(R.id.doneBtn).performClick();
        // Waits until the request was made and the progress bar is hidden again. The form must
        // then still be open.
        StandIn.waitFor("the failed save", () -> StandIn.control("log").contains("addSecondNameRest")
                && form.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertFalse(form.isFinishing());
    }
}
