/*
 * Shows one level of a tree of squares fetched from the server: the top level, or the children of
 * the square passed in "parentSquareStr". A tapped square opens its link in a web view, or loads
 * combined competition data for its comp and opens MainActivity, or opens another SquaresActivity
 * one level down. The square list arrives through a callback from ApiManager.getSquares, and
 * combine replies arrive through a main-looper Handler. The spinner is started for requests and
 * image loads and is stopped by their callbacks and by imageDidLoad.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.SquareAdapter;
import com.dravitro.ilank.goldfish.interfaces.SquareAdapterInterface;
import com.dravitro.ilank.goldfish.models.Combine;
import com.dravitro.ilank.goldfish.models.Square;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public class SquaresActivity extends WithMenuActivity implements SquareAdapterInterface {

    RecyclerView recyclerView;
    /**
     * Null at the top level; otherwise decoded from the intent in onCreate.
     */
    Square parentSquare = null;
    /**
     * Null until getSquares returns a non-null array; click and setLanguageUI depend on it.
     */
    private Square[] squares;
    Button eventsBtn;
    Button contactUsBtn;
    /**
     * Receives the replies to the combine requests sent from click.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squares);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        navigationView = findViewById(R.id.navigationView);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView.setNavigationItemSelectedListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        eventsBtn = findViewById(R.id.eventsBtn);
        progressBar = findViewById(R.id.progressBar);
        contactUsBtn = findViewById(R.id.contactUsBtn);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        eventsBtn.setOnClickListener(v -> startActivity(new Intent(this, EventActivity.class)));

        contactUsBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://www.club-home.example/club/contact");
            String topTitleStr = SharedPreferencesManager.isHebrew() ? "צור קשר" : "contact us";
            intent.putExtra("topTitleStr", topTitleStr);
            startActivity(intent);
        });

        // The parent arrives as a Square serialized to JSON, as click writes it.
        String parentSquareStr = getIntent().getStringExtra("parentSquareStr");
        if (parentSquareStr != null) {
            parentSquare = new Gson().fromJson(parentSquareStr, Square.class);
        }
        // Runs after parentSquare is decoded so that the parent's description can become the
        // title.
        setTitles();

        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // The spinner is stopped for every message, including ones discarded below.
                stopAnimate();
                // Only messages tagged 2, the tag passed to performRequest in click, are handled.
                if (msg.arg1 != 2) {
                    return;
                }

                if (msg.obj == null) {
                    return;
                }

                Combine[] combines = (Combine[]) msg.obj;
                // The reply needs at least one Combine whose lineInMain array has at least one
                // entry.
                if (combines.length < 1 || combines[0].lineInMain.length < 1) {
                    return;
                }

                Combine combine = combines[0];

                Intent intent = new Intent(SquaresActivity.this, MainActivity.class);

                Gson gson = new Gson();
                // Only the first main line is passed on; a reply without one was turned away above.
                String MyObjectAsString = gson.toJson(combine.lineInMain[0]);
                String MyObjectAsString2 = gson.toJson(combine.lineInComprolls);
                String MyObjectAsString3 = gson.toJson(combine.compSections);

                // MainActivity gets the main line, comprolls and sections as JSON; unionRolls is
                // added as a fourth extra only when present.
                intent.putExtra("MyObjectAsString", MyObjectAsString);
                intent.putExtra("MyObjectAsString2", MyObjectAsString2);
                intent.putExtra("MyObjectAsString3", MyObjectAsString3);

                if (combine.unionRolls != null) {
                    String MyObjectAsString4 = gson.toJson(combine.unionRolls);
                    intent.putExtra("MyObjectAsString4", MyObjectAsString4);
                }

                startActivity(intent);
            }
        };

        startAnimate();
        // At the top level no parent id is sent. A null reply leaves squares null and shows no
        // list.
        ApiManager.getSquares(parentSquare != null ? Integer.valueOf(parentSquare.squareId) : null, squares -> {
            stopAnimate();
            if (squares == null) {
                return null;
            }

            this.squares = squares;
            setAdapter();

            return null;
        });
    }

    private void setAdapter() {
        // The spinner started here is stopped by imageDidLoad, which the adapter calls when an
        // image finishes loading; with no squares no image loads, so it is not started.
        if (squares.length > 0) startAnimate();
        SquareAdapter adapter = new SquareAdapter(squares, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Labels follow the language setting, but a parent's dsecription replaces the top title in
     * either language.
     */
    private void setTitles() {
        String eventsStr = SharedPreferencesManager.isHebrew() ? "רשימת אירועים" : "Events List";
        eventsBtn.setText(eventsStr);

        String contactUsStr = SharedPreferencesManager.isHebrew() ? "צור קשר" : "Contact Us";
        contactUsBtn.setText(contactUsStr);

        String topTitleStr = SharedPreferencesManager.isHebrew() ? "סווימליין" : "Swimline";
        if (parentSquare != null) {
            topTitleStr = parentSquare.dsecription;
        }
        topTitle.setText(topTitleStr);
    }

    @Override
    protected int getNumberOfMenuItems() {
        return 2;
    }

    /**
     * position indexes squares, so clicks only arrive after the adapter exists. A redirect wins
     * over a comp, and a square with neither opens the next level.
     */
    @Override
    public void click(int position) {

        Square square = squares[position];

        if (square.isRedirecrt()) {

            Intent intent = new Intent(this, WebViewActivity.class);

            intent.putExtra("url", square.link);
            // The page title uses the Hebrew or English subtitle to match the language setting.
            String topTitleStr = SharedPreferencesManager.isHebrew() ? square.subTitle : square.englishSubTitle;
            intent.putExtra("topTitleStr", topTitleStr);
            startActivity(intent);
        } else if (square.comp != null) {
            startAnimate();
            // The square's comp is sent as a query parameter, and the reply comes back to handler
            // tagged 2.
            String url = "https://www.race-results.example/apis/getCombineRest/?restPassword=" + MyApplication.restPassword + "&comp=" + square.comp;
            ApiManager.performRequest(url, handler, 2, ApiManager.RequestType.combine);
        } else {
            // Open another squares list with this square as its parent
            Intent intent = new Intent(this, SquaresActivity.class);
            String parentSquareStr = new Gson().toJson(square);
            intent.putExtra("parentSquareStr", parentSquareStr);
            startActivity(intent);
        }
    }

    @Override
    protected void setLanguageUI() {
        // Relabels the buttons and the title in the current language.
        setTitles();
        // Before the squares arrive, or after their request failed, there is no list to redraw.
        if (squares != null) setAdapter();
    }

    @Override
    public void imageDidLoad() {
        // Called by the adapter as each image finishes loading, balancing the spinner started in
        // setAdapter.
        stopAnimate();
    }
}
