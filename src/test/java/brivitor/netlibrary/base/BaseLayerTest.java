/*
 * Robolectric tests for the base layer. A BaseActivity subclass records which hooks run, and in
 * what order, during onCreate. The test then checks that a click on a bound view reaches
 * processClick and that the fast-click guard works. Other tests write to SpCache through throwaway
 * instances and read back through getInstance, so what one instance writes must be visible to
 * another. The rest run the string helpers on a sample address, and feed
 * ActivityManagerUtils.sessionExpire two JSON bodies to see that only a -9999 result code finishes
 * the screen, resets logoutTag and starts the login screen.
 */
package brivitor.netlibrary.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.StringHelper;
import brivitor.netlibrary.cache.SpCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    /**
     * Logs each hook into calls so the test can compare the exact sequence. The entries around
     * setContentView show whether initView, bindEvent and initData ran inside BaseActivity's
     * setContentView or somewhere else.
     */
    public static class HookActivity extends BaseActivity {
        final List<String> calls = new ArrayList<>();
        View clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Checked right after super.onCreate: mContext must already be this activity and
            // spCache must be set, before any hook runs.
            calls.add("context:" + (mContext == this) + ",cache:" + (spCache != null));
            setContentView(android.R.layout.simple_list_item_1);
            calls.add("after setContentView");
        }

        /**
         * bindListener on the text view routes its clicks to processClick, which the test then
         * triggers with performClick.
         */
        @Override protected void initView() { calls.add("initView"); bindListener(findById(android.R.id.text1)); }
        @Override protected void bindEvent() { calls.add("bindEvent"); }
        @Override protected void initData() { calls.add("initData"); }
        @Override protected void processClick(View v) { clicked = v; }
    }

    @Test
    public void setContentViewRunsTheHooksInOrderAndClicksReachProcessClick() {
        HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
        // The hooks must run from within setContentView. The entry logged after it comes last, so
        // moving the hook calls to another point changes this string.
        assertEquals("[context:true,cache:true, initView, bindEvent, initData, after setContentView]", activity.calls.toString());
        View text = activity.findViewById(android.R.id.text1);
        text.performClick();
        assertEquals(text, activity.clicked);
        // Two calls in a row with no time between them: the first returns true and the repeat
        // returns false.
        assertTrue("the first click goes through", activity.isFastClick());
        assertFalse("a repeat at once is dropped", activity.isFastClick());
    }

    @Test
    public void spCacheKeepsMapsAndLongsAcrossInstances() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("userId", "7");
        // Two throwaway instances write and a third, from getInstance, reads, so the values must
        // outlive any one SpCache object.
        new SpCache(app).put("requestParamsII", params);
        new SpCache(app).put("controller_port", 9001);
        SpCache other = SpCache.getInstance(app);
        Map<String, String> back = (Map<String, String>) other.get("requestParamsII");
        assertEquals(params, back);
        // Changing the returned map must not touch the stored one: a new get gives another object
        // that still holds one entry.
        back.put("extra", "x");
        assertNotSame("each read is a fresh copy", back, other.get("requestParamsII"));
        assertEquals(1, ((Map<?, ?>) other.get("requestParamsII")).size());
        // The port was stored as an int but is read with a long default of 0L.
        assertEquals(9001, (int) other.get("controller_port", 0L));
        // A key never written reads back as null.
        assertNull(other.get("missing"));
    }

    @Test
    public void rot47IsItsOwnInverseAndIsEmailRejectsEmpty() {
        String email = "Demo.User+1@example.com";
        assertFalse(email.equals(StringHelper.rot47(email)));
        // Applying rot47 twice must give back the input, while once must change this address; the
        // empty string stays empty.
        assertEquals(email, StringHelper.rot47(StringHelper.rot47(email)));
        assertEquals("", StringHelper.rot47(""));
        assertTrue(StringHelper.isEmail(email));
        assertFalse(StringHelper.isEmail(""));
        // isEmail rejects empty input and an address with nothing after the @.
        assertFalse(StringHelper.isEmail("demo@"));
    }

    @Test
    public void sessionExpireActsOnlyOnMinus9999AndLeadsToLogin() {
        // setup runs the full lifecycle, so the activity is live and not finishing before
        // sessionExpire is called.
        ActivityController<HookActivity> controller = Robolectric.buildActivity(HookActivity.class).setup();
        Activity activity = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        // logoutTag starts as yes, so reading no later shows that the expiry path ran.
        SpCache.getInstance(app).put("logoutTag", "yes");
        JsonObject other = new JsonObject();
        // A string result code of 1 must change nothing: the activity keeps running and no
        // activity is started.
        other.addProperty("resultCode", "1");
        ActivityManagerUtils.getInstance().sessionExpire(activity, other);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        JsonObject expired = new JsonObject();
        // A numeric -9999 triggers expiry: the activity finishes, logoutTag becomes no and the
        // login screen is started by class name.
        expired.addProperty("resultCode", -9999);
        expired.addProperty("resultInfo", "Session ended");
        ActivityManagerUtils.getInstance().sessionExpire(activity, expired);
        assertTrue(activity.isFinishing());
        assertEquals("no", SpCache.getInstance(app).get("logoutTag", ""));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.brivitor.global.activity.LoginActivity", next.getComponent().getClassName());
    }
}
