/*
 * Static helpers shared by the pay tests. signIn must run before the other calls, because it fills
 * the same SpCache that the screens read and that call sends userId and userSession from. Tests
 * open screens with jump2Pay's intent, pick goods with choose, complete the PayPal round trip with
 * checkout, and query the backend through call, on which pads, pad, expire and mailedCode are
 * built.
 */
package com.brivitor.global.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivitor.global.api.BrivitorApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivitor.netlibrary.cache.SpCache;
import host.TestUser;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper of the pay tests: signed-in state as the main screen leaves it, waits, and the stand-in's answers. */
final class Shop {

    /**
     * ok() may throw, so wait conditions can call call() and reflection helpers without catching.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    private Shop() {
    }

    static SpCache sp() {
        return SpCache.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Signs in and stores what PadFragment stores when the phone list loads (getPadSuccess). */
    static void signIn(String email, String password) throws Exception {
        TestUser.signIn(email, password);
        // Copies the values from BrivitorApi, and builds requestParamsII from baseParamWithSession
        // with an empty map.
        sp().put("baseOsfingerauth", BrivitorApi.BaseOsfingerauth);
        sp().put("baseOsfingerauthPay", BrivitorApi.BaseOsfingerPay);
        sp().put("requestParamsII", BrivitorApi.baseParamWithSession(new HashMap<String, String>()));
    }

    /** The intent PadFragment.jump2Pay starts the pay screen with (and the two keys it stores). */
    static Intent jump2Pay(Class<?> screen, String padCode, String strType) {
        // padCode may be null when no phone is being renewed, and it is then both stored and put
        // as the extra.
        sp().put("mPadCode", padCode);
        sp().put("strType", strType);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pad_code", padCode);
    }

    static void waitFor(String what, Check check) {
        TestUser.await(what, check::ok);
    }

    /** The shop's goods rows, laid out. */
    static RecyclerView goods(Activity shop) {
        // Measures at exactly 1080 px wide and at most 4000 px tall, then lays out. A RecyclerView
        // adds its child rows only during layout, so without this getChildCount would stay 0.
        RecyclerView rv = shop.findViewById(com.brivitor.global.R.id.rv_shops);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    /** Taps the goods row with that name. */
    static void choose(Activity shop, String name) {
        RecyclerView rv = goods(shop);
        // Only rows laid out within the 4000 px are searched, and if no name matches, the test
        // fails through fail().
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView n = rv.getChildAt(i).findViewById(com.brivitor.global.R.id.tv_goods_name);
            // getText returns a CharSequence, so contentEquals compares characters without
            // converting to a String.
            if (name.contentEquals(n.getText())) {
                rv.getChildAt(i).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no goods " + name);
    }

    /** Runs the PayPal checkout the shop started and hands its answer back to the shop. */
    static void checkout(Activity shop) throws Exception {
        // A one-element array lets the lambda store the intent it found, since a captured local
        // must stay effectively final.
        Intent[] started = new Intent[1];
        waitFor("PayPal checkout", () -> {
            // Each poll takes one started-for-result intent off the queue, so intents that are not
            // the PayPal PaymentActivity are dropped.
            ShadowActivity.IntentForResult next = shadowOf(shop).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && PaymentActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        // setup runs PaymentActivity's lifecycle from the captured intent, and its result code and
        // data are fed back to the shop as that request's result.
        Activity paypal = Robolectric.buildActivity(PaymentActivity.class, started[0]).setup().get();
        shadowOf(shop).receiveResult(started[0], shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    static View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet, which lets wait conditions test for null
        // first.
        return d == null ? null : d.findViewById(id);
    }

    static JsonObject call(String path, String... form) throws Exception {
        // Sends userId and sessionId from SpCache, or "" when either is missing.
        FormBody.Builder body = new FormBody.Builder().add("userId", sp().get("userId", ""))
                .add("sessionId", sp().get("userSession", ""));
        // form holds name and value pairs in turn, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(BrivitorApi.HOST_ADDRESS + path).post(body.build()).build();
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** The signed-in user's phones as the phone list gets them. */
    static JsonArray pads() throws Exception {
        // Asks for page 1 with up to 50 phones, so a phone beyond the first 50 is not seen.
        return call("/osfingerlogin/pad/getPadList.html", "pageNum", "1", "pageSize", "50")
                .getAsJsonObject("resultInfo").getAsJsonArray("padList");
    }

    static JsonObject pad(String padCode) throws Exception {
        for (JsonElement p : pads()) {
            if (padCode.equals(p.getAsJsonObject().get("padCode").getAsString())) {
                return p.getAsJsonObject();
            }
        }
        // Returns null for an unknown padCode, and expire then fails with a NullPointerException.
        return null;
    }

    /** The phone's expireTime in ms. */
    static long expire(String padCode) throws Exception {
        // The parse uses the default time zone, and the renewal test compares only two values
        // parsed the same way.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pad(padCode).get("expireTime").getAsString()).getTime();
    }

    /** The last 6-digit code mailed to that address (the outbox of the stand-in). */
    static String mailedCode(String email) throws Exception {
        JsonArray mails = call("/stub/outbox", "email", email).getAsJsonArray("resultInfo");
        // The word boundaries match exactly six digits standing alone, not six digits inside a
        // longer run. An empty outbox throws on get(-1), and a mail with no such code yields null.
        Matcher m = Pattern.compile("\\b(\\d{6})\\b").matcher(mails.get(mails.size() - 1).getAsJsonObject()
                .get("text").getAsString());
        return m.find() ? m.group(1) : null;
    }
}
