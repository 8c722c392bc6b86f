/*
 * Tests the participant page (PersonalActivity): the fields filled after a tap on a results row,
 * the triathlon splits summary, the estimated finish time, distance text, and how event flags
 * choose the buttons. The finish estimate is also computed without a screen, by driving
 * PersonalViewModel through a dynamic proxy of its page interface. The static helpers walk from
 * the launcher to events, to the event's row, to its results and to a participant's row, or they
 * open a deep link. Either way, they wait until the splits list has an adapter before handing back
 * the page. PageToolsTest imports these helpers.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravitro.ilank.goldfish.StandIn.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.interfaces.PersonalViewModelInterface;
import com.dravitro.ilank.goldfish.models.Leg;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.goldfish.viewmodels.PersonalViewModel;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    @Test
    public void resultsRowOpensTheParticipantsPage() throws Exception {
        for (String pending : new String[] {"mPendingViews", "mPendingDownloads"}) {   // left by earlier tests' pages
            // getDeclaredField plus setAccessible reaches the non-public fields, and get(null)
            // works because they are static.
            Field field = UrlImageViewHelper.class.getDeclaredField(pending);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        PersonalActivity page = personal(results("Goldfish Night Run"), "Dana Levi");
        JSONObject dana = participant(101, 101);

        assertEquals("שם: Dana Levi", text(page, R.id.nameTextView));
        assertEquals("מספר: 101", text(page, R.id.numberTextView));
        assertEquals("מקצה: 10K", text(page, R.id.rollNameTextView));
        assertEquals("קטגוריה: 10K F 18-39", text(page, R.id.categorieNameTextView));
        assertEquals("שנת לידה: 1990", text(page, R.id.birthTextView));
        assertEquals("מועדון: Goldfish TC", text(page, R.id.clubTextView));
        // The expected score comes from the server's own participant record rather than a literal,
        // so a fixture change cannot silently break the comparison.
        assertEquals(dana.getString("score"), text(page, R.id.Labelresult2));
        assertEquals("תוצאה", text(page, R.id.LabelOfresult2));
        // Only the part before "/" is checked here, which is the category place.
        assertTrue(text(page, R.id.LabelCatPos).startsWith(dana.getInt("SectionPlace") + "/"));
        assertEquals(4, splits(page));
        // width returns 0 until an ImageView holds a BitmapDrawable, so 160 for both views means
        // both images have finished loading.
        StandIn.waitFor("the stand-in's photo and club logo", () -> width(page, R.id.ImagePersonal) == 160 && width(page, R.id.agudaImg) == 160);

        page.findViewById(R.id.starImg).performClick();
        // Tapping the star should make the server state list the pair of event 101 and number 101.
        StandIn.waitFor("the favorite at the push server", () -> StandIn.control("state").contains("[101, 101]"));
    }

    @Test
    public void splitsSummaryGivesThePlacesAndTheTriathlonLegs() throws Exception {
        PersonalActivity page = link(104, 102);
        // The last element of the splits reply is a summary, not a split. The labels below are
        // rebuilt from it: the sex place over its chipNumber, the category place over its Time,
        // and the swim and run places taken from the first and third comma-separated items of its
        // competition field, each over its Time.
        JSONArray splits = new JSONArray(StandIn.get("http://www.live-results.example/apis/getSplitsRest/?comp=104&number=102"));
        JSONObject summary = splits.getJSONObject(splits.length() - 1);
        JSONObject guy = participant(104, 102);
        String[] legPlaces = summary.getString("competition").split(",");

        // The summary element is not shown as a row, so the page lists one row fewer than the
        // reply holds.
        assertEquals(splits.length() - 1, splits(page));
        assertEquals(guy.getInt("RollPlaceSex") + "/" + summary.getString("chipNumber"), text(page, R.id.LabelSexPos));
        assertEquals(guy.getInt("SectionPlace") + "/" + summary.getString("Time"), text(page, R.id.LabelCatPos));
        assertEquals(legPlaces[0] + "/" + summary.getString("Time"), text(page, R.id.LabelswimPos));
        assertEquals(legPlaces[2] + "/" + summary.getString("Time"), text(page, R.id.LabelrunPos));
        // Bike and T1 times are checked only by their hh:mm:ss format.
        assertTrue(text(page, R.id.Labelbike).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(page, R.id.LabelT1).matches("T1: \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("הערה: 30 s drafting penalty\nעונש זמן: 30שניות עבור מקטע אופניים", text(page, R.id.remTextView));
    }

    @Test
    public void runnerOnTheCourseGetsAnEstimatedFinishTime() {
        PersonalActivity page = link(115, 101);

        // The label changes to the estimated-finish caption only after the estimate arrives, so
        // the test waits on the label text.
        StandIn.waitFor("the estimate", () -> text(page, R.id.LabelOfresult2).equals("שעת סיום משוערת"));
        assertTrue(text(page, R.id.Labelresult2).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The control log is raw JSON text, so the request is matched as a substring of its path
        // and query.
        assertTrue(StandIn.control("log").contains("/apis/getEstimationByComp\", \"query\": \"comp=115"));
    }

    @Test
    public void estimateCountsFromThePersonalStartLikeTheSplits() {
        // 5 km in 30 min from the personal start 08:10, so 10 km at 09:10
        assertEquals("09:10:00", estimate("run", "[{Step: 1, Time: '08:40:00.00'}]"));
    }

    @Test
    public void triathleteJustOutOfT2HasNoRunPaceForAnEstimateYet() {
        // There are four recorded steps and the next estimation point is step 5. The assertion
        // only says shown[0] stays null, whether setEstimateFinishTime was never called or was
        // called with null.
        assertNull(estimate("tri", "[{Step: 1, Time: '08:30:00.00'}, {Step: 2, Time: '08:32:00.00'}, "
                + "{Step: 3, Time: '09:20:00.00'}, {Step: 4, Time: '09:21:00.00'}]"));
    }

    @Test
    public void distancesKeepAZeroAfterTheDecimalPoint() {
        Gson gson = new Gson();
        LineInChipAllTimes start = gson.fromJson("{meters: 0, Time: '08:00:00.00'}", LineInChipAllTimes.class);
        LineInChipAllTimes split = gson.fromJson("{meters: 10050, Time: '08:50:00.00'}", LineInChipAllTimes.class);
        // Example: 10050 meters gives "10.05K", keeping the zero after the point, while 5000
        // meters below gives "5K" with no decimals.
        assertEquals("10.05K", split.getDistanceText());
        // A leg from the 0 m start to the 10050 m split describes the same distance as the split.
        assertEquals("10.05K", new Leg(start, split).distanceDescription());
        assertEquals("5K", gson.fromJson("{meters: 5000}", LineInChipAllTimes.class).getDistanceText());
    }

    @Test
    public void eventFlagsChooseTheButtonsAndTheVirtualMapOpens() {
        PersonalActivity timed = link(101, 101);
        PersonalActivity virtual = link(108, 101);
        PersonalActivity laps = link(110, 101);

        for (int id : new int[] {R.id.diplomaBtn, R.id.mapa, R.id.VidLay, R.id.selfResultBtn, R.id.virtualMapBtn}) {
            // The self-result and virtual map buttons must show only on the virtual event, and the
            // other three only on the timed one.
            boolean onVirtual = id == R.id.selfResultBtn || id == R.id.virtualMapBtn;
            assertEquals(onVirtual, virtual.findViewById(id).getVisibility() == View.VISIBLE);
            assertEquals(!onVirtual, timed.findViewById(id).getVisibility() == View.VISIBLE);
        }
        // The laps label is hidden for event 101 and shows the lap count of 2 for event 110.
        assertEquals(View.GONE, timed.findViewById(R.id.lapsTextView).getVisibility());
        assertEquals("סיבובים: 2", text(laps, R.id.lapsTextView));
        virtual.findViewById(R.id.virtualMapBtn).performClick();
        WebView map = StandIn.next(virtual).findViewById(R.id.webview);
        assertEquals("https://www.live-results.example/personal/personalMap?comp=108&number=101&clean=1", shadowOf(map).getLastLoadedUrl());
    }

    /**
     * The finish time estimated for a runner of a race in 2037 with a personal start 10 min after
     * the heat's, from the given splits (5 km at step 1, 10 km finish; triathlon 0.75/20.75/25.75 km).
     */
    static String estimate(String type, String splits) {
        Gson gson = new Gson();
        // The event is parsed from JSON with the estimateFinishTime and SplitsPersonal flags set
        // to 1, and with the given type.
        LineInMain comp = gson.fromJson("{comp: 1, Type: '" + type + "', date: '1/1/37', estimateFinishTime: 1, SplitsPersonal: 1}", LineInMain.class);
        String[] shown = new String[1];
        // The proxy returns comp for getCompline and stores the argument of setEstimateFinishTime
        // in shown[0]. It returns null for every other call.
        PersonalViewModelInterface page = (PersonalViewModelInterface) Proxy.newProxyInstance(PersonalTest.class.getClassLoader(),
                new Class<?>[] {PersonalViewModelInterface.class}, (proxy, method, args) -> method.getName().equals("getCompline") ? comp
                        : method.getName().equals("setEstimateFinishTime") ? shown[0] = (String) args[0] : null);
        // The heat starts at 08:00 and this runner's personal start is 08:10, which the estimate
        // must count from.
        PersonalViewModel model = new PersonalViewModel(page, gson.fromJson(
                "{comp: 1, number: 1, Rolls: 1, startTime: '08:00:00.00', BstartTime: '08:10:00.00'}", LineInEnrollment.class));
        // The model's public fields are set directly, taking the place of the data the page would
        // otherwise load.
        model.lineInChipAllTimes = gson.fromJson(splits, LineInChipAllTimes[].class);
        model.lineInEstimation = gson.fromJson(type.equals("tri")
                ? "[{Rolls: 1, step: 1, meters: 750}, {Rolls: 1, step: 2, meters: 750}, {Rolls: 1, step: 3, meters: 20750}, "
                        + "{Rolls: 1, step: 4, meters: 20750}, {Rolls: 1, step: 5, meters: 25750}]"
                : "[{Rolls: 1, step: 1, meters: 5000}, {Rolls: 1, step: 5, meters: 10000}]", LineInEstimation[].class);
        // The split times and meters are set before the estimate is computed from them.
        model.setSplitsTimes();
        model.setSplitsMeters();
        model.culcEstimatedFinishTime();
        return shown[0];
    }

    /** The event's results table: the launcher's events list, the event's row, its Results button. */
    static Activity results(String event) {
        // The launcher opens first and then starts the home screen, which is why next is applied
        // to it.
        Activity home = StandIn.next(StandIn.launch());
        home.findViewById(R.id.eventsBtn).performClick();
        // clickRow hands back the screen it tapped, so next returns the activity that the tap
        // started.
        Activity main = StandIn.next(clickRow(StandIn.next(home), event));
        main.findViewById(R.id.ResultBtn).performClick();
        return StandIn.next(main);
    }

    /** The page a tap on the participant's results row opens, once its splits are shown. */
    static PersonalActivity personal(Activity results, String name) {
        return loaded(StandIn.next(clickRow(results, name)));
    }

    /** The page the app's own shared link opens. */
    static PersonalActivity link(int comp, int number) {
        // Uses the same deep link that the app builds when it shares a participant.
        return link(Utils.buildDeepLink(comp, number));
    }

    static PersonalActivity link(String url) {
        // The VIEW intent opens an entry screen that then starts the page, so next gives the page
        // itself.
        return loaded(StandIn.next(StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))));
    }

    static PersonalActivity loaded(Activity page) {
        // Waiting for a count of 0 or more means the list has an adapter, even if it has no rows.
        StandIn.waitFor("the splits", () -> splits(page) >= 0);
        return (PersonalActivity) page;
    }

    /** The rows of the page's splits list, or -1 before they come. */
    static int splits(Activity page) {
        ListView splits = page.findViewById(R.id.splitsListView);
        return splits.getAdapter() == null ? -1 : splits.getAdapter().getCount();
    }

    static JSONObject participant(int comp, int number) throws Exception {
        // Reads the participant record straight from the server through StandIn.get, for
        // comparison with the page.
        return new JSONObject(StandIn.get("http://www.results-host.example/apis/getParticipant?comp=" + comp + "&number=" + number));
    }

    /** The recycler's item at the position, bound as the page binds it. */
    @SuppressWarnings("unchecked")
    static View item(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a holder through the adapter, as the recycler does. The item is built
        // even if it is off screen, and it is not attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static int width(Activity screen, int id) {
        Drawable image = ((ImageView) screen.findViewById(id)).getDrawable();
        // Returns 0 when the view has no drawable or holds a non-bitmap drawable, because
        // instanceof is false for null.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : 0;
    }

    /** Waits for the screen's list to show a row with the text, and taps it. */
    static Activity clickRow(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.listview);
        // Waits because the rows arrive asynchronously, then searches again for the index once the
        // row exists.
        StandIn.waitFor("a row showing " + text, () -> row(list, text) >= 0);
        int at = row(list, text);
        // The row's position is passed as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        return screen;
    }

    static int row(ListView list, String text) {
        // The adapter is checked on each pass, so a list without one gives -1. Otherwise the first
        // matching row wins.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) return i;
        }
        return -1;
    }

    static boolean shows(View view, String text) {
        // Any TextView, including buttons, matches when its text contains the string. Groups are
        // searched depth-first in child order.
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
