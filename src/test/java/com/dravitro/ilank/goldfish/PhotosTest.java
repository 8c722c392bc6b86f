/*
 * Tests the photo gallery (ImageActivity), a pager of 100 pages with the opened photo in the
 * middle. Each page's title is the image name shifted by its distance from the middle, padded to
 * four digits, and the middle page shows the participant's name. A tap on the participant's photo
 * opens it, and from there the test checks the shared title, the image request, sharing through
 * the window's right button and buying the page into the cart. A separate test checks that sharing
 * still works after the activity is recreated.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravitro.ilank.goldfish.activities.ImageActivity;
import com.dravitro.ilank.goldfish.activities.PageFragment;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    @Test
    public void galleryPagesAroundThePhotoSharesThePageAndBuysIt() {
        // Empties the stored products so that the cart holds exactly the one bought image.
        SqliteDB.getInstance().deleteAllProducts();
        Activity personal = StandIn.personalPage(101, 101);
        // The photo must be on screen before a tap on it can open the gallery.
        StandIn.waitFor("the photo", () -> Utils.getBitmapFromImageView(personal.findViewById(R.id.ImagePersonal)) != null);
        personal.findViewById(R.id.ImagePersonal).performClick();
        Activity gallery = StandIn.next(personal);
        ViewPager pager = gallery.findViewById(R.id.vpPager);
        assertEquals(100, pager.getAdapter().getCount());
        // Page 50 of 100 is the opened photo, leaving 50 pages before it and 49 after.
        assertEquals(50, pager.getCurrentItem());
        assertEquals(StandIn.title(personal), StandIn.title(gallery));

        // The page in view is the fragment whose left edge equals the pager's scroll offset. get()
        // throws if no fragment matches.
        PageFragment page = (PageFragment) ((FragmentActivity) gallery).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView().getLeft() == pager.getScrollX()).findFirst().get();
        StandIn.waitFor("the page's image", () -> page.getBitmap() != null);
        assertTrue(StandIn.control("log").contains("\"images.racephotos.example\", \"path\": \"/cust/race/images/7101/IMG_0120.jpg\""));
        // The share button is looked up through the window's decor view rather than through the
        // activity's content view.
        gallery.getWindow().getDecorView().findViewById(R.id.rightBtn).performClick();
        StandIn.waitFor("the share", () -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        // The buy button is on the page fragment's own view, so the bought item is that page's
        // image.
        page.getView().findViewById(R.id.buyImageBtn).performClick();
        Activity cart = StandIn.next(gallery);
        RecyclerView products = cart.findViewById(R.id.recyclerView);
        assertEquals(1, products.getAdapter().getItemCount());
        assertEquals("IMG_0120.jpg", StandIn.text(SelfieTest.row(products, 0), R.id.codeLabel));
    }

    @Test
    public void pagesAreNumberedAroundThePhotoWithFourDigitNames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
        intent.putExtra("access", 7101);
        intent.putExtra("imgName", "IMG_0057.jpg");
        intent.putExtra("fullName", "Dana Levi");
        Activity gallery = StandIn.open(intent);
        ViewPager pager = gallery.findViewById(R.id.vpPager);

        String[] names = new String[4];
        // Worked example: with IMG_0057 at page 50, page 0 gives 57 - 50 = 7 (IMG_0007), page 93
        // gives 57 + 43 = 100 (IMG_0100), page 99 gives 106 (IMG_0106), and page 50 shows the
        // name.
        int[] pages = {0, 93, 99, 50};
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(pages[i]);
            names[i] = StandIn.title(gallery);
        }
        assertEquals("[IMG_0007.jpg, IMG_0100.jpg, IMG_0106.jpg, Dana Levi]", java.util.Arrays.toString(names));
    }

    @Test
    public void aRecreatedGallerySharesThePageInView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
        intent.putExtra("access", 7101);
        intent.putExtra("imgName", "IMG_0057.jpg");
        // setup runs the full lifecycle, and recreate then replaces the activity as after a
        // configuration change. get returns the new instance.
        Activity gallery = Robolectric.buildActivity(ImageActivity.class, intent).setup().recreate().get();
        ViewPager pager = gallery.findViewById(R.id.vpPager);
        // The page in view is found again in the recreated fragment manager, in the same way as in
        // the first gallery test.
        PageFragment page = (PageFragment) ((FragmentActivity) gallery).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView().getLeft() == pager.getScrollX()).findFirst().get();
        StandIn.waitFor("the page's image", () -> page.getBitmap() != null);
        gallery.getWindow().getDecorView().findViewById(R.id.rightBtn).performClick();
        StandIn.waitFor("the share", () -> shadowOf(gallery).peekNextStartedActivity() != null);
    }
}
