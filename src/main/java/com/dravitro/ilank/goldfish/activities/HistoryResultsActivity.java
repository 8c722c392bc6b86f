/*
 * Lists a person's history result entries and opens a detail screen for the tapped one. Entries
 * arrive as a JSON array in the launching intent or later in a local broadcast. Either path stores
 * them in the shared array and rebuilds the adapter through setAdapter, and neither path filters
 * them. The receiver is registered in onCreate after the intent is read, unregisters itself once a
 * payload arrives, and is unregistered again in onDestroy. cellClicked turns the tapped entry back
 * into JSON strings for the next screen.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.HistoryResultsAdapter;
import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.EnrollmentAndComp;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.utils.Utils;

public class HistoryResultsActivity extends BaseActivity implements HistoryAdapterInterface {

    RecyclerView recyclerView;
    String fullName;
    /**
     * Indexed by the adapter's positions, so cellClicked reads the tapped entry directly.
     */
    EnrollmentAndComp[] enrollmentAndComps;

    /**
     * A broadcast missing the JSON extra is skipped and the receiver stays registered. The first
     * one carrying the extra unregisters the receiver, so a broadcast fills the list at most once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String enrollmentAndCompsJS = intent.getStringExtra("enrollmentAndCompsJS");
            if (enrollmentAndCompsJS == null)
                return;
            LocalBroadcastManager.getInstance(HistoryResultsActivity.this).unregisterReceiver(receiver);
            Gson gson = new Gson();
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsJS, EnrollmentAndComp[].class);
            setAdapter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_results);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        fullName = getIntent().getStringExtra("fullName");
        topTitle.setText(fullName);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        Gson gson = new Gson();
        String enrollmentAndCompsJS = getIntent().getStringExtra("enrollmentAndCompsJS");
        if (enrollmentAndCompsJS != null) {
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsJS, EnrollmentAndComp[].class);
            setAdapter();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(Utils.BroadcastMessage.enrollmentAndCompsCome.name()));
    }

    private void setAdapter(){
        // Returns early until data has come from the intent or the broadcast.
        if (enrollmentAndComps == null)
            return;
        HistoryResultsAdapter adapter = new HistoryResultsAdapter(enrollmentAndComps, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void cellClicked(int position) {
        // The position comes from the adapter built over this same array, so it falls within its
        // bounds.
        LineInEnrollment lineInEnrollment = enrollmentAndComps[position].lineInEnrollment;
        LineInMain compline = enrollmentAndComps[position].compline;

        Intent intent = new Intent(this, PersonalActivity.class);
        Gson gson = new Gson();
        // Both parts of the entry are sent as JSON strings, and the comp value is also sent on its
        // own as text by appending an empty string.
        String json = gson.toJson(lineInEnrollment);
        String compLineJson = gson.toJson(compline);
        intent.putExtra("MyObjectAsString", json);
        intent.putExtra("comp", compline.comp + "");
        intent.putExtra("compline", compLineJson);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kept through pauses, so data that comes while the screen is paused still fills it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
