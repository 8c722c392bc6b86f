/*
 * Shows a competition's enrollment results as a paged list, loading one page per request from a
 * REST endpoint and filtering by heat, sex or category. onCreate reads the competition, heats,
 * sections and union heats from Intent JSON, wires the spinners, search box and paging buttons,
 * then fires the first SELECT. Each load ends in itemsDownloaded, which strips a trailing count
 * row, rebuilds the pages spinner and redraws the list through setAdadepter. The filter spinners
 * share state in selectedRoll, selectedSex, selectedSection and TotalState. Boolean flags swallow
 * the selection callbacks that Spinner fires when an adapter is set or a selection changes from
 * code. Tapping a row opens PersonalActivity after registering three local broadcast receivers
 * that patch rows in place; onResume unregisters them and reloads favorites.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.ResultsListAdapter;
import com.dravitro.ilank.goldfish.adapters.ResultsListLandAdapter;
import com.dravitro.ilank.goldfish.models.CompSection;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SplitsManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Uses members inherited from WithMenuActivity, such as compLine, topTitle, progressBar,
 * drawerLayout, the keyboard helpers and the startAnimate/stopAnimate pair that brackets every
 * request.
 */
public class ResultActivity extends WithMenuActivity {

    Spinner spinnerPages, spinnerRolls, spinnerSex, spinnerSections;
    ListView listView ;
    /**
     * Sections currently offered in the sections spinner. copySections rebuilds this array from
     * lineInCompSectionToShow, and spinner position i maps to index i-1 because position 0 is the
     * "all" entry.
     */
    CompSection[] lineInCompSection;
    /**
     * Full, unfiltered section list, kept apart from lineInCompSection so that each refilter
     * starts again from every section.
     */
    CompSection[] lineInCompSectionToShow;
    LineInComproll [] lineInComproll;
    LineInEnrollment[] lineInEnrollment;
    LineInEstimation[] lineInEstimation;
    /**
     * Copy of the last paged result. It is restored when the search text is emptied or cleared, so
     * the list comes back without a new request.
     */
    LineInEnrollment [] lastLineinEnrollment;
    UnionRoll [] unionRolls;
    MediaPlayer btnsound;
    SqliteDB sqliteDB;
    Button NextBtn,PrevBtn,SearchBtn;
    EditText EditSearch ;
    ImageButton clearBtn;
    TextView noRes;
    RelativeLayout noResLay, topView, bottomView;

    LineInEnrollment Participant;

    /**
     * TotalState encodes the heat and sex filters for SELECT as 0 none, 1 heat, 2 sex and 3 both
     * (see getState); 77 is passed instead for a category load. NumOfPages is derived from
     * CountRow in itemsDownloaded.
     */
    int CountRow = 0, CountRowBig = 0, NumPage = 1, NumOfPages = 0, TotalState = 0 , sexState = 0 ,RollsState = 0;
    SelectedRoll selectedRoll = new SelectedRoll();
    int selectedSection = 0;
    String selectedSex = "";
    /**
     * A value of 2 makes the next rebuild of the pages spinner keep NumPage selected; any other
     * value resets the selection to the first page.
     */
    int doONcountVersion = 0;
    /**
     * The *Start flags swallow the first callback each filter spinner gets after its adapter is
     * first set. A *Work flag is set false just before a selection or adapter change made from
     * code, so the next callback is ignored and the flag re-arms. canSelect plays the same role
     * for the pages spinner.
     */
    boolean roolStart = true, sexStart = true,sectionstart = true,canSelect = false,sexWork = true,RollsWork = true,SectionWork = true;
    int btnsEnable = 1;
    boolean started = true ;
    private StringRequest stringRequest;
    /**
     * Last text handled by the search watcher. It is compared first, so callbacks with unchanged
     * text, such as setText("") on an already empty box, start no request.
     */
    private String lastSearch="";

    /**
     * Selectors passed to setupSpiner to choose which spinner to rebuild.
     */
    private static final int pagesSpinnerCode =1;
    private static final int rollsSpinnerCode =2;
    private static final int sexSpinnerCode = 3 ;
    private static final int sectionsSpinnerCode = 4 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        listView = findViewById(R.id.listview);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        NextBtn = findViewById(R.id.NextBtn);
        PrevBtn = findViewById(R.id.PrevBtn);
        SearchBtn = findViewById(R.id.searchBtn);
        noRes = findViewById(R.id.noRes);
        noResLay = findViewById(R.id.noResLay);

        spinnerPages = findViewById(R.id.spinnerPages);
        spinnerRolls = findViewById(R.id.spinnerRolls);
        spinnerSections = findViewById(R.id.spinnerSections);
        spinnerSex = findViewById(R.id.spinnerSex);
        btnsound = MediaPlayer.create(ResultActivity.this, R.raw.btn5);

        EditSearch = findViewById(R.id.EditSearch);
        progressBar= findViewById(R.id.progressBar);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        topView= findViewById(R.id.topView);
        bottomView= findViewById(R.id.bottomView);


