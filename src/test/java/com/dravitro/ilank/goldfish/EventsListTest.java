/*
 * Tests of the events list reached from the launcher's events button. They cover paging in tens,
 * the type and year spinner filters, search by name or date, tapping a row, and the static
 * LineInMain.setUnion merge. Setup waits for the first page, ten rows headed by Spring Run 2037,
 * and each test then drives the screen through the search, select and shows helpers. shows polls
 * the adapter instead of asserting at once, because rows change only after the screen has handled
 * a click or selection.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.EventActivity;
import com.dravitro.ilank.goldfish.activities.MainActivity;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsListTest {

    private Activity events;
    private ListView list;

    @Before
    public void openTheEventsList() {
        StandIn.control("reset");
        SharedPreferencesManager.appLanguage = "E";
        Activity home = StandIn.next(StandIn.launch());
        home.findViewById(R.id.eventsBtn).performClick();
        events = StandIn.next(home);
        assertTrue(events instanceof EventActivity);
        list = events.findViewById(R.id.listview);
        // Every test starts from this known first page, so later shows calls can tell a change
        // apart from the starting state.
        shows(10, "Spring Run 2037");
    }

    @Test
    public void tappingAnEventOpensItsHomePage() {
        // Row 5 of the first page is expected to open the Goldfish Night Run event home.
        list.performItemClick(null, 5, 5);

        Activity event = StandIn.next(events);
        assertTrue(event instanceof MainActivity);
        assertEquals("Goldfish Night Run", StandIn.title(event));
    }

    @Test
    public void elevenEventsJoinedToOnePartnerAllStay() {
        LineInMain[] lines = new LineInMain[12];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new LineInMain();
            lines[i].comp = 200 + i;
            lines[i].union = i == 0 ? 0 : 200;
        }
        assertEquals(11, LineInMain.setUnion(lines).length);
    }

    @Test
    public void pagesHoldTenEventsAndTheCountRowGivesThePages() {
        // Two pages in the spinner fit fourteen events at ten per page: ten on the first page and
        // four on the second.
        assertEquals(2, ((Spinner) events.findViewById(R.id.spinnerPages)).getCount());

        events.findViewById(R.id.NextBtn).performClick();
        shows(4, "Open Water Cup");
        // On the last page Next is hidden, and after going back to the first page Prev is hidden.
        assertEquals(View.GONE, events.findViewById(R.id.NextBtn).getVisibility());

        events.findViewById(R.id.PrevBtn).performClick();
        shows(10, "Spring Run 2037");
        assertEquals(View.GONE, events.findViewById(R.id.PrevBtn).getVisibility());

        events.findViewById(R.id.NextBtn).performClick();
        shows(4, "Open Water Cup");
        // A search started from page two finds a single match. With only one page, neither Prev
        // nor Next is shown.
        search("coastal");
        shows(1, "Coastal 10K");
        assertEquals(View.GONE, events.findViewById(R.id.PrevBtn).getVisibility());
        assertEquals(View.GONE, events.findViewById(R.id.NextBtn).getVisibility());
    }

    @Test
    public void typeAndYearFiltersNarrowTheList() {
        // Type position 4 leaves two events. Going back to position 0 restores the unfiltered
        // first page before the year filter is tried on its own.
        select(R.id.spinnerTypes, 4);
        shows(2, "Goldfish Sprint Triathlon");

        select(R.id.spinnerTypes, 0);
        shows(10, "Spring Run 2037");
        select(R.id.spinnerTimes, 15);
        shows(3, "Open Water Cup");
    }

    @Test
    public void searchFindsEventsByNameAndClearsTheFilters() {
        select(R.id.spinnerTypes, 2);
        shows(2, "Valley Bike Classic");

        search("coastal");
        shows(1, "Coastal 10K");
        // Searching resets the type spinner to position 0, so the name search runs over all types
        // rather than within the filter set just before.
        assertEquals(0, ((Spinner) events.findViewById(R.id.spinnerTypes)).getSelectedItemPosition());

        // A date typed as 14/03/25 also matches, finding the event held on that day.
        search("14/03/25");
        shows(1, "Goldfish Night Run");
    }

    private void search(String text) {
        ((EditText) events.findViewById(R.id.EditSearch)).setText(text);
        events.findViewById(R.id.searchBtn).performClick();
    }

    private void select(int spinner, int position) {
        ((Spinner) events.findViewById(spinner)).setSelection(position);
    }

    /** Waits until the list shows that many events, the first one named so. */
    private void shows(int rows, String first) {
        // getView is called with a null convertView, so row 0 is built fresh from the adapter's
        // data rather than read from what is laid out on screen.
        StandIn.waitFor(rows + " events from " + first, () -> list.getAdapter() != null
                && list.getAdapter().getCount() == rows
                && first.equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.eventNameTextView)).getText().toString()));
    }
}
