/*
 * Robolectric tests for the search screen reached from the drawer's find-results item. In the
 * first test a name is typed and the five listed results are checked. It also checks that the
 * full-search request was not sent, and that tapping a row opens that event's personal page. The
 * second test opens the search from a personal page and checks the exact queries of both search
 * requests. Each test starts after StandIn.control("reset").
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravitro.ilank.goldfish.activities.BigSearchActivity;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigSearchTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    @Test
    public void typingANameListsItsResultsInEveryEventAndARowOpensThatEvent() {
        // StandIn.launch() gives the first screen, and StandIn.next returns the screen that a
        // given one started.
        Activity search = findAllYourResults(StandIn.next(StandIn.launch()));
        ((EditText) search.findViewById(R.id.EditSearch)).setText("Dana Levi");
        ListView list = search.findViewById(R.id.listview);
        // Results arrive asynchronously, so the test waits until the adapter exists and holds all
        // five rows.
        StandIn.waitFor("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Typing alone must not send the full-search request.
        assertFalse(StandIn.control("log").contains("getEnrollmentHugeRest"));
        // Calling getView with no convert view builds row 3 fresh, so its fields can be read
        // without laying out the list.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Goldfish Sprint Triathlon", StandIn.text(row, R.id.eventNameTextView));
        assertEquals("12/10/24", StandIn.text(row, R.id.eventDateTextView));
        assertEquals("01:19:44", StandIn.text(row, R.id.resultTextView));

        StandIn.tapRow(list, 3);
        Activity page = StandIn.next(search);
        assertTrue(page instanceof PersonalActivity);
        // Both extras are JSON text. The tapped row is event 104, and the participant is number
        // 101.
        assertTrue(page.getIntent().getStringExtra("compline").contains("\"comp\":104,"));
        assertTrue(page.getIntent().getStringExtra("MyObjectAsString").contains("\"comp\":104,\"number\":101"));
    }

    @Test
    public void openedWithANameItRunsTheFullSearchAndTypingRunsTheCompletionInAllEvents() {
        Activity search = findAllYourResults(StandIn.personalPage(101, 101));
        ListView list = search.findViewById(R.id.listview);
        StandIn.waitFor("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        String log = StandIn.control("log");
        String password = MyApplication.restPassword;
        // The two requests order their query parameters differently: the full search sends
        // restPassword first, the completion sends search first. In both, the space in the name is
        // sent as %20.
        assertTrue(log.contains("/apis/getEnrollmentHugeRest/\", \"query\": \"restPassword=" + password
                + "&search=Dana%20Levi&organizer=goldfish\""));
        assertTrue(log.contains("/apis/getEnrollmentComletionRest/\", \"query\": \"search=Dana%20Levi&restPassword="
                + password + "&organizer=goldfish\""));
    }

    /** The drawer's "find all your results" item of the screen. */
    static Activity findAllYourResults(Activity screen) {
        ((NavigationView) screen.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.findResultsItem, 0);
        // The drawer action must have started a BigSearchActivity.
        Activity search = StandIn.next(screen);
        assertTrue(search instanceof BigSearchActivity);
        return search;
    }
}
