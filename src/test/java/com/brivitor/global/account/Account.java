package com.brivitor.global.account;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitor.global.api.BrivitorApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import brivitor.netlibrary.cache.SpCache;
import host.TestUser;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account screen tests: waiting, the stand-in's answers, texts on screen, drags. */
final class Account {

    private Account() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) {
        TestUser.await("the condition", condition);
    }

    /** Lets the app's clock run on (delayed posts, the click debounce). */
    static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** POSTs a form to the stand-in as the signed-in user (BrivitorApi.baseParamWithSession's userId and sessionId). */
    static JsonObject api(String path, String... form) throws Exception {
        SpCache sp = SpCache.getInstance(RuntimeEnvironment.getApplication());
        FormBody.Builder body = new FormBody.Builder().add("userId", sp.get("userId", ""))
                .add("sessionId", sp.get("userSession", ""));
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        return post(path, body.build());
    }

    /** POSTs a form to an operator endpoint of the stand-in (no session). */
    static JsonObject stub(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        return post(path, body.build());
    }

    private static JsonObject post(String path, FormBody body) throws Exception {
        Request request = new Request.Builder().url(BrivitorApi.HOST_ADDRESS + path).post(body).build();
        String text = new OkHttpClient().newCall(request).execute().body().string();
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** The next activity started (by any screen) with that class; those before it are passed over. */
    static Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        fail("not started: " + cls.getName());
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of the TextViews under the view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown TextView under the view whose text is exactly that, or null. */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A finger drag on the view from y to y + dy (down, moves, up), as a pull down (dy > 0) or up. */
    static void drag(View v, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
