package com.dravitro.ilank.goldfish;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.EventActivity;
import com.dravitro.ilank.goldfish.activities.StartupActivity;

import com.dravitro.ilank.goldfish.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the stand-in server's control calls, and the app's screens opened the way Android
 * opens them, with the main looper run until the app's replies arrive.
 */
public final class StandIn {

    /** Calls a control endpoint of the stand-in server, e.g. "reset" or "fail?path=/apis/x". */
    public static String control(String call) {
        // Control calls go to localhost over plain HTTP, apart from the hosts the app itself
        // calls.
        return get("http://localhost/__control/" + call);
    }

    /** The body of a GET to the stand-in server. */
    public static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // HttpURLConnection throws on an error status as well, so a 4xx or 5xx reply also ends
            // up here.
            throw new AssertionError("stand-in server not reachable: " + e);
        }
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The condition is checked after each idle, so one that already holds returns without
        // sleeping; the deadline is 20 s from the call.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Runs the main-looper work posted by background replies; the sleep below gives
            // network threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity that the intent resolves to, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // An explicit component is used as it is; an implicit intent, such as a deep link, is
            // resolved through the package manager.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // setup() takes the activity through create, start, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The manifest's launcher entry for the activity, found and built as a launcher does. */
    public static Intent launcherIntent(Class<? extends Activity> entry) {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app);
        for (ResolveInfo found : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (found.activityInfo.name.equals(entry.getName())) {
                // Only activities the manifest marks MAIN and LAUNCHER are found; NEW_TASK is
                // added as a launcher adds it.
                return new Intent(main).setClassName(app, found.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new AssertionError("no launcher entry for " + entry.getSimpleName() + " in the manifest");
    }

    /** Opens the app from the splash's launcher entry. */
    public static Activity launch() {
        return open(launcherIntent(StartupActivity.class));
    }

    /** Waits for the activity to start another one, and opens it. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** The text of the screen's action-bar title. */
    public static String title(Activity screen) {
        return ((android.widget.TextView) screen.getWindow().getDecorView().findViewById(R.id.topTitle)).getText().toString();
    }

    /** A participant's personal page, opened by the app's own shared link, once its splits are shown. */
    public static Activity personalPage(int comp, int number) {
        // The link's own screen starts the personal page, so next() follows it to that page.
        Activity page = next(open(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.buildDeepLink(comp, number)))));
        ListView splits = page.findViewById(R.id.splitsListView);
        waitFor("the splits", () -> splits.getAdapter() != null);
        return page;
    }

    /** Taps a row of a list, as a finger on the row does. */
    public static void tapRow(ListView list, int position) {
        // The row's position doubles as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Empties a static field the app keeps between tests, e.g. a singleton bound to an earlier test's files. */
    public static void clearStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // The field is static, so the target object is null.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of a view and of the views inside it, each followed by "|". */
    public static String text(View view) {
        // Buttons are TextViews too, so their labels are part of the text; a plain view adds
        // nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.append(text(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** The rows a list shows, each as its texts. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(text(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** Opens the events list as the home tiles' button does, taps the event's row and opens its home page. */
    public static Activity eventHome(String description) {
        Activity events = open(new Intent(RuntimeEnvironment.getApplication(), EventActivity.class));
        ListView list = events.findViewById(R.id.listview);
        waitFor("the events list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The bars make the description match only as one view's whole text.
            if (rows.get(i).contains("|" + description + "|")) {
                tapRow(list, i);
                return next(events);
            }
        }
        throw new AssertionError("no event " + description + " in " + rows);
    }

    /** The text of the view with that id inside the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the view with that id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps a button of the alert dialog shown last. */
    public static void answer(int button) {
        // Idles first so the dialog is showing, and again after so the button's handler has run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
