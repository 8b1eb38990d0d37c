// Stand-in screen for the Google sign-in of Google Play services, not rebuilt: the user gives the Google
// account's e-mail and name and signs in (RESULT_OK with both), or cancels (RESULT_CANCELED, no data).
// Views are built in code. Declared in the app's manifest.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the Play services sign-in, which has the user pick a Google account, this screen takes
 * any typed e-mail that contains "@" after trimming, and any name, even an empty one. It returns
 * both with the launcher's request-email flag for GoogleSignIn to read.
 */
public class GoogleSignInStubActivity extends Activity {

    public static final String EXTRA_EMAIL = "stub.google.email";
    public static final String EXTRA_NAME = "stub.google.name";
    public static final String EXTRA_REQUEST_EMAIL = "stub.google.requestEmail";

    private EditText emailInput;
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with Google");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Sign in with your Google account");
        layout.addView(title);
        emailInput = new EditText(this);
        emailInput.setHint("E-mail");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailInput);
        nameInput = new EditText(this);
        nameInput.setHint("Name");
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(nameInput);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private void signIn() {
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            emailInput.setError("Enter the account's e-mail");
            return;
        }
        Intent data = new Intent()
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_NAME, nameInput.getText().toString().trim())
                .putExtra(EXTRA_REQUEST_EMAIL, getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false));
        setResult(RESULT_OK, data);
        finish();
    }
}
