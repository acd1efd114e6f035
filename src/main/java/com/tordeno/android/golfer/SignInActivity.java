/*
 * Sign-in stand-in: the club's sign-in service is not rebuilt here. This launcher screen asks for the member
 * number, keeps it as the signed-in member and opens the home screen with is_login=true; with a member already
 * kept it opens the home screen at once.
 */
package com.tordeno.android.golfer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;

public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Common.isStringValid(Common.getMemberID(this))) {
            startActivity(new Intent(this, GolferMainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_sign_in);
        EditText memberNumber = findViewById(R.id.sign_in_member_number);
        findViewById(R.id.sign_in_button).setOnClickListener(v -> {
            String number = memberNumber.getText().toString().trim();
            if (!Common.isStringValid(number))
                return;
            new SecurePreferences(this, "secure-preferences", Common.SECURE_PREFERENCES_KEY, true).put(Common.MEMBER_ID_KEY, number);
            startActivity(new Intent(this, GolferMainActivity.class).putExtra("is_login", true));
            finish();
        });
    }
}
