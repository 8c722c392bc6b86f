/*
 * Lists the current user's participants, with a spinner to reorder them. On create it titles the
 * screen with the user's Aguda name, starts a REST fetch that stores its result in
 * narrowParticipants, and binds the spinner. Each spinner selection sorts that same array in place
 * and rebuilds the adapter from it. Tapping a row converts the participant at that index into a
 * LineInEnrollment and opens ZoneAreaActivity with it.
 */
package com.dravitro.ilank.goldfish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.activities.BaseActivity;
import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.dravitro.ilank.goldfish.adapters.MySpotahimAdapter;
import com.dravitro.ilank.goldfish.enums.SortType;
import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.Aguda;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.NarrowParticipant;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Arrays;

public class MySportahimActivity extends BaseActivity  implements HistoryAdapterInterface {
    Spinner spinnerSort;
    RecyclerView recyclerView;
    /**
     * Null until the REST call succeeds; both the sort listener and setAdapter skip their work
     * while it is null.
     */
    NarrowParticipant[] narrowParticipants;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sportahim);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        recyclerView = findViewById(R.id.recyclerView);
        spinnerSort = findViewById(R.id.spinnerSort);

        // If no Aguda matches the user's number, the title keeps whatever the action bar layout
        // provides.
        Aguda aguda = Aguda.getAgudaByNumber(User.factory().getAguda());
        if (aguda != null) {
            topTitle.setText(aguda.name);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        getMySportahimRest();
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner entries come from SortType.getDescriptions(), so their positions
                // must follow the enum's declaration order for this lookup to pick the right sort.
                SortType sort = SortType.values()[position];
                // The spinner also reports its initial selection once its adapter is set, which
                // can happen before the REST data arrives; there is nothing to sort then.
                if (narrowParticipants == null) {
                    return;
                }
               // Sorting happens in place on the shared array, so the next selection starts from
               // this order rather than from the server's.
               switch (sort) {
                   case Pname:
                       Arrays.sort(narrowParticipants, (lhs, rhs) -> lhs.Pname.compareTo(rhs.Pname));
                 break;
                   case Fname:
                       Arrays.sort(narrowParticipants, (lhs, rhs) -> lhs.Fname.compareTo(rhs.Fname));
                       break;
                   case birth:
                       Arrays.sort(narrowParticipants, (lhs, rhs) -> lhs.birth.compareTo(rhs.birth));
                       break;
               }

               // Skipped for birth, so only the two name orders get the grouping pass below.
               if (sort != SortType.birth) {
                   // non-alphanumeric names first; the stable sort keeps the previous order otherwise
                   Arrays.sort(narrowParticipants, (lhs, rhs) -> {
                       boolean lhsAlphaNumeric = Utils.isAlphaNumeric(lhs.Pname, false);
                       boolean rhsAlphaNumeric = Utils.isAlphaNumeric(rhs.Pname, false);
                       if (!lhsAlphaNumeric && rhsAlphaNumeric) {
                           return -1;
                       } else if (lhsAlphaNumeric && !rhsAlphaNumeric) {
                           return 1;
                       } else {
                           // leave alphabetical sort as is.
                           return 0;
                       }
                   });
               }

                // A fresh adapter is built from the re-sorted array, and the view jumps back to
                // the first row.
                setAdapter();
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        setuopSpinnerAdapter();
    }

    private void setuopSpinnerAdapter() {
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item1, SortType.getDescriptions());
        adapter.setDropDownViewResource(R.layout.drop_down1);
        spinnerSort.setAdapter(adapter);
    }

    private void getMySportahimRest() {
        // Assigns the result and shows it in server order; a spinner choice made before this point
        // is not re-applied.
        ApiManager.getMySportahimRest( narrowParticipants -> {
            this.narrowParticipants = narrowParticipants;
            setAdapter();

            return null;
        }, error -> {
            // Any failure only shows a generic alert; narrowParticipants stays null and the list
            // stays empty.
            Utils.displayAlert(this, "unknown error", "");
            return null;
        });
    }

    private void setAdapter() {
        if (narrowParticipants == null) {
            return;
        }
        recyclerView.setAdapter(new MySpotahimAdapter(narrowParticipants, this));
    }

    @Override
    public void cellClicked(int position) {
        LineInEnrollment participant = new LineInEnrollment(narrowParticipants[position]);

        Intent intent = new Intent(MySportahimActivity.this,ZoneAreaActivity.class);
        // Gson serialises the converted LineInEnrollment, not the NarrowParticipant, so
        // ZoneAreaActivity receives the enrollment form under the participantStr extra.
        String participantStr = new Gson().toJson(participant);

        intent.putExtra("participantStr", participantStr);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

}
