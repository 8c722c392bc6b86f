/*
 * Shows why a participant holds three kinds of ranking: by category, by gender within a heat, and
 * a combined ranking across several heats. It decodes the participant, the competition line and
 * the combined-heat record from JSON intent extras, then fills three labels. It lists the combined
 * record's heats in a divided vertical list. The label and title language follows
 * SharedPreferencesManager.isHebrew(). setInfoLabels must run after decoding, because it reads the
 * decoded participant.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.PosUnionRollsAdapter;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public class PosExplainActivity extends BaseActivity {
    TextView catLAbel;
    TextView rollLAbel;
    TextView unionLAbel;
    RecyclerView recyclerUnionRolls;
    TextView recyclerUnionRollsTitle;

    LineInEnrollment participant;
    LineInMain compLine;
    UnionRoll unionRoll;
    String rollName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_explain);

        // superRelativeLayout and topTitle are not declared here, so they come from BaseActivity;
        // this screen assigns the layout reference itself.
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        catLAbel = findViewById(R.id.catLAbel);
        rollLAbel = findViewById(R.id.rollLAbel);
        unionLAbel = findViewById(R.id.unionLAbel);
        recyclerUnionRolls = findViewById(R.id.recyclerUnionRolls);
        recyclerUnionRollsTitle = findViewById(R.id.recyclerUnionRollsTitle);

        if(SharedPreferencesManager.isHebrew()){
            topTitle.setText("הסבר מיקומים");
            recyclerUnionRollsTitle.setText("רשימת מקצים");
        }
        else{
            topTitle.setText("positions info");
            recyclerUnionRollsTitle.setText("heats list");
        }

        Gson gson = new Gson();
        // The caller must supply every one of these extras. Gson gives null for a null string, and
        // a null participant or unionRoll fails later in setInfoLabels or when the adapter is
        // built.
        String  participantStr = getIntent().getStringExtra("participantStr");
        String  compLineStr = getIntent().getStringExtra("compLineStr");
        String  unionRollStr = getIntent().getStringExtra("unionRollStr");
        rollName = getIntent().getStringExtra("rollName");

        participant = gson.fromJson(participantStr, LineInEnrollment.class);
        compLine = gson.fromJson(compLineStr, LineInMain.class);
        unionRoll = gson.fromJson(unionRollStr, UnionRoll.class);

        // Called only after participant is decoded and rollName is read, since both feed the label
        // text.
        setInfoLabels();

        recyclerUnionRolls.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerUnionRolls.addItemDecoration(dividerItemDecoration);

        // The list shows unionRoll.lineInComproll, the heats whose combined ranking the third
        // label describes.
        PosUnionRollsAdapter posUnionRollsAdapter = new PosUnionRollsAdapter(unionRoll.lineInComproll, this);
        recyclerUnionRolls.setAdapter(posUnionRollsAdapter);
    }

    /**
     * Each label is a heading line, a newline, then one sentence. Sex "M" picks the male word, and
     * any other value picks the female word. For example, sex "F" and rollName "10K" in English
     * give "Gender position:\nyour position of all women in the heat 10K".
     */
    private void setInfoLabels(){
        String catStr = "";
        String rollStr = "";
        String unioStr = "";
        String male_roll_sex_str, female_roll_sex_str, union_heats_str;

        if(SharedPreferencesManager.isHebrew()) {
            male_roll_sex_str = "גברים";
            female_roll_sex_str = "נשים";
            catStr += "מיקום בקטגוריה:\n";
            // The Hebrew category sentence uses its own participant nouns rather than
            // male_roll_sex_str or female_roll_sex_str.
            catStr += "המיקום שלך מבין כל ה" + (participant.sex.equals("M") ? "משתתפים" : "משתתפות") + " בקטגוריה \"" + participant.sectionName + "\"";

            rollStr += "מיקום מגדר/כללי:\n";
            rollStr += "המיקום שלך מבין כל ה" + (participant.sex.equals("M") ? male_roll_sex_str : female_roll_sex_str) + " במקצה \"" + rollName + "\"";

            unioStr += "מיקום מאוחד:" + "\n";
            unioStr += "המיקום שלך מבין כל ה" + (participant.sex.equals("M") ? male_roll_sex_str : female_roll_sex_str) + " בכל המקצים הבאים:";
        }
        else {
            male_roll_sex_str = "men";
            female_roll_sex_str = "women";
            // union_heats_str is assigned and read only in this English branch; the Hebrew branch
            // writes the same phrase inline.
            union_heats_str = "in the following heats:";
            catStr += "category position:\n";
            catStr += "your position of all participants in the categorie " + participant.sectionName;

            rollStr += "Gender position:\n";
            rollStr += "your position of all " + (participant.sex.equals("M") ? male_roll_sex_str : female_roll_sex_str) + " in the heat " + rollName;

            unioStr += "union position:" + "\n";
            unioStr += "your position of all " + (participant.sex.equals("M") ? male_roll_sex_str : female_roll_sex_str) + " " + union_heats_str;
        }
        catLAbel.setText(catStr);
        rollLAbel.setText(rollStr);
        unionLAbel.setText(unioStr);
    }
}
