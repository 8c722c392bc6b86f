/*
 * Robolectric test that the personal page's video button and the zone history's video gallery each
 * open a player whose WebView loads that video's URL.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    private static String played(Activity player) {
        // Reads the last URL the WebView was given through Robolectric's shadow, so the test
        // checks which video was chosen without playing it.
        return shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void participantVideoAndHistoryVideoPlayTheirUrl() {
        StandIn.control("reset");
        Activity personal = StandIn.personalPage(101, 101);
        personal.findViewById(R.id.Videobtn).performClick();
        assertEquals("http://www.race-media.example/video/videoapp/7101/101.mp4", played(StandIn.next(personal)));

        personal.findViewById(R.id.historyBtn).performClick();
        Activity zone = StandIn.next(personal);
        RecyclerView years = zone.findViewById(R.id.recyclerViewTimeDist);
        // The gallery button is pressed only once the history screen's years list has an adapter.
        StandIn.waitFor("the history", () -> years.getAdapter() != null);
        zone.findViewById(R.id.historyVideoGalleryBtn).performClick();
        Activity videos = StandIn.next(zone);
        SelfieTest.row(videos.findViewById(R.id.recyclerView), 0).performClick();
        // Same path as the personal video but on a different host, so the assertion tells the two
        // sources apart.
        assertEquals("http://www.video-host.example/video/videoapp/7101/101.mp4", played(StandIn.next(videos)));
    }
}
