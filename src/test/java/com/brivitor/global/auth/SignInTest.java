/*
 * Drives the sign-in screens under Robolectric against a locally running backend, using the
 * helpers in Auth to type, click, advance the main looper and wait for the next started screen.
 * Each test checks three results of a step: what the screen shows, which activity it starts, and
 * what it leaves in the SpCache preferences. Where one screen hands off to another, the test
 * builds the next activity from the intent the first one started, so the extras travel as they
 * would on a device.
 */
package com.brivitor.global.auth;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.activity.LoginActivity;
import com.brivitor.global.activity.MainActivity;
import com.brivitor.global.activity.RegisterActivity;
import com.brivitor.global.activity.ServiceOptionsActivity;
import com.brivitor.global.activity.SplashActivity;
import com.brivitor.global.activity.WebActivity;
import com.brivitor.global.api.BrivitorApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brivitor.netlibrary.StringHelper;
import host.BackendProcess;
import host.TestUser;

import static com.brivitor.global.auth.Auth.click;
import static com.brivitor.global.auth.Auth.dialogWith;
import static com.brivitor.global.auth.Auth.idle;
import static com.brivitor.global.auth.Auth.logIn;
import static com.brivitor.global.auth.Auth.login;
import static com.brivitor.global.auth.Auth.sp;
import static com.brivitor.global.auth.Auth.str;
import static com.brivitor.global.auth.Auth.text;
import static com.brivitor.global.auth.Auth.type;
import static com.brivitor.global.auth.Auth.waitFor;
import static com.brivitor.global.auth.Auth.waitForStart;
import static com.brivitor.global.auth.Auth.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, data centre, e-mail step, password login, one-tap re-login, terms, exit. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Runs once before any test in the class, so the backend is up before the first request a
     * screen sends.
     */
    @BeforeClass
    public static void backend() {
        BackendProcess.ensureRunning();
    }

    @Test
    public void splashOpensLoginWhenSignedOutAndMainWhenSignedIn() throws Exception {
        SplashActivity out = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the looper clock a second so work the splash posts with a delay can run before
        // the check.
        idle(1000);
        waitForStart(out, LoginActivity.class);
        // "yes" is the value a successful password login stores under logoutTag (see the password
        // test), so this second splash sees a signed-in user.
        sp().put("logoutTag", "yes");
        SplashActivity in = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1000);
        waitForStart(in, MainActivity.class);
    }

    @Test
    public void choosingTaiwanRepointsTheAppAndUnlocksLogin() throws Exception {
        // Built without login(), which sets engine_room_boolean first, so no data centre is chosen
        // yet and both the field and the button start locked.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(first.findViewById(R.id.btn_next).isClickable());
        assertFalse(first.findViewById(R.id.username_m).isEnabled());
        assertEquals(str(R.string.idc_chooice), text(first, R.id.tv_chooice_idc));
        click(first, R.id.tv_chooice_idc);
        TextView next = (TextView) dialogWith(R.id.btn_next_page).findViewById(R.id.btn_next_page);
        // The dialog's button starts unclickable; the test moves the looper clock 5.5 seconds
        // before it expects the next-page label.
        assertFalse(next.isClickable());
        idle(5500);
        assertEquals(str(R.string.next_page), next.getText().toString());
        click(next);
        // The options screen is built from the intent the login screen started, not from a bare
        // class, so it receives the same extras.
        ServiceOptionsActivity rooms = Robolectric.buildActivity(ServiceOptionsActivity.class,
                waitForStart(first, ServiceOptionsActivity.class)).setup().get();
        click(rooms, R.id.rb_tw);
        click(rooms, R.id.btn_next);
        Intent back = waitForStart(rooms, LoginActivity.class);
        // The choice is kept in preferences as engine_room_tw, and the static base URL in
        // BrivitorApi is rewritten at once, which every later request reads.
        assertEquals("engine_room_tw", sp().get("engine_room", ""));
        assertEquals("http://api-tw.service.example/osfingerlogin/", BrivitorApi.BaseOsfingerlogin);

        // The login screen is rebuilt from the intent the options screen sent back, and now shows
        // the Taiwan label with the button unlocked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals(str(R.string.taiwan), text(login, R.id.tv_chooice_idc));
        assertTrue(login.findViewById(R.id.btn_next).isClickable());
        type(login, R.id.username_m, "auth@example.com");
        click(login, R.id.btn_next);
        waitFor(() -> login.findViewById(R.id.password_m).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emailStepRefusesEmptyAndLongAndBranchesOnKnownEmail() throws Exception {
        LoginActivity login = login();
        // With the field empty the step stops at a toast, so the assertion can read the toast
        // right after the click.
        click(login, R.id.btn_next);
        assertEquals(str(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        // This address is 37 characters long, over the 32-character limit the toast names.
        type(login, R.id.username_m, "a-very-long-name-for-mail@example.com");
        click(login, R.id.btn_next);
        assertEquals("Mailbox length must not exceed 32 bits", ShadowToast.getTextOfLatestToast());

        type(login, R.id.username_m, "nobody@example.com");
        click(login, R.id.btn_next);
        // An address the backend does not know leads to the register screen and is kept under
        // verificationUseremail for it, while the password field stays hidden.
        waitForStart(login, RegisterActivity.class);
        assertEquals("nobody@example.com", sp().get("verificationUseremail", ""));
        assertEquals(View.GONE, login.findViewById(R.id.password_m).getVisibility());

        type(login, R.id.username_m, "auth@example.com");
        click(login, R.id.btn_next);
        // A known address reveals the password field, echoes the address in tv_username_save and
        // relabels the button as the login action.
        waitFor(() -> login.findViewById(R.id.password_m).getVisibility() == View.VISIBLE);
        assertEquals("auth@example.com", text(login, R.id.tv_username_save));
        assertEquals(str(R.string.login), text(login, R.id.btn_next));
    }

    @Test
    public void passwordLoginIsAcceptedOnlyWithTheRightPassword() throws Exception {
        LoginActivity login = login();
        // A wrong password must leave the user on this screen: the field is still shown, nothing
        // is started and no password is saved.
        logIn(login, "auth@example.com", "wrong-pass");
        waitForToast("Incorrect e-mail or password");
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_m).getVisibility());
        assertNull(Auth.nextScreen(login));
        assertEquals("", sp().get("savedPassword", ""));

        type(login, R.id.password_m, "auth1234");
        click(login, R.id.btn_next);
        waitForStart(login, MainActivity.class);
        assertEquals("10901", sp().get("userId", ""));
        assertEquals(32, sp().get("userSession", "").length());
        assertEquals("yes", sp().get("logoutTag", ""));
        // rot47 is its own inverse, so applying it to the stored value gives back the typed
        // password, which shows the password is stored in rot47 form.
        assertEquals("auth1234", StringHelper.rot47(sp().get("savedPassword", "")));
        assertTrue(login.isFinishing());
    }

    @Test
    public void afterLogOutOneTapLogsInAgainWithTheSavedAccount() throws Exception {
        // Seeds a signed-in account. logoutTag "no" then marks it signed out while the saved
        // e-mail and password stay, which is the state after logging out.
        TestUser.signIn("auth@example.com", "auth1234");
        String before = sp().get("userSession", "");
        sp().put("logoutTag", "no");
        LoginActivity login = login();
        assertEquals("auth@example.com", text(login, R.id.username_m));
        // One tap goes straight to the main screen with no password step. The session must differ
        // from the earlier one, which proves a fresh login took place.
        click(login, R.id.btn_next);
        waitForStart(login, MainActivity.class);
        assertFalse(before.equals(sp().get("userSession", "")));
    }

    @Test
    public void termsAndPolicyOpenWithTheirTitleAndAddress() throws Exception {
        LoginActivity login = login();
        // Each row holds the link's key, the address the web view must load and the title string
        // it must show.
        String[][] pages = {{"terms", "https://www.service.example/terms-of-service.htm", str(R.string.terms_agree)},
                {"policy", "https://www.service.example/privacy-policy.htm", str(R.string.accord_agree)}};
        for (String[] page : pages) {
            click(login, page[0].equals("terms") ? R.id.tv_terms : R.id.tv_policy);
            // waitForStart also takes the intent off the started-activity queue, so the second
            // pass sees only the policy page's intent.
            WebActivity web = Robolectric.buildActivity(WebActivity.class, waitForStart(login, WebActivity.class))
                    .setup().get();
            assertEquals(page[2], text(web, R.id.web_title));
            assertEquals(page[1], shadowOf((android.webkit.WebView) web.findViewById(R.id.web_content))
                    .getLastLoadedUrl());
        }
    }

    @Test
    public void backTwiceLeavesTheLoginScreen() {
        LoginActivity login = login();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Calls onKeyDown directly with one event; the second press follows with no looper time
        // passed, which is inside the exit window, so it finishes the activity.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(str(R.string.press_the_exit_procedure_again), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
    }
}
