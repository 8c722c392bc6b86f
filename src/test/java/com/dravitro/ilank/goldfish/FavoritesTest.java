/*
 * Tests of marking race entries as favorites, from the results list and from the favorites screen.
 * Each change is checked both in the views and in the favorites that the server behind StandIn
 * reports for this device's token. pushed reads that server state, served turns a results row into
 * the same [comp,number] text, and star builds a row and finds its star image. The tests click
 * stars and then poll pushed until the server agrees, and the ten-favorite limit is checked from
 * both screens.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void resetServerAndFavorites() {
        StandIn.control("reset");
        // Clearing SqliteDB's static instance field keeps the next use from reusing the object the
        // previous test worked with.
        StandIn.clearStatic(SqliteDB.class, "instance");
    }

    static ImageView star(ListView list, int row, int id) {
        // Each call builds a new row view, so to click the same star twice a test must keep the
        // view it got the first time.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    /** The favorites the push server keeps for the device's token, as "[comp,number]" pairs. */
    static String pushed() {
        try {
            // The state reply holds a favorites object keyed by token. optJSONArray gives null for
            // a token with no entry, and String.valueOf turns that into the text null, so contains
            // checks on it find no pair.
            JSONObject all = new JSONObject(StandIn.control("state")).getJSONObject("favorites");
            return String.valueOf(all.optJSONArray(String.valueOf(SharedPreferencesManager.readTokenFromStore())));
        } catch (Exception e) {
            // Wrapping failures as AssertionError leaves pushed with no checked exception, so it
            // can be called inside a wait lambda.
            throw new AssertionError(e);
        }
    }

    static String served(int row) throws Exception {
        JSONObject line = ResultsTest.served("/apis/getEnrollmentREST/", true).getJSONObject(row);
        // For example, comp 101 and number 7 give [101,7], the same form that pushed returns.
        return "[" + line.getInt("comp") + "," + line.getInt("number") + "]";
    }

    @Test
    public void resultsStarSavesTheFavoriteAndTellsThePushServer() throws Exception {
        Activity results = ResultsTest.results(StandIn.eventHome("Goldfish Night Run"));
        ListView list = results.findViewById(R.id.listview);
        String favorite = served(0);

        ImageView star = star(list, 0, R.id.starImg);
        star.performClick();
        // The star image must switch to star1 at once, on the click itself. The server side is
        // polled separately because it catches up later.
        assertEquals(R.mipmap.star1, shadowOf(star.getDrawable()).getCreatedFromResId());
        StandIn.waitFor("the push server to keep it", () -> pushed().contains(favorite));

        star.performClick();
        assertEquals(R.mipmap.star0, shadowOf(star.getDrawable()).getCreatedFromResId());
        StandIn.waitFor("the push server to drop it", () -> !pushed().contains(favorite));
    }

    @Test
    public void eleventhFavoriteIsRefusedInTheResultsAndInTheFavorites() throws Exception {
        Activity home = StandIn.eventHome("Goldfish Night Run");
        ListView results = ResultsTest.results(home).findViewById(R.id.listview);
        for (int i = 0; i < 10; i++) star(results, i, R.id.starImg).performClick();
        ImageView eleventh = star(results, 10, R.id.starImg);
        eleventh.performClick();
        assertEquals("10 favorites is the maximum", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.star0, shadowOf(eleventh.getDrawable()).getCreatedFromResId());
        // Splitting on "],[" counts the pairs: ten favorites give ten pieces. The refused eleventh
        // row must not be among them.
        StandIn.waitFor("ten favorites on the push server", () -> pushed().split("\\],\\[").length == 10);
        assertTrue(!pushed().contains(served(10)));

        home.findViewById(R.id.FavoratesBtn).performClick();
        ListView favorites = StandIn.next(home).findViewById(R.id.listview);
        StandIn.waitFor("the favorites", () -> favorites.getAdapter() != null);
        assertEquals(10, favorites.getAdapter().getCount());
        // In the favorites list the star is the Hetz view, and its state is read from its
        // background, not its drawable.
        ImageView first = star(favorites, 0, R.id.Hetz);
        // Unstarring here frees a slot, and starring the eleventh result fills it again.
        // Re-starring the first entry must then raise exactly one more toast and leave it
        // unstarred.
        first.performClick();
        star(results, 10, R.id.starImg).performClick();
        int toasts = ShadowToast.shownToastCount();
        first.performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(R.mipmap.star0, shadowOf(first.getBackground()).getCreatedFromResId());
    }

    @Test
    public void favoritesScreenSaysNoneThenListsTheStarredAndOpensOne() throws Exception {
        Activity home = StandIn.eventHome("Goldfish Night Run");
        home.findViewById(R.id.FavoratesBtn).performClick();
        TextView none = StandIn.next(home).findViewById(R.id.nofav);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(none.getText().length() > 0);

        ListView results = ResultsTest.results(home).findViewById(R.id.listview);
        star(results, 1, R.id.starImg).performClick();
        star(results, 4, R.id.starImg).performClick();
        JSONArray served = ResultsTest.served("/apis/getEnrollmentREST/", true);

        home.findViewById(R.id.FavoratesBtn).performClick();
        Activity favorites = StandIn.next(home);
        ListView list = favorites.findViewById(R.id.listview);
        StandIn.waitFor("the favorites", () -> list.getAdapter() != null);
        // The favorites request must carry the numbers of rows 1 and 4 in that order, as a
        // bracketed list followed by onlyFinished=0.
        String data = "[" + served.getJSONObject(1).getInt("number") + "," + served.getJSONObject(4).getInt("number") + "]";
        assertTrue(ResultsTest.lastQuery("/apis/getFavoritesRest/").endsWith("&data=" + data + "&onlyFinished=0"));
        JSONArray listed = ResultsTest.served("/apis/getFavoritesRest/", false);
        // The rows on screen must match what the favorites endpoint served, compared by the shared
        // ResultsTest helper.
        ResultsTest.assertShows(listed, StandIn.rows(list));

        StandIn.tapRow(list, 1);
        Activity personal = StandIn.next(favorites);
        assertTrue(personal instanceof PersonalActivity);
        JSONObject second = listed.getJSONObject(1);
        // The personal screen's text must contain the second listed entry's Pname and Fname joined
        // by one space.
        assertTrue(StandIn.text(personal.getWindow().getDecorView()).contains(second.getString("Pname") + " " + second.getString("Fname")));
    }
}
