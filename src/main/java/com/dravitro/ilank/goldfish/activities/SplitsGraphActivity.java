/*
 * Shows a participant's race splits as consecutive legs in a list. The splits, the competition
 * line and the participant arrive as JSON intent extras, which Gson decodes. setLegs may first
 * prepend a synthetic "Gun Start" split, then pairs neighbouring splits into Leg objects and marks
 * the slowest and the fastest leg. SplitsGraphAdapter receives both the split array and the leg
 * array.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.SplitsGraphAdapter;
import com.dravitro.ilank.goldfish.interfaces.SplitsGraphAdapterInterface;
import com.dravitro.ilank.goldfish.models.Leg;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Culculator;

import java.util.LinkedList;
import java.util.List;

public class SplitsGraphActivity extends BaseActivity implements SplitsGraphAdapterInterface {

    /**
     * May be replaced by a one-longer array when a start split is prepended.
     */
    LineInChipAllTimes[] splits;
    /**
     * Stays null when there are fewer than two splits, since no leg can be formed.
     */
    Leg[] legs;

    LineInMain compLine;
    LineInEnrollment participant;

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splits_graph);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);

        String topTtitleStr = SharedPreferencesManager.appLanguage.equals("H") ? "תצוגת ספליטים רחבה" : "full detailed view";
        topTitle.setText(topTtitleStr);

        Gson gson = new Gson();
        String splitsStr = getIntent().getStringExtra("splitsStr");
        String compLineStr = getIntent().getStringExtra("compLineStr");
        String participantStr = getIntent().getStringExtra("participantStr");

        splits = gson.fromJson(splitsStr, LineInChipAllTimes[].class);
        participant = gson.fromJson(participantStr, LineInEnrollment.class);
        compLine = gson.fromJson(compLineStr, LineInMain.class);

        // Must run before the adapter is built, because it can replace splits and it fills legs.
        setLegs();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SplitsGraphAdapter adapter = new SplitsGraphAdapter(splits, legs, this);
        recyclerView.setAdapter(adapter);
    }

    /*
    GunStart is not always pressent, so for this case we make a split called Gun Start and add it at the start of the splits array to be displayed on the graph
     */
    private void addStartSplitIfNeeded() {
        // The start split is added only when SplitsPersonal is 0 and BstartTime is the empty
        // string; BstartTime must not be null here.
        if (compLine.SplitsPersonal != 0 || !participant.BstartTime.equals("")) {
            return;
        }

        // Built from the participant's chip and startTime, with zero meters and a race time of
        // zero.
        LineInChipAllTimes gunStartSplit = new LineInChipAllTimes(participant.chip, 0, "Gun Start", participant.startTime);
        gunStartSplit.meters = 0;
        gunStartSplit.raceTime = "00:00:00";
        gunStartSplit.israelTime = Culculator.sandwich24("00:00:00.00", gunStartSplit.Time);

        // Shifts every split up one slot; for example, three splits become four, with the
        // originals at indexes 1 to 3.
        LineInChipAllTimes[] newSplits = new LineInChipAllTimes[splits.length + 1];

        newSplits[0] = gunStartSplit;

        for (int i= 0; i<splits.length; i++) {
            newSplits[i + 1] = splits[i];
        }

        splits = newSplits;
    }

    private void setLegs() {

        addStartSplitIfNeeded();

        // Fewer than two splits yield no leg, so legs is left null.
        if (splits.length < 2) {
            return;
        }

        List<Leg> legList = new LinkedList<>();

        // Each leg spans two neighbouring splits, so n splits give n-1 legs; for example, four
        // splits give three legs.
        for (int i=1; i<splits.length; i++) {
            Leg leg = new Leg(splits[i-1], splits[i]);

            legList.add(leg);
        }

        legs = new Leg[legList.size()];
        legList.toArray(legs);

        // With only one or two legs, none is marked slowest or fastest.
        if (legList.size() < 3) {
            return;
        }

        // The scan starts at 1000 and 0 and uses strict comparisons, so among equal speeds the
        // first leg wins; for kmh 10, 12, 10 the slowest index is 0 and the fastest is 1.
        float minVal = 1000;
        int minValIndex = 0;
        float maxVal = 0;
        int maxValIndex = 0;

        for (int i=0; i<legs.length; i++) {
            Leg leg = legs[i];

            if (leg.kmh < minVal) {
                minVal = leg.kmh;
                minValIndex = i;
            }

            if (leg.kmh > maxVal) {
                maxVal = leg.kmh;
                maxValIndex = i;
            }
        }

        // If the slowest and the fastest land on the same leg, the fastets value, written second,
        // is the one kept.
        legs[minValIndex].quality = Leg.LegQuality.slower;
        legs[maxValIndex].quality = Leg.LegQuality.fastets;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