        clearBtn = findViewById(R.id.clearBtn);

        Gson gson = new Gson();
        // The extras arrive as Gson JSON from the launching screen. lineInCompSection must be
        // present, because its length is read right below.
        compLine = gson.fromJson(getIntent().getStringExtra("MyObjectAsString"), LineInMain.class);

        lineInComproll = gson.fromJson(getIntent().getStringExtra("MyObjectAsString3"), LineInComproll[].class);
        lineInEstimation = gson.fromJson(getIntent().getStringExtra("lineInEstimationStr"), LineInEstimation[].class);
        lineInCompSection = gson.fromJson(getIntent().getStringExtra("MyObjectAsString4"), CompSection[].class);
        // Builds a separate CompSection from each entry, so the full list survives copySections
        // replacing lineInCompSection.
        lineInCompSectionToShow = new CompSection[lineInCompSection.length];
        for (int i=0;i<lineInCompSection.length;i++) {
            lineInCompSectionToShow[i] = new CompSection(lineInCompSection[i]);
        }
        // Union heats are optional. If parsing throws, unionRolls stays null and the rolls spinner
        // lists only ordinary heats.
        try {
            unionRolls = gson.fromJson(getIntent().getStringExtra("unuionRollStr"), UnionRoll[].class);
        }catch(Exception ex){
        }

        // The screen opens on page 1, so there is no previous page to go to.
        PrevBtn.setVisibility(View.GONE);
        btnsEnable = 1;

        setLanguageUI();

        Utils.cleancashe();

        sqliteDB = SqliteDB.getInstance();
        navigationView.setNavigationItemSelectedListener(this);
        topTitle.setText(compLine.description);

