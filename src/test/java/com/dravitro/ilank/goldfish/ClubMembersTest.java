/*
 * A Robolectric test that opens the members list from a zone screen. It sorts the list by family
 * name and opens one member's zone. That zone must hide personal details and request the member's
 * image version with an empty auth value.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClubMembersTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    @Test
    public void membersAreSortedAndOpenTheirZone() throws Exception {
        // Waits until MyApplication.agudaTti is filled before opening the zone.
        StandIn.waitFor("the club list", () -> MyApplication.agudaTti != null);
        ZoneAreaActivity zone = ZoneTest.zone("dana", "goldfish1");
        assertEquals(View.VISIBLE, zone.findViewById(R.id.mySportahimBtn).getVisibility());
        zone.findViewById(R.id.mySportahimBtn).performClick();
        Activity members = StandIn.next(zone);
        assertTrue(members instanceof MySportahimActivity);
        assertEquals("Goldfish TC", StandIn.text(members, R.id.topTitle));

        RecyclerView rows = members.findViewById(R.id.recyclerView);
        ((Spinner) members.findViewById(R.id.spinnerSort)).setSelection(1);
        // Spinner index 1 sorts by family name. The Hebrew-script name comes ahead of the Latin
        // ones, which follow as Avraham, Barak, Ben-Ami.
        List<String> byFamilyName = List.of("עידן שרון", "Gal Avraham", "Maya Barak", "Avi Ben-Ami");
        // Rows rebind after sorting, so the test waits for at least four children and compares the
        // first four names.
        StandIn.waitFor("members by family name", () -> rows.getChildCount() >= 4
                && ZoneTest.column(rows, R.id.nameTextView).subList(0, 4).equals(byFamilyName));

        rows.getChildAt(1).performClick();
        ZoneAreaActivity member = (ZoneAreaActivity) StandIn.next(members);
        assertEquals("Gal Avraham", StandIn.text(member, R.id.fullNameTextView));
        // A zone opened for another member hides the personal-details button.
        assertEquals(View.GONE, member.findViewById(R.id.personalDetailsBtn).getVisibility());
        // The member's image version request names event 110 and number 102.
        StandIn.waitFor("the member's image version", () -> StandIn.control("log").contains("comp=110&number=102"));
        JSONObject version = LoginTest.logged("/sysemRegistration/getIddImageVersionRest").getJSONObject(1);
        // This request is made without an auth value.
        assertEquals("", version.getString("auth"));
    }
}
