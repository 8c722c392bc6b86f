/*
 * Signs a user in with a two-step request chain, and opens registration from a second button. The
 * login button sends the typed username and password to ApiManager.obtainToken. A token is stored
 * on the shared User before ApiManager.getUserData runs, and only when both succeed does
 * ZoneAreaActivity open with the user's id. Every failure path shows the same alert and hides the
 * progress bar.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.enums.DetailState;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class LoginActivity extends BaseActivity {

    EditText usernameEditText;
    EditText passwordEditText;
    Button loginBtn;
    Button signUpBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        loginBtn = findViewById(R.id.loginBtn);
        signUpBtn = findViewById(R.id.signUpBtn);
        progressBar = findViewById(R.id.progressBar);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        topTitle.setText(R.string.login);

        loginBtn.setOnClickListener((v) -> {
            String username = usernameEditText .getText().toString();
            String password = passwordEditText.getText().toString();
            // The progress bar stays visible until one of the callbacks below hides it.
            progressBar.setVisibility(View.VISIBLE);
            ApiManager.obtainToken(username, password, (tokenStr) -> {
               // obtainToken can report a bad login either with a null token or through the error
               // callback; both are handled the same way.
               if(tokenStr == null){
                   Utils.displayAlert(this, "log in error", "check the password and username you entered");
                   progressBar.setVisibility(View.GONE);
                   return null;
               }
               // The token must be set before getUserData, which runs with the signed-in user's
               // session.
               User.factory().setToken(tokenStr);
               ApiManager.getUserData((group)->{
                   Intent intent = new Intent(this, ZoneAreaActivity.class);
                   // The id is read after getUserData succeeds, so it comes from the data just
                   // loaded.
                   intent.putExtra("userId", User.factory().getId());
                   startActivity(intent);
                   progressBar.setVisibility(View.GONE);
                   return null;
               }, (error)->{
                   Utils.displayAlert(this, "log in error", "check the password and username you entered");
                   progressBar.setVisibility(View.GONE);
                   return null;
               });
               return null;
            }, (error)->{
                Utils.displayAlert(this, "log in error", "check the password and username you entered");
                progressBar.setVisibility(View.GONE);
                return null;
            });
        });
        signUpBtn.setOnClickListener((v) -> {
                Intent intent = new Intent(this, SignUpActivity.class);
                // The enum name tells the detail screen to open in registration mode.
                intent.putExtra("detailState", DetailState.registration.name());
                startActivity(intent);
        });
    }
}
