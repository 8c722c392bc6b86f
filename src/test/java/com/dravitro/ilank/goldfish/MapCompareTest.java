/*
 * Follows one path from a participant's page to the map compare screen. It checks the competitor
 * rows, marks a second competitor, filters to favorites, and then opens the web map for both bibs.
 * The test checks the loaded URL and that the WebView never allows mixed content. The setup resets
 * the server and drops the SqliteDB singleton so that favorites stored by earlier tests cannot
 * change the filtered count.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravitro.ilank.goldfish.repositories.SqliteDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapCompareTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
        // Clears the static "instance" field so SqliteDB builds a fresh instance for this test.
        StandIn.clearStatic(SqliteDB.class, "instance");
    }

    @Test
    public void aFavoriteOfTheSameHeatOpensTheMapWithBothBibs() {
        Activity page = StandIn.personalPage(101, 101);
        page.findViewById(R.id.mapa).performClick();
        Activity map = StandIn.next(page);
        ListView list = map.findViewById(R.id.listview);
        // The list gets its adapter only after the competitors arrive, so reading rows before then
        // would fail.
        StandIn.waitFor("the competitors", () -> list.getAdapter() != null);
        assertEquals("Tamar Segal", StandIn.text(list.getAdapter().getView(0, null, list), R.id.textView));
        assertEquals("+0:20:38", StandIn.text(list.getAdapter().getView(1, null, list), R.id.textView12));

        // Clicking the Hetz view in row 1 and then choosing spinner entry 1 should leave one row.
        // The log must also show the request for bib 116 with the onlyFinished flag.
        list.getAdapter().getView(1, null, list).findViewById(R.id.Hetz).performClick();
        ((Spinner) map.findViewById(R.id.spinnerfav)).setSelection(1);
        StandIn.waitFor("the favorites", () -> list.getAdapter().getCount() == 1);
        assertTrue(StandIn.control("log").contains("data=[116]&onlyFinished=1"));

        StandIn.tapRow(list, 0);
        // Tapping the remaining row opens the web screen, whose URL carries both bibs, the event
        // and the heat.
        WebView web = StandIn.next(map).findViewById(R.id.webview);
        assertEquals("https://www.racetiming-maps.example/maps.php?bib1=101&bib2=116&comp=101&Rolls=1",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }
}
