/*
 * Shows the competitors in the viewed participant's section and section place, with each one's
 * place, score, gap to the first competitor and a favourite flag. The list comes from a REST
 * request. onCreate decodes the participant and competition records from Gson strings in the
 * launching intent. SELECT then sends the request, and the main-looper handler turns the response
 * into parallel arrays that feed ListVieaAdapter5. Favourite bib numbers come from the local
 * SQLite database through getFavoriates, which must run before isFavoriate. Tapping a row opens
 * PersonalActivity with the same competition data, and each later resume redraws the list with
 * refreshed favourites.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.ListVieaAdapter5;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Culculator;

import java.util.LinkedList;

public class CompetitorsActivity extends BaseActivity {
    /**
     * data, images, results and efresh, together with bibs, favoriates and comps, are parallel
     * arrays indexed by list position, and all are rebuilt on each response: index i of each
     * describes lineInEnrollment[i].
     */
    String[] data;
    String[] images;
    String[] results;
    String[] efresh;
    Handler handler;
    SqliteDB sqliteDB;
    int[] favoriates;
    int[] bibs;
    int comp;
    int[] comps;

    ListView listview;

    LineInComproll[] lineInComproll;
    LineInEstimation[] lineInEstimation;
    LineInEnrollment Participant;
    LineInEnrollment[] lineInEnrollment;
    LineInMain compline;
    int[] favorBibs;
    boolean started= true;

    /**
     * Holds a copy of the competition record as it was received, before any switch to the linked
     * competition; row taps pass this base record on, not compline.
     */
    LineInMain BaseCompLine=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitors);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        superRelativeLayout =findViewById(R.id.superRelativeLayout);
        Gson gson = new Gson();
        String myObjectAsString = getIntent().getStringExtra("MyObjectAsString");
        String comprline = getIntent().getStringExtra("compline");
        String comprollstr = getIntent().getStringExtra("lineInComprollStr");
        lineInEstimation = gson.fromJson(getIntent().getStringExtra("lineInEstimationStr"),LineInEstimation[].class);

        Participant = gson.fromJson(myObjectAsString,LineInEnrollment.class);
        // กำหนดค่าให้ compID
        compline = gson.fromJson(comprline,LineInMain.class);
        comp = compline.comp;

        lineInComproll= gson.fromJson(comprollstr,LineInComproll[].class);
        BaseCompLine=new LineInMain(compline);

        // the participant belongs to the linked competition, switch to it
        if(Participant.comp!=compline.comp){
            // From here on, comp and compline refer to the participant's own competition, so both
            // the REST query and the favourites query use it.
            compline = compline.other;
            comp=compline.comp;
        }

        // กำหนดชื่อของสนาม
        topTitle.setText(Participant.sectionName);
        // ตัวจัดการ Sqlite Database
        sqliteDB = SqliteDB.getInstance();

        // Runs on the main thread, so it can set the list adapter directly; it only reacts to
        // messages whose arg1 is 1, the same value SELECT passes to ApiManager.
        handler =new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    stopAnimate();
                    //check for null
                   if(msg.obj==null) return;

                    int count = 0;
                    // If msg.obj is not a LineInEnrollment[], count stays 0 and the empty branch
                    // builds empty arrays.
                    try{
                        lineInEnrollment = (LineInEnrollment[]) msg.obj;
                        count = lineInEnrollment.length;}
                    catch (Exception e) {}

                    // Every array is sized by count, so a null cast or a non-array payload
                    // produces an empty list rather than rows from an earlier response.
                    data = new String[count];
                    images = new String[count];
                    results = new String[count];
                    efresh = new String[count];
                    bibs = new int[count];
                    favoriates = new int[count];
                    comps = new int[count];

                    if (count > 0) {
                        // Loads favorBibs before the loop, because isFavoriate reads it for every
                        // row.
                        getFavoriates();
                        // The first competitor is the reference, so its own gap is fixed at zero.
                        efresh[0] = "+0:00:00";
                        for (int i = 0; i < count; i++) {
                            data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                            images[i] = "" + lineInEnrollment[i].SectionPlace;
                            results[i] = lineInEnrollment[i].score;
                            bibs[i] = lineInEnrollment[i].number;
                            favoriates[i] = isFavoriate(lineInEnrollment[i].number);
                            comps[i] = lineInEnrollment[i].comp;
                        }
                        // gap of each competitor to the first one
                        for (int i = 1; i < count; i++) {
                            // Both scores get ".00" appended before being passed to
                            // Culculator.sandwich. The first character of the returned string is
                            // then replaced with '+', so every gap is shown with a plus sign.
                            efresh[i] = Culculator.sandwich((results[0] + ".00"), (results[i] + ".00"));
                            efresh[i] = "+" + efresh[i].substring(1);
                        }
                    } else { // no values!
                        data = new String[0];
                        images = new String[0];
                        results = new String[0];
                        efresh = new String[0];
                        favoriates = new int[0];
                        comps = new int[0];
                    }
                    ListVieaAdapter5 adapter = new ListVieaAdapter5(CompetitorsActivity.this, images, data, results, efresh, Participant.SectionPlace, favoriates, bibs, comp, sqliteDB,comps);
                    listview.setAdapter(adapter);
                }
            }
        };

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lineInEnrollment, which lines up with the adapter's arrays
                // because both were built from the same response.
                Participant= lineInEnrollment[position];
                Intent MyIntent = new Intent(CompetitorsActivity.this, PersonalActivity.class);
                Gson gson = new Gson();
                // Passes a copy of BaseCompLine rather than the possibly switched compline, so
                // PersonalActivity receives the competition record exactly as this screen received
                // it.
                LineInMain _compBase = new LineInMain(BaseCompLine);

                String myObjectAsString = gson.toJson(Participant);
                String payload = gson.toJson(_compBase);
                String lineEnrollString = gson.toJson(lineInComproll);

                MyIntent.putExtra("lineInEstimationStr",gson.toJson(lineInEstimation));
                MyIntent.putExtra("lineInComprollStr",lineEnrollString);
                MyIntent.putExtra("MyObjectAsString", myObjectAsString);
                MyIntent.putExtra("comp",""+_compBase.comp);
                MyIntent.putExtra("compline",payload);
                startActivity(MyIntent);
            }
        });

        // Without a network the request is never sent, so the list stays empty and bibs stays
        // null, which updateFavorites checks for.
        if (NetworkManager.factory().isNetworkAvailable()) {
            SELECT(Participant.section,Participant.SectionPlace);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // The first resume follows onCreate, which loads the list itself; only later resumes, such
        // as returning from PersonalActivity, refresh the favourite flags.
        if(started){started=false;}
        else{
            updateFavorites();
        }
    }
    /**
     * Re-reads favourites from the database and rebuilds the adapter from the arrays already in
     * memory, without another network request.
     */
    public void updateFavorites(){
        // nothing loaded yet
        if(bibs==null) return;
        getFavoriates();

        for(int i=0;i<bibs.length;i++){
            if(isFavoriate(bibs[i])==1){favoriates[i]=1;}
            else{
                favoriates[i]=0;
            }
        }
        ListVieaAdapter5 adapter = new ListVieaAdapter5(CompetitorsActivity.this, images, data, results, efresh, Participant.SectionPlace, favoriates, bibs, comp, sqliteDB,comps);
        listview.setAdapter(adapter);
    }
    /**
     * Linear scan over favorBibs that returns 1 on a match and 0 otherwise; getFavoriates must
     * have run first, because favorBibs starts out null.
     */
    public int isFavoriate(int bib){
        for(int i=0;i<favorBibs.length;i++){
            if(favorBibs[i]==bib){
                return 1;
            }
        }
        return 0;
    }
    public void getFavoriates(){
        //load the favourite bib numbers of this competition from the local database
        Cursor cursor = sqliteDB.getData(comp, compline.union);
        LinkedList<String> numbers = new LinkedList();
        if(cursor.moveToFirst()){
            do{
                numbers.add(cursor.getString(cursor.getColumnIndex("number")));
            }while(cursor.moveToNext());
        }
        // The cursor is closed before parsing, so only the collected strings are used after this
        // point.
        cursor.close();
        //now get int array from numbers
        int ret [] = new int [numbers.size()];
        int cnt =0;
        for(String number: numbers){
            // Integer.parseInt throws NumberFormatException if a stored number is not a plain
            // integer.
            ret[cnt] = Integer.parseInt(number);
            cnt++;
        }
        favorBibs=ret;
    }
    //SELECT the data from REST API upon seaching for competitors
    public void SELECT(int section, int sectionPlace) {
        // Starts the progress animation, which the handler stops when the response arrives; the
        // query uses comp, which may be the linked competition's id.
        startAnimate();
        String url = "https://www.raceboard.example/apis/getCompetitorsRest/?restPassword=" + MyApplication.restPassword + "&comp=" + (comp) + "&section=" + section+"&sectionPlace="+sectionPlace;
        ApiManager.performRequest(url, handler, 1, ApiManager.RequestType.enrollment);
    }
}
