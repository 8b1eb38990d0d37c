/*
 * Runs the play jobs by HTTP against the backend, starting each from a card in the cloud-phone
 * list through PlayFlow. A test signs in with flow.list, taps a card with flow.tap or flow.play,
 * and opens the resulting PlayActivity or NetworkActivity. Because replies and frames arrive on
 * other threads, it then polls with PlayFlow.until while PlayFlow.pass moves the real clock and
 * the looper clock together. Evidence comes from the colour of the frame's top-left pixel, from
 * toasts and views, and from the reports the backend lists at /stub/playReports. Every activity a
 * test builds is added to flow.opened, and end() tears them all down after each test.
 */
package com.brivitor.global.play;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivitor.global.BriviTor;
import com.brivitor.global.R;
import com.brivitor.global.activity.NetworkActivity;
import com.brivitor.global.activity.PlayActivity;
import com.brivitor.global.bean.PadBean;
import com.brivitor.global.bean.PadControlBean;
import com.brivitor.global.utils.SharedPreferencesUtils;
import com.brivitor.global.widget.PlayerFloatView;
import com.brivitor.global.widget.PlayerView;
import com.gc.new_brivitor.NewPlayer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import brivitor.netlibrary.cache.SpCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play jobs, each from a card of the list, against the backend and native player stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    /**
     * A fresh PlayFlow per test, since JUnit makes a new test instance each time; it holds the
     * activity controllers and the last list screen.
     */
    private final PlayFlow flow = new PlayFlow();

    @After
    public void end() {
        // Pauses, stops and destroys every activity the test opened, so no play session runs on
        // into the next test.
        flow.end();
    }

    /**
     * The top-left pixel of the current frame; a change in this value is what the tests take as
     * input having reached the phone.
     */
    private static int pixel(PlayActivity p) {
        return ((PlayerView) p.findViewById(R.id.playview)).getPlayBitmap().getPixel(0, 0);
    }

    /** J1: off Wi-Fi the card asks first, then the phone's screen replaces the loading view. */
    @Test
    public void aPlayableCardOpensThePhoneScreen() throws Exception {
        flow.list("play@example.com");
        ShadowActivity.IntentForResult started = flow.tap("PLAY0001");
        // The card asked about playing off Wi-Fi before starting, and tap confirmed the dialog.
        assertTrue(flow.askedWifi);
        assertEquals(PlayActivity.class.getName(), started.intent.getComponent().getClassName());
        // The support library's FragmentActivity puts the fragment's index in the upper 16 bits of
        // a request code started from a fragment, so masking with 0xffff recovers the 10 the card
        // used.
        assertEquals(10, started.requestCode & 0xffff);
        final PlayActivity p = flow.open(started.intent);
        // Until the first frame is drawn, the loading view covers the player.
        assertEquals(View.VISIBLE, p.findViewById(R.id.loading).getVisibility());
        PlayFlow.until(() -> PlayFlow.shows(p));
        assertEquals(p.getString(R.string.entering_controlling_mode), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());

        // Clears dialogs so the latest one below is the one PLAY0004's tap opens.
        ShadowDialog.reset();
        // The trial phone without control time starts no play screen; its card shows a dialog
        // holding tv_update instead.
        assertNull(flow.tap("PLAY0004"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_update));
    }

    /** J2: touches, the Back/Home/Menu buttons and a hardware key each reach the device: its frame colour changes. */
    @Test
    public void touchesAndKeysReachThePhone() throws Exception {
        flow.list("play@example.com");
        final PlayActivity p = flow.play("PLAY0001");
        final PlayerView view = p.findViewById(R.id.playview);
        long t = SystemClock.uptimeMillis();
        // Two pointers, ids 0 and 1, at x 10 and 30 on y 30, so a second finger lands beside the
        // first.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 10 + 20 * i;
            at[i].y = 30;
            at[i].pressure = 1;
        }
        View[] buttons = {p.findViewById(R.id.rl_back), p.findViewById(R.id.rl_home), p.findViewById(R.id.rl_switch)};
        for (int step = 0; step < 5; step++) {
            final int before = pixel(p);
            if (step == 0) {
                // ACTION_POINTER_DOWN combined with 1 shifted by 8, the pointer-index shift, says
                // pointer index 1 went down; the remaining arguments are meta and button state,
                // precisions of 1, then zero device, edge flags, source and flags.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            } else if (step == 4) {
                // A volume-up key press; the last constructor argument is the scan code.
                view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, 0, 0, 115));
            } else {
                // Steps 1 to 3 click Back, Home and the switch button, each after 600 ms on both
                // clocks.
                PlayFlow.pass(600);
                buttons[step - 1].performClick();
            }
            // Each step waits for the frame to differ from the value read just before it, so one
            // step's change cannot satisfy the next.
            PlayFlow.until(() -> pixel(p) != before);
        }
        // A player made for another phone leaves this one's keys on this phone.
        new NewPlayer("PLAY0002");
        final int before = pixel(p);
        // The same key afterwards still changes this phone's frame.
        view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, 0, 0, 115));
        PlayFlow.until(() -> pixel(p) != before);
    }

    /** J3: the quality choice is stored per user, simple/pro switch with the floating button, rotation turns the picture. */
    @Test
    public void qualityControlModeFloatingButtonAndRotation() throws Exception {
        flow.list("play@example.com");
        final PlayActivity p = flow.play("PLAY0001");
        // The quality is stored under the user id plus a fixed suffix, so each user keeps their
        // own choice.
        String key = SpCache.getInstance(p).get("userId", "") + "radioGroupChecked";
        p.findViewById(R.id.tv_720p).performClick();
        // 720p stores 1 and 240p stores 4; the default 2 passed to getInt differs from both, so a
        // missing entry would show.
        assertEquals(1, SharedPreferencesUtils.getInt(p, key, 2));
        PlayFlow.pass(600);
        p.findViewById(R.id.tv_240p).performClick();
        assertEquals(4, SharedPreferencesUtils.getInt(p, key, 2));

        PlayFlow.pass(1100);
        // Full screen hides the top controls and records the mode as "simple".
        p.findViewById(R.id.rl_full_screen).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.ll_control_top).getVisibility());
        assertEquals("simple", SpCache.getInstance(p).get("control_mode", ""));
        ViewGroupFinder floating = new ViewGroupFinder(p.findViewById(R.id.play_container));
        assertEquals(View.VISIBLE, floating.view.getVisibility());
        View button = floating.view.findViewById(R.id.imageView_close);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (5, 5) on the floating button's close image make a tap
        // that restores the top controls and hides the button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_control_top).getVisibility());
        assertEquals(View.GONE, floating.view.getVisibility());

        PlayerView view = p.findViewById(R.id.playview);
        float[] corner = {0, 0};
        // Maps the stream's top-left corner through the player's matrix; upright, it stays on the
        // top edge.
        view.getPlayMatrix().mapPoints(corner);
        assertEquals(0f, corner[1], 0.01f);
        // Switching the qualifiers to landscape and calling onConfigurationChanged directly hands
        // the activity the rotated configuration; the matrix is read again after idling.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(p.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        p.onConfigurationChanged(land);
        shadowOf(Looper.getMainLooper()).idle();
        Matrix rotated = view.getPlayMatrix();
        corner = new float[]{0, 0};
        rotated.mapPoints(corner);
        assertTrue("the stream's top left goes to the bottom left", corner[1] > 100);
    }

    /** Finds the floating button the play screen adds a second after it shows. */
    private static final class ViewGroupFinder {
        /**
         * The PlayerFloatView found inside the container.
         */
        final View view;

        /**
         * Each poll moves both clocks 100 ms before scanning the container's children, so the
         * button's one-second delay can pass; with until's 25 ms sleep, its 400 polls allow about
         * 50 s rather than 10 s.
         */
        ViewGroupFinder(View container) throws Exception {
            final android.view.ViewGroup g = (android.view.ViewGroup) container;
            // A one-element array, because the lambda can only assign through an effectively final
            // reference; if several children qualify, the last one wins.
            final View[] found = new View[1];
            PlayFlow.until(() -> {
                PlayFlow.pass(100);
                for (int i = 0; i < g.getChildCount(); i++) {
                    if (g.getChildAt(i) instanceof PlayerFloatView) {
                        found[0] = g.getChildAt(i);
                    }
                }
                return found[0] != null;
            });
            view = found[0];
        }
    }

    /** J4: delay events show the delay, and only the first one of the session is posted to pad/sendSpeedInfo. */
    @Test
    public void theDelayShowsAndItsFirstSampleIsPostedOnce() throws Exception {
        flow.list("play@example.com");
        int before = PlayFlow.reports("PLAY0001", "speedInfos").size();
        final PlayActivity p = flow.play("PLAY0001");
        final TextView delay = p.findViewById(R.id.tv_network_speed);
        // The delay label must read digits followed by "ms", e.g. "42ms".
        PlayFlow.until(() -> delay.getText().toString().matches("\\d+ms"));
        // One new speed report reaches the server for this session.
        PlayFlow.until(() -> PlayFlow.reports("PLAY0001", "speedInfos").size() == before + 1);
        // A further 2.5 s of delay events posts nothing more, so the count stays at before + 1.
        PlayFlow.pass(2500);
        List<JsonObject> infos = PlayFlow.reports("PLAY0001", "speedInfos");
        assertEquals(before + 1, infos.size());
        assertTrue(infos.get(before).get("connectTime").getAsString().matches("\\d+"));
    }

    /** J5: the exit control stops the player and returns 2081 to the list, which reloads. */
    @Test
    public void theExitControlReturnsToTheListWhichReloads() throws Exception {
        flow.list("play@example.com");
        ShadowActivity.IntentForResult started = flow.tap("PLAY0001");
        final PlayActivity p = flow.open(started.intent);
        PlayFlow.until(() -> PlayFlow.shows(p));
        // Lets 2.1 s pass on both clocks before the exit click.
        PlayFlow.pass(2100);
        p.findViewById(R.id.iv_quite).performClick();
        assertTrue(p.isFinishing());
        // 2081 is the result code the list answers by reloading.
        assertEquals(2081, shadowOf(p).getResultCode());
        // Kept by reference, so the check below sees the reload as a different bean object.
        final PadControlBean shown = BriviTor.getInstance().padControlBean;
        // Hands the play screen's result to the list as though it came back through the platform.
        shadowOf(flow.list).receiveResult(started.intent, shadowOf(p).getResultCode(), null);
        // pass(50) always returns true, so chaining it into the condition moves both clocks on
        // every poll.
        PlayFlow.until(() -> PlayFlow.pass(50) && BriviTor.getInstance().padControlBean != shown);
    }

    /** J6: the drawer's network test connects to each node the backend lists; a node that does not answer shows its code. */
    @Test
    public void theNetworkTestConnectsToEachNode() throws Exception {
        flow.list("play@example.com");
        flow.list.findViewById(R.id.check_net).performClick();
        android.content.Intent started = shadowOf(flow.list).getNextStartedActivity();
        // Other activities may be started first; the loop drains started intents until
        // NetworkActivity's, and String.valueOf turns a missing component into "null", which never
        // matches.
        while (!NetworkActivity.class.getName().equals(String.valueOf(started.getComponent() == null ? null : started.getComponent().getClassName()))) {
            started = shadowOf(flow.list).getNextStartedActivity();
        }
        ActivityController<NetworkActivity> c = Robolectric.buildActivity(NetworkActivity.class, started).setup();
        flow.opened.add(c);
        final NetworkActivity n = c.get();
        Spinner phones = n.findViewById(R.id.spinner);
        // Tests the last phone in the spinner.
        phones.setSelection(phones.getCount() - 1);
        n.findViewById(R.id.check_network).performClick();
        final Button button = n.findViewById(R.id.check_network);
        // The button reading "retesting" marks the end of a run; the extra until with a constant
        // true check idles the looper once more so the final text is in place.
        PlayFlow.until(() -> button.getText().toString().equals(n.getString(R.string.retesting)));
        PlayFlow.until(() -> true);
        String text = ((TextView) n.findViewById(R.id.test_Content)).getText().toString();
        String ok = n.getString(R.string.testing_control_node) + "1:" + n.getString(R.string.connect_success);
        // 0x3004 joins the string as the decimal int, 12292, as the screen shows it.
        String down = n.getString(R.string.testing_control_node) + "1:" + n.getString(R.string.connect_failed) + "\t"
                + n.getString(R.string.error_code) + 0x3004;
        String video = n.getString(R.string.testing_video_node) + "1:" + n.getString(R.string.connect_success);
        // For the answering phone, the control line is followed by a blank line and the video node
        // line; for PLAY0002, the failed control connection carries its error code.
        assertTrue(text, text.contains(":PLAY0001\n" + ok + "\n\n" + video));
        assertTrue(text, text.contains(":PLAY0002\n" + down));

        flow.end();
        // An account with no phones gets a toast and no network screen.
        flow.list("playnone@example.com");
        flow.list.findViewById(R.id.check_net).performClick();
        assertEquals(flow.list.getString(R.string.not_have_any_cloud_phone), ShadowToast.getTextOfLatestToast());
        // Drains every started intent and requires that none is NetworkActivity.
        for (android.content.Intent i; (i = shadowOf(flow.list).getNextStartedActivity()) != null; ) {
            assertNotEquals(NetworkActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    /** J6: a phone with no or an unknown control code, or no video code, and the server test each end with "test again". */
    @Test
    public void theNetworkTestEndsForPhonesWithoutNodesAndForTheServers() throws Exception {
        flow.list("play@example.com");
        List<PadBean> pads = BriviTor.getInstance().padControlBean.getPads();
        // Starts the network screen directly, with the list as context and 1 as the second
        // argument.
        ActivityController<NetworkActivity> c = Robolectric.buildActivity(NetworkActivity.class, NetworkActivity.getStartIntent(flow.list, 1)).setup();
        flow.opened.add(c);
        final NetworkActivity n = c.get();
        final Button button = n.findViewById(R.id.check_network);
        Spinner phones = n.findViewById(R.id.spinner);
        // The first phone's control code goes through empty, an unknown value and null while the
        // second loses its video code, and each run must still reach "retesting".
        for (String code : new String[]{"", "none", null}) {
            pads.get(0).setControlCode(code);
            pads.get(1).setVideoCode(null);
            // With a code set the first phone is tested, with null the last one.
            phones.setSelection(code == null ? phones.getCount() - 1 : 0);
            PlayFlow.pass(600);
            button.performClick();
            PlayFlow.until(() -> button.getText().toString().equals(n.getString(R.string.retesting)));
        }
        String text = ((TextView) n.findViewById(R.id.test_Content)).getText().toString();
        // The second phone's block still opens with its control-node line.
        assertTrue(text, text.contains(":" + pads.get(1).getPadCode() + "\n" + n.getString(R.string.testing_control_node) + "1:"));

        // With no extras the screen tests the servers, and that run too ends in "retesting".
        ActivityController<NetworkActivity> s = Robolectric.buildActivity(NetworkActivity.class, new android.content.Intent(flow.list, NetworkActivity.class)).setup();
        flow.opened.add(s);
        final NetworkActivity servers = s.get();
        final Button check = servers.findViewById(R.id.check_network);
        check.performClick();
        PlayFlow.until(() -> check.getText().toString().equals(servers.getString(R.string.retesting)));
        text = ((TextView) servers.findViewById(R.id.test_Content)).getText().toString();
        assertTrue(text, text.contains(servers.getString(R.string.try_connecting_server) + "1\n"));
    }

    /** J7: a play that ends in failure (control time used up) is reported to the gather host, as is a failed request. */
    @Test
    public void aPlayFailureIsReportedToTheGatherHost() throws Exception {
        flow.list("play@example.com");
        final PlayActivity p = flow.play("PLAY0003");
        // The play screen closes itself, and the failure toast ends in code 0.
        PlayFlow.until(p::isFinishing);
        assertEquals(p.getString(R.string.pad_controller_fail) + 0, ShadowToast.getTextOfLatestToast());
        PlayFlow.until(() -> PlayFlow.reports("PLAY0003", "gatherReports").size() == 1);
        JsonObject report = PlayFlow.reports("PLAY0003", "gatherReports").get(0);
        assertEquals("control", report.get("kind").getAsString());
        assertEquals(System.getProperty("backend.ip", "127.0.0.1"), report.get("controlIp").getAsString());
        assertEquals("9101", report.get("controlPort").getAsString());
        assertEquals("LA", report.get("roomName").getAsString());

        flow.end();
        // With gather_request set, the next list load sends a request report and then clears the
        // flag, which the wait below uses as its signal.
        SpCache.getInstance(RuntimeEnvironment.getApplication()).put("gather_request", true);
        // Reports are counted before the load, so only entries past that count are searched for
        // one of kind "request".
        int before = PlayFlow.reports("", "gatherReports").size();
        flow.list("play@example.com");
        PlayFlow.until(() -> PlayFlow.pass(50) && !SpCache.getInstance(RuntimeEnvironment.getApplication()).get("gather_request", true));
        List<JsonObject> sent = PlayFlow.reports("", "gatherReports");
        boolean request = false;
        for (JsonObject r : sent.subList(before, sent.size())) {
            request |= "request".equals(r.get("kind").getAsString());
        }
        assertTrue(request);
    }
}
