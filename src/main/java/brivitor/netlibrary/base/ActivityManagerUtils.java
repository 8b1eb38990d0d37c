package brivitor.netlibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import brivitor.netlibrary.cache.SpCache;

/**
 * Keeps the open screens (BaseActivity adds and removes itself) so that logout, exit and an
 * ended session can close them all.
 */
public class ActivityManagerUtils {

    /** resultCode the server sends when the session is no longer valid. */
    public static final int SESSION_EXPIRED = -9999;
    private static final String LOGIN_ACTIVITY = "com.brivitor.global.activity.LoginActivity";

    private static final ActivityManagerUtils INSTANCE = new ActivityManagerUtils();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManagerUtils getInstance() {
        return INSTANCE;
    }

    void addActivity(Activity activity) {
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** Closes every screen; the process itself is left to the system. */
    public void appExit(Context context) {
        finishAllActivity();
    }

    /**
     * Acts only on a body whose resultCode is -9999: tells the user, ends the saved session and
     * goes back to the login screen. Any other body is left alone.
     */
    public void sessionExpire(Context context, JsonObject body) {
        JsonElement code = body == null ? null : body.get("resultCode");
        if (code == null || code.isJsonNull() || code.getAsInt() != SESSION_EXPIRED) {
            return;
        }
        JsonElement info = body.get("resultInfo");
        if (info != null && info.isJsonPrimitive()) {
            Toast.makeText(context, info.getAsString(), Toast.LENGTH_LONG).show();
        }
        SpCache spCache = SpCache.getInstance(context);
        spCache.put("logoutTag", "no");
        spCache.put("userSession", "");
        finishAllActivity();
        Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
