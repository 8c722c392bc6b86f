/*
 * Robolectric tests for the comments on a personal page. The rows are read through numbers(): ".n"
 * marks the n-th thread and "<" marks a reply under the thread above it. New comments are written
 * through send() and reply(). Server-side results are read from StandIn state "commentsAdded",
 * where parentid 0 marks a top-level comment and otherwise holds the parent's server id. The tests
 * check thread order, the refusal of too-short fields, that only threads can be replied to, and
 * where an orphan reply goes.
 */
package com.dravitro.ilank.goldfish;

import static com.dravitro.ilank.goldfish.PersonalTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.models.Comment;
import com.dravitro.ilank.goldfish.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void resetServer() {
        StandIn.control("reset");
    }

    @Test
    public void commentsShowInThreadsAndNewOnesReachTheServerAndTheResultsRow() throws Exception {
        Activity results = results("Goldfish Night Run");
        PersonalActivity page = personal(results, "Dana Levi");
        StandIn.control("fail?path=/apis/getEnrollmentREST");   // the results row learns only from the page
        RecyclerView comments = page.findViewById(R.id.commentsRecyclerView);
        // Loaded order: thread 1, its reply, then thread 2.
        StandIn.waitFor("the comments", () -> numbers(comments).equals(".1 < .2"));

        page.findViewById(R.id.commentBigBtn).performClick();
        // The big form posts a top-level comment, while reply() on row 0 posts under the first
        // thread.
        send(page.findViewById(R.id.editLayout), R.id.sendBtnBig, "Ron", "Bravo");
        reply(comments, 0, "Dana", "Thanks");
        StandIn.waitFor("both comments at the server", () -> added().length() == 2);

        // Thread 1 now has two replies (the old one and "Thanks"). Thread 2 follows, and the new
        // thread "Bravo" comes last as .3.
        assertEquals(".1 < < .2 .3", numbers(comments));
        assertEquals(0, added("Bravo").getInt("parentid"));
        assertEquals(1, added("Thanks").getInt("parentid"));
        ListView rows = results.findViewById(R.id.listview);
        View dana = rows.getAdapter().getView(row(rows, "Dana Levi"), null, rows);
        // The badge shows 5: the three loaded comments plus the two just sent.
        assertEquals("5", ((TextView) dana.findViewById(R.id.badgeLabel)).getText().toString());
    }

    @Test
    public void repliesGoUnderTopLevelCommentsByTheirServerIdAndShortFieldsAreRefused() throws Exception {
        PersonalActivity page = link(101, 101);
        RecyclerView comments = page.findViewById(R.id.commentsRecyclerView);
        StandIn.waitFor("the comments", () -> numbers(comments).equals(".1 < .2"));
        // Tapping a row's top area opens it. Row 1 is a reply and row 0 is a thread.
        comment(comments, 1).findViewById(R.id.topRelative).performClick();
        comment(comments, 0).findViewById(R.id.topRelative).performClick();
        // Only thread rows offer a reply button.
        assertEquals(View.GONE, comment(comments, 1).findViewById(R.id.replyBtn).getVisibility());
        assertEquals(View.VISIBLE, comment(comments, 0).findViewById(R.id.replyBtn).getVisibility());

        page.findViewById(R.id.commentBigBtn).performClick();
        View form = page.findViewById(R.id.editLayout);
        // The name "R" here and the title "B" on the next line are too short and are refused. Only
        // the third send reaches the server, as the count of 1 confirms.
        send(form, R.id.sendBtnBig, "R", "Bravo");
        send(form, R.id.sendBtnBig, "Ron", "B");
        send(form, R.id.sendBtnBig, "Ron", "Bravo");
        // The page keeps the server's id only in memory: wait for it before replying to the new comment.
        Field shown = PersonalActivity.class.getDeclaredField("comments");
        shown.setAccessible(true);
        // The new comment sits at index 3, after the three loaded ones. The test waits until it
        // has a positive id.
        StandIn.waitFor("the new comment's id", () -> idOfNewest(shown, page) > 0);
        assertEquals(1, added().length());
        // The reply with the too-short name "D" is refused. The retry fills the still-open form on
        // the same row.
        reply(comments, 3, "D", "Hi");
        send(comment(comments, 3), R.id.sendBtnSmall, "Dana", "Thanks");
        StandIn.waitFor("the reply at the server", () -> added().length() == 2);

        // The reply points to the new thread's server id, not to its row position.
        assertEquals(added("Bravo").getInt("id"), added("Thanks").getInt("parentid"));
        // The reply lands under thread 3, at the end.
        assertEquals(".1 < .2 .3 <", numbers(comments));
    }

    @Test
    public void aReplyWhoseParentIsNotListedGoesLast() {
        PersonalActivity page = link(101, 101);
        RecyclerView comments = page.findViewById(R.id.commentsRecyclerView);
        StandIn.waitFor("the comments", () -> numbers(comments).equals(".1 < .2"));
        page.findViewById(R.id.mycompetitors).performClick();   // the page now hears of comments added elsewhere
        // This is a reply with id 9 to parent 7, and no listed row has id 7.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent(Utils.BroadcastMessage.participantCommentsChanged.name())
                .putExtra("number", 101).putExtra("comments", 4)
                .putExtra("commentStr", "{\"comp\":101,\"number\":101,\"id\":9,\"title\":\"Hi\",\"name\":\"Ron\",\"content\":\"\",\"creationTime\":\"1742000000000\",\"parentid\":7,\"state\":\"close\"}"));
        // The orphan reply is appended as the last row.
        StandIn.waitFor("the reply", () -> numbers(comments).equals(".1 < .2 <"));
    }

    /**
     * Reads the page's private comments array through the already-accessible field. Index 3 is the
     * first comment added after the three loaded ones.
     */
    static int idOfNewest(Field shown, PersonalActivity page) {
        try {
            return ((Comment[]) shown.get(page))[3].id;
        } catch (IllegalAccessException e) {
            // A reflection failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Opening the row shows its reply button, and clicking it brings up the inline form that
     * send() fills. comment() is called before each step so that each click reaches the view
     * currently bound at that position.
     */
    static void reply(RecyclerView comments, int position, String name, String title) {
        comment(comments, position).findViewById(R.id.topRelative).performClick();
        comment(comments, position).findViewById(R.id.replyBtn).performClick();
        send(comment(comments, position), R.id.sendBtnSmall, name, title);
    }

    /**
     * The form can be the page's big form or a comment row. The button chooses which send is
     * pressed.
     */
    static void send(View form, int button, String name, String title) {
        ((EditText) form.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) form.findViewById(R.id.titleEditText)).setText(title);
        form.findViewById(button).performClick();
    }

    /** The comment's row as the page lays it out. */
    static View comment(RecyclerView comments, int position) {
        // This always-true wait is used only to let pending work finish before measuring.
        StandIn.waitFor("the page to settle", () -> true);
        // The list is measured at 1080 px wide with unbounded height, then laid out at the
        // measured height. This way every position has a view holder, and
        // findViewHolderForAdapterPosition does not return null.
        comments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        comments.layout(0, 0, 1080, comments.getMeasuredHeight());
        return comments.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row's number: ".n" for the n-th thread, "<" for a reply. */
    static String numbers(RecyclerView comments) {
        StringBuilder out = new StringBuilder();
        // The adapter check in the loop condition gives an empty string before any comments have
        // loaded.
        for (int i = 0; comments.getAdapter() != null && i < comments.getAdapter().getItemCount(); i++) {
            out.append(i == 0 ? "" : " ").append(((TextView) item(comments, i).findViewById(R.id.numberTextView)).getText());
        }
        return out.toString();
    }

    static JSONArray added() {
        try {
            // The server's record of received comments, read fresh on each call.
            return new JSONObject(StandIn.control("state")).getJSONArray("commentsAdded");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject added(String title) throws JSONException {
        // Searches by title, and the first match wins. A missing title fails the test.
        for (int i = 0; i < added().length(); i++) {
            if (added().getJSONObject(i).getString("title").equals(title)) return added().getJSONObject(i);
        }
        throw new AssertionError("no comment " + title + " at the server");
    }
}