        // The keyboard's search action is routed to the search button, which only hides the
        // keyboard; the results themselves come from the text watcher below.
        EditSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SearchBtn.performClick();
                return true;
            }
            return false;
        });

        EditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each real change cancels any in-flight search request, so a slow reply to older
                // text cannot overwrite newer results.
                String search = EditSearch.getText().toString();
                if (search.equals(lastSearch)) return;
                lastSearch = search;

                stopAnimate();
                if (stringRequest != null) stringRequest.cancel();

                // Empty text restores the last paged list instead of querying the server.
                if (search.isEmpty()) {
                    lineInEnrollment = lastLineinEnrollment;
                    setAdadepter();
                    return;
                }

                startAnimate();

                // Searches by free text within the competition and replaces the shown rows with
                // the reply. A null reply only stops the progress animation and leaves the list as
                // it was.
                stringRequest = ApiManager.getEnrollmentComletionRest(compLine.comp, search, result -> {
                    stopAnimate();
                    if (result == null) return null;
                    lineInEnrollment = result;
                    setAdadepter();
                    return null;
                });
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        EditSearch.setOnClickListener(v -> {
            showKeyboard();
        });

        EditSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) hideKeyboard(v);
            else showKeyboard();
        });

        // Clearing the text fires the watcher, which restores the list and cancels any pending
        // search. The explicit restore here also covers a box that was already empty, which the
        // watcher ignores.
        clearBtn.setOnClickListener(view -> {
            EditSearch.setText("");
            hideKeyboard(EditSearch);
            if (lastLineinEnrollment == null)
                return;
            lineInEnrollment = lastLineinEnrollment;
            setAdadepter();
        });

        // Initial load of page 1 with no filter. doONcountVersion 2 keeps that page selected when
        // the pages spinner is first built from the reply.
        doONcountVersion=2;
        SELECT(1,TotalState, selectedRoll.RollOrType, selectedSex,null,selectedRoll.isUnion);
        // The rolls and sections builders take their item counts from their own arrays. The pages
        // spinner is built only when the first reply arrives in itemsDownloaded.
        setupSpiner(lineInComproll.length, rollsSpinnerCode,0);
        setupSpiner(0, sexSpinnerCode,0);
        setupSpiner(0, sectionsSpinnerCode,0);
        // Returning false leaves the touch unconsumed, so the spinner still opens normally.
        findViewById(R.id.spinnerPages).setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The row position indexes lineInEnrollment directly; this lines up because each list
        // adapter here is built from that array.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if(btnsEnable==1) {
                Participant = lineInEnrollment[position];
                goToPersonal();
            }
        });


        spinnerPages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Page labels are 1-based numbers, so the selected label parses straight into
                // NumPage.
                NumPage = Integer.parseInt(spinnerPages.getSelectedItem().toString());
                SetButtonVisibility();
                doONcountVersion = 2 ;
                // canSelect is false right after itemsDownloaded rebuilds this spinner. The
                // callback from that rebuild therefore only re-arms the flag and does not load the
                // same page a second time.
                if(canSelect) {
                    // With a category chosen, state 77 sends selectedSection as the section id;
                    // otherwise the current heat and sex filters apply.
                    if (selectedSection == 0)
                        SELECT(NumPage, TotalState, selectedRoll.RollOrType, selectedSex,null,selectedRoll.isUnion);
                    else
                        SELECT(NumPage, 77, selectedSection , selectedSex,null,selectedRoll.isUnion);
                }else{
                    canSelect=true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ResultActivity.this, "nothing", Toast.LENGTH_SHORT).show();
            }
        });

        spinnerSections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first guard consumes a callback caused by setSelection from code; the second
                // consumes the callback fired when the adapter is first set.
                if(SectionWork == false) SectionWork=true;else {
                    if(sectionstart == true)
                        sectionstart = false ;
                    else {
                        // Position 0 is "All Categories". Any other position takes its section id
                        // from the filtered list entry at position-1.
                        if (position == 0) {
                            selectedSection = 0;
                        } else {
                            selectedSection = lineInCompSection[position-1].section;
                        }
                        // A category replaces the heat and sex filters. Both are reset, and their
                        // spinners are moved to position 0 with their Work flag lowered, so the
                        // resulting callback does not trigger a reload.
                        NumPage = 1;
                        TotalState = 0;
                        sexState = 0;
                        RollsState = 0;
                        selectedRoll.ziro();
                        selectedSex = "";
                        if(spinnerSex.getSelectedItemPosition()>0) {
                            sexWork = false;
                            spinnerSex.setSelection(0);
                        }
                        if(spinnerRolls.getSelectedItemPosition()>0) {
                            RollsWork = false;
                            spinnerRolls.setSelection(0);
                        }
                        if(selectedSection>0)
                            SELECT(NumPage, 77, selectedSection, selectedSex,null,selectedRoll.isUnion);
                        else
                            SELECT(1, TotalState, selectedRoll.RollOrType, selectedSex,null,selectedRoll.isUnion);

                        // Emptying the search box cancels any pending search. copySections then
                        // refilters the category list and keeps the chosen category selected if it
                        // is still listed.
                        EditSearch.setText("");
                        copySections();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
               Toast.makeText(ResultActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
       });


       spinnerRolls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               if(RollsWork == false) RollsWork=true;else {
                   if(roolStart == true)
                       roolStart = false ;
                   else {
                       // The choice is recognised by the localized "all" label in either language,
                       // not by its position.
                       String selectedItem = spinnerRolls.getSelectedItem().toString();

                       if (selectedItem.equals("כל המקצים") || selectedItem.equals("All Heats")) {
                           RollsState = 0;
                           selectedRoll.ziro();
                       } else {
                           RollsState = 1;
                           // Positions 1..n map to lineInComproll and later positions map to
                           // unionRolls. For example, with 3 heats, position 5 selects
                           // unionRolls[5-1-3], that is unionRolls[1].
                           if(position<=lineInComproll.length) {
                               selectedRoll.RollOrType = lineInComproll[position-1].Rolls;
                               selectedRoll.isUnion = false;
                           }else{
                               selectedRoll.RollOrType = unionRolls[position-1-lineInComproll.length].rollType;
                               selectedRoll.isUnion = true;
                           }
                       }
                       // getState folds the heat and sex choices into TotalState before the load.
                       // The category is then cleared, because a category load cannot be combined
                       // with these filters.
                       getState();
                       doONcountVersion = 3;
                       NumPage = 1;
                       SELECT(NumPage, TotalState, selectedRoll.RollOrType, selectedSex,null,selectedRoll.isUnion);
                       selectedSection = 0;
                       if(spinnerSections.getSelectedItemPosition()>0) {
                           SectionWork = false;
                           spinnerSections.setSelection(0);
                       }
                       copySections();
                       EditSearch.setText("");
                   }
               }
           }
           @Override
           public void onNothingSelected(AdapterView<?> parent) {
               Toast.makeText(ResultActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
           }
       });


        spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(sexWork == false) sexWork=true;else {
                    if(sexStart == true)
                        sexStart = false ;
                    else {
                        // The label is compared in the active app language. The first entry means
                        // no filter, and the other two map selectedSex to "F" or "M".
                        String selectedItem = spinnerSex.getSelectedItem().toString();

                        if (SharedPreferencesManager.appLanguage.equals("H")) {
                            if (selectedItem.equals("שניהם")){
                                sexState = 0;
                                selectedSex = "";
                            }else {
                                    sexState = 1 ;
                                if(selectedItem.equals("נשים")) selectedSex ="F";
                                if(selectedItem.equals("גברים")) selectedSex = "M";
                            }
                        }else {
                            if (selectedItem.equals("Both")) {
                                sexState = 0;
                                selectedSex = "";
                            } else {
                                sexState = 1;
                                if (selectedItem.equals("Women")) selectedSex = "F" ;
                                if (selectedItem.equals("Men")) selectedSex = "M" ;
                            }
                        }
                        // Same sequence as the rolls listener: recompute the state, reload from
                        // page 1, drop the category and refilter the category list for the new
                        // sex.
                        getState();
                        doONcountVersion = 3;
                        NumPage = 1;
                        SELECT(NumPage, TotalState, selectedRoll.RollOrType, selectedSex,null,selectedRoll.isUnion);
                        selectedSection = 0;
                        if(spinnerSections.getSelectedItemPosition()>0) {
                            SectionWork = false;
                            spinnerSections.setSelection(0);
                        }
                        copySections();
                        EditSearch.setText("");
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ResultActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });

        // Incrementing NumPage and rebuilding the pages spinner at the new index makes that
        // spinner's listener fire and perform the load. That listener also sets doONcountVersion
        // to 2, which replaces the 0 set here.
        NextBtn.setOnClickListener(v -> {
            if(btnsEnable==1) {
                PrevBtn.setVisibility(View.VISIBLE);
                doONcountVersion = 0;
                int page = ++NumPage;
                setupSpiner(NumOfPages, pagesSpinnerCode, page - 1);
                SetButtonVisibility();
            }
        });

        // Moving the selection back one page fires the pages listener, which loads that page.
        PrevBtn.setOnClickListener(v -> {
            if(btnsEnable==1) {
                NextBtn.setVisibility(View.VISIBLE);
                int page = --NumPage;
                spinnerPages.setSelection(page - 1);
                SetButtonVisibility();
            }
        });

        // Only hides the keyboard, because the watcher already searches on each edit.
        SearchBtn.setOnClickListener(v -> {
            if(btnsEnable==1) {
                hideKeyboard(v);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen re-enables the search button, the paging buttons and all four
        // spinners.
        SearchBtn.setVisibility(View.VISIBLE);
        SetButtonVisibility();
        btnsEnable=1;
        spinnerSex.setEnabled(true);
        spinnerRolls.setEnabled(true);
        spinnerSections.setEnabled(true);
        spinnerPages.setEnabled(true);


        // The first resume directly follows onCreate's own load, so favorites are refreshed only
        // on later returns to the screen.
        if (started) {
            started = false;
        } else {
            updateFavorites();
        }

        // Ends the row updates that goToPersonal started; the receivers are needed only while the
        // personal screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commentsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selfieReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(manuallyScoreReceiver);

        // Lets the sensor rotate the screen. The layout switch runs in onConfigurationChanged,
        // which is called only when the activity handles orientation changes itself rather than
        // being recreated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the MediaPlayer created in onCreate.
        if(btnsound != null) btnsound.release();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the filter and paging bars and places a column header in the action bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            // Picks the header as follows: triathlon with T1/T2, plain triathlon, or a personal
            // header when the competition shows personal data for the current heat or showLaps
            // holds. Otherwise the standard landscape results header is used.
            int res_id = compLine.isTri() ? compLine.hasT1T2() ?
                    R.layout.tri_t1_t2_header_actionbar :  R.layout.tri_header_actionbar :
                    (compLine.showPersonal == 1 && getRollPersonal()) || showLaps()?
                            R.layout.personal_header_actionbar :
                                R.layout.results_land_header_actionbar;
            getSupportActionBar().setCustomView(res_id);
            // The laps layout reuses the personal header, with its label changed to "laps".
            if(showLaps()){
                ((TextView)getSupportActionBar().getCustomView().findViewById(R.id.personalTextView)).setText("laps");
            }
            if(compLine.isTri()) {
                if(compLine.hasT1T2()) {
                    TextView T1TextView = getSupportActionBar().getCustomView().findViewById(R.id.T1TextView);
                    TextView T2TextView = getSupportActionBar().getCustomView().findViewById(R.id.T2TextView);
                    // Each header label sorts the current rows ascending by its column, using that
                    // field's compareTo, and redraws. The sort is in memory only and is lost when
                    // the next load replaces lineInEnrollment.
                    T1TextView.setOnClickListener(view -> {
                        lineInEnrollment = Arrays.stream(lineInEnrollment).sorted((p1, p2) -> {
                           return p1.T1.compareTo(p2.T1);
                        }).toArray(LineInEnrollment[]::new);
                        setAdadepter();
                    });
                    T2TextView.setOnClickListener(view -> {
                        lineInEnrollment = Arrays.stream(lineInEnrollment).sorted((p1, p2) -> {
                            return p1.T2.compareTo(p2.T2);
                        }).toArray(LineInEnrollment[]::new);
                        setAdadepter();
                    });
                }
                // The triathlon leg labels take their text from the competition line, so the
                // header names match this competition's legs.
                TextView swimTextView = getSupportActionBar().getCustomView().findViewById(R.id.swimTextView);
                swimTextView.setText(compLine.swim);
                TextView bikeTextView = getSupportActionBar().getCustomView().findViewById(R.id.bikeTextView);
                bikeTextView.setText(compLine.bike);
                TextView runTextView = getSupportActionBar().getCustomView().findViewById(R.id.runTextView);
                runTextView.setText(compLine.run);
                swimTextView.setOnClickListener(v -> {
                    lineInEnrollment = Arrays.stream(lineInEnrollment).sorted((p1, p2) -> {
                        return p1.swim.compareTo(p2.swim);
                    }).toArray(LineInEnrollment[]::new);
                    setAdadepter();
                });
                bikeTextView.setOnClickListener(v -> {
                    lineInEnrollment = Arrays.stream(lineInEnrollment).sorted((p1, p2) -> {
                        return p1.bike.compareTo(p2.bike);
                    }).toArray(LineInEnrollment[]::new);
                    setAdadepter();
                });
                runTextView.setOnClickListener(v -> {
                    lineInEnrollment = Arrays.stream(lineInEnrollment).sorted((p1, p2) -> {
                        return p1.run.compareTo(p2.run);
                    }).toArray(LineInEnrollment[]::new);
                    setAdadepter();
                });
            }
            TextView positionTextView = getSupportActionBar().getCustomView().findViewById(R.id.positionTextView);
            TextView scoreTextView = getSupportActionBar().getCustomView().findViewById(R.id.scoreTextView);
            scoreTextView.setOnClickListener(view -> {
                lineInEnrollment = Arrays.stream(lineInEnrollment).sorted((e1, e2) -> e1.score.compareTo(e2.score)).toArray(LineInEnrollment[]::new);
                setAdadepter();
            });
            // Rows with RollPlaceSex 0 go after placed rows, and placed rows ascend. For example,
            // places [0, 3, 1] sort to [1, 3, 0].
            positionTextView.setOnClickListener(view -> {
                lineInEnrollment = Arrays.stream(lineInEnrollment).sorted((e1, e2) -> {
                    if (e1.RollPlaceSex != 0 && e2.RollPlaceSex == 0)
                        return -1;
                    if (e1.RollPlaceSex == 0 && e2.RollPlaceSex != 0)
                        return 1;

                    if (e1.RollPlaceSex == e2.RollPlaceSex)
                        return 0;
                    else
                        return e1.RollPlaceSex >= e2.RollPlaceSex ? 1 : -1;
                }).toArray(LineInEnrollment[]::new);
                setAdadepter();
            });
            // Redraws the list so the landscape adapter matches the new header.
            setAdadepter();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            // Portrait restores the bars and the inherited action bar, then sets the title again
            // because the action bar was rebuilt.
            super.setActionBar();
            topTitle.setText(compLine.description);
            setAdadepter();
        }
    }

    /**
     * True when no roll line is found for the selected heat, or when that heat's ShowPersonal is
     * 1. The landscape adapter and the header choice use it.
     */
    private boolean getRollPersonal() {
        LineInComproll rollLine = LineInComproll.getCompRollLine(lineInComproll, selectedRoll.RollOrType);
        return rollLine == null || rollLine.ShowPersonal == 1;
    }

    /**
     * Before any rows are loaded, only the competition's bike-laps style decides. After that, the
     * style must be set and at least one row must have laps greater than 0.
     */
    private boolean showLaps() {
        if(lineInEnrollment == null) return compLine.isBikeLapsStyle();
        boolean anyLap = false;
        for(LineInEnrollment line : lineInEnrollment)
            if(line.laps > 0){
                anyLap = true;
                break;
            }
        return compLine.isBikeLapsStyle() && anyLap;
    }

    /**
     * Builds a new adapter from the current lineInEnrollment on each call. Landscape passes
     * competition-wide columns; portrait needs only the union flag. The null check covers calls
     * made before the first load.
     */
    private void setAdadepter(){
        if(lineInEnrollment==null)
            return;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ResultsListLandAdapter adapter = new ResultsListLandAdapter(ResultActivity.this, lineInEnrollment, compLine, getRollPersonal(), showLaps());
            listView.setAdapter(adapter);
        } else {
            ResultsListAdapter adapter = new ResultsListAdapter(ResultActivity.this, lineInEnrollment, selectedRoll.isUnion);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Passes everything to PersonalActivity as JSON extras. The participant is the row saved by
     * the list click.
     */
    private void goToPersonal(){
        Intent intent = new Intent(ResultActivity.this,PersonalActivity.class);
        LineInMain NewLineInMain = new LineInMain(compLine);
        Gson gson = new Gson();

        intent.putExtra("lineInEstimationStr", gson.toJson(lineInEstimation));
        intent.putExtra("lineInComprollStr", gson.toJson(lineInComproll));
        intent.putExtra("MyObjectAsString", gson.toJson(Participant));
        intent.putExtra("comp", "" + NewLineInMain.comp);
        intent.putExtra("compline", gson.toJson(NewLineInMain));
        if(unionRolls!=null) {
            intent.putExtra("unionRollsStr", gson.toJson(unionRolls));
        }
        // Receivers are registered before startActivity, so broadcasts from the personal screen
        // can update rows here; onResume removes them on return.
        LocalBroadcastManager.getInstance(this).registerReceiver(commentsReceiver, new IntentFilter(Utils.BroadcastMessage.participantCommentsChanged.name()));
        LocalBroadcastManager.getInstance(this).registerReceiver(selfieReceiver, new IntentFilter(Utils.BroadcastMessage.participantSelfiesChanged.name()));
        LocalBroadcastManager.getInstance(this).registerReceiver(manuallyScoreReceiver, new IntentFilter(Utils.BroadcastMessage.manuallyScoreInserted.name()));



        startActivity(intent);
    }


    /**
     * Refilters the category list by the current sex and heat, then rebuilds the sections spinner.
     * The previous choice stays selected when it survives the filter.
     */
    public void copySections(){
        // The selected id is read from the old list before that list is replaced, because spinner
        // positions refer to it.
        int selectedSectionId = 0;
        if(spinnerSections.getSelectedItemPosition()>0)
            selectedSectionId = lineInCompSection[spinnerSections.getSelectedItemPosition() - 1].section;
        LinkedList<CompSection> tempSections = new LinkedList<>();
        for(CompSection s : lineInCompSectionToShow){
            // An empty selectedSex matches every section.
            if(s.sex.equals(selectedSex) || selectedSex.equals("")) {
                // For a union heat, a section is kept if its Rolls matches any member heat of that
                // union. For an ordinary heat it must match exactly, and a RollOrType of 0 keeps
                // all sections.
                if(selectedRoll.isUnion) {
                    LineInComproll[] lines = UnionRoll.getUnionRoll(unionRolls, selectedRoll.RollOrType).lineInComproll;
                    for (LineInComproll line : lines) {
                        if (line.Rolls == s.Rolls) {
                            tempSections.add(s);
                            break;
                        }
                    }
                }else if(s.Rolls == selectedRoll.RollOrType || selectedRoll.RollOrType == 0)
                    tempSections.addLast(s);
            }
        }
        lineInCompSection = tempSections.toArray(new CompSection[0]);
        // Swallows the callback caused by rebuilding the sections adapter below.
        SectionWork = false;
        int position = 0;
        // Finds the old selection in the new list; if it is gone, the position stays 0 ("all").
        // For example, id 9 at position 2 of [5, 9] becomes position 1 after filtering to [9].
        for(int i = 0;i<lineInCompSection.length;i++)
            if(lineInCompSection[i].section == selectedSectionId)
                position = i+1;
        setupSpiner(0, sectionsSpinnerCode,position);
    }

    /**
     * Re-marks favorites from local storage and redraws the list; onResume calls it on every
     * return after the first.
     */
    public void updateFavorites(){
        getFavoriates();
        setAdadepter();
    }

    /**
     * True for any non-empty text.
     */
    public boolean chekValidity(String search){
        if(search.equals("") ) return false;
        return true ;
    }

    @Override
    public void setLanguageUI() {
        if(SharedPreferencesManager.appLanguage.equals("H")){
            EditSearch.setHint("מספר/שם");
            noRes.setText("  טרם סיימו משתתפים \n חפש מספר/שם \n לצפייה ומעקב אישי");
        }else{
            EditSearch.setHint("number/name");
            noRes.setText("Nobody has finished yet \n Search number/name \n for Tracking and info");
        }
    }

    @Override
    public void renderLanguageUI() {
        updateSpinerLanguage();
        setAdadepter();
    }

    /**
     * Loads the favorite numbers stored locally for this competition and its union, then flags
     * each row whose number matches as text.
     */
    public void getFavoriates(){
        Cursor cursor = sqliteDB.getData(compLine.comp,compLine.union);
        LinkedList<String> numbers = new LinkedList<>();

        if (cursor.moveToFirst()){
            do{
                numbers.add(cursor.getString(cursor.getColumnIndex("number")));
            }while(cursor.moveToNext());
        }
        // The cursor is closed before the null check below, so it is released on every path.
        cursor.close();

        // Nothing to mark before the first page has loaded.
        if(lineInEnrollment==null) return;
        // Every row is set either way, so a favorite that has been removed gets cleared too.
        for(LineInEnrollment player:lineInEnrollment)
            if(numbers.contains(""+player.number))
                player.isFavorite = true;
            else
                player.isFavorite = false;
    }

    /**
     * Two bits: the heat choice adds 1 and the sex choice adds 2. For example, a chosen heat with
     * "both" sexes gives 1, and a heat with "F" gives 3.
     */
    public void getState(){
        if(RollsState == 0 && sexState == 0) TotalState = 0 ;
        if(RollsState == 1 && sexState == 0) TotalState = 1 ;
        if(RollsState == 0 && sexState == 1) TotalState = 2 ;
        if(RollsState == 1 && sexState == 1) TotalState = 3 ;
    }

    /**
     * Work flags are lowered first, because each rebuilt adapter fires its listener, which would
     * otherwise reset filters and reload. Current positions are passed in, so the selections are
     * kept.
     */
    public void updateSpinerLanguage(){
        sexWork = false;
        RollsWork = false;
        SectionWork = false;

        int rollPosition = spinnerRolls.getSelectedItemPosition();
        setupSpiner(lineInComproll.length, rollsSpinnerCode,rollPosition);

        setupSpiner(3, sexSpinnerCode,spinnerSex.getSelectedItemPosition());

        int sectionPosition = spinnerSections.getSelectedItemPosition();
        setupSpiner(lineInCompSection.length, sectionsSpinnerCode,sectionPosition);
    }

    /**
     * Only the pages case uses numItems. The other cases take their sizes from lineInComproll,
     * unionRolls or lineInCompSection, and position sets the selection after the new adapter is
     * attached.
     */
    public void setupSpiner(int numItems,int type,int position) {
        switch (type){
            case pagesSpinnerCode:
                String[] items = new String[numItems];
                for (int i =0 ; i<numItems ;i++)
                    items[i] = ""+(i+1);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, items);
                adapter.setDropDownViewResource(R.layout.drop_down1);
                spinnerPages.setAdapter(adapter);
                spinnerPages.setSelection(position);
                break;
            case rollsSpinnerCode:
                int allItems =lineInComproll.length;
                // Union heats are appended only when the competition supports them and were
                // parsed, so the rolls listener's index mapping relies on this same layout.
                if(compLine.isSupportUnionRolls() && unionRolls != null)
                    allItems+=unionRolls.length;
                String[] rollItems = new String[allItems+1];
                if (SharedPreferencesManager.appLanguage.equals("H"))
                    rollItems[0] = "כל המקצים";
                else
                    rollItems[0] = "All Heats";
                String unionHeat = "union heat";
                if(SharedPreferencesManager.isHebrew())
                    unionHeat="מקצה מאוחד";
                for (int i = 1; i < rollItems.length; i++) {
                    if (i <= lineInComproll.length)
                        rollItems[i] = lineInComproll[i - 1].Description;
                    else
                        rollItems[i] = unionRolls[i-lineInComproll.length-1].Description + "("+ unionHeat+")";
                }

                ArrayAdapter<String> rollsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, rollItems);
                rollsAdapter.setDropDownViewResource(R.layout.drop_down1);
                spinnerRolls.setAdapter(rollsAdapter);
                spinnerRolls.setSelection(position);
                break;

            case sexSpinnerCode:
                String[] sexItems = new String[3];
                if (SharedPreferencesManager.appLanguage.equals("H")) {
                    sexItems[0] = "שניהם";
                    sexItems[1] = "נשים";
                    sexItems[2] = "גברים";
                } else{
                    sexItems[0] = "Both";
                    sexItems[1] = "Women";
                    sexItems[2] = "Men";
                }

                ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, sexItems);
                sexAdapter.setDropDownViewResource(R.layout.drop_down1);
                spinnerSex.setAdapter(sexAdapter);
                spinnerSex.setSelection(position);
                break;

            case sectionsSpinnerCode:
                // One more slot than sections, because position 0 holds the localized "all
                // categories" label.
                String[] sectionItems = new String[lineInCompSection.length+1];
                if (SharedPreferencesManager.appLanguage.equals("H"))
                    sectionItems[0] = "כל הקטגוריות";
                else
                    sectionItems[0] = "All Categories";
                for (int i = 1; i < sectionItems.length; i++) {
                    sectionItems[i] = lineInCompSection[i-1].name;
                }
                ArrayAdapter<String> sectionsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, sectionItems);
                sectionsAdapter.setDropDownViewResource(R.layout.drop_down1);
                spinnerSections.setAdapter(sectionsAdapter);
                spinnerSections.setSelection(position);
                break;
        }
    }

    /**
     * Builds the enrollment query for one page from the filters and hands the parsed rows to
     * itemsDownloaded. The progress animation starts here and stops in both callback branches.
     */
    public void SELECT(int NumPage, int TotalState, int Roll, String sex,String search, boolean isUnionRoll) {
        startAnimate();
        String THEURL = "https://api.racetiming.example/apis/getEnrollmentREST/?restPassword=" + MyApplication.restPassword + "&comp=" + compLine.comp + "&page=" + (NumPage);
        THEURL = THEURL+ "&type=" + compLine.Type;
        // A linked competition id is added only when union is positive.
        if(compLine.union>0) THEURL = THEURL+ "&comp2=" + compLine.union;
        // State 77 means Roll holds a section id
        if(TotalState == 77) {
            // State 77 matches none of the branches below, so a category load carries only the
            // section id and no heat or sex parameters.
            THEURL = THEURL + "&section=" + Roll;
        }
        if(TotalState!=0){
            // Each heat filter is sent together with isUnionRoll.
            if(TotalState == 1)
                THEURL = THEURL + "&Rolls=" + Roll +"&isUnionRoll="+isUnionRoll;
            else if(TotalState == 2)
                THEURL = THEURL + "&sex=" + sex;
            else if(TotalState == 3)
                THEURL = THEURL + "&sex=" + sex +"&Rolls=" + Roll +"&isUnionRoll="+isUnionRoll;
            else if (TotalState == 4)
                if(search!=null)
                    THEURL = THEURL + "&search=" + search;
        }

        // A null reply only stops the animation, so the previously shown list stays on screen.
        ApiManager.performRequest(THEURL, Request.Method.GET, ApiManager.RequestType.enrollment, results -> {
            if(results == null) { stopAnimate(); return null; }
            itemsDownloaded((LineInEnrollment[])results);
            return null;
        });
    }

    /**
     * Takes one page of rows from SELECT, separates the trailing count row from the participants,
     * and updates paging, favorites and the list.
     */
    private void itemsDownloaded(LineInEnrollment[] results) {
        stopAnimate();
        if(results == null)
            return;
        lineInEnrollment =  results;
        try {
            // For triathlons, each row's splits are filtered and its leg times derived before
            // display, so the landscape columns and sorts see them.
            if(compLine.isTri())
                for(LineInEnrollment line : lineInEnrollment)
                    if(line.splits!=null) {
                        line.splits = SplitsManager.filterSplits(line.splits, compLine,line,null);
                        SplitsManager.setTriTimes(line.splits, compLine,line);
                    }

            // An empty reply is shown as is, without changing the paging state.
            if (lineInEnrollment.length ==0) {
                itemsDownloadedFromSearch(lineInEnrollment);
                return;
            }

            // A non-real last line carries the row counts instead of a participant
            LineInEnrollment numLine = lineInEnrollment[lineInEnrollment.length - 1];

            // A reply without a trailing count row is shown like a search result, and the page
            // spinner keeps its previous pages.
            if (!numLine.isReal()) {

                // The count row is dropped first; then the participant page is copied for the
                // search restore.
                lineInEnrollment = Arrays.copyOf(lineInEnrollment, lineInEnrollment.length - 1);
                lastLineinEnrollment = Arrays.copyOf(lineInEnrollment,lineInEnrollment.length);
                // chip gives the row count used for paging, and birth decides whether the
                // no-results panel shows.
                CountRow = Integer.parseInt(numLine.chip);
                CountRowBig = Integer.parseInt(numLine.birth);
                if (CountRowBig == 0) {
                    noResLay.setVisibility(View.VISIBLE);
                } else {
                    noResLay.setVisibility(View.GONE);
                }

                // For 20 rows per page, a CountRow of 45 gives 2 full pages plus a remainder, that
                // is 3 pages; a CountRow of 40 gives exactly 2.
                NumOfPages = CountRow / 20;
                if ((CountRow % 20) != 0)
                    NumOfPages++;
                // Makes the pages listener ignore the callback caused by the rebuild below.
                canSelect=false;
                // After a page load the current page stays selected; after a filter change the
                // spinner starts at page 1, matching the NumPage 1 that was requested.
                if (doONcountVersion == 2) {
                    setupSpiner(NumOfPages, pagesSpinnerCode, (NumPage - 1));
                } else {
                    setupSpiner(NumOfPages, pagesSpinnerCode, 0);
                }
            } else{
                itemsDownloadedFromSearch(lineInEnrollment);
                return;
            }

            // Favorites are marked before the adapter is built, so the first draw already shows
            // them.
            getFavoriates();
            setAdadepter();
            SetButtonVisibility();
        } catch (Exception e){
        }
    }

    /**
     * Shows rows that carry no count row; noResLay is hidden and the paging fields are left
     * unchanged.
     */
    private void itemsDownloadedFromSearch(LineInEnrollment[] results) {
        lineInEnrollment = results;
        noResLay.setVisibility(View.GONE);
        getFavoriates();
        setAdadepter();
        SetButtonVisibility();
    }

    /**
     * With NumOfPages 3, page 1 hides Prev, page 3 hides Next and page 2 shows both.
     */
    public void SetButtonVisibility(){
        if(NumPage==1)PrevBtn.setVisibility(View.GONE);
        else PrevBtn.setVisibility(View.VISIBLE);
        if(NumPage==NumOfPages)NextBtn.setVisibility(View.GONE);
        else NextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the comment count on the first row with the broadcast number and ignores broadcasts
     * that lack either extra. The list is redrawn on the next resume through updateFavorites.
     */
    private final BroadcastReceiver commentsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int number = intent.getIntExtra("number",-1);
            int comments = intent.getIntExtra("comments",-1);

            if(number == -1 || comments == -1) return;

            for(LineInEnrollment line : lineInEnrollment) {
                if (line.number == number) {
                    line.comments = comments;
                    break;
                }
            }
        }
    };

    /**
     * Copies the broadcast haveSelfie value, 0 when absent, onto the first row with the matching
     * number.
     */
    private final BroadcastReceiver selfieReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int number = intent.getIntExtra("number",-1);
            int selfies = intent.getIntExtra("haveSelfie",0);
            for(LineInEnrollment line : lineInEnrollment) {
                if (line.number == number) {
                    line.haveSelfie = selfies;
                    break;
                }
            }
        }
    };

    /**
     * Replaces the score of the first row with the matching number with the broadcast text; the
     * new value appears after the redraw on resume.
     */
    private final BroadcastReceiver manuallyScoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int number = intent.getIntExtra("number",-1);
            String score = intent.getStringExtra("score");
            for(LineInEnrollment line : lineInEnrollment) {
                if (line.number == number) {
                    line.score = score;
                    break;
                }
            }
        }
    };

}
