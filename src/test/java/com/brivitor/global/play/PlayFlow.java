package com.brivitor.global.play;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brivitor.global.BriviTor;
import com.brivitor.global.R;
import com.brivitor.global.activity.MainActivity;
import com.brivitor.global.activity.PlayActivity;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.widget.PlayerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.TestUser;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the play tests: the cloud-phone list of play@example.com (seed.json: PLAY0001 plays, PLAY0002
 * sits behind a control node that does not answer, PLAY0003 has 3 s of control time, PLAY0004 is a trial phone
 * without control time), a tap on a card as PadFragment takes it, and the play screen it starts.
 */
final class PlayFlow {

    interface Check {
        boolean ok() throws Exception;
    }

    /** Activities a test opened; end() pauses and destroys them, so the player stand-in stops their sessions. */
    final List<ActivityController<?>> opened = new ArrayList<>();
    MainActivity list;
    /** Whether the last tap asked first about playing off Wi-Fi. */
    boolean askedWifi;

    /** Idles the main looper until the check holds (about 10 s at most). */
    static void until(Check check) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("timed out", check.ok());
    }

    /** Lets ms pass on both the real clock and the looper's; true, to chain in a check. */
    static boolean pass(long ms) throws Exception {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    /** Signs in and opens the main screen with its list loaded (and handed to the player library). */
    MainActivity list(String email) throws Exception {
        TestUser.signIn(email, "play1234");
        BriviTor.getInstance().padControlBean = null;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        list = c.get();
        until(() -> BriviTor.getInstance().padControlBean != null
                && ((ViewPager) list.findViewById(R.id.pad_list_viewpage)).getChildCount() > 0);
        pass(500);
        return list;
    }

    /** Taps the card's play area, confirms the Wi-Fi dialog if one comes; the started PlayActivity, or null. */
    ShadowActivity.IntentForResult tap(String padCode) throws Exception {
        ViewPager pager = list.findViewById(R.id.pad_list_viewpage);
        View card = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView code = pager.getChildAt(i).findViewById(R.id.tv_padcode);
            if (code != null && code.getText().toString().equals("ID:" + padCode)) {
                card = pager.getChildAt(i);
            }
        }
        assertNotNull(padCode, card);
        pass(600);
        card.findViewById(R.id.cd_pad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        askedWifi = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_ok) != null;
        if (askedWifi) {
            dialog.findViewById(R.id.tv_dialog_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(list).getNextStartedActivityForResult();
        } while (started != null && !String.valueOf(started.intent.getComponent()).contains(PlayActivity.class.getName()));
        return started;
    }

    /** Opens the play screen with the intent the card started. */
    PlayActivity open(Intent intent) {
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps the card and waits for the phone's screen. */
    PlayActivity play(String padCode) throws Exception {
        final PlayActivity p = open(tap(padCode).intent);
        until(() -> shows(p));
        return p;
    }

    static boolean shows(PlayActivity p) {
        return p.findViewById(R.id.loading).getVisibility() == View.GONE
                && ((PlayerView) p.findViewById(R.id.playview)).getPlayBitmap() != null;
    }

    void end() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        opened.clear();
    }

    /** The stand-in's speed infos and gather reports of the pad (GET /stub/playReports). */
    static List<JsonObject> reports(String padCode, String collection) throws Exception {
        Request r = new Request.Builder().url(BrivitorApi.HOST_ADDRESS + "/stub/playReports?padCode=" + padCode).build();
        JsonArray all = new JsonParser().parse(new OkHttpClient().newCall(r).execute().body().string())
                .getAsJsonObject().getAsJsonArray("resultInfo");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all) {
            if (collection.equals(e.getAsJsonObject().get("collection").getAsString())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }
}
