// Stand-in for the Zopim chat SDK v1 chat screen (com.zopim.android.sdk.prechat.ZopimChatActivity), not
// rebuilt: a plain screen (views built in code) that shows the visitor's name and e-mail and the
// department the chat was opened with. Declared in the app's manifest.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {

    public static final String EXTRA_NAME = "stub.zopim.name";
    public static final String EXTRA_EMAIL = "stub.zopim.email";
    public static final String EXTRA_DEPARTMENT = "stub.zopim.department";

    /** Opens the chat for the visitor set last, with the session's department. */
    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        Intent intent = new Intent(context, ZopimChatActivity.class)
                .putExtra(EXTRA_NAME, visitor.getName())
                .putExtra(EXTRA_EMAIL, visitor.getEmail())
                .putExtra(EXTRA_DEPARTMENT, config.getDepartment());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Chat");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        addLine(layout, "Name: " + valueOf(EXTRA_NAME));
        addLine(layout, "E-mail: " + valueOf(EXTRA_EMAIL));
        addLine(layout, "Department: " + valueOf(EXTRA_DEPARTMENT));
        setContentView(layout);
    }

    private String valueOf(String extra) {
        String value = getIntent().getStringExtra(extra);
        return value == null ? "" : value;
    }

    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        layout.addView(line);
    }
}
