/*
 * Shows, for one participant, a list of other competitors from a REST service and opens a web map
 * comparing the two when a row is tapped. The list comes either from the participant's own section
 * or from the bibs stored as favorites in the local SQLite table. onCreate reads the participant
 * and the competition from JSON intent extras, wires the list and spinner, and starts the first
 * section request when the network is up. Both requests post their result to one main-looper
 * handler, which removes the participant, fills parallel display arrays and sets a new adapter.
 * getFavoriates must run before isFavoriate, since isFavoriate reads the favorBibs array that
 * getFavoriates fills.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.ListVieaAdapter6;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Culculator;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MapActivity extends BaseActivity {
    ListView listview;

    Handler handler;
    /**
     * Latest server result with the participant removed. List positions index into it, so it must
     * keep the same order as the arrays given to the adapter.
     */
    LineInEnrollment[] lineInEnrollment;

    /**
     * Parallel arrays for the adapter, one slot per row: name, section place, score, and the text
     * computed against the first row.
     */
    String[] data;
    String[] images;
    String[] results;
    String[] efresh;

    /**
     * Stays false until the first response has been shown. Until then, spinner selections made
     * while the screen is built, including setSelection(0), send no request.
     */
    boolean canSelect=false;
    /**
     * Holds 1 where the row's bib is among the stored favorites, else 0.
     */
    int[] favoriates;
    int[] favorBibs;
    int[] bibs;
    int[] comps;
    Spinner spinnerfav;
    LineInMain compline;

    LineInEnrollment Participant;


    SqliteDB sqliteDB;
    int comp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        listview=findViewById(R.id.listview);
        progressBar=findViewById(R.id.progressBar);
        superRelativeLayout=findViewById(R.id.superRelativeLayout);
        spinnerfav = findViewById(R.id.spinnerfav);

        String lineInEnrollmentString =getIntent().getStringExtra("MyObjectAsString");
        String complineStr =getIntent().getStringExtra("compline");
        Gson gson= new Gson();
        Participant= gson.fromJson(lineInEnrollmentString,LineInEnrollment.class);
        compline= gson.fromJson(complineStr,LineInMain.class);
        comp=compline.comp;
        topTitle.setText("RaceTiming Map");
        sqliteDB = SqliteDB.getInstance();
        // Built on the main looper so handleMessage runs on the UI thread, where the list's
        // adapter may be replaced.
        handler=new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both requests are sent with 1, and only messages carrying arg1 of 1 are handled.
                // The progress animation stops even when the result is null.
                if(msg.arg1==1){
                    stopAnimate();
                    if(msg.obj==null)return;

                    int len=0;
                    try{
                        lineInEnrollment=(LineInEnrollment[])msg.obj;
                        boolean isParticipantInList=false;
                        //delete the participant from the list for not repeating it
                        for (int i=0; i<lineInEnrollment.length; i++){
                            if(lineInEnrollment[i].number==Participant.number)
                                isParticipantInList=true;
                        }
                        if(isParticipantInList){
                            // Every entry with the participant's number is dropped; the copy is
                            // cut to the entries kept, so no empty slot stays at its end.
                            LineInEnrollment[] tmpLineInEnrollment= new LineInEnrollment[lineInEnrollment.length-1];
                            int counter=0;
                            for (int i=0; i<lineInEnrollment.length; i++){
                                if(lineInEnrollment[i].number!=Participant.number){
                                    tmpLineInEnrollment[counter]=lineInEnrollment[i];
                                    counter++;
                                }
                            }
                            lineInEnrollment=Arrays.copyOf(tmpLineInEnrollment,counter);
                        }
                        // If anything in this block throws, len stays 0 and the screen shows an
                        // empty list.
                        len=lineInEnrollment.length;
                    }catch (Exception e){}

                    // get favorit from local data base
                    getFavoriates();

                    // New arrays are made for every response, so rows from an earlier request
                    // never remain.
                    data=new String[len];
                    images=new String[len];
                    results=new String[len];
                    efresh=new String[len];
                    favoriates=new int[len];
                    bibs=new int[len];
                    comps=new int[len];
                    if (len>0) {
                        // The first row is the reference, so its own value is fixed at "+0:00:00".
                        efresh[0] = "+0:00:00";
                        for(int i=0;i<len;i++){
                            data[i]=lineInEnrollment[i].Pname+" "+lineInEnrollment[i].Fname;
                            images[i]=""+lineInEnrollment[i].SectionPlace;
                            results[i]=lineInEnrollment[i].score;
                            favoriates[i]=isFavoriate(lineInEnrollment[i].number);
                            bibs[i]=lineInEnrollment[i].number;
                            comps[i]=lineInEnrollment[i].comp;
                        }
                        for(int i=1;i<len;i++){
                            // Each later row's text comes from Culculator.sandwich, given the
                            // first row's score and its own, each with ".00" appended. The first
                            // character of the result is then replaced by "+".
                            efresh[i]= Culculator.sandwich(results[0]+".00",results[i]+".00");
                            efresh[i]= "+"+efresh[i].substring(1);
                        }
                    }else{
                        data=new String[0];
                        images=new String[0];
                        results=new String[0];
                        efresh=new String[0];
                    }

                    // The participant's section place is passed on its own, because the
                    // participant is no longer among the rows.
                    ListVieaAdapter6 adapter=new ListVieaAdapter6(MapActivity.this, images, data,results,efresh,Participant.SectionPlace,favoriates,bibs,comps,sqliteDB);
                    listview.setAdapter(adapter);
                    canSelect=true;

                }
            }
        };
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position maps straight to lineInEnrollment because the adapter rows were built
                // from it in the same order.
                int bib1=Participant.number;
                int bib2=lineInEnrollment[position].number;
                int rolls= lineInEnrollment[position].Rolls;

                // A map opens only for a competitor with the same Rolls value as the participant.
                // Otherwise a toast in the app language (Hebrew when appLanguage is "H") says the
                // competitor is from another heat.
                if(rolls!=Participant.Rolls)
                {
                    if(SharedPreferencesManager.appLanguage.equals("H")){
                        Toast.makeText(MapActivity.this ,"מתחרה זה הינו ממקצה אחר!", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(MapActivity.this,"this competitor is from another heat! ", Toast.LENGTH_LONG).show();
                    }
                }else
                {
                    // WebMapActivity gets both bibs, the Rolls value and the competition number,
                    // each as a string.
                    Intent intent=new Intent(MapActivity.this,WebMapActivity.class);
                    intent.putExtra("bib1",""+bib1);
                    intent.putExtra("bib2",""+bib2);
                    intent.putExtra("Rolls",""+rolls);
                    intent.putExtra("comp",""+comp);
                    startActivity(intent);
                }
            }
        });

        spinnerfav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Selections made offline are ignored, and the list keeps its last content.
                if(canSelect&&NetworkManager.factory().isNetworkAvailable()){
                    if(position==0) {//select from category
                        SELECT(Participant.section,Participant.SectionPlace);
                    }
                    else {//select from favorites
                        // Favorites are read again before each favorites request, so bibs saved
                        // since the last load are included.
                        getFavoriates();
                        SELECTfav(favorBibs);
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        insertToSpiner();
        if(NetworkManager.factory().isNetworkAvailable()){
            SELECT(Participant.section,Participant.SectionPlace);
        }
    }

    /**
     * Fills the spinner with two choices in the app language. Index 0 must stay the category
     * choice and index 1 the favorites choice, because onItemSelected branches on that position.
     */
    public void insertToSpiner(){

        String[] items=new String[2];
        if(SharedPreferencesManager.appLanguage.equals("H")){
            items[0]="בחר מתחרה מהקטגוריה";
            items[1]="בחר מתחרה מהמועדפים";
        }else {
            items[0]="Select from categorie";
            items[1]="Select from favorites";
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MapActivity.this, R.layout.spinner_item2, items);
        adapter.setDropDownViewResource(R.layout.drop_down2);
        spinnerfav.setAdapter(adapter);
        spinnerfav.setSelection(0);
    }

    /**
     * Requests the competitors of the given section and section place in this competition. The
     * result arrives later in handler.
     */
    public void SELECT(int section,int sectionPlace){
        startAnimate();
        String url="https://www.racetiming.example/apis/getCompetitorsRest/?restPassword="+MyApplication.restPassword+"&comp="+comp+"&section="+section+"&sectionPlace="+sectionPlace;
        ApiManager.performRequest(url,handler,1,ApiManager.RequestType.enrollment);
    }
    /**
     * Scans favorBibs, which getFavoriates must have filled. Returns 1 on a match and 0 otherwise,
     * including when the array is empty.
     */
    public int isFavoriate(int bib){
        for(int i=0;i<favorBibs.length;i++){
            if( favorBibs[i]==bib)return 1;
        }
        return 0;
    }
    /**
     * Requests the given bibs across compline.comp and compline.union, asking only for finished
     * competitors. The reply goes through the same handler as SELECT.
     */
    public void SELECTfav(int[] favoriteBibs){

        startAnimate();
        String url="https://www.racetiming.example/apis/getFavoritesRest/?restPassword="+MyApplication.restPassword+"&comp="+compline.comp+"&comp2="+compline.union+"&data=";
        String bibList=favoriteBibs.length==0?"[]":"[";
        // Builds a bracketed list such as bibs 12 and 40 giving "[12,40]". With no favorites
        // the list is the empty "[]".
        for(int i=0;i<favoriteBibs.length;i++){
            if(i<favoriteBibs.length-1)
                bibList=bibList+favoriteBibs[i]+",";
            else
                bibList=bibList+favoriteBibs[i]+"]";
        }
        url=url+bibList+"&onlyFinished=1";
        ApiManager.performRequest(url,handler,1,ApiManager.RequestType.enrollment);
    }

    /**
     * Reads the "number" column of every stored favorite for this competition and union, parses
     * each value with Integer.parseInt, and replaces favorBibs with the result. No rows gives an
     * empty array.
     */
    public void getFavoriates(){
        Cursor c= sqliteDB.getData(comp,compline.union);
        List<String> numbers = new LinkedList<String>();
        if (c.moveToFirst()) {
            do {
                numbers.add(c.getString(c.getColumnIndex("number")));
            } while (c.moveToNext());

        }
        c.close();
        int[] storedBibs=new int[numbers.size()];
        int counter=0;
        for (String string:numbers){
            storedBibs[counter]= Integer.parseInt(string) ;
            counter++;
        }
        favorBibs=storedBibs;

    }
}
