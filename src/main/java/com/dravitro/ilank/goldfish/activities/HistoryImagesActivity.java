/*
 * Lists a person's history entries that have an image and opens a full-screen slider over them
 * when one is tapped. Entries arrive as a JSON array, either in the launching intent (read in
 * onCreate) or later in a local broadcast handled by the receiver. Both paths fill the same array
 * and rebuild the adapter through setAdapter. The receiver is registered in onCreate after the
 * intent is read and removes itself once it has handled a payload; onDestroy removes it again in
 * case none came. Entries from the intent are shown as given, while broadcast entries are first
 * narrowed to those with a non-empty image name.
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
import com.dravitro.ilank.goldfish.enums.ProductKind;
import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.EnrollmentAndComp;
import com.dravitro.ilank.goldfish.models.ImageProduct;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Arrays;

public class HistoryImagesActivity extends BaseActivity implements HistoryAdapterInterface {

    RecyclerView recyclerView;
    String fullName;
    /**
     * Shared by the adapter and cellClicked, so an adapter position indexes straight into this
     * array.
     */
    EnrollmentAndComp[] enrollmentAndComps;

    /**
     * Broadcasts without the JSON extra are ignored and leave the receiver listening. The first
     * one that has the extra unregisters the receiver, so later broadcasts cannot replace the
     * list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String enrollmentAndCompsJS = intent.getStringExtra("enrollmentAndCompsJS");
            if (enrollmentAndCompsJS == null)
                return;
            LocalBroadcastManager.getInstance(HistoryImagesActivity.this).unregisterReceiver(receiver);
            Gson gson = new Gson();
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsJS, EnrollmentAndComp[].class);
            // Keeps only entries whose image name is non-empty; for images "a.jpg", "" and "b.jpg"
            // the list shows two rows.
            enrollmentAndComps = Arrays.stream(enrollmentAndComps).filter(k-> !k.lineInEnrollment.img.isEmpty()).toArray(EnrollmentAndComp[]::new);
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
        // Nothing is shown until one of the two sources has supplied data.
        if (enrollmentAndComps == null)
            return;
        // The third argument is false here; the video history screen passes true to this same
        // adapter.
        HistoryImagesAdapter adapter = new HistoryImagesAdapter(enrollmentAndComps, this, false);
        recyclerView.setAdapter(adapter);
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

    @Override
    public void cellClicked(int position) {

        // Builds one product per entry in the same order, so the tapped position is also the
        // slider's start index.
        ImageProduct[] imageProducts = new ImageProduct[enrollmentAndComps.length];
        for (int i = 0; i < enrollmentAndComps.length; i++) {
            EnrollmentAndComp enrollmentAndComp = enrollmentAndComps[i];
            ImageProduct imageProduct = new ImageProduct( ProductKind.raceImage, enrollmentAndComp.lineInEnrollment.img, enrollmentAndComp.compline.access, enrollmentAndComp.bitmap, enrollmentAndComp.compline.description);
            imageProducts[i] = imageProduct;
        }

        Intent intent = new Intent(this, SliderActivity.class);
        intent.putExtra("sliderableItems", imageProducts);
        intent.putExtra("startPosition", position);
        intent.putExtra("canBuy", true);
        startActivity(intent);
    }
}
