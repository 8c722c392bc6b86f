/*
 * Shows the winners list for one roll of a competition and lets the user switch rolls, refresh,
 * mark favorites and open a participant's page. onCreate decodes the roll list, the competition
 * line and the estimation lines from JSON intent extras, then SELECT asks ApiManager for the
 * winners of a roll. The main-thread handler gets the result and marks each winner as favorite or
 * not from the SQLite favorites of this competition. It then installs a fresh adapter. Favorites
 * are read again on taps and on resume so the list follows changes made here or elsewhere.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.LeadersAdapter;
import com.dravitro.ilank.goldfish.interfaces.LeadersAdapterInteface;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.Winner;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class LeadersActivity extends BaseActivity implements LeadersAdapterInteface {

    /**
     * Rows of the last successful response; stays null until the first one arrives, and onResume
     * and the click callbacks index into it.
     */
    Winner[] winners;
    RecyclerView winnersRecycler;
    Handler handler;
    /**
     * True until the spinner's first selection event has been swallowed.
     */
    boolean roolStart = true;
    LineInComproll[] lineInComproll;
    LineInMain compLine;
    SqliteDB sqliteDB;
    /**
     * Bib numbers stored as favorites, refilled by getFavoriates before every favorite check.
     */
    int[] favorBibs;
    Spinner spinnerRolls;
    Button refresh, refreshLogo;
    /**
     * True only until the first onResume, which directly follows onCreate.
     */
    boolean started = true;
    /**
     * Roll number (not spinner position) that the refresh buttons request again.
     */
    int selectedRoll = 1;
    LineInEstimation[] lineInEstimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaders);
        spinnerRolls = findViewById(R.id.spinnerRolls);
        refresh = findViewById(R.id.refresh);
        refreshLogo = findViewById(R.id.refreshLogo);
        progressBar = findViewById(R.id.progressBar);
        winnersRecycler = findViewById(R.id.winnersRecycler);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        Gson gson = new Gson();

        // The three extras must be present and valid JSON; compLine is used at once for the title
        // and later for every request.
        lineInComproll = gson.fromJson(getIntent().getStringExtra("MyObjectAsString3"), LineInComproll[].class);
        compLine = gson.fromJson(getIntent().getStringExtra("MyObjectAsString"), LineInMain.class);
        lineInEstimation = gson.fromJson(getIntent().getStringExtra("lineInEstimationStr"), LineInEstimation[].class);
        topTitle.setText(compLine.description);
        sqliteDB = SqliteDB.getInstance();
        winnersRecycler.setLayoutManager(new LinearLayoutManager(this));
        winnersRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Runs on the main looper, so the adapter and views are changed on the UI thread whatever
        // thread ApiManager replies from.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A failed request leaves the list as it was.
                if (message.obj == null) {
                    stopAnimate();
                    return;
                }
                // winners is set before performReloadNewData creates the adapter, so once winners
                // is non-null an adapter exists, which onResume relies on.
                winners = (Winner[]) message.obj;
                performReloadNewData();
            }
        };
        // Needs at least one roll; the first one is shown first, matching spinner position 0
        // chosen in InsertoSpiner.
        selectedRoll = lineInComproll[0].Rolls;
        SELECT(selectedRoll, false);
        InsertoSpiner(1, 2, 0);

        spinnerRolls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // skip the selection event fired when the spinner is first populated
                if (roolStart) {
                    roolStart = false;
                    return;
                }
                String ROW_ITEM = spinnerRolls.getSelectedItem().toString();
                // Spinner rows are built in lineInComproll order, so the position maps straight to
                // its roll.
                int Hroll = lineInComproll[position].Rolls;
                selectedRoll = Hroll;
                SELECT(Hroll, false);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
                Toast.makeText(LeadersActivity.this, "nothinhg ", Toast.LENGTH_SHORT).show();
            }
        });
        refresh.setOnClickListener((v)-> SELECT(selectedRoll, true));
        refreshLogo.setOnClickListener((v)-> SELECT(selectedRoll, true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate, where no adapter exists yet; later resumes recheck
        // favorites that may have changed in another screen, once the winners have come.
        if (started) {
            started =false;
        }else if (winners != null) {
            updateFavorites();
            Objects.requireNonNull(winnersRecycler.getAdapter()).notifyDataSetChanged();
        }

    }
    private void performReloadNewData(){
        updateFavorites();
        setLeadersAdaprter();
        stopAnimate();
    }
    private void setLeadersAdaprter() {
        LeadersAdapter leadersAdapter = new LeadersAdapter(winners, this);
        winnersRecycler.setAdapter(leadersAdapter);
    }
    /**
     * Reloads favorites from the database first, then sets isFavorite on every row, header rows
     * included.
     */
    public void updateFavorites() {
        getFavoriates();
        for (Winner winner : winners) {
            winner.isFavorite = isFavoriate(winner.number) == 1;
        }
    }
    /**
     * Linear scan that returns 1 when the bib is among the stored favorites and 0 otherwise;
     * favorBibs must already be loaded.
     */
    public int isFavoriate(int bib) {
        int i = 0;
        for (; i < favorBibs.length; ++i) {
            if (favorBibs[i] == bib)
                return 1;
        }
        return 0;
    }

    public void getFavoriates() {
        // Favorites are kept per competition and union pair, so each competition has its own set.
        Cursor res = sqliteDB.getData(compLine.comp,compLine.union);
        List<String> list = new LinkedList();
        if (res.moveToFirst()) {
            do {
                list.add(res.getString(res.getColumnIndex("number")));
            } while (res.moveToNext());
        }
        res.close();
        // Each stored number is parsed as an int; an empty cursor gives an empty array, so no row
        // is marked.
        int[] storedBibs = new int[list.size()];
        int i = 0;
        for (String str : list) {
            storedBibs[i++] = Integer.parseInt(str);
        }
        this.favorBibs = storedBibs;

    }

    /**
     * Starts the progress animation; the refresh buttons also spin the logo, and stopAnimate ends
     * both when the handler gets a reply.
     */
    public void SELECT(int Roll, boolean fromRefresh) {
        startAnimate();
        if(fromRefresh){
            animateRefresh();
        }
        // in a union competition, rolls other than the first belong to the other competition
        int comp = ((compLine.union > 0 && Roll != 1) ? compLine.other : compLine).comp;
        String url = "https://www.results-feed.example/apis/getWinersRest2/?restPassword=" + MyApplication.restPassword + "&comp=" + comp + "&Rolls=" + Roll;
        ApiManager.performRequest(url, handler, 2, ApiManager.RequestType.winner);
    }

    /**
     * Fills the spinner with each roll's Description in array order, then selects position
     * selectedOrder.
     */
    public void InsertoSpiner(int kind, int count, int selectedOrder) {
        int i = 0;

        String[] rows = new String[this.lineInComproll.length];
        for (i = 0; i < rows.length; ++i) {
            rows[i] = "";
        }
        for (i = 0; i < rows.length; ++i) {
            rows[i] = (this.lineInComproll[i]).Description;
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter(this, R.layout.spinner_item1, rows);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.drop_down1);
        // attaching data adapter to spinner
        spinnerRolls.setAdapter(dataAdapter);
        spinnerRolls.setSelection(selectedOrder);
    }

    public void goToPersonal(LineInEnrollment participant) {
        // The competition line is passed on as a new LineInMain built from the current one.
        LineInMain mainCompLine = new LineInMain(this.compLine);

        Intent i = new Intent(this, PersonalActivity.class);
        // A non-empty Field41 replaces the participant's img before the participant is sent as
        // JSON.
        if (!participant.Field41.equals("")) {
            participant.img = participant.Field41;
        }
        Gson gson = new Gson();
        String json = gson.toJson(participant);
        String compLineStr = gson.toJson(mainCompLine);
        String lineInComprollStr = gson.toJson(this.lineInComproll);
        // The next screen gets the roll list, the estimation lines and the competition again,
        // under its own extra keys.
        i.putExtra("lineInEstimationStr",gson. toJson(lineInEstimation));
        i.putExtra("lineInComprollStr",lineInComprollStr);
        i.putExtra("MyObjectAsString", json);
        i.putExtra("comp",""+mainCompLine.comp);
        i.putExtra("compline",compLineStr);
        startActivity(i);
    }

    private void animateRefresh() {
        refreshLogo.startAnimation(Utils.rotation);
    }

    @Override
    public void stopAnimate() {
        super.stopAnimate();
        // Also clears the refresh logo's rotation, which the base class does not know about.
        refreshLogo.setAnimation(null);
    }

    @Override
    public void imgClicked(int position) {
        // Toggles the tapped winner in the database, rereads all favorites and redraws; any
        // exception is caught and dropped, leaving the list as it was.
        try{
            Winner winner = winners[position];
            SqliteDB.getInstance().toggleFavForParticipant(winner);
            updateFavorites();
            winnersRecycler.getAdapter().notifyDataSetChanged();
        }catch (Exception e){}
    }

    @Override
    public void cellClicked(int position) {
        Winner winner = winners[position];
        // Header rows only group the list and do not open a personal page.
        if(winner.type == Winner.WinnerType.header){
            return;
        }
        goToPersonal(winner);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
