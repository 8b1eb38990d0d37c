// Stand-in screen for the Facebook login of the Facebook SDK 4.x, not rebuilt: the user gives the account's
// e-mail, or for a Facebook account without e-mail its phone number, and logs in (RESULT_OK with it), or
// cancels (RESULT_CANCELED). Views are built in code. Declared in the app's manifest.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookLoginStubActivity extends Activity {

    public static final String EXTRA_EMAIL = "stub.facebook.email";

    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Log in with Facebook");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Log in to Facebook (an account without e-mail logs in with its phone number)");
        layout.addView(title);
        emailInput = new EditText(this);
        emailInput.setHint("E-mail or phone number");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailInput);
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        layout.addView(logIn);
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

    private void logIn() {
        String email = emailInput.getText().toString().trim();
        if (!email.contains("@") && !email.matches("\\+?[0-9]{6,15}")) {
            emailInput.setError("Enter an e-mail or a phone number");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email));
        finish();
    }
}
