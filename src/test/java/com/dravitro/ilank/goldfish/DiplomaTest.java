/*
 * Robolectric tests for the diploma screen opened from a personal page. Native graphics mode gives
 * bitmaps real pixels, so the drawn text can be found by scanning for ink. The main test checks
 * where the text is placed, that tapping the image saves it to the gallery, and that sharing sends
 * a file holding the full image. The second test checks that a failed download shows a toast and
 * closes the screen.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiplomaTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    @Test
    public void diplomaIsDrawnAtTheEventsPointThenSavedAndShared() throws Exception {
        Activity diploma = diploma();
        ImageView image = diploma.findViewById(R.id.diplomaImageView);
        // The stand-in's diploma is 600 x 800; event 101 puts the text at (120, 420) in a 365 px column, 36 px high.
        StandIn.waitFor("the diploma", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 600);
        // The image is requested from event 101's folder.
        assertTrue(StandIn.control("log").contains("/static/img/races_imges/101/diploma1.jpg"));

        // name, two labels, score and place
        List<int[]> lines = inkLines(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(5, lines.size());
        int[] name = lines.get(0);
        // The name's band must sit within the 36 px just above y 420 and be more than 18 px tall.
        assertTrue(name[0] > 420 - 36 && name[1] <= 420 && name[1] - name[0] > 18);
        // Every band must lie between x 120 and 485, which is 120 + 365.
        for (int[] line : lines) assertTrue(line[2] >= 120 && line[3] <= 120 + 365);

        image.performClick();
        ShadowContentResolver gallery = shadowOf(diploma.getContentResolver());
        // Tapping the image inserts a gallery entry named diploma.jpg.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
        assertTrue(gallery.getInsertStatements().get(0).getContentValues().toString().contains("diploma.jpg"));

        diploma.getWindow().getDecorView().findViewById(R.id.rightBtn).performClick();
        // Sharing goes through a chooser started for a result, and the ACTION_SEND intent is its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(diploma).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream extra is a file URI, so the file is read from disk and decoded to confirm the
        // full-width image was written.
        byte[] file = Files.readAllBytes(Paths.get(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        Bitmap shared = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(600, shared.getWidth());
    }

    @Test
    public void aFailedDownloadSaysDiplomaNotFoundAndCloses() {
        // Failing every request under the images path makes the diploma download fail.
        StandIn.control("fail?path=/static/img/races_imges/");
        Activity diploma = diploma();

        StandIn.waitFor("the screen to close", diploma::isFinishing);
        assertEquals("diploma not found", ShadowToast.getTextOfLatestToast());
    }

    /** The diploma of Dana Levi, from her personal page's diploma button. */
    private static Activity diploma() {
        Activity page = StandIn.personalPage(101, 101);
        page.findViewById(R.id.diplomaBtn).performClick();
        return StandIn.next(page);
    }

    /** Each band of rows holding ink inside the border, as {top, bottom, left, right}. */
    private static List<int[]> inkLines(Bitmap bitmap) {
        // The paper color is sampled at the top middle, at y 20, which is taken to be free of ink.
        int paper = bitmap.getPixel(bitmap.getWidth() / 2, 20);
        List<int[]> lines = new ArrayList<>();
        int[] line = null;
        // A 12 px margin on every side is skipped so that the border does not count as ink.
        for (int y = 12; y < bitmap.getHeight() - 12; y++) {
            int left = -1, right = -1;
            for (int x = 12; x < bitmap.getWidth() - 12; x++) {
                if (bitmap.getPixel(x, y) != paper) {
                    if (left < 0) left = x;
                    right = x;
                }
            }
            // A row with no ink ends the current band, and the next inked row starts a new one.
            if (left < 0) {
                line = null;
            } else if (line == null) {
                // A new band starts with top and bottom equal to y. Later rows extend the bottom
                // and widen the edges, so inked rows 390 to 410 become one band {390, 410, min
                // left, max right}.
                lines.add(line = new int[] {y, y, left, right});
            } else {
                line[1] = y;
                line[2] = Math.min(line[2], left);
                line[3] = Math.max(line[3], right);
            }
        }
        return lines;
    }
}
