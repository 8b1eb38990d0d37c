// Stand-in for the Facebook SDK 4.x (com.facebook.appevents.AppEventsLogger), not rebuilt: the app-activated
// event goes to the log instead of Facebook's analytics.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getClass().getName());
    }
}
