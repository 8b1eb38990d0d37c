/*
 * Drives the play screen under Robolectric through a shared PlayFlow. Each test lists devices for
 * an account, opens a PlayActivity for a device code and then reaches into its PlayFragment by
 * reflection. It either calls NewPlayer's private event callbacks, posts to the fragment's event
 * handler or swaps its player for a touch recorder. It then asserts the toast, the finishing
 * state, the result code or the stored preference that follows. The quality test ends the flow and
 * lists again inside one test, so list and play must work again after end().
 */
package com.brivitor.global.play;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.brivitor.global.R;
import com.brivitor.global.activity.LoginActivity;
import com.brivitor.global.activity.PlayActivity;
import com.brivitor.global.fragment.PlayFragment;
import com.brivitor.global.utils.SharedPreferencesUtils;
import com.brivitor.global.widget.PlayerView;
import com.gc.ParentPlayer;
import com.gc.new_brivitor.NewPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import brivitor.netlibrary.cache.SpCache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the play jobs rest on: result codes, player events, touch mapping, the stored quality, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own flow and
     * nothing carries over through this field.
     */
    private final PlayFlow flow = new PlayFlow();

    @After
    public void end() {
        // Runs after every test, pass or fail. The quality test has already called end() itself,
        // so here end() runs a second time on the same flow.
        flow.end();
    }

    private static PlayFragment fragment(PlayActivity p) {
        // Takes the first fragment of the support fragment manager as the play fragment. The cast
        // throws if another fragment sits ahead of it.
        return (PlayFragment) p.getSupportFragmentManager().getFragments().get(0);
    }

    private static Object field(Object o, String name) throws Exception {
        // For a PlayFragment the field is looked up on PlayFragment itself rather than getClass().
        // getDeclaredField does not search superclasses, so an instance of a subclass still finds
        // the fields declared there.
        Field f = (o instanceof PlayFragment ? PlayFragment.class : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Sends a player event the way the native player does: into the NewPlayer's private onEventII. */
    private static void event(PlayActivity p, int code, int p1) throws Exception {
        // The third int argument is always 0 here. The call is followed by PlayFlow.until with an
        // always-true condition, the same step the tests take after posting a message, before any
        // toast is read.
        Method m = NewPlayer.class.getDeclaredMethod("onEventII", int.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(field(fragment(p), "fingerPlayer"), code, p1, 0);
        PlayFlow.until(() -> true);
    }

    @Test
    public void playResultCodes() throws Exception {
        // First case: PLAY0002 fails to connect, so the activity finishes by itself with the
        // connect-failed toast and result code 2081.
        flow.list("play@example.com");
        PlayActivity down = flow.open(flow.tap("PLAY0002").intent);
        PlayFlow.until(down::isFinishing);
        assertEquals(down.getString(R.string.CONTROL_SERVICE_CONNECT_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals(2081, shadowOf(down).getResultCode());

        PlayActivity p = flow.play("PLAY0001");
        Handler h = (Handler) field(fragment(p), "eventHandler");
        // Message.obtain(handler, what, obj) boxes 8192 as the message's obj, not as arg1. A
        // PLAY_FINISH carrying 8192 leaves the screen open.
        h.sendMessage(Message.obtain(h, PlayFragment.MESSAGE_WHAT.PLAY_FINISH, 8192));
        PlayFlow.until(() -> true);
        assertFalse(p.isFinishing());
        // The same message carrying -1 finishes the screen. The toast reads ": 0" after the text,
        // not the -1 that was sent.
        h.sendMessage(Message.obtain(h, PlayFragment.MESSAGE_WHAT.PLAY_FINISH, -1));
        PlayFlow.until(p::isFinishing);
        assertEquals(p.getString(R.string.VIDEO_SERVICE_CONNECT_VIDEO_FAILED) + ": 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerEventsSwitchTheScreen() throws Exception {
        flow.list("play@example.com");
        PlayActivity p = flow.play("PLAY0001");
        // Event 0x3410 with first argument 1 toasts the reconnecting text.
        event(p, 0x3410, 1);
        assertEquals(p.getString(R.string.reconnecting), ShadowToast.getTextOfLatestToast());
        // Event 0x5415 with 3 toasts the quality change as 240p. The tab character between the
        // text and the label is part of the expected toast.
        event(p, 0x5415, 3);
        assertEquals(p.getString(R.string.the_video_quality_set_into) + "\t240p", ShadowToast.getTextOfLatestToast());
        // Event 0x5401 toasts the disconnect text and finishes the activity in the same step.
        event(p, 0x5401, 0);
        assertEquals(p.getString(R.string.EVENT_VIDEO_DISCONNECTED), ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());

        p = flow.play("PLAY0001");
        // Event 0x8400 puts its first argument, 196613, straight after the text and finishes the
        // screen. The same number is then expected as errCode in the gatherReports list for
        // PLAY0001.
        event(p, 0x8400, 196613);
        assertEquals(p.getString(R.string.pad_controller_fail_for_other_login) + 196613, ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        // The report is read back from the server, so the test waits until exactly one entry is
        // listed before reading it.
        PlayFlow.until(() -> PlayFlow.reports("PLAY0001", "gatherReports").size() == 1);
        assertEquals("196613", PlayFlow.reports("PLAY0001", "gatherReports").get(0).get("errCode").getAsString());

        // Overwriting the stored session makes the next open fail. It toasts session-expired,
        // finishes, and starts LoginActivity as its next activity.
        SpCache.getInstance(RuntimeEnvironment.getApplication()).put("userSession", "no-longer-valid");
        p = flow.open(flow.tap("PLAY0001").intent);
        final PlayActivity expired = p;
        PlayFlow.until(expired::isFinishing);
        assertEquals(p.getString(R.string.EVENT_SYS_SESSION_EXPIRED), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    /** A stream that turns to 480x848 and then 480x800 gets a base bitmap of each size, so its frames fit. */
    @Test
    public void aNewStreamSizeGetsABitmapOfThatSize() throws Exception {
        flow.list("play@example.com");
        PlayActivity p = flow.play("PLAY0001");
        Object player = field(fragment(p), "fingerPlayer");
        // Both callbacks are private, so reflection is the only way in. onEventII carries the new
        // stream size as its second and third ints, and onEventPI carries a frame buffer and its
        // length.
        Method size = NewPlayer.class.getDeclaredMethod("onEventII", int.class, int.class, int.class);
        Method frame = NewPlayer.class.getDeclaredMethod("onEventPI", int.class, java.nio.ByteBuffer.class, int.class);
        size.setAccessible(true);
        frame.setAccessible(true);
        // For each height, event 0x5410 announces a 480-wide stream and 0x5411 then delivers one
        // frame of 480*h*4 bytes, four per pixel. For h=848 that is 1,628,160 bytes. frameBitmap
        // must then be h high, so the smaller 800 size replaces the 848-high bitmap.
        for (int h : new int[]{848, 800}) {
            size.invoke(player, 0x5410, 480, h);
            PlayFlow.until(() -> true);
            frame.invoke(player, 0x5411, java.nio.ByteBuffer.allocate(480 * h * 4), 480 * h * 4);
            assertEquals(h, ((android.graphics.Bitmap) field(fragment(p), "frameBitmap")).getHeight());
        }
    }

    @Test
    public void leavingByBackAndByIdleTimeout() throws Exception {
        flow.list("play@example.com");
        PlayActivity p = flow.play("PLAY0001");
        // The first back press only toasts the press-again hint and leaves the screen open.
        p.onBackPressed();
        assertEquals(p.getString(R.string.PRESS_AGAIN_TO_EXIT_PAD), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        // A second press made 2100 ms later finishes the screen with result code 2081.
        PlayFlow.pass(2100);
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(2081, shadowOf(p).getResultCode());

        p = flow.play("PLAY0001");
        // With no input, 290 s of idling shows the count-down layout while the screen stays open.
        // 11 s more, 301 s in all, finishes it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertEquals(View.VISIBLE, p.findViewById(R.id.count_down_layout).getVisibility());
        assertFalse(p.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(p.isFinishing());
    }

    /** A player that records the touches it is given. */
    static final class Recorder extends ParentPlayer {
        /**
         * Each entry is one touch call flattened to ten ints: type, count, four x values, four y
         * values. The pressures in q are not kept.
         */
        final List<int[]> sent = new ArrayList<>();

        /**
         * The other player calls do nothing and play returns 0, so touches are the only thing
         * observed.
         */
        public int play(int w, int h) { return 0; }
        public void stop() { }
        public void setupPlay(int w, int h) { }
        public void requestControlGrant(int show) { }
        public void sendKeyEvent(int flags, int code) { }
        public void sendCharEvent(int key, String c, int code) { }

        @Override
        public void sendPadTouchEvent(int type, int count, int[] x, int[] y, float[] q) {
            int[] r = new int[10];
            r[0] = type;
            r[1] = count;
            // Exactly four slots are copied from each array, so the arrays the fragment passes
            // must hold at least four entries.
            System.arraycopy(x, 0, r, 2, 4);
            System.arraycopy(y, 0, r, 6, 4);
            sent.add(r);
        }
    }

    @Test
    public void touchesMapFromTheViewToTheStreamForUpToFourFingers() throws Exception {
        flow.list("play@example.com");
        PlayActivity p = flow.play("PLAY0001");
        PlayerView view = p.findViewById(R.id.playview);
        Recorder recorder = new Recorder();
        // Replaces the fragment's player with the recorder, so every touch the view forwards lands
        // in sent.
        Field f = PlayFragment.class.getDeclaredField("fingerPlayer");
        f.setAccessible(true);
        f.set(fragment(p), recorder);
        // Scale factors from a 720x1280 stream to the view's pixel size. Pointer i is placed at
        // stream point (100i, 200+100i) times these, so mapping back should give whole numbers
        // such as (100, 300) for i=1.
        float sx = view.getWidth() / 720f, sy = view.getHeight() / 1280f;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[5];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 100 * i * sx;
            at[i].y = (200 + 100 * i) * sy;
        }
        // DOWN with one pointer sends count 1 and finger 0 at (0, 200), with the other slots -1.
        // MOVE with five pointers sends count 4, so only the first four fingers are kept. UP sends
        // count 0 with every slot -1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(3, recorder.sent.size());
        assertArrayEquals(new int[]{NewPlayer.SEND_PAD_TOUCH_DOWN, 1, 0, -1, -1, -1, 200, -1, -1, -1}, recorder.sent.get(0));
        assertArrayEquals(new int[]{NewPlayer.SEND_PAD_MOVE, 4, 0, 100, 200, 300, 200, 300, 400, 500}, recorder.sent.get(1));
        assertArrayEquals(new int[]{NewPlayer.SEND_PAD_TOUCH_UP, 0, -1, -1, -1, -1, -1, -1, -1, -1}, recorder.sent.get(2));
    }

    @Test
    public void theStoredQualityIsThePlayersStartLevel() throws Exception {
        flow.list("play@example.com");
        // The preference key is per user: the stored userId followed by radioGroupChecked.
        String key = SpCache.getInstance(RuntimeEnvironment.getApplication()).get("userId", "") + "radioGroupChecked";
        PlayActivity p = flow.play("PLAY0001");
        // With nothing stored, the player starts at level 1.
        assertEquals(1, field(fragment(p), "qualityLevel"));
        // Clicking 480p right after opening stores nothing, so the -1 default comes back. After
        // 600 ms, clicking auto stores 0.
        p.findViewById(R.id.tv_480p).performClick();
        assertEquals(-1, SharedPreferencesUtils.getInt(p, key, -1));
        PlayFlow.pass(600);
        p.findViewById(R.id.tv_auto).performClick();
        assertEquals(0, SharedPreferencesUtils.getInt(p, key, -1));
        flow.end();

        // A stored 0 means auto: level 2 with mIsAutoQuality true. Any other stored n gives level
        // n-1 with auto off, so 1 gives 0 and 4 gives 3.
        for (int stored : new int[]{0, 1, 4}) {
            // The value is written before listing and playing, so the fragment finds it when it
            // starts.
            SharedPreferencesUtils.putInt(RuntimeEnvironment.getApplication(), key, stored);
            flow.list("play@example.com");
            p = flow.play("PLAY0001");
            assertEquals(stored == 0 ? 2 : stored - 1, field(fragment(p), "qualityLevel"));
            assertEquals(stored == 0, field(fragment(p), "mIsAutoQuality"));
            flow.end();
        }
    }
}
