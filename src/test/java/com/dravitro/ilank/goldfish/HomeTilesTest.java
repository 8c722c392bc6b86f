/*
 * Tests of the launcher's home tiles. They check the first tile's rounded image, label and date;
 * that a rebound view holder keeps its new image; where each tile and button leads; and that a
 * language toggle redraws the home after the squares request failed. Native graphics mode is on so
 * that bitmap pixels can be read. The static helpers tile and eventHome are shared with other test
 * classes. tile waits for the adapter to hold the position, scrolls to it, then waits for its
 * holder, so callers always get a laid-out view.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.EventActivity;
import com.dravitro.ilank.goldfish.activities.MainActivity;
import com.dravitro.ilank.goldfish.activities.SquaresActivity;
import com.dravitro.ilank.goldfish.activities.WebViewActivity;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTilesTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
        SharedPreferencesManager.appLanguage = "E";
    }

    @Test
    public void homeShowsTheServersTilesWithRoundedImages() {
        Activity home = StandIn.next(StandIn.launch());
        View tile = tile(home, 0);
        // Visibility is polled as the sign that the image is in place before the bitmap is read
        // below.
        StandIn.waitFor("the tile image", () -> tile.getVisibility() == View.VISIBLE);

        Bitmap image = ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.eventImageView)).getDrawable()).getBitmap();
        // Shifting an ARGB pixel right by 24 keeps only its alpha. The corner must be fully
        // transparent (0) and a pixel near the top middle fully opaque (255), which shows the
        // corners are cut away.
        assertEquals(0, image.getPixel(0, 0) >>> 24);
        assertEquals(255, image.getPixel(image.getWidth() / 2, 2) >>> 24);
        assertEquals("Results", ((TextView) tile.findViewById(R.id.registrationTextView)).getText().toString());
        // The tile shows the day and month padded to two digits and a four-digit year.
        assertEquals("14/03/2025", ((TextView) tile.findViewById(R.id.dateTextView)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedTileKeepsTheImageOfItsNewSquare() throws Exception {
        Activity home = StandIn.next(StandIn.launch());
        View first = tile(home, 0);
        StandIn.waitFor("the tile image", () -> first.getVisibility() == View.VISIBLE);
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) tiles.getAdapter();
        // A holder made outside the RecyclerView's own layout lets the test bind it twice in a
        // row, the way a reused holder is rebound.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(tiles, 0);
        adapter.bindViewHolder(holder, adapter.getItemCount() - 1);   // its image still to come
        adapter.bindViewHolder(holder, 0);                            // tile 0's image, at once from memory
        Drawable shown = ((ImageView) holder.itemView.findViewById(R.id.eventImageView)).getDrawable();
        assertNotNull(shown);
        // Idling the main looper about 100 times 20 ms, roughly two seconds, gives the last tile's
        // image time to arrive. If it were applied to this holder, it would replace the drawable
        // checked below.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // assertSame demands the very same drawable object, not merely an equal image.
        assertSame(shown, ((ImageView) holder.itemView.findViewById(R.id.eventImageView)).getDrawable());
    }

    @Test
    public void eachTileAndButtonOpensItsScreen() {
        Activity home = StandIn.next(StandIn.launch());

        tile(home, 0).performClick();
        Activity event = StandIn.next(home);
        assertTrue(event instanceof MainActivity);
        assertEquals("Goldfish Night Run", StandIn.title(event));

        tile(home, 2).performClick();
        Activity page = StandIn.next(home);
        assertTrue(page instanceof WebViewActivity);
        assertEquals("https://www.club-home.example/club/events", page.getIntent().getStringExtra("url"));
        assertEquals("Club events", page.getIntent().getStringExtra("topTitleStr"));

        tile(home, 3).performClick();
        Activity season = StandIn.next(home);
        assertTrue(season instanceof SquaresActivity);
        assertEquals("2024 season", StandIn.title(season));
        // tile is called here only for its wait, so the item count is read after the season's
        // tiles have arrived.
        tile(season, 0);
        assertEquals(2, ((RecyclerView) season.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        home.findViewById(R.id.contactUsBtn).performClick();
        Activity contact = StandIn.next(home);
        assertEquals("https://www.club-home.example/club/contact", contact.getIntent().getStringExtra("url"));

        home.findViewById(R.id.eventsBtn).performClick();
        assertTrue(StandIn.next(home) instanceof EventActivity);
    }

    @Test
    public void languageToggleAfterTheTilesFailedRedrawsTheHome() {
        // The squares request is made to fail before launch, so the home starts without tiles. The
        // toggle must still redraw it, which the wait detects through the Hebrew title.
        StandIn.control("fail?path=/apis/getSquares");
        Activity home = StandIn.next(StandIn.launch());
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.languageItem, 0);
        StandIn.waitFor("the home in Hebrew", () -> StandIn.title(home).equals("סווימליין"));
    }

    /** Opens the event home page from the tile at the position on the launcher's home tiles. */
    static Activity eventHome(int position) {
        Activity home = StandIn.next(StandIn.launch());
        tile(home, position).performClick();
        return StandIn.next(home);
    }

    /** The view of the tile at the position, once the tiles have arrived. */
    static View tile(Activity home, int position) {
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        // Two waits are needed: the adapter may exist before its items arrive, and a position
        // beyond the visible rows has no holder until scrolling lays it out.
        StandIn.waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > position);
        tiles.scrollToPosition(position);
        StandIn.waitFor("tile " + position, () -> tiles.findViewHolderForAdapterPosition(position) != null);
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }
}
