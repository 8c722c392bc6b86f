/*
 * Tests the tools on a participant's page: sharing, the history button, the find-results menu
 * item, the self-reported result dialog, the wide splits view and the positions explanation. Pages
 * are reached through PersonalTest's static helpers, either a deep link or a tap on a results row,
 * and each helper waits until the page's splits list is set. Two local helpers work on the latest
 * AlertDialog: one reads its title and the other types into it and presses Ok. Each test resets
 * the server first.
 */
package com.dravitro.ilank.goldfish;

import static com.dravitro.ilank.goldfish.PersonalTest.*;
import static com.dravitro.ilank.goldfish.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.BigSearchActivity;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    @Test
    public void shareHistoryAndFindYourResultsCarryThisParticipant() {
        PersonalActivity page = link(101, 101);
        page.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the text to share sits in the Intent wrapped under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        page.findViewById(R.id.historyBtn).performClick();
        Intent history = shadowOf(page).getNextStartedActivity();
        ((NavigationView) page.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.findResultsItem, 0);
        Intent search = shadowOf(page).getNextStartedActivity();

        assertTrue(text.startsWith("see Dana Levi on https://"));
        assertEquals("מספר: 101", text(link(text.substring(text.indexOf("https://"))), R.id.numberTextView));
        assertEquals(ZoneAreaActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getStringExtra("participantStr").contains("\"comp\":101,\"number\":101"));
        assertEquals(BigSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Dana Levi", search.getStringExtra("ToSearch"));
    }

    @Test
    public void selfReportedResultUpdatesThePageAndTheResultsRow() {
        Activity results = results("Virtual 5K");
        PersonalActivity page = personal(results, "Dana Levi");
        // A "fail?path=" control makes the server fail requests to that path.
        StandIn.control("fail?path=/apis/getEnrollmentREST");   // the results row learns only from the page
        page.findViewById(R.id.selfResultBtn).performClick();
        answer("00:25:00");

        StandIn.waitFor("the new result", () -> text(page, R.id.Labelresult2).equals("00:25:00"));
        assertTrue(StandIn.control("state").contains("\"selfResults\": [{\"comp\": 108, \"number\": 101, \"score\": \"00:25:00\"}]"));
        ListView rows = results.findViewById(R.id.listview);
        // The same row index showing both the name and the new time proves that the results row
        // was updated.
        assertEquals(row(rows, "Dana Levi"), row(rows, "00:25:00"));
    }

    @Test
    public void selfReportedResultMustBeHoursMinutesSeconds() {
        PersonalActivity page = link(108, 101);
        // Each input is rejected: a one-digit hour, a wrong separator, 60 minutes and an all-zero
        // time.
        for (String wrong : new String[] {"0:25:00", "00-25-00", "00:60:00", "00:00:00"}) {
            page.findViewById(R.id.selfResultBtn).performClick();
            answer(wrong);
            assertEquals(wrong, "score format error:", alert());
        }
        page.findViewById(R.id.selfResultBtn).performClick();
        // Empty input is treated as a cancel, not as a format error.
        answer("");
        assertEquals("operation cancelled", alert());

        // With the insert call failing, the page must show a failure, leave its result label empty
        // and store nothing on the server.
        StandIn.control("fail?path=/results/insertResultRest");
        page.findViewById(R.id.selfResultBtn).performClick();
        answer("00:25:00");
        StandIn.waitFor("the failure", () -> "operation failed".equals(alert()));
        assertEquals("", text(page, R.id.Labelresult2));
        assertTrue(StandIn.control("state").contains("\"selfResults\": []"));
    }

    @Test
    public void wideSplitsViewShowsEachLegBetweenTheSplits() {
        PersonalActivity page = link(101, 101);
        View button = page.findViewById(R.id.splitsGraphBtn);
        // The button only becomes visible once the page has the data for it, so the test waits
        // before clicking.
        StandIn.waitFor("the wide view button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        RecyclerView graph = StandIn.next(page).findViewById(R.id.recyclerView);

        assertEquals(9, graph.getAdapter().getItemCount());   // gun start, 3 splits and the finish, 4 legs between
        // Item 1, the first entry after the gun start, shows the 2.5K distance.
        assertEquals("2.5K", ((TextView) item(graph, 1).findViewById(R.id.distanceTextView)).getText().toString());
    }

    @Test
    public void positionsExplanationListsTheUnionsHeats() {
        PersonalActivity page = personal(results("Coastal 10K"), "יוסי כהן");
        // The union section is shown for this participant's event, which the explanation screen
        // relies on.
        assertEquals(View.VISIBLE, page.findViewById(R.id.unionLay).getVisibility());
        page.findViewById(R.id.posExplainBtn).performClick();
        Activity explain = StandIn.next(page);

        assertEquals("מיקום מגדר/כללי:\nהמיקום שלך מבין כל הגברים במקצה \"10K Elite\"", text(explain, R.id.rollLAbel));
        // Two heats are listed in the union.
        assertEquals(2, ((RecyclerView) explain.findViewById(R.id.recyclerUnionRolls)).getAdapter().getItemCount());
    }

    static CharSequence alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /** Types the input into the open input dialog and presses Ok. */
    static void answer(String input) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(input);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this wait does not depend on any state. Callers that
        // need an async result, as in the failure case, still wait for it themselves.
        StandIn.waitFor("the dialog to close", () -> true);
    }
}
