/*
 * Robolectric tests for sign-up, password reset, Google and Facebook login and binding an e-mail
 * to an account. The backend process is started once before the class, and each test drives real
 * screens through the Auth helpers, which type, click and wait for toasts or started activities;
 * the mailed codes are read back from the backend. verifiedSignUp and thirdParty bundle the steps
 * that several tests repeat. Most results are confirmed by logging in afterwards with
 * TestUser.signIn, which returns the user id or throws IllegalStateException when the login is
 * refused.
 */
package com.brivitor.global.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.activity.LoginActivity;
import com.brivitor.global.activity.MainActivity;
import com.brivitor.global.activity.RegisterActivity;
import com.brivitor.global.activity.RetrieveActivity;
import com.brivitor.global.activity.ThirdBindEmailActivity;
import com.facebook.login.FacebookLoginStubActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInStubActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.BackendProcess;
import host.TestUser;

import static com.brivitor.global.auth.Auth.click;
import static com.brivitor.global.auth.Auth.logIn;
import static com.brivitor.global.auth.Auth.login;
import static com.brivitor.global.auth.Auth.mailedCode;
import static com.brivitor.global.auth.Auth.sp;
import static com.brivitor.global.auth.Auth.str;
import static com.brivitor.global.auth.Auth.text;
import static com.brivitor.global.auth.Auth.type;
import static com.brivitor.global.auth.Auth.waitFor;
import static com.brivitor.global.auth.Auth.waitForStart;
import static com.brivitor.global.auth.Auth.waitForToast;
import static com.brivitor.global.auth.Auth.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, password reset, Google and Facebook login, e-mail binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void backend() {
        // Every test talks to the backend, so it must be up before the first one runs.
        BackendProcess.ensureRunning();
    }

    private static RegisterActivity verifiedSignUp(String email, String password) throws Exception {
        // The e-mail is stored under verificationUseremail before the screen is built, so the
        // screen opens already verified. It then waits for the register button to become clickable
        // and for the "verify successfully" toast.
        sp().put("verificationUseremail", email);
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> signUp.findViewById(R.id.register).isClickable());
        waitForToast("verify successfully");
        type(signUp, R.id.password, password);
        click(signUp, R.id.register);
        // The screen is returned so the caller can check what it starts next.
        return signUp;
    }

    @Test
    public void signUpCreatesTheAccountOnceAndItLogsIn() throws Exception {
        RegisterActivity signUp = verifiedSignUp("signup@example.com", "sign1234");
        waitForToast("Signed up, please log in");
        waitForStart(signUp, LoginActivity.class);
        // A second sign-up with the same e-mail must be refused, so the account exists only once.
        verifiedSignUp("signup@example.com", "other123");
        waitForToast("This e-mail is already registered");

        LoginActivity login = login();
        // The first password still logs in, so the refused second attempt changed nothing.
        logIn(login, "signup@example.com", "sign1234");
        waitForStart(login, MainActivity.class);
    }

    @Test
    public void resetPasswordTakesOnlyTheMailedCodeAndMatchingPasswords() throws Exception {
        RetrieveActivity reset = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        type(reset, R.id.et_user_email, "reset@example.com");
        click(reset, R.id.tv_send);
        waitForToast(str(R.string.code_has_been_sent));
        type(reset, R.id.et_user_code, "12345x");
        click(reset, R.id.btn_submit);
        // A code that was not mailed is refused, and the loading view is hidden again.
        waitForToast("Wrong verification code");
        assertEquals(View.GONE, reset.findViewById(R.id.loading).getVisibility());
        type(reset, R.id.et_user_code, mailedCode("reset@example.com"));
        click(reset, R.id.btn_submit);
        waitFor(() -> reset.findViewById(R.id.ll_password).getVisibility() == View.VISIBLE);
        type(reset, R.id.et_user_password, "reset5678");
        // The confirmation differs from the password by one character, so the change is refused.
        type(reset, R.id.et_user_password_a, "reset5679");
        click(reset, R.id.btn_change);
        waitForToast(str(R.string.passwords_are_different));
        type(reset, R.id.et_user_password_a, "reset5678");
        click(reset, R.id.btn_change);
        waitForToast(str(R.string.change_password_success));
        waitForStart(reset, LoginActivity.class);

        TestUser.signIn("reset@example.com", "reset5678");
        try {
            // After the reset the old password must be refused. The refusal is an
            // IllegalStateException whose message contains 1012.
            TestUser.signIn("reset@example.com", "reset1234");
            fail("the old password still logs in");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().contains("1012"));
        }
    }

    /** Taps the login button, fills the stand-in sign-in screen it opens, and hands its answer back. */
    private static void thirdParty(LoginActivity login, int button, Class<? extends Activity> screen,
                                   String field, String value, String press) throws Exception {
        // The login button may start other activities as well. Only the first intent that names a
        // component, the sign-in screen, is used.
        click(login, button);
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(login).getNextStartedActivityForResult();
        } while (asked.intent.getComponent() == null);
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        Auth.nextScreen(login);
        // The sign-in screen is built from the very intent the login screen started. One of its
        // fields is found by its visible text and filled in, and a button is pressed.
        Activity stub = Robolectric.buildActivity(screen, asked.intent).setup().get();
        ((TextView) withText(stub, field)).setText(value);
        withText(stub, press).performClick();
        // The screen's result code and data are delivered to the login screen as the answer to
        // that same request.
        shadowOf(login).receiveResult(asked.intent, shadowOf(stub).getResultCode(), shadowOf(stub).getResultIntent());
    }

    @Test
    public void googleLoginFindsOrCreatesTheAccountAndCancelShowsTheMessage() throws Exception {
        LoginActivity login = login();
        thirdParty(login, R.id.rl_google_button, GoogleSignInStubActivity.class, "E-mail", "gmail-user@example.com",
                "Sign in");
        waitForStart(login, MainActivity.class);
        assertEquals("google", sp().get("login_type", ""));
        assertEquals("gmail-user@example.com", sp().get("user_email", ""));

        LoginActivity again = login();
        // Pressing Cancel with an empty e-mail must end in the login_cancel toast rather than a
        // login.
        thirdParty(again, R.id.rl_google_button, GoogleSignInStubActivity.class, "E-mail", "", "Cancel");
        waitForToast(str(R.string.login_cancel));
    }

    @Test
    public void facebookLoginMapsTheTokenAndAnAccountWithoutEmailGoesToBinding() throws Exception {
        LoginActivity login = login();
        thirdParty(login, R.id.rl_facebook_button, FacebookLoginStubActivity.class, "E-mail or phone number",
                "auth@example.com", "Log in");
        waitForStart(login, MainActivity.class);
        assertEquals("facebook", sp().get("login_type", ""));
        // An account that has an e-mail logs in straight away, here as user 10901.
        assertEquals("10901", sp().get("userId", ""));

        LoginActivity phone = login();
        thirdParty(phone, R.id.rl_facebook_button, FacebookLoginStubActivity.class, "E-mail or phone number",
                "+15550903", "Log in");
        // A phone-number account without an e-mail goes to the binding screen, which receives its
        // user id, 10903.
        Intent bind = waitForStart(phone, ThirdBindEmailActivity.class);
        assertEquals("10903", bind.getStringExtra(ThirdBindEmailActivity.USER_ID_TAG));
    }

    @Test
    public void bindingTakesTheMailedCodeAndALongPasswordThenTheEmailLogsIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdBindEmailActivity.class)
                .putExtra(ThirdBindEmailActivity.USER_ID_TAG, "10904");
        ThirdBindEmailActivity bind = Robolectric.buildActivity(ThirdBindEmailActivity.class, intent).setup().get();
        type(bind, R.id.email_et, "bound@example.com");
        type(bind, R.id.password_et, "short");
        click(bind, R.id.next_tv);
        // A five-character password is refused with the length-range tip.
        waitForToast(str(R.string.enter_passwor_limit_range_tip));
        type(bind, R.id.password_et, "bound1234");
        click(bind, R.id.next_tv);
        String left = str(R.string.left_send_verification_againt);
        // After a valid password the resend countdown starts. The text must be the quoted prefix
        // followed by 100 to 189 and "s", for example prefix + "150s".
        waitFor(() -> text(bind, R.id.tv_send_code_againt).matches(java.util.regex.Pattern.quote(left) + "1[0-8]\\ds"));

        for (int tries = 0; tries < 2; tries++) {
            type(bind, R.id.code_et, "12345x");
            click(bind, R.id.next_tv);
            // Each wrong code opens a dialog, and the next try waits until that dialog has closed.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        waitForToast("1020:Wrong verification code");
        // A wrong code shows an error toast but leaves the binding screen open.
        assertFalse(bind.isFinishing());
        type(bind, R.id.code_et, mailedCode("bound@example.com"));
        click(bind, R.id.next_tv);
        waitFor(bind::isFinishing);
        waitForToast(str(R.string.bind_email_successed));
        // With the mailed code the screen finishes. The bound e-mail and password then log in as
        // the same user, 10904.
        assertEquals("10904", TestUser.signIn("bound@example.com", "bound1234"));
    }
}
