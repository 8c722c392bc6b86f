package com.dravitro.ilank.goldfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program: the app opened from the manifest's launcher intent, each screen it moves on
 * to opened in turn, and a PNG of each written under target/screens/. The stand-in server must be
 * up (see README). Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        File folder = new File("target/screens");
        folder.mkdirs();
        Activity screen = StandIn.launch();
        for (int i = 1; screen != null; i++) {
            Intent[] started = new Intent[1];
            Activity current = screen;
            // Each screen gets up to five seconds to start another. If none does, the loop still
            // saves its picture and then stops.
            long end = System.currentTimeMillis() + 5_000;
            // The assignment inside the condition keeps the started intent for the next round.
            StandIn.waitFor("the screen to settle", () -> (started[0] = shadowOf(current).getNextStartedActivity()) != null
                    || System.currentTimeMillis() > end);

            View window = current.getWindow().getDecorView();
            // The picture is the decor view's size. Without native graphics, draw() would leave it
            // blank.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // %02d zero-pads the counter, e.g. 03-EventActivity.png, so file names sort in screen
            // order.
            File file = new File(folder, String.format("%02d-%s.png", i, current.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file);
            screen = started[0] == null ? null : StandIn.open(started[0]);
        }
    }
}
