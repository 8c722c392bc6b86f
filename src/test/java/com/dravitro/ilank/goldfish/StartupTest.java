/*
 * Robolectric tests of the launch path: StartupActivity hands on to SquaresActivity when the
 * combine request works, and to EventActivity once StandIn.control is told to fail the
 * getCombineRest path. The tile test checks that the list shows as many tiles as the getSquares
 * JSON array holds.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.EventActivity;
import com.dravitro.ilank.goldfish.activities.SquaresActivity;
import com.dravitro.ilank.goldfish.activities.StartupActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void resetServer() {
        // Runs before every test method, so each test starts after the same "reset" control call.
        StandIn.control("reset");
    }

    @Test
    public void launcherWithCombineOpensTheHomeTilesFromTheServer() throws Exception {
        Activity splash = StandIn.launch();
        assertTrue(splash instanceof StartupActivity);

        Activity home = StandIn.next(splash);
        assertTrue(home instanceof SquaresActivity);
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        // The count is compared only after waitFor has seen an adapter with at least one item, so
        // a list that is still unset or empty cannot pass.
        StandIn.waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);

        JSONArray served = new JSONArray(StandIn.get(
                "https://www.results-host.example/apis/getSquares/?organizer=1"));
        assertEquals(served.length(), tiles.getAdapter().getItemCount());
    }

    @Test
    public void launcherWithoutCombineOpensTheEventsList() {
        // Only the combine endpoint fails here, and that alone must send the splash to the events
        // list instead of the tiles.
        StandIn.control("fail?path=/apis/getCombineRest");
        Activity splash = StandIn.launch();

        assertTrue(StandIn.next(splash) instanceof EventActivity);
    }
}
