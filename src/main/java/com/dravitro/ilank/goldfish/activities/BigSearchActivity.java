/*
 * Searches enrollments across all events by number or name. Each text change cancels the previous
 * completion request and starts a new one through ApiManager. An optional ToSearch extra also
 * triggers the larger SELECT search, and either response replaces lineInEnrollment and rebuilds
 * the list adapter. Tapping a row while online stores that entry in Participant and fetches its
 * competition's main line; compCome then opens PersonalActivity with the participant, the
 * competition number and that line. The title and hint switch between English and Hebrew according
 * to SharedPreferencesManager.appLanguage.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.BigSearchAdapter;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class BigSearchActivity extends BaseActivity {
    ListView listView;
    LineInEnrollment[] lineInEnrollment;
    EditText EditSearch;
    LineInEnrollment Participant;
    ImageButton clearBtn;
    Button searchBtn;
    /**
     * The latest completion request, kept so the next keystroke can cancel it; the request started
     * by SELECT is not stored here.
     */
    private StringRequest stringRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_search);
        listView = findViewById(R.id.listview);
        EditSearch = findViewById(R.id.EditSearch);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        clearBtn = findViewById(R.id.clearBtn);
        progressBar = findViewById(R.id.progressBar);
        searchBtn  = findViewById(R.id.searchBtn);
        Utils.cleancashe();

        String title = null;
        // The title is English only for "E" and the hint is Hebrew only for "H", so any other
        // language value gives a Hebrew title with an English hint.
        if (SharedPreferencesManager.appLanguage.equals("E")) {
            title = "Search in all Events";
        } else {
            title = "חיפוש בכל האירועים";
        }
        topTitle.setText(title);

        String editSearchPlaceHolder = null;
        if (SharedPreferencesManager.appLanguage.equals("H")) {
            editSearchPlaceHolder = "מספר/שם";
        } else {
            editSearchPlaceHolder = "number/name";
        }
        EditSearch.setHint(editSearchPlaceHolder);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Kept in a field because compCome, run later from the network callback, serialises
            // this entry; taps made while offline do nothing.
            Participant = lineInEnrollment[position];

            if (NetworkManager.factory().isNetworkAvailable()) {
                getComp(Participant.comp);
            }
        });
        // Searching runs on each text change, so this button only dismisses the keyboard.
        searchBtn.setOnClickListener(v -> {
            hideKeyboard(v);
        });

        // Setting empty text also fires onTextChanged, which clears the list the same way.
        clearBtn.setOnClickListener(v ->  {
            EditSearch.setText("");
            hideKeyboard(EditSearch);
            lineInEnrollment = new LineInEnrollment[0];
            setAdapter();
        });

        EditSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBtn.performClick();
                return true;
            }
            return false;
        });

        EditSearch.setOnClickListener(v -> Utils.showKeyboard(BigSearchActivity.this));
        EditSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Utils.hideKeyboard(v, BigSearchActivity.this);
            } else {
                Utils.showKeyboard(BigSearchActivity.this);
            }
        });

        EditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                stopAnimate();
                // Cancelling the previous request stops a slower, stale response from overwriting
                // results for newer text; typing "ab" cancels the request made for "a".
                if (BigSearchActivity.this.stringRequest != null) {
                    BigSearchActivity.this.stringRequest.cancel();
                }
                String searchText = EditSearch.getText().toString();
                if (searchText.isEmpty()) {
                    lineInEnrollment = new LineInEnrollment[0];
                    setAdapter();
                } else {
                    startAnimate();
                   BigSearchActivity.this.stringRequest = ApiManager.getEnrollmentComletionRest(null,searchText, completionEnrollmentLines -> {
                        stopAnimate();
                        // A null result leaves the previous list on screen.
                        if (completionEnrollmentLines == null) {
                            return null;
                        }

                        lineInEnrollment = completionEnrollmentLines;
                        setAdapter();

                        return null;
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // SELECT starts the full search first; setText then fires onTextChanged, which starts a
        // completion request too, and whichever response arrives last decides the list.
        String toSearch = getIntent().getStringExtra("ToSearch");
        if (toSearch != null) {
            if (NetworkManager.factory().isNetworkAvailable()) {
                SELECT(toSearch);
            }
            EditSearch.setText(toSearch);
        }
    }

    public void SELECT(String Tosearch) {
        if (Tosearch.equals("")) {
            return;
        }

        // Uri.encode percent-escapes the search text, so spaces or Hebrew letters survive in the
        // query string.
        String url = "https://www.racetiming.example/apis/getEnrollmentHugeRest/?restPassword=" + MyApplication.restPassword + "&search=" + Uri.encode(Tosearch);

        url = url + "&organizer=" + MyApplication.organizer;
        startAnimate();
        ApiManager.performRequest(url, 0, ApiManager.RequestType.enrollmentBig, lineInEnrollmentList -> {
            itemsDownloaded((LineInEnrollment[]) lineInEnrollmentList);
            return null;
        });
    }

    private void itemsDownloaded(LineInEnrollment[] line) {
        stopAnimate();
        if (line == null) {
            return;
        }
        try {
            lineInEnrollment = line;
            setAdapter();
        } catch (Exception e) {

        }
    }

    /**
     * Only the first returned main line is used; a null response just hides the progress bar.
     */
    private void compCome(LineInMain[] line) {
        stopAnimate();
        if (line == null) {
            return;
        }
        final LineInMain main = line[0];

        Intent intent = new Intent(BigSearchActivity.this, PersonalActivity.class);
        Gson gson = new Gson();
        String MyObjectAsString = gson.toJson(Participant);
        String complineJson = gson.toJson(main);

        intent.putExtra("MyObjectAsString", MyObjectAsString);
        // The competition number goes as a string extra, alongside the participant and the line as
        // JSON.
        intent.putExtra("comp", main.comp + "");
        intent.putExtra("compline", complineJson);
        startActivity(intent);
    }

    /**
     * Shows the progress bar before building the request; compCome hides it whether or not data
     * came back.
     */
    public void getComp(int comp) {
        startAnimate();

        String url = "https://www.racetiming.example/apis/getMainRest/?restPassword=" + MyApplication.restPassword + "&comp=" + comp;
        String usr = "API_USER_PLACEHOLDER";
        String sisma = "API_PASSWORD_PLACEHOLDER";
        url = url + "&usr=" + usr + "&sisma=" + sisma;
        ApiManager.performRequest(url, 0, ApiManager.RequestType.main, mains -> {
            compCome( (LineInMain[]) mains);
            return null;
        });
    }

    private void setAdapter() {
        // The adapter is rebuilt from scratch on every update rather than refreshed in place.
        BigSearchAdapter myAdapter = new BigSearchAdapter(this, lineInEnrollment);
        listView.setAdapter(myAdapter);
    }
}
