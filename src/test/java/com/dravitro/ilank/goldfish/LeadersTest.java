/*
 * Tests of an event's leaders screen, which the static leaders helper reaches through the
 * launcher, the events list, the event's row and its leaders button. One test lists, stars,
 * refreshes and switches heats on the winners list. Another feeds a served winners reply straight
 * into ParseJason.jasonToWinner and checks the grouping. The third checks that a failed reply,
 * then a pause and resume, leaves the screen open with no list adapter. Setup resets the server
 * and clears SqliteDB's static instance before each test.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.LeadersActivity;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.models.Winner;
import com.dravitro.ilank.goldfish.repositories.ParseJason;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LeadersTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
        StandIn.clearStatic(SqliteDB.class, "instance");
    }

    @Test
    public void leadersOfEachHeatAreStarredRefreshedAndOpened() {
        Activity leaders = leaders("Coastal 10K");
        RecyclerView list = leaders.findViewById(R.id.winnersRecycler);
        StandIn.waitFor("the winners", () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null);
        // Sixteen items match the grouping checked in the next test for comp 105, heat 1: five
        // header rows plus eleven winner rows.
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Tomer Katz", StandIn.text(row(list, 1), R.id.nameTextView));
        // Row 0 is the Men Finish header, so rows 1 and 2 are its first two winners: the leader,
        // then a gap of +0:03:33.
        assertEquals("+0:03:33", StandIn.text(row(list, 2), R.id.efreshTextView));

        row(list, 1).findViewById(R.id.starImg).performClick();
        // [105, 103] is the starred row's comp and number as the server state prints them.
        StandIn.waitFor("the favorite at the push server", () -> StandIn.control("state").contains("[105, 103]"));
        leaders.findViewById(R.id.refresh).performClick();
        // Splitting the log on the endpoint name gives three pieces once it holds two requests:
        // the first load and the refresh.
        StandIn.waitFor("the refreshed winners", () -> StandIn.control("log").split("getWinersRest2").length == 3);

        ((Spinner) leaders.findViewById(R.id.spinnerRolls)).setSelection(1);
        // Spinner position 1 requests heat 2 under comp 106, which yields 22 items. The personal
        // page opened from row 1 then carries comp 106, number 205 in its JSON extra.
        StandIn.waitFor("the winners of heat 2", () -> list.getAdapter().getItemCount() == 22 && list.findViewHolderForAdapterPosition(1) != null);
        assertTrue(StandIn.control("log").contains("comp=106&Rolls=2"));
        row(list, 1).performClick();
        Activity page = StandIn.next(leaders);
        assertTrue(page instanceof PersonalActivity);
        assertTrue(page.getIntent().getStringExtra("MyObjectAsString").contains("\"comp\":106,\"number\":205"));
    }

    @Test
    public void winnersAreGroupedBySexThenByCategoryWithGapsToEachLeader() {
        SharedPreferencesManager.appLanguage = "E";
        Winner[] rows = ParseJason.jasonToWinner(StandIn.get(
                "https://www.results-feed.example/apis/getWinersRest2/?restPassword=x&comp=105&Rolls=1"));

        StringBuilder shown = new StringBuilder();
        for (Winner w : rows) {
            // Headers print as a bar, their title and a colon, and winners as a space, their
            // number and their gap, so the expected string reads group by group.
            shown.append(w.type == Winner.WinnerType.header ? "|" + w.headerTitle + ":" : " " + w.number + w.efresh);
        }
        // Each group lists its leader at +0:00:00 and the others by their gap to that leader.
        // Number 110 is second in Men Finish but leads 10K Elite M 40+.
        assertEquals("|Men Finish: 103+0:00:00 110+0:03:33 101+0:05:29|Female Finish: 102+0:00:00"
                + "|10K Elite M 18-39: 103+0:00:00 109+0:10:54 104+0:25:52"
                + "|10K Elite M 40+: 110+0:00:00 101+0:01:56 108+0:07:03|10K Elite F 40+: 102+0:00:00", shown.toString());
    }

    @Test
    public void aFailedWinnersReplyAndAReturnToTheScreenLeaveItOpen() {
        // Only the winners endpoint is made to fail, so the launcher and the events list still
        // load on the way in.
        StandIn.control("fail?path=/apis/getWinersRest2");
        // A second LeadersActivity is built from the first one's intent and run through setup, so
        // the test holds its controller and can pause and resume it.
        ActivityController<LeadersActivity> screen = Robolectric.buildActivity(LeadersActivity.class, leaders("Coastal 10K").getIntent()).setup();
        // The progress bar turning GONE marks that the failed reply has been handled.
        StandIn.waitFor("the failed reply", () -> screen.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        screen.pause().resume();
        // After resume the screen must still be open, and no adapter may have been set for the
        // failed reply.
        assertNull(((RecyclerView) screen.get().findViewById(R.id.winnersRecycler)).getAdapter());
    }

    /** The leaders of an event: the launcher's events list, the event's row, its Leaders button. */
    static Activity leaders(String event) {
        Activity home = StandIn.next(StandIn.launch());
        home.findViewById(R.id.eventsBtn).performClick();
        Activity events = StandIn.next(home);
        ListView list = events.findViewById(R.id.listview);
        StandIn.waitFor("the events", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Row names are read from freshly built views, and every row whose name matches is tapped;
        // the loop does not stop at the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StandIn.text(list.getAdapter().getView(i, null, list), R.id.eventNameTextView).equals(event)) {
                StandIn.tapRow(list, i);
            }
        }
        Activity main = StandIn.next(events);
        main.findViewById(R.id.leadearsBtn).performClick();
        return StandIn.next(main);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers first wait for the holder to exist.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
