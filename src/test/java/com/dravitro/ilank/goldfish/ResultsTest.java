/*
 * Robolectric tests for an event's results screen, each opened from the event's home page and
 * checked against the server's own reply. results() opens the screen and waits for its first list.
 * after() runs an action and waits for the list to be replaced. lastQuery() reads the server's
 * request log to find the query the app sent, and served() sends that query again so assertShows()
 * can compare the reply with the shown rows. Between these, the tests cover paging, filters,
 * search, the landscape table and the personal page reached from a row.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.ResultActivity;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Before
    public void resetServer() {
        // Resets the server, which clears the request log that lastQuery() reads, so no request
        // from an earlier test can match.
        StandIn.control("reset");
        // Empties the database singleton's static field, so this test does not reuse the instance
        // an earlier test created.
        StandIn.clearStatic(SqliteDB.class, "instance");
    }

    /** The event home's Results button, and the results screen once its first page shows. */
    static Activity results(Activity home) {
        home.findViewById(R.id.ResultBtn).performClick();
        Activity results = StandIn.next(home);
        ListView list = results.findViewById(R.id.listview);
        // A null adapter means no page has been shown yet, so the first non-null adapter is taken
        // as the first page.
        StandIn.waitFor("the first page", () -> list.getAdapter() != null);
        return results;
    }

    /** Runs the action and returns the rows of the next list the screen shows. */
    static List<String> after(Activity screen, Runnable action) {
        ListView list = screen.findViewById(R.id.listview);
        // Keeps the current adapter so the wait can require a different instance. A list updated
        // inside the same adapter never satisfies the wait and fails after the 20 s limit.
        Object before = list.getAdapter();
        action.run();
        StandIn.waitFor("a new list", () -> list.getAdapter() != null && list.getAdapter() != before);
        return StandIn.rows(list);
    }

    /** The query of the app's last request to the path. */
    static String lastQuery(String path) throws Exception {
        JSONArray log = new JSONArray(StandIn.control("log"));
        // Scans from the newest entry back, so the latest request whose path starts with the
        // prefix wins.
        for (int i = log.length() - 1; i >= 0; i--)
            if (log.getJSONObject(i).getString("path").startsWith(path)) return log.getJSONObject(i).getString("query");
        throw new AssertionError("no request to " + path);
    }

    /** The server's reply to the app's last results request, minus the count row when it has one. */
    static JSONArray served(String path, boolean countRow) throws Exception {
        // Sends the app's last query again to get the reply the app received, assuming nothing on
        // the server changed in between.
        JSONArray reply = new JSONArray(StandIn.get("https://api.racetiming.example" + path + "?" + lastQuery(path)));
        // The results reply ends with a count row, not a participant, so it is dropped before
        // comparing. For example, 21 elements leave 20 rows.
        if (countRow) reply.remove(reply.length() - 1);
        return reply;
    }

    /**
     * Requires one row per served entry, in the same order, each containing a whole text "Pname
     * Fname" bounded by the "|" separators of StandIn.text(). Pname "Dana" and Fname "Levi" must
     * appear as "|Dana Levi|".
     */
    static void assertShows(JSONArray served, List<String> rows) throws Exception {
        assertEquals(served.length(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = served.getJSONObject(i);
            assertTrue(rows.get(i), rows.get(i).contains("|" + row.getString("Pname") + " " + row.getString("Fname") + "|"));
        }
    }

    @Test
    public void resultsRowOpensThePersonWhoseNewCommentReachesTheRow() throws Exception {
        Activity results = results(StandIn.eventHome("Goldfish Night Run"));
        ListView list = results.findViewById(R.id.listview);
        JSONArray served = served("/apis/getEnrollmentREST/", true);
        assertShows(served, StandIn.rows(list));

        // tapRow passes the row's view, as a real tap does, which the personal page opened next
        // relies on.
        StandIn.tapRow(list, 0);
        Activity personal = StandIn.next(results);
        assertTrue(personal instanceof PersonalActivity);
        JSONObject first = served.getJSONObject(0);
        assertTrue(StandIn.text(personal.getWindow().getDecorView()).contains(first.getString("Pname") + " " + first.getString("Fname")));

        ((EditText) personal.findViewById(R.id.nameEditText)).setText("Avi");
        ((EditText) personal.findViewById(R.id.titleEditText)).setText("Well run");
        // The comment is sent only after both the name and title fields are filled in.
        personal.findViewById(R.id.sendBtnBig).performClick();
        // The expected badge is the served comment count plus one, so 3 becomes "4".
        String comments = "" + (first.getInt("comments") + 1);
        StandIn.waitFor("the row to show the new comment count", () -> {
            // The adapter is read again on each poll and row 0 is built fresh, so the badge
            // reflects the list's current data.
            TextView badge = list.getAdapter().getView(0, null, list).findViewById(R.id.badgeLabel);
            return badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals(comments);
        });
    }

    @Test
    public void pagesFollowTheCountRow() throws Exception {
        Activity results = results(StandIn.eventHome("Goldfish Night Run"));
        // Fetches the raw reply with its count row kept, because the total comes from that row.
        JSONArray reply = new JSONArray(StandIn.get("https://api.racetiming.example/apis/getEnrollmentREST/?"
                + lastQuery("/apis/getEnrollmentREST/")));
        // The last element's "chip" field carries the total number of participants.
        int total = reply.getJSONObject(reply.length() - 1).getInt("chip");
        Spinner pages = results.findViewById(R.id.spinnerPages);
        // Pages are the ceiling of total over 20. A total of 45 gives (45 + 19) / 20 = 3, and 40
        // gives 59 / 20 = 2.
        assertEquals((total + 19) / 20, pages.getAdapter().getCount());
        assertEquals(View.GONE, results.findViewById(R.id.PrevBtn).getVisibility());

        // Each Next click must bring a new list. The query names the page, and the spinner's
        // zero-based position follows, so page 3 sits at position 2. With a single page the loop
        // is skipped.
        for (int page = 2; page <= pages.getAdapter().getCount(); page++) {
            List<String> rows = after(results, () -> results.findViewById(R.id.NextBtn).performClick());
            assertTrue(lastQuery("/apis/getEnrollmentREST/").contains("&page=" + page));
            assertShows(served("/apis/getEnrollmentREST/", true), rows);
            assertEquals(page - 1, pages.getSelectedItemPosition());
            assertEquals(View.VISIBLE, results.findViewById(R.id.PrevBtn).getVisibility());
        }
        // On the last page Next is hidden, and the no-results layout stays hidden because rows
        // exist.
        assertEquals(View.GONE, results.findViewById(R.id.NextBtn).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.noResLay).getVisibility());

        Activity virtual = results(StandIn.eventHome("Virtual 5K"));
        // Position 1 of the sex spinner sends sex=F. For this event the reply holds no rows, so
        // the no-results layout must show.
        after(virtual, () -> ((Spinner) virtual.findViewById(R.id.spinnerSex)).setSelection(1));
        assertTrue(lastQuery("/apis/getEnrollmentREST/").endsWith("&sex=F"));
        assertEquals(View.VISIBLE, virtual.findViewById(R.id.noResLay).getVisibility());
    }

    @Test
    public void comingBackBeforeAnyPageLoadedKeepsTheScreenOpen() {
        // Makes the server fail every request to the results path, so the first page never
        // arrives.
        StandIn.control("fail?path=/apis/getEnrollmentREST");
        Activity home = StandIn.eventHome("Goldfish Night Run");
        // results() cannot be used here because it waits for a first page. The started intent is
        // taken directly instead.
        home.findViewById(R.id.ResultBtn).performClick();
        Intent[] started = new Intent[1];
        StandIn.waitFor("the results screen", () -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The activity is built through a controller so its lifecycle can be driven by hand.
        ActivityController<ResultActivity> results = Robolectric.buildActivity(ResultActivity.class, started[0]).setup();
        // Pausing and resuming before any page arrived must leave the screen in place with no
        // list.
        results.pause().resume();
        assertEquals(null, ((ListView) results.get().findViewById(R.id.listview)).getAdapter());
    }

    @Test
    public void heatSexAndCategoryFiltersNarrowTheResults() throws Exception {
        Activity results = results(StandIn.eventHome("Coastal 10K"));
        Spinner heats = results.findViewById(R.id.spinnerRolls);
        Spinner sections = results.findViewById(R.id.spinnerSections);
        // The heat spinner offers five entries, and the last, at position 4, is chosen next.
        assertEquals(5, heats.getAdapter().getCount());

        List<String> rows = after(results, () -> heats.setSelection(4));
        assertTrue(lastQuery("/apis/getEnrollmentREST/").endsWith("&comp2=106&Rolls=1&isUnionRoll=true"));
        JSONArray served = served("/apis/getEnrollmentREST/", true);
        assertShows(served, rows);
        // The first row must include a text ending in ": " followed by the served MainPlaceSex and
        // a separator.
        assertTrue(rows.get(0).contains(": " + served.getJSONObject(0).getInt("MainPlaceSex") + "|"));

        rows = after(results, () -> ((Spinner) results.findViewById(R.id.spinnerSex)).setSelection(1));
        // Choosing a sex keeps the heat parameters at the end of the query.
        assertTrue(lastQuery("/apis/getEnrollmentREST/").endsWith("&sex=F&Rolls=1&isUnionRoll=true"));
        assertShows(served("/apis/getEnrollmentREST/", true), rows);
        assertEquals(5, sections.getAdapter().getCount());

        // The label of entry 4 is read before it is selected, then matched as a whole text in
        // every row.
        String category = sections.getAdapter().getItem(4).toString();
        rows = after(results, () -> sections.setSelection(4));
        // Choosing a category replaces the heat parameters with a numeric section.
        assertTrue(lastQuery("/apis/getEnrollmentREST/").matches(".*&comp2=106&section=\\d+"));
        assertShows(served("/apis/getEnrollmentREST/", true), rows);
        // A non-empty result keeps the loop below from passing on zero rows.
        assertTrue(rows.size() > 0);
        for (String row : rows) assertTrue(row, row.contains("|" + category + "|"));
    }

    @Test
    public void typingSearchesAndClearingRestoresThePage() throws Exception {
        Activity results = results(StandIn.eventHome("Goldfish Night Run"));
        // The first page's rows serve as the baseline that clearing the search must bring back.
        List<String> page = StandIn.rows(results.findViewById(R.id.listview));
        EditText search = results.findViewById(R.id.EditSearch);

        // The text is typed twice in one action, and the request that follows must carry the final
        // text "Dana".
        List<String> rows = after(results, () -> {
            search.setText("Dan");
            search.setText("Dana");
        });
        assertTrue(lastQuery("/apis/getEnrollmentComletionRest/").startsWith("search=Dana&"));
        // Search replies carry no count row, so nothing is dropped.
        assertShows(served("/apis/getEnrollmentComletionRest/", false), rows);
        assertTrue(rows.get(0).contains("|Dana Levi|"));

        rows = after(results, () -> search.setText("102"));
        assertShows(served("/apis/getEnrollmentComletionRest/", false), rows);

        // List.equals compares row by row, so clearing must restore the exact same rows in the
        // same order.
        assertEquals(page, after(results, () -> results.findViewById(R.id.clearBtn).performClick()));
    }

    @Test
    public void landscapeTableShowsTriathlonLegsAndSortsByItsHeader() {
        Activity results = results(StandIn.eventHome("Goldfish Sprint Triathlon"));
        ListView list = results.findViewById(R.id.listview);
        // Switches the resources to landscape. The configuration change is then delivered by hand,
        // and the rebuilt list is awaited.
        RuntimeEnvironment.setQualifiers("+land");
        after(results, () -> results.onConfigurationChanged(results.getResources().getConfiguration()));
        // The column headers live in the support action bar's custom view, not in the list.
        View header = ((AppCompatActivity) results).getSupportActionBar().getCustomView();
        assertTrue(StandIn.text(header).contains("|swim|T1|bike|T2|run|"));

        // Tapping the swim header sorts rows by swim time.
        after(results, () -> header.findViewById(R.id.swimTextView).performClick());
        String previous = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String swim = ((TextView) row.findViewById(R.id.swimTextView)).getText().toString();
            // Times are fixed-width and zero-padded, so string order matches time order, and
            // "00:09:58" sorts before "00:10:02". The empty starting value sorts before any time.
            assertTrue(StandIn.rows(list).toString(), swim.matches("\\d\\d:\\d\\d:\\d\\d") && swim.compareTo(previous) >= 0);
            assertTrue(((TextView) row.findViewById(R.id.T1TextView)).getText().length() > 0);
            previous = swim;
        }

        after(results, () -> header.findViewById(R.id.positionTextView).performClick());
        int last = 1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            int place = Integer.parseInt(((TextView) row.findViewById(R.id.positionTextView)).getText().toString());
            // Places must rise, but 0 is allowed and, once it appears, every later place must also
            // be 0. So 1, 2, 5, 0, 0 passes while 1, 0, 3 fails. The starting value 1 lets the
            // first row be 0 or any place of at least 1.
            assertTrue(last == 0 ? place == 0 : place == 0 || place >= last);
            last = place;
        }
    }
}
