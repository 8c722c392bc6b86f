/*
 * Robolectric tests for the my-competitors list opened from a personal page. The list shows the
 * user's category with each row's gap to the first row, and the user's own row is yellow. A
 * recycled row is reset to transparent, the favorite button reaches the push server, and tapping a
 * row opens that person's page. The second test checks Culculator.sandwich's time differences
 * directly.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravitro.ilank.goldfish.StandIn.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Culculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompetitorsTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
        // The SqliteDB singleton is cleared so that each test gets a fresh database instance.
        StandIn.clearStatic(SqliteDB.class, "instance");
    }

    @Test
    public void myCompetitorsShowsMyCategoryWithGapsAndOpensARow() {
        Activity page = StandIn.personalPage(101, 101);
        page.findViewById(R.id.mycompetitors).performClick();
        Activity competitors = StandIn.next(page);
        ListView list = competitors.findViewById(R.id.listview);
        StandIn.waitFor("the competitors", () -> list.getAdapter() != null);

        // The category has three people, and Dana Levi is the second row.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list), own = list.getAdapter().getView(1, null, list);
        assertEquals("Tamar Segal", text(first, R.id.textView));
        assertEquals("+0:00:00", text(first, R.id.textView12));
        assertEquals("Dana Levi", text(own, R.id.textView));
        assertEquals("00:43:50", text(own, R.id.textView2));
        // Her time, 00:43:50, is 3:29 behind the first row's.
        assertEquals("+0:03:29", text(own, R.id.textView12));
        assertEquals(Color.YELLOW, ((ColorDrawable) own.findViewById(R.id.layout).getBackground()).getColor());
        // Passing the yellow row as the convert view checks that the adapter resets the background
        // for a row that is not hers.
        View reused = list.getAdapter().getView(2, own, list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) reused.findViewById(R.id.layout).getBackground()).getColor());

        first.findViewById(R.id.Hetz).performClick();
        // The test waits until the StandIn state shows the list [101, 111].
        StandIn.waitFor("the favorite at the push server", () -> StandIn.control("state").contains("[101, 111]"));

        StandIn.tapRow(list, 2);
        Activity tapped = StandIn.next(competitors);
        assertTrue(tapped instanceof PersonalActivity);
        assertTrue(tapped.getIntent().getStringExtra("MyObjectAsString").contains("\"number\":116"));
    }

    @Test
    public void gapsToTheFirstRowRoundUpAndCrossMidnight() {
        // sandwich gives the second time minus the first as HH:MM:SS. Here 43:50.00 − 40:21.00 is
        // exactly 3:29.
        assertEquals("00:03:29", Culculator.sandwich("00:40:21.00", "00:43:50.00"));
        // One hundredth of a second more rounds up to 3:30.
        assertEquals("00:03:30", Culculator.sandwich("00:40:21.00", "00:43:50.01"));
        // Equal fractions give exactly one hour.
        assertEquals("01:00:00", Culculator.sandwich("00:59:59.50", "01:59:59.50"));
        // When the second time is earlier, the difference runs across midnight: 23:00 to 01:00 is
        // two hours.
        assertEquals("02:00:00", Culculator.sandwich("23:00:00.00", "01:00:00.00"));
        // A time with no hours, minutes or seconds gives an empty string.
        assertEquals("", Culculator.sandwich("00:40:21.00", ".00"));
    }
}
