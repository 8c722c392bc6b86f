/*
 * Robolectric tests for the cart and payment form. Photos are placed straight into SqliteDB, the
 * cart is opened, and the payment form is filled row by row from FORM. pay() presses pay and
 * returns either the alert text or null when another screen was started. The tests cover an
 * accepted charge, a declined charge, and fields the form refuses.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.CartActivity;
import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.enums.ProductKind;
import com.dravitro.ilank.goldfish.helpers.StaticDataSources;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * One value per form row, in row order. Row 5 is the expiry row with two spinners, so its
     * entry is null and type() skips it.
     */
    private static final String[] FORM = {"Dana", "Levi", "dana@example.com", "301528477", "4580000000000000", null, "123"};
    /**
     * Set by payment() and read by type(), so payment() must run before any type() call.
     */
    private RecyclerView form;

    @Before
    public void setUp() {
        StandIn.control("reset");
    }

    /** The cart as the drawer opens it, holding the photos that "buy" put in. */
    private static Activity cart(String... codes) {
        // The products table is emptied first so that rows from an earlier test don't change the
        // counts. Each code becomes a raceImage product with access 7101, and the code is also
        // passed as the last argument.
        SqliteDB.getInstance().deleteAllProducts();
        for (String code : codes) {
            SqliteDB.getInstance().insertProduct(new Product(ProductKind.raceImage, code, 7101, code));
        }
        return StandIn.open(new Intent(RuntimeEnvironment.getApplication(), CartActivity.class));
    }

    /** Opens the payment form from the cart and types the values into its rows. */
    private Activity payment(Activity cart) {
        cart.findViewById(R.id.goToPaymentBtn).performClick();
        Activity payment = StandIn.next(cart);
        form = payment.findViewById(R.id.recyclerView);
        for (int i = 0; i < FORM.length; i++) {
            type(i, FORM[i]);
        }
        return payment;
    }

    private void type(int row, String value) {
        // A null value leaves the row untouched.
        if (value != null) ((EditText) SelfieTest.row(form, row).findViewById(R.id.fieldEditText)).setText(value);
    }

    private static String pay(Activity payment) {
        payment.findViewById(R.id.payBtn).performClick();
        // Paying ends in one of two ways: an alert dialog, or a newly started activity. The test
        // waits for either.
        StandIn.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(payment).peekNextStartedActivity() != null);
        // A null result means no dialog was shown, which means the payment went through.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void cartListsRemovesAndPricesPhotosThenTheAcceptedChargeEmptiesItAndOpensTheForm() throws Exception {
        Activity cart = cart("IMG_0120.jpg", "IMG_0121.jpg", "IMG_0122.jpg");
        RecyclerView products = cart.findViewById(R.id.recyclerView);
        View screen = cart.getWindow().getDecorView();
        assertEquals(3, products.getAdapter().getItemCount());
        // Three photos total 45 ₪, which is 15 each.
        assertEquals("המשך לתשלום 45 ₪", StandIn.text(screen, R.id.goToPaymentBtn));
        // Removing row 1 (IMG_0121) moves IMG_0122 up into that row and drops the total to 30 ₪.
        SelfieTest.row(products, 1).findViewById(R.id.trashBtn).performClick();
        assertEquals("IMG_0122.jpg", StandIn.text(SelfieTest.row(products, 1), R.id.codeLabel));
        assertEquals("המשך לתשלום 30 ₪", StandIn.text(screen, R.id.goToPaymentBtn));

        Activity payment = payment(cart);
        assertEquals("סה״כ לתשלום 30 ₪", StandIn.title(payment));
        // Row 5 holds the spinners. Selection 6 is cardMonths[6] = "07", and selection 1 is
        // cardYears[1], the two digits of the year after the current one.
        View expiry = SelfieTest.row(form, 5);
        ((Spinner) expiry.findViewById(R.id.spinnerMonth)).setSelection(6);
        ((Spinner) expiry.findViewById(R.id.spinnerYear)).setSelection(1);
        // Spinner selection callbacks are posted, so the main looper is idled to deliver them
        // before paying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // This makes the next charge accepted. Without it the charge is declined, as the second
        // test shows.
        StandIn.control("charge?accept=1");
        assertNull(pay(payment));

        assertEquals("https://www.racetiming.example/registration/form5OfImg/?group=501",
                shadowOf(payment).getNextStartedActivity().getDataString());
        // The local cart is emptied only after the accepted charge; the declined case keeps its
        // product.
        assertEquals(0, SqliteDB.getInstance().getAllProducts().length);
        JSONObject state = new JSONObject(StandIn.control("state"));
        // The order lists the two remaining photos in cart order, each with access 7101.
        assertEquals("[{\"kind\":\"raceImage\",\"code\":\"IMG_0120.jpg\",\"access\":7101},{\"kind\":\"raceImage\",\"code\":\"IMG_0122.jpg\",\"access\":7101}]",
                state.getJSONArray("orders").getJSONObject(0).getJSONArray("products").toString());
        JSONObject charge = state.getJSONArray("charges").getJSONObject(0);
        // Expected: sum 30, month 07, a four-digit year made of "20" followed by cardYears[1], and
        // accepted true.
        assertEquals("30 07 20" + StaticDataSources.cardYears[1] + " true",
                charge.get("sum") + " " + charge.get("month") + " " + charge.get("year") + " " + charge.get("accepted"));
    }

    @Test
    public void unpaidChargeShowsTheBillingAnswerAndKeepsTheCart() {
        Activity payment = payment(cart("IMG_0120.jpg"));

        // With no accept control, the billing answer "card declined" appears in the dialog.
        assertEquals("card declined", pay(payment));
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertEquals(1, SqliteDB.getInstance().getAllProducts().length);
    }

    @Test
    public void formRefusesShortOrSymbolNamesABadIdChecksumAndANonNumericCard() {
        Activity payment = payment(cart("IMG_0120.jpg"));
        // Each entry is a row, a bad value, and the field whose errorMessage must appear.
        // 301528478 differs from the valid 301528477 only in its last digit, 12345 is too short,
        // and 4580-0000 contains dashes.
        Object[][] wrong = {{0, "D", FieldKind.first_name}, {1, "Levi!", FieldKind.last_name},
                {3, "301528478", FieldKind.idd}, {3, "12345", FieldKind.idd}, {4, "4580-0000", FieldKind.card}};
        for (Object[] field : wrong) {
            type((int) field[0], (String) field[1]);
            assertEquals(((FieldKind) field[2]).errorMessage(), pay(payment));
            // The good value is typed back so that the next case fails on its own field only.
            type((int) field[0], FORM[(int) field[0]]);
        }
        // No refused form may send an order request.
        assertFalse(StandIn.control("log").contains("addOrderImagesRest"));
    }
}
