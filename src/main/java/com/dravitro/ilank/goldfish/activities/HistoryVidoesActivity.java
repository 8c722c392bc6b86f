/*
 * Lists a person's history entries that have a video and opens the chosen one in a web video
 * screen. It reuses the image history layout and the image adapter, passing true as the adapter's
 * third argument. Entries come as a JSON array from the launching intent or from a later local
 * broadcast. The receiver, registered in onCreate, unregisters itself after the first payload, and
 * only broadcast entries are narrowed to those with a usable video name.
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
import com.dravitro.ilank.goldfish.adapters.HistoryImagesAdapter;
import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.EnrollmentAndComp;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Arrays;

public class HistoryVidoesActivity extends BaseActivity implements HistoryAdapterInterface {

    RecyclerView recyclerView;
    String fullName;
    EnrollmentAndComp[] enrollmentAndComps;

    /**
     * Skips broadcasts without the JSON extra. The first broadcast that has one ends the
     * subscription, so a broadcast replaces the list at most once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String enrollmentAndCompsJS = intent.getStringExtra("enrollmentAndCompsJS");
            if (enrollmentAndCompsJS == null)
                return;
            LocalBroadcastManager.getInstance(HistoryVidoesActivity.this).unregisterReceiver(receiver);
            Gson gson = new Gson();
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsJS, EnrollmentAndComp[].class);
            // Drops entries whose video is empty or equals "general.mp4"; of the videos "",
            // "general.mp4" and "7.mp4", only the last stays.
            enrollmentAndComps = Arrays.stream(enrollmentAndComps).filter(k-> !k.lineInEnrollment.video.isEmpty() && !k.lineInEnrollment.video.equals("general.mp4")).toArray(EnrollmentAndComp[]::new);
            setAdapter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_images);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        fullName = getIntent().getStringExtra("fullName");
        topTitle.setText(fullName);
        String enrollmentAndCompsJS = getIntent().getStringExtra("enrollmentAndCompsJS");
        if (enrollmentAndCompsJS != null) {
            Gson gson = new Gson();
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsJS, EnrollmentAndComp[].class);
            setAdapter();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(Utils.BroadcastMessage.enrollmentAndCompsCome.name()));

    }

    private void setAdapter(){
        if (enrollmentAndComps == null)
            return;
        HistoryImagesAdapter adapter = new HistoryImagesAdapter(enrollmentAndComps, this, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver here as well, in case no payload came before the screen closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void cellClicked(int position) {
        EnrollmentAndComp enrollmentAndComp = enrollmentAndComps[position];
        // The address is built from the compline's access value and the entry's number, not from
        // the stored video name; access 12 and number 7 give ".../videoapp/12/7.mp4".
        String url = "http://www.video-host.example/video/videoapp/" + enrollmentAndComp.compline.access + "/" + enrollmentAndComp.lineInEnrollment.number +".mp4";
        Intent intent = new Intent(this, WebVideoActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
