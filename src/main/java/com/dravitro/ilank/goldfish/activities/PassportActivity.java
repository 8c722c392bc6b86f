/*
 * Asks for an ID number and returns it to the activity that started this one. The continue button
 * and the keyboard's Done action both go through continueVirtual. It hides the keyboard and
 * ignores an empty entry; otherwise it sets the result and finishes. The title comes from the
 * competition line passed as JSON in the "complineStr" extra. A privacy button opens the policy
 * page in WebViewActivity.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.LineInMain;

public class PassportActivity extends BaseActivity {
    EditText passportEditText;
    Button continueBtn;
    Button privacyPolicyBtn;
    ImageButton clearBtn;

    LineInMain compline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport);
        progressBar=findViewById(R.id.progressBar);
        superRelativeLayout=findViewById(R.id.superRelativeLayout);
        passportEditText = findViewById(R.id.passportEditText);
        continueBtn = findViewById(R.id.continueBtn);
        privacyPolicyBtn = findViewById(R.id.privacyPolicyBtn);
        clearBtn = findViewById(R.id.clearBtn);
        continueBtn.setOnClickListener(view -> continueVirtual());
        privacyPolicyBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("url","https://marathon.eventpages.example/content/16448");
            intent.putExtra("topTitleStr","Privacy Policy");
            startActivity(intent);
        });
        clearBtn.setOnClickListener(view -> passportEditText.setText(""));
        compline= new Gson().fromJson(getIntent().getStringExtra("complineStr"),LineInMain.class);
        topTitle.setText(compline.description);
        // Only IME_ACTION_DONE is consumed; other actions return false and keep their default
        // handling.
        passportEditText.setOnEditorActionListener((view, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                continueVirtual();
                handled = true;
            }
            return handled;
        });
    }

    private void continueVirtual(){
        hideKeyboard(passportEditText);
        String id = passportEditText.getText().toString();
        if (id.isEmpty())return;
        Intent data = new Intent();
        data.putExtra("idd",id);
        // RESULT_IDD_ENTERED with extra "idd" is what the caller reads; an empty entry closes
        // nothing and sends no result.
        this.setResult(MainActivity.RESULT_IDD_ENTERED, data);
        finish();
    }
}
