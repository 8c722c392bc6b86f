/*
 * Robolectric tests of the navigation drawer on an event's home page. Setup resets the server
 * behind StandIn, sets the language to English, opens the event from home tile 0 and clicks the
 * toggle button. One test reads the drawer header and checks where each menu item leads. The other
 * toggles the language and checks the new labels. The helper pick fires one menu item and hands
 * back the activity that StandIn.next reports for the event page.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.BigSearchActivity;
import com.dravitro.ilank.goldfish.activities.CartActivity;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Activity event;
    private NavigationView drawer;

    @Before
    public void openAnEventsDrawer() {
        // Resetting before each test keeps server-side state from one test out of the next.
        StandIn.control("reset");
        // The expected labels are English and the URLs carry lan=E, so the static language must be
        // set before the event page is built.
        SharedPreferencesManager.appLanguage = "E";
        event = HomeTilesTest.eventHome(0);
        drawer = event.findViewById(R.id.navigationView);
        event.getWindow().getDecorView().findViewById(R.id.togBtn).performClick();
    }

    @Test
    public void drawerShowsTheEventAndOpensItsPagesAndScreens() {
        View header = drawer.getHeaderView(0);
        assertTrue(EventHomeTest.served(header.findViewById(R.id.imageView)));
        assertEquals("Goldfish Night Run", ((TextView) header.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals("14/3/25", ((TextView) header.findViewById(R.id.headerSubTitle)).getText().toString());

        Activity details = pick(R.id.eventDetailsItem);
        assertEquals("Event Details", StandIn.title(details));
        // lan=E follows from the English setting in setup, and the space in the event name appears
        // as %20 in the berorim URL.
        assertEquals("https://www.scoreboard.example/results/statisticDJ/?event1=101&event2=0&lan=E&clean=1&hideBtns=1",
                details.getIntent().getStringExtra("url"));
        assertEquals("https://www.scoreboard.example/results/berorim/?event=101&lan=E&eventname=Goldfish%20Night%20Run",
                pick(R.id.berorimItem).getIntent().getStringExtra("url"));
        assertEquals("https://docs.scoreboard.example/policy_goldfish.html",
                pick(R.id.privacyPolicyItem).getIntent().getStringExtra("url"));
        assertTrue(pick(R.id.cartItem) instanceof CartActivity);
        assertTrue(pick(R.id.findResultsItem) instanceof BigSearchActivity);
    }

    @Test
    public void languageToggleRendersTheScreenAndTheMenuInTheOtherLanguage() {
        // One toggle from English must store H as the language and relabel both the page's Results
        // button and the drawer menu. The language item itself then offers English.
        drawer.getMenu().performIdentifierAction(R.id.languageItem, 0);

        assertEquals("H", SharedPreferencesManager.readLan());
        assertEquals("תוצאות", ((Button) event.findViewById(R.id.ResultBtn)).getText().toString());
        assertEquals("נתוני אירוע", drawer.getMenu().findItem(R.id.eventDetailsItem).getTitle().toString());
        assertEquals("English", drawer.getMenu().findItem(R.id.languageItem).getTitle().toString());
    }

    /**
     * performIdentifierAction runs the item's action without a tap on the menu. Each call is
     * paired with one StandIn.next, so consecutive picks each return their own screen.
     */
    private Activity pick(int item) {
        drawer.getMenu().performIdentifierAction(item, 0);
        return StandIn.next(event);
    }
}
