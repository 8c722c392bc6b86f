/*
 * Collects a second first name and last name and sends them to the server. While this screen is in
 * front, it switches the app language to the opposite of the user's current name language. onPause
 * restores the language and onResume flips it again. On Done, both fields are checked, sent as a
 * map keyed by field kind, and stored on User. The screen then finishes with USER_DETAILS_UPDATED
 * as its result.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.SignUpAdapter;
import com.dravitro.ilank.goldfish.enums.DetailState;
import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.interfaces.SignUpFieldInterface;
import com.dravitro.ilank.goldfish.models.SignUpField;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SecondNameActivity extends BaseActivity implements SignUpFieldInterface {
    Button doneBtn;
    RecyclerView recyclerView;
    /**
     * The order is fixed: valueEdited writes by adapter position, so row 0 is first_name and row 1
     * is last_name.
     */
    SignUpField[] signUpFields =
            {
                    new SignUpField(FieldKind.first_name, null),
                    new SignUpField(FieldKind.last_name, null)
            };
    /**
     * This is read during field initialization, before onCreate changes the language, so it keeps
     * the language the app had when the screen opened.
     */
    String lanToRestore = SharedPreferencesManager.appLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_name);


        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        doneBtn = findViewById(R.id.doneBtn);
        progressBar = findViewById(R.id.progressBar);

        // An English name switches the app to "H" and any other name switches it to "E", so the
        // second name is asked for in the other language.
        if(User.factory().isEnglishName())
            SharedPreferencesManager.appLanguage = "H";
        else
            SharedPreferencesManager.appLanguage = "E";

        topTitle.setText("Add Second Name");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setAdapter();

        doneBtn.setOnClickListener((view)->{
            // The first invalid field shows its message and stops the submission, so no request is
            // sent.
            for (SignUpField f: signUpFields){
                if(!f.isValid()){
                    Utils.displayAlert(this, "error", f.errorMessage());
                    return;
                }
            }

            Map<String, String> params = new HashMap<>();
            for (SignUpField f : signUpFields)
                params.put(f.fieldKind.name(), f.fieldValue != null ? f.fieldValue : "");

            startAnimate();
            ApiManager.addSecondName(params, (result)->{
                stopAnimate();
                // This result code tells the caller the second name was saved.
                setResult(ZoneAreaActivity.USER_DETAILS_UPDATED);
                // The language is restored before finish, because onPause will not run again if
                // the activity is already paused.
                SharedPreferencesManager.appLanguage = lanToRestore;

                try {
                    // User.Keys.first_name and FieldKind.first_name have the same constant name,
                    // so these lookups find the values put in above.
                    User.factory().setFirst_name2( params.get(User.Keys.first_name.name()));
                    User.factory().setLast_name2(params.get(User.Keys.last_name.name()));
                }
                catch (Exception e){}

                finish();
                return null;
                }, (e)->{
                stopAnimate();
                // A null error only stops the animation, with nothing logged.
                if(e == null)
                    return null;
                Log.e(tag, e.toString());
                return null;
            });
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferencesManager.appLanguage = lanToRestore;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flips the language again after onPause restored it, as onCreate does.
        SharedPreferencesManager.appLanguage = User.factory().isEnglishName() ? "H" : "E";
    }

    private void setAdapter(){
        SignUpAdapter adapter = new SignUpAdapter(this.signUpFields, this);
        this.recyclerView.setAdapter(adapter);
    }

    //delegations
    @Override
    public void valueEdited(int position, String value){
        // position must be 0 or 1, matching the two rows of signUpFields.
        this.signUpFields[position].fieldValue=value;
    }

    @Override
    public DetailState getState(){
        return DetailState.registration;
    }

    @Override
    public Context getContext(){
        return this;
    }

    static final String tag = "SecondNameActivity";
}
