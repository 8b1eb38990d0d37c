package com.brivitor.global.pads;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivitor.global.BriviTor;
import com.brivitor.global.R;
import com.brivitor.global.activity.MainActivity;
import com.brivitor.global.adapter.PadAdapter;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.widget.PadListViewPager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.TestUser;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the main-screen tests: a signed-in main screen over the backend stand-in, its cards, and what the
 * stand-in keeps for an account (/stub/user). Each test uses its own seeded account (pads*@example.com).
 */
abstract class PadsTestBase {

    interface Condition {
        boolean holds();
    }

    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Signs the account in, opens the main screen and waits for its phone list. */
    MainActivity open(String email) throws Exception {
        signIn(email);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        await("the phone list", () -> adapter() != null && main.findViewById(R.id.load_view).getVisibility() == View.GONE);
        return main;
    }

    static void signIn(String email) throws Exception {
        TestUser.signIn(email, "pads1234");
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BriviTor.isShowUploadCrash = false;
        BriviTor.agreeUploadCrashStatus = false;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void await(String what, Condition condition) {
        TestUser.await(what, condition::holds);
    }


    /** A user's tap: past the screens' double-tap guard (500 ms), then the click. */
    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    PadAdapter adapter() {
        return (PadAdapter) ((PadListViewPager) main.findViewById(R.id.pad_list_viewpage)).getAdapter();
    }

    View card(int position) {
        return adapter().getCardViewAt(position);
    }

    /** Taps the refresh icon and waits for the list that follows. */
    void refresh() throws InterruptedException {
        final PadAdapter before = adapter();
        click(main.findViewById(R.id.iv_refresh));
        await("the reloaded list", () -> adapter() != before && main.findViewById(R.id.load_view).getVisibility() == View.GONE);
    }

    /** Whether the main screen has started that screen (the starts up to it are taken). */
    boolean started(Class<?> screen) {
        for (android.content.Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    String string(int id) {
        return main.getString(id);
    }

    /** What the stand-in keeps for the account: {account, pads, notices, uploads, gatherReports}. */
    static JsonObject stub(String email) throws Exception {
        Request request = new Request.Builder().url(BrivitorApi.HOST_ADDRESS + "/stub/user?email=" + email).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("resultInfo");
    }

    static JsonObject find(JsonObject stub, String collection, String field, String value) {
        for (JsonElement e : stub.getAsJsonArray(collection)) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
