/*
 * Lists the participants the user starred for one event and opens a chosen one in
 * PersonalActivity. The event line, roll array and estimation array arrive as Gson extras.
 * getFavoriates reads the starred bib numbers from SqliteDB for the event's comp and union. SELECT
 * sends them to the favorites request, and the reply reaches the handler with arg1 1, where it
 * fills parallel arrays for ListVieaAdapter8. On each resume after the first, updateFavorites
 * rereads the stars and rebuilds the adapter.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.ListVieaAdapter8;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

import java.util.Iterator;
import java.util.LinkedList;

public class FavoriteActivity extends BaseActivity {

    /**
     * Parallel per-row arrays: index i in each one describes lineInEnrollment[i].
     */
    String[] data, images, results;
    Handler handler;
    ListView listview;
    LineInEnrollment[] lineInEnrollment;
    LineInComproll[] lineInComproll;
    LineInEstimation[] lineInEstimation;
    SqliteDB sqliteDB;
    int[] comps, bibs, favoriates, favorBibs;
    LineInMain compline;
    /**
     * True until the first onResume, which follows onCreate and must not reload.
     */
    boolean started = true;
    TextView nofav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        listview = findViewById(R.id.listview);
        nofav = findViewById(R.id.nofav);
        progressBar = findViewById(R.id.progressBar);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        Gson gson = new Gson();
        String complineStr = getIntent().getStringExtra("compline");
        String comprollStr = getIntent().getStringExtra("lineInComprollStr");
        String estimationStr = getIntent().getStringExtra("lineInEstimationStr");
        lineInEstimation = gson.fromJson(estimationStr, LineInEstimation[].class);
        compline = gson.fromJson(complineStr, LineInMain.class);
        lineInComproll = gson.fromJson(comprollStr, LineInComproll[].class);

        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Only favorites replies, sent with arg1 1 by SELECT, are handled.
                if (message.arg1 != 1) {
                    return;
                }

                if (Looper.myLooper() == Looper.getMainLooper()) {
                    int len = 0;
                    // A failed cast or a null reply shows a connection toast and finishes the
                    // activity; len then stays 0, so the arrays below are still created empty.
                    try {
                        lineInEnrollment = (LineInEnrollment[]) message.obj;
                        len = lineInEnrollment.length;
                    } catch (Exception e) {
                        BackAndToast("please check your internet connection");
                    }
                    data = new String[len];
                    images = new String[len];
                    results = new String[len];
                    bibs = new int[len];
                    favoriates = new int[len];
                    comps = new int[len];
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                            images[i] = "" + lineInEnrollment[i].SectionPlace;
                            results[i] = lineInEnrollment[i].score;
                            bibs[i] = lineInEnrollment[i].number;
                            // Every returned participant was requested because its bib is starred,
                            // so each row starts starred.
                            favoriates[i] = 1;
                            comps[i] = lineInEnrollment[i].comp;
                        }
                    } else {
                        data = new String[0];
                        images = new String[0];
                        results = new String[0];
                        favoriates = new int[0];
                        comps = new int[0];
                    }
                    // sqliteDB is assigned in onCreate before SELECT sends the request, so it is
                    // set by the time this reply arrives.
                    ListVieaAdapter8 lva = new ListVieaAdapter8
                            (FavoriteActivity.this, images, data, results,
                                    bibs, favoriates, compline.comp, sqliteDB, comps);
                    listview.setAdapter(lva);
                    stopAnimate();
                }
            }
        };

        listview.setOnItemClickListener((a, v, position, id) -> {
            // Opens the participant's page, passing a LineInMain built from compline, the roll and
            // estimation arrays as JSON, and the comp number as a string.
            LineInMain line = new LineInMain(compline);

            Gson gson1 = new Gson();
            String participantJson = gson1.toJson(lineInEnrollment[position]);
            String complineJson = gson1.toJson(line);
            String comprollJson = gson1.toJson(lineInComproll);
            String estimationJson = gson1.toJson(lineInEstimation);

            Intent i = new Intent(FavoriteActivity.this, PersonalActivity.class);

            i.putExtra("lineInEstimationStr", estimationJson);
            i.putExtra("lineInComprollStr", comprollJson);
            i.putExtra("MyObjectAsString", participantJson);
            i.putExtra("comp", "" + line.comp);
            i.putExtra("compline", complineJson);
            startActivity(i);
        });

        if (SharedPreferencesManager.appLanguage.equals("H")) {
            topTitle.setText("המועדפים שלי");
        } else {
            topTitle.setText("My Favorites");
            nofav.setText("no Favorites found for this Event\nmark the stars in the results page");
        }

        sqliteDB = SqliteDB.getInstance();
        getFavoriates();
        // With no starred bib, no request is made and the empty-state text is shown.
        if (favorBibs != null) {
            if (favorBibs.length > 0) {
                SELECT(favorBibs);
            } else {
                nofav.setVisibility(View.VISIBLE);
            }
        } else {
            nofav.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (started) {
            started = false;
        } else {
            updateFavorites();
        }
    }

    /**
     * Rereads the starred bibs, marks each row 1 or 0 by whether its bib is still starred, then
     * rebuilds the adapter. Rows are not removed, so an unstarred participant stays listed without
     * a star. Nothing happens before the first reply, while bibs is still null.
     */
    public void updateFavorites() {
        getFavoriates();
        if (bibs != null) {
            for (int i = 0; i < bibs.length; i++) {
                if (isFavoriate(bibs[i]) == 1) {
                    favoriates[i] = 1;
                } else {
                    favoriates[i] = 0;
                }
            }

            ListVieaAdapter8 lva = new ListVieaAdapter8
                    (this, images, data, results, bibs,
                            favoriates, compline.comp, sqliteDB, comps);
            listview.setAdapter(lva);
        }
    }

    /**
     * Linear scan of favorBibs that returns 1 when the bib is found and 0 otherwise.
     */
    public int isFavoriate(int bib) {
        int ret = 0;
        for (int i = 0; i < favorBibs.length; i++) {
            if (favorBibs[i] == bib) {
                ret = 1;
                break;
            }
        }
        return ret;
    }

    /**
     * Joins the bibs into a bracketed, comma-separated list, so bibs 5, 12 and 40 give
     * "[5,12,40]", and sends it with the event's comp and union; onCreate calls this only with at
     * least one bib.
     */
    public void SELECT(int[] BIBS) {
        startAnimate();
        String bibList = "[";
        for (int i = 0; i < BIBS.length; i++) {
            if (i < BIBS.length - 1) {
                bibList = bibList + BIBS[i] + ",";
            } else {
                bibList = bibList + BIBS[i] + "]";
            }
        }
        String url = "https://www.racetiming.example/apis/getFavoritesRest/?restPassword="
                + MyApplication.restPassword + "&comp=" + compline.comp
                + "&comp2=" + compline.union + "&data=" + bibList + "&onlyFinished=0";
        ApiManager.performRequest(url, handler, 1, ApiManager.RequestType.enrollment);
    }

    public void getFavoriates() {
        // Reads the number column of every stored row for this comp and union, in cursor order,
        // and parses each one as an int into favorBibs.
        Cursor cursor = sqliteDB.getData(compline.comp, compline.union);
        LinkedList<String> ret = new LinkedList<>();

        if (cursor.moveToFirst()) {
            do {
                String bib = cursor.getString(cursor.getColumnIndex("number"));
                ret.add(bib);
            } while (cursor.moveToNext());
        }
        cursor.close();
        int[] retur = new int[ret.size()];
        Iterator<String> iterator = ret.iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            retur[i] = Integer.parseInt(iterator.next());
        }
        favorBibs = retur;
    }

    public void BackAndToast(String str) {
        // The toast uses the application context because this activity finishes right after
        // showing it.
        Toast.makeText(MyApplication.factory().getAppContext(), str, Toast.LENGTH_LONG).show();
        stopAnimate();
        finish();
    }

}
