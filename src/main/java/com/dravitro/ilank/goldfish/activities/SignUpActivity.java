/*
 * Shows an editable list of account fields that either registers a new user or edits the logged-in
 * user's details, depending on the "detailState" intent extra. setUpDataSource builds the
 * SignUpField array, SignUpAdapter displays it, and the adapter writes each edit back through
 * valueEdited. On submit, every field is validated, the values are gathered into a map keyed by
 * field-kind name, and the map goes either to the registration request or to the details update.
 * The state read in onCreate decides the title, the button label, which fields are shown and which
 * request is sent.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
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

public class SignUpActivity extends BaseActivity implements SignUpFieldInterface {

    Button signUpBtn;
    Button loginBtn;
    RecyclerView recyclerView;
    /**
     * Set once in onCreate; the adapter reads it back through getState.
     */
    private DetailState state;
    /**
     * Array slots match adapter positions, so valueEdited can write an edit straight into the slot
     * with the same index.
     */
    SignUpField[] signUpFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        signUpBtn = findViewById(R.id.signUpBtn);
        loginBtn = findViewById(R.id.loginBtn);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);

        // The extra must spell a DetailState constant exactly, because valueOf throws for any
        // other name.
        state = DetailState.valueOf(getIntent().getStringExtra("detailState"));

        topTitle.setText(state == DetailState.registration ? R.string.sign_up : R.string.details);

        // Runs after state and the layout manager are set, because it picks the fields by state
        // and attaches the adapter.
        setUpDataSource();

        signUpBtn.setOnClickListener(v -> {
            // Validation stops at the first invalid field and shows that field's message, so
            // nothing is sent until every field passes.
            for (SignUpField signUpField : signUpFields) {
                if (!signUpField.isValid()) {
                    Utils.displayAlert(this, "error", signUpField.errorMessage());
                    return;
                }
            }

            Map<String, String> params = new HashMap<>();

            // Null values become empty strings so every field kind is present as a key; for
            // example, an untouched birth field during registration is sent as birth="".
            for (SignUpField signUpField : signUpFields) {
                String fieldValue = signUpField.fieldValue;
                if (fieldValue == null) {
                    fieldValue = "";
                }

                // The key is the enum constant's name, such as first_name or username.
                params.put(signUpField.fieldKind.name(), fieldValue);
            }

            // The spinner started here is stopped in the success or failure callback of signUp or
            // updateUserDetails.
            startAnimate();

            if (state == DetailState.registration) {
                signUp(params);
            } else if (state == DetailState.modifing) {
                updateUserDetails(params);
            }
        });

        loginBtn.setOnClickListener(v -> {
            // Only a "Yes" answer opens the login screen; this activity is not finished, so it
            // stays on the back stack.
            Utils.displayAlertQuestion(this, "are you sure you want to leave?", "data you have entered may be lost", "Yes", "No", doNavigate -> {
                if (doNavigate) {
                    startActivity(new Intent(this, LoginActivity.class));
                }

                return null;
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because the label is set in onResume, it follows the current language setting every time
        // the screen returns to the front.
        String signUpBtnStr = state == DetailState.registration ? (SharedPreferencesManager.isHebrew() ? "הרשם" : "Sign Up") : (SharedPreferencesManager.isHebrew() ? "שמור" : "Save");

        signUpBtn.setText(signUpBtnStr);
    }

    /**
     * Both states build eight fields. Registration starts them all empty and ends with password.
     * Editing pre-fills them from User.factory() and puts aguda in the last slot instead of
     * password. Birth and aguda are turned into text by string concatenation.
     */
    private void setUpDataSource() {
        if (state == DetailState.registration) {
            signUpFields = new SignUpField[8];
            signUpFields[0] = new SignUpField(FieldKind.first_name, null);
            signUpFields[1] = new SignUpField(FieldKind.last_name, null);
            signUpFields[2] = new SignUpField(FieldKind.birth, null);
            signUpFields[3] = new SignUpField(FieldKind.email, null);
            signUpFields[4] = new SignUpField(FieldKind.idd, null);
            signUpFields[5] = new SignUpField(FieldKind.club, null);
            signUpFields[6] = new SignUpField(FieldKind.username, null);
            signUpFields[7] = new SignUpField(FieldKind.password, null);
        } else if (state == DetailState.modifing) {
            signUpFields = new SignUpField[8];
            signUpFields[0] = new SignUpField(FieldKind.first_name, User.factory().getFirst_name());
            signUpFields[1] = new SignUpField(FieldKind.last_name, User.factory().getLast_name());
            signUpFields[2] = new SignUpField(FieldKind.birth, "" + User.factory().getBirth());
            signUpFields[3] = new SignUpField(FieldKind.email, User.factory().getEmail());
            signUpFields[4] = new SignUpField(FieldKind.idd, User.factory().getIdd());
            signUpFields[5] = new SignUpField(FieldKind.club, User.factory().getClub());
            signUpFields[6] = new SignUpField(FieldKind.username, User.factory().getUsername());
            signUpFields[7] = new SignUpField(FieldKind.aguda, "" + User.factory().getAguda());
        }

        setAdapter();
    }

    private void setAdapter() {
        // The adapter gets this activity as its callback, which is how valueEdited, getContext and
        // getState reach it.
        SignUpAdapter adapter = new SignUpAdapter(signUpFields, this);
        recyclerView.setAdapter(adapter);
    }

    private void updateUserDetails(Map<String, String> params) {
        // Set remotely, and locally to the user once the server has saved them.
        ApiManager.updateUserDetails(params, result -> { // succsses callback
            stopAnimate();
            // A null reply is treated like a failure, so the user still gets an alert.
            if (result == null) {
                Utils.displayAlert(this, "unknown error", "");
                return null;
            }

            // Only the exact reply "ok" counts as saved; the local User is then updated from the
            // same params map that was sent.
            if (result.equals("ok")) {
                User.factory().updateUserDetails(params);
                // This result code is how the caller learns that the details were saved.
                setResult(ZoneAreaActivity.USER_DETAILS_UPDATED, new Intent());
                finish();
            } else {
                Utils.displayAlert(this, "unknown error", "");
            }

            return null;

        }, error -> { // failure callback
            stopAnimate();
            Utils.displayAlert(this, "unknown error", "");
            return null;
        });
    }

    /**
     * Posts the params to the registration endpoint. A reply of "ok" opens the login screen, and
     * any other reply text is shown as the alert's message.
     */
    private void signUp(Map<String, String> params) {
        String url = "https://www.race-results.example/sysemRegistration/addRegularUser/";

        ApiManager.performCustomRequest(url, Request.Method.POST, params, null, null, result -> { // success callback
            stopAnimate();
            if (result.equals("ok")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                Utils.displayAlert(this, "sign up error", result);
            }
            return null;

        }, error -> {   // failure callback
            Utils.displayAlert(this, "sign up error", "");
            stopAnimate();
            return null;
        });
    }

    /**
     * The position comes from the adapter and must fall within 0..7, the size of the array built
     * in setUpDataSource.
     */
    @Override
    public void valueEdited(int position, String newValue) {
        signUpFields[position].fieldValue = newValue;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public DetailState getState() {
        return state;
    }
}
