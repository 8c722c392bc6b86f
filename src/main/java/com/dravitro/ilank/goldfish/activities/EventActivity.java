/*
 * Shows a paged, searchable list of events and opens a chosen event in MainActivity. Each page
 * load goes through getMAin, which starts the progress animation and passes the text query, page
 * number, type filter and year filter to ApiManager.getMAin. compsCome then strips a trailing
 * count row, rebuilds the page spinner and fills the list. Picking a row requests that event's
 * combined data through getCompSmart; the reply reaches the main-thread handler with arg1 2 and is
 * passed to MainActivity as Gson extras. The start and can-select flags absorb selection callbacks
 * that spinners fire after code resets them, so only user picks reload.
 */
package com.dravitro.ilank.goldfish.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.EventsAdapter;
import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.Combine;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Arrays;

public class EventActivity extends BaseActivity {

    Button NextBtn, PrevBtn, SearchBtn;
    /**
     * Rows of the current page, with the trailing count row already removed by compsCome; list
     * clicks index into it by position.
     */
    LineInMain[] lineInMain;
    Handler handler;
    ListView listview;
    Spinner spinnerPages, spinnerTimes, spinnerTypes;
    /**
     * One-based page number sent with each request; Next, Prev and the page spinner change it,
     * while a new search or filter choice resets it to 1.
     */
    int NumPage = 1;
    /**
     * Page total derived from the count row at ten rows per page; it stays zero until the first
     * reply is parsed.
     */
    int NumOfPages = 0;
    int CountRow = 0;
    /**
     * Year labels for the times spinner; spinner position p above 0 maps to times[p - 1], and
     * position 0 means all years.
     */
    String[] times = {"2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015",
            "2016", "2017", "2018", "2019", "2020", "2021"};
    /**
     * Event types in spinner order; spinner position p above 0 maps to types[p - 1].
     */
    Type[] types = {Type.run, Type.bike, Type.swim, Type.triathlon};
    EditText EditSearch;
    /**
     * A search clears both filters and choosing a filter clears ToSearch, so the text query and
     * the filters are not combined in one request.
     */
    String ToSearch, selectedType, selectedTime;
    /**
     * When false, the next selection callback of that spinner comes from a reset in code and only
     * sets the flag back to true instead of reloading.
     */
    boolean canSelectPages = true, canSelectTimes = true;
    /**
     * TimesStart and TypesStart swallow the first selection callback that each filter spinner
     * fires after its adapter is set in onCreate.
     */
    boolean canSelectTypes = true, TimesStart = true, TypesStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        listview = findViewById(R.id.listview);
        NextBtn = findViewById(R.id.NextBtn);
        PrevBtn = findViewById(R.id.PrevBtn);
        SearchBtn = findViewById(R.id.searchBtn);
        spinnerPages = findViewById(R.id.spinnerPages);
        spinnerTimes = findViewById(R.id.spinnerTimes);
        spinnerTypes = findViewById(R.id.spinnerTypes);
        EditSearch = findViewById(R.id.EditSearch);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);

        // Page 1 is shown first, so there is no previous page yet.
        PrevBtn.setVisibility(View.GONE);
        Utils.cleancashe();

        topTitle.setText("Goldfish Events");

        try {
            // appLanguage "H" selects the Hebrew hint; if reading it throws, for example because
            // appLanguage is null, the same Hebrew hint is used.
            if (SharedPreferencesManager.appLanguage.equals("H")) {
                EditSearch.setHint("הכנס שם אירוע או תאריך 01/01/01");
            } else {
                EditSearch.setHint("Insert Event or Date 01/01/18");
            }
        } catch (Exception e) {
            EditSearch.setHint("הכנס שם אירוע או תאריך 01/01/01");
        }

        // Replies from ApiManager.performRequest arrive here on the main thread: arg1 2 carries
        // the combined event data asked for by getCompSmart, arg1 7 carries an event list, and
        // other values are ignored. Exceptions inside each branch are swallowed after the
        // animation stops.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.arg1 != 1) {

                    if (message.arg1 == 2) {
                        stopAnimate();
                        try {
                            if (message.obj == null) return;

                            Combine[] result = (Combine[]) message.obj;
                            // Only the first Combine is used, and only its first main line; the
                            // arrays go to MainActivity as JSON extras under fixed keys, and the
                            // union rolls are added only when present.
                            Combine combine = result[0];
                            Intent i = new Intent(EventActivity.this, MainActivity.class);
                            Gson gson = new Gson();
                            String lineInMainStr = gson.toJson(combine.lineInMain[0]);
                            String lineInComprollstr = gson.toJson(combine.lineInComprolls);
                            String compSections = gson.toJson(combine.compSections);

                            i.putExtra("MyObjectAsString", lineInMainStr);
                            i.putExtra("MyObjectAsString2", lineInComprollstr);
                            i.putExtra("MyObjectAsString3", compSections);
                            if (combine.unionRolls != null) {
                                String union = gson.toJson(combine.unionRolls);
                                i.putExtra("MyObjectAsString4", union);
                            }
                            EventActivity.this.startActivity(i);
                        } catch (Exception e) {
                        }
                    } else if (message.arg1 == 7) {
                        stopAnimate();
                        try {
                            if (message.obj == null) return;

                            lineInMain = (LineInMain[]) message.obj;

                            EventsAdapter lva = new EventsAdapter(EventActivity.this, lineInMain);
                            listview.setAdapter(lva);

                            if (lineInMain.length < 1) {
                                Toast.makeText(getApplicationContext(),
                                        "no events found", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };


        // The filter spinners are filled before their listeners are attached; the selection
        // callbacks they fire later are absorbed by TimesStart and TypesStart.
        InsertoSpiner(NumOfPages, 2, 0);
        InsertoSpiner(NumOfPages, 3, 0);

        // The first page loads only when a network is available; otherwise the list stays empty
        // until a search, filter or page change.
        if (NetworkManager.factory().isNetworkAvailable()) {
            getMAin();
        }

        // Moving forward always leaves a previous page; moveOnePage then sets both buttons from
        // the new page number.
        NextBtn.setOnClickListener(view -> {
            PrevBtn.setVisibility(View.VISIBLE);
            moveOnePage(true);
        });

        PrevBtn.setOnClickListener(view -> {
            NextBtn.setVisibility(View.VISIBLE);
            moveOnePage(false);
        });

        SearchBtn.setOnClickListener(v -> {
            try {
                // getCurrentFocus returns null when no view has focus; the resulting exception is
                // ignored so the search still runs.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
            ToSearch = EditSearch.getText().toString();
            // A valid query restarts at page 1 and clears both filters before loading; otherwise
            // only a toast is shown.
            if (Utils.chekStringValidity(ToSearch)) {
                NumPage = 1;
                resetTimesTypes();
                getMAin();
            } else {
                Toast.makeText(getApplicationContext(), "nothing to search", Toast.LENGTH_LONG).show();
            }
        });

        // The position indexes lineInMain, which holds the same array given to the adapter; the
        // row's comp number picks the event to open.
        listview.setOnItemClickListener((a, v, position, id) -> getCompSmart(lineInMain[position].comp));

        spinnerPages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (canSelectPages) {
                    // The selected label is the one-based page number written by InsertoSpiner, so
                    // it parses directly into NumPage.
                    NumPage = Integer.parseInt(spinnerPages.getSelectedItem().toString());
                    SetButtonVisibility();
                    getMAin();
                } else {
                    canSelectPages = true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(EventActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });

        spinnerTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (TypesStart) {
                    TypesStart = false;
                } else if (canSelectTypes) {
                    // Choosing a type drops the text query and restarts at page 1 while keeping
                    // any chosen year.
                    EditSearch.setText("");
                    ToSearch = null;
                    // Position 0 is the all-types entry and sends Type.nada's "E" value; later
                    // positions shift by one into types.
                    if (position == 0) {
                        selectedType = Type.nada.get("E");
                    } else {
                        selectedType = types[position - 1].get("E");
                    }
                    NumPage = 1;
                    getMAin();
                } else {
                    canSelectTypes = true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(EventActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });

        spinnerTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (TimesStart) {
                    TimesStart = false;
                } else if (canSelectTimes) {
                    EditSearch.setText("");
                    ToSearch = null;
                    // Position 0 means all years and sends "0"; position 3, for example, sends
                    // times[2], which is "2009".
                    if (position == 0) {
                        selectedTime = "0";
                    } else {
                        selectedTime = times[position - 1];
                    }
                    NumPage = 1;
                    getMAin();
                } else {
                    canSelectTimes = true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(EventActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });

        // listener for the keyboard 'search' action
        EditSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard search action is consumed, and it reuses the search button's
            // logic.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SearchBtn.performClick();
                return true;
            }
            return false;
        });

        // listener for click
        EditSearch.setOnClickListener(view -> Utils.showKeyboard(EventActivity.this));

        // listener for focus change
        EditSearch.setOnFocusChangeListener((view, hasFocus) -> {
            // The keyboard follows focus: losing focus hides it, and gaining focus shows it.
            if (hasFocus == false) {
                Utils.hideKeyboard(view, EventActivity.this);
            } else {
                Utils.showKeyboard(EventActivity.this);
            }
        });
    }

    /**
     * Clears both filters and puts their spinners back on position 0; the can-select flags are
     * lowered first so any selection callbacks caused by InsertoSpiner only raise them again
     * instead of reloading.
     */
    private void resetTimesTypes() {
        selectedType = selectedTime = null;
        canSelectTimes = canSelectTypes = false;
        InsertoSpiner(0, 2, 0);
        InsertoSpiner(0, 3, 0);
    }

    private void moveOnePage(boolean isNextPage) {
        // No bounds check is made here; the range is kept only by which buttons
        // SetButtonVisibility leaves visible.
        NumPage += isNextPage ? 1 : -1;
        getMAin();
        SetButtonVisibility();
    }

    private void getMAin() {
        // The result goes to compsCome, which stops the animation; the callback has to return a
        // value, here null.
        startAnimate();
        ApiManager.getMAin(ToSearch, NumPage, selectedType, selectedTime, result -> {
            compsCome(result);
            return null;
        });
    }

    /**
     * Expects the event rows followed by one extra row whose description holds the total row
     * count. For a count of 23, 23 / 10 gives 2 and the remainder 3 adds a page, so NumOfPages
     * becomes 3; the count row is then cut off before display.
     */
    private void compsCome(BaseLine[] result) {
        stopAnimate();

        // A null result only stops the animation; a cast or parse failure is swallowed and the
        // displayed list stays unchanged.
        if (result == null) return;
        try {
            lineInMain = (LineInMain[]) result;
            // the last line carries the total row count in its description
            CountRow = Integer.parseInt(lineInMain[lineInMain.length - 1].description);
            NumOfPages = CountRow / 10;
            if (CountRow % 10 != 0) {
                NumOfPages++;
            }

            lineInMain = Arrays.copyOf(lineInMain, lineInMain.length - 1);

            // The page spinner is rebuilt with NumPage selected; lowering canSelectPages first
            // keeps that selection in code from starting another load.
            canSelectPages = false;
            InsertoSpiner(NumOfPages, 1, NumPage - 1);
            SetButtonVisibility();

            EventsAdapter lva = new EventsAdapter(this, lineInMain);
            listview.setAdapter(lva);

            if (lineInMain.length < 1)
                Toast.makeText(getApplicationContext(),
                        "no events found", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }


    public void getCompSmart(int compToget) {
        // The reply comes back to handler with arg1 2; a comp of 0 or less leaves the comp
        // parameter out of the request.
        startAnimate();
        String url = "https://www.racetiming.example/apis/getCombineRest/?restPassword=" + MyApplication.restPassword;
        if (compToget > 0) url += "&comp=" + compToget;
        ApiManager.performRequest(url, handler, 2, ApiManager.RequestType.combine);
    }

    // kind: 1 = pages spinner, 2 = event types spinner, 3 = times spinner
    public void InsertoSpiner(int NumOfPages, int kind, int selectedIndex) {
        // All three kinds share the same item and drop-down layouts. Pages get labels "1" up to
        // NumOfPages, so 3 pages give "1", "2" and "3", and selectedIndex chooses the shown entry.
        if (kind == 1) {
            String[] labels = new String[NumOfPages];
            for (int i = 0; i < NumOfPages; i++) {
                labels[i] = "" + (i + 1);
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(this, R.layout.spinner_item1, labels);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerPages.setAdapter(adapter);
            spinnerPages.setSelection(selectedIndex);

        } else if (kind == 2) {
            // Entry 0 is the all-types label in the app language, and each later entry is that
            // type's label for the same language, matching the shift used in the types listener.
            String[] labels = new String[types.length + 1];
            if (SharedPreferencesManager.appLanguage.equals("H")) {
                labels[0] = "כל הענפים";
            } else {
                labels[0] = "All Event Types";
            }

            for (int i = 0; i < types.length; i++) {
                labels[i + 1] = types[i].get(SharedPreferencesManager.appLanguage);
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(this, R.layout.spinner_item1, labels);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerTypes.setAdapter(adapter);
            spinnerTypes.setSelection(selectedIndex);

        } else if (kind == 3) {
            // Entry 0 is the all-times label, followed by the years in array order, so position p
            // maps to times[p - 1].
            String[] labels = new String[times.length + 1];
            if (SharedPreferencesManager.appLanguage.equals("H")) {
                labels[0] = "כל הזמנים";
            } else {
                labels[0] = "All Times";
            }

            for (int i = 0; i < times.length; i++) {
                labels[i + 1] = times[i];
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(this, R.layout.spinner_item1, labels);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerTimes.setAdapter(adapter);
            spinnerTimes.setSelection(selectedIndex);
        }

    }

    public void SetButtonVisibility() {
        // Prev is hidden only on page 1; Next is hidden once NumPage reaches the page total, for
        // example on page 3 of 3.
        if (NumPage == 1) {
            PrevBtn.setVisibility(View.GONE);
        } else {
            PrevBtn.setVisibility(View.VISIBLE);
        }

        // With zero pages there is no next page either, so Next is hidden.
        if (NumPage >= NumOfPages) {
            NextBtn.setVisibility(View.GONE);
        } else {
            NextBtn.setVisibility(View.VISIBLE);
        }
    }

}
