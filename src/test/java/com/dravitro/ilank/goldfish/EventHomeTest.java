/*
 * Tests of an event's home page opened from a home tile. Tile 0 is an event with results and tile
 * 1 an event still in registration, and each test checks the buttons' labels, visibility and
 * targets. The static helper served, also used by DrawerTest, polls until an image view holds a
 * bitmap of the served picture's width.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravitro.ilank.goldfish.StandIn.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dravitro.ilank.goldfish.activities.EventActivity;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventHomeTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
        SharedPreferencesManager.appLanguage = "E";
    }

    @Test
    public void eventHomeShowsTheEventAndHandsItsEstimationsToResults() {
        Activity event = HomeTilesTest.eventHome(0);

        assertTrue(served(event.findViewById(R.id.EventImage)));
        assertEquals("Results", text(event, R.id.ResultBtn));
        assertEquals("Race Leaders", text(event, R.id.leadearsBtn));
        assertEquals(View.VISIBLE, event.findViewById(R.id.leadearsBtn).getVisibility());
        assertEquals("Events List", text(event, R.id.EventsBtn));
        assertEquals("Favorites", text(event, R.id.FavoratesBtn));

        // A one-element array lets the lambda store the intent it saw, since a lambda may only
        // capture effectively final locals.
        Intent[] results = new Intent[1];
        // The click is repeated inside the wait because the estimation may not be ready yet. Each
        // poll clicks Results again and checks whether the intent's extra already holds the
        // 10000-meter line.
        StandIn.waitFor("the estimation handed to Results", () -> {
            event.findViewById(R.id.ResultBtn).performClick();
            results[0] = shadowOf(event).getNextStartedActivity();
            return results[0].getStringExtra("lineInEstimationStr").contains("\"meters\":10000");
        });

        event.findViewById(R.id.EventsBtn).performClick();
        assertTrue(StandIn.next(event) instanceof EventActivity);
    }

    @Test
    public void anEventInRegistrationOpensItsRegistrationPageInTheBrowser() {
        Activity event = HomeTilesTest.eventHome(1);

        assertEquals("Registration", text(event, R.id.ResultBtn));
        // For an event in registration the leaders button is gone and Results becomes
        // Registration. Its click starts an ACTION_VIEW intent, not one of the app's screens.
        assertEquals(View.GONE, event.findViewById(R.id.leadearsBtn).getVisibility());
        event.findViewById(R.id.ResultBtn).performClick();

        Intent browser = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/registration/preHome2?event=107&lan=E"));
    }

    /** Waits for the image view to show the stand-in server's picture (160 x 120). */
    static boolean served(ImageView view) {
        // Only a BitmapDrawable exactly 160 pixels wide counts, so any other drawable shown
        // earlier does not pass. The method returns true only so that callers can write it inside
        // assertTrue.
        StandIn.waitFor("the served image", () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 160);
        return true;
    }
}
