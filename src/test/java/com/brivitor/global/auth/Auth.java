package com.brivitor.global.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.activity.LoginActivity;
import com.brivitor.global.api.BrivitorApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivitor.netlibrary.cache.SpCache;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the sign-in tests share: the app's screens driven as a user would, and the stand-in's outbox. */
final class Auth {

    private Auth() {
    }

    static SpCache sp() {
        return SpCache.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The login screen with the U.S. data centre already chosen. */
    static LoginActivity login() {
        sp().put("engine_room_boolean", true);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper (and its clock) until the condition holds; fails after ~10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(10);
        }
    }

    /** A click half a second after the last one (the screens drop faster clicks). */
    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View v) {
        idle(600);
        v.performClick();
        idle(0);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another screen (permission requests aside); answers its intent. */
    static Intent waitForStart(Activity a, Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextScreen(a)) != null);
        assertTrue(next[0].toString(), next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** The next screen the activity started, or null. */
    static Intent nextScreen(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    /** The view of that text or hint in the window (stand-in screens have no ids). */
    static View withText(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                || text.contentEquals(String.valueOf(((TextView) v).getHint())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown dialog that has that view. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** Continue with the e-mail, then log in with the password, on the login screen. */
    static void logIn(LoginActivity login, String email, String password) throws Exception {
        type(login, R.id.username_m, email);
        click(login, R.id.btn_next);
        waitFor(() -> login.findViewById(R.id.password_m).getVisibility() == View.VISIBLE);
        type(login, R.id.password_m, password);
        click(login, R.id.btn_next);
    }

    /** The last code the stand-in mailed to that address. */
    static String mailedCode(String email) throws Exception {
        JsonArray mails = new JsonParser().parse(stub("/stub/outbox", "email", email)).getAsJsonObject()
                .getAsJsonArray("resultInfo");
        Matcher m = Pattern.compile("(\\d{6})").matcher(mails.get(mails.size() - 1).getAsJsonObject().get("text")
                .getAsString());
        assertTrue(m.find());
        return m.group(1);
    }

    /** A request to the stand-in itself (its outbox and version controls). */
    static String stub(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(BrivitorApi.HOST_ADDRESS + path).post(body.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
