/*
 * Drives AgentPayActivity under Robolectric against the backend, signing in first with Shop.signIn
 * so the screen finds its session keys, and opening it with the intent Shop.jump2Pay builds.
 * Dialog fields are reached through the most recently shown dialog (Shop.dialogView), and network
 * replies are awaited with Shop.waitFor. Results are checked through toasts, the activity's result
 * code, and the phone list or other records fetched with Shop.call.
 */
package com.brivitor.global.pay;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.activity.AgentPayActivity;
import com.brivitor.global.api.BrivitorApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static com.brivitor.global.pay.Shop.dialogView;
import static com.brivitor.global.pay.Shop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent1 variant's pay screen: goods picture, free trial and exchange codes. */
@RunWith(RobolectricTestRunner.class)
public class AgentPayTest {

    /**
     * In these tests "0" with no pad opens the screen for a new phone, and "1" with a pad code
     * opens it to renew that phone.
     */
    private static Activity open(String padCode, String strType) {
        return Robolectric.buildActivity(AgentPayActivity.class,
                Shop.jump2Pay(AgentPayActivity.class, padCode, strType)).setup().get();
    }

    /**
     * Runs only the work already posted to the main looper. Replies from the network are awaited
     * separately with waitFor.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the exchange-code dialog and types the code into its three boxes. */
    private static void typeCode(Activity agent, String one, String two, String three) throws Exception {
        // Opens the exchange dialog. Callers first pick exchange mode with tv_code_in_charge, and
        // the wait ends only when the third box is on screen.
        click(agent, R.id.submit_tv);
        waitFor("exchange dialog", () -> dialogView(R.id.tv_code_three) != null && dialogView(R.id.tv_code_three).isShown());
        ((EditText) dialogView(R.id.tv_code_one)).setText(one);
        ((EditText) dialogView(R.id.tv_code_two)).setText(two);
        ((EditText) dialogView(R.id.tv_code_three)).setText(three);
    }

    private static Object glideModel(ImageView view) throws Exception {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void goodsPictureAndAnExchangeCodeAddAPhone() throws Exception {
        Shop.signIn("paycode@example.com", "pay12345");
        int before = Shop.pads().size();
        Activity agent = open(null, "0");
        ImageView picture = agent.findViewById(R.id.tv_shop_introduction);
        waitFor("goods picture", () -> picture.getTag() != null && String.valueOf(glideModel(picture)).contains("goodsPage"));

        click(agent, R.id.tv_code_in_charge);
        // With the third box empty, submitting shows the enter-code toast and sends nothing.
        typeCode(agent, "PAYN", "7DAY", "");
        dialogView(R.id.tv_exchange_code_submt).performClick();
        assertEquals(agent.getString(R.string.label_enter_exchange_code), ShadowToast.getTextOfLatestToast());
        // Before any refused codes, the picture-code section stays hidden.
        assertEquals(View.GONE, dialogView(R.id.layout_verify).getVisibility());

        ((EditText) dialogView(R.id.tv_code_three)).setText("S001");
        dialogView(R.id.tv_exchange_code_submt).performClick();
        waitFor("code redeemed", agent::isFinishing);
        assertEquals(AgentPayActivity.BIND_PAD_SUCESSED, shadowOf(agent).getResultCode());
        assertEquals(before + 1, Shop.pads().size());
    }

    @Test
    public void aCodeWithUntouchedPartsIsNotSent() throws Exception {
        Shop.signIn("paycode@example.com", "pay12345");
        Activity agent = open(null, "0");
        click(agent, R.id.tv_code_in_charge);
        // Opens the dialog without typeCode, so only the first box gets text and the other two
        // keep their initial content.
        click(agent, R.id.submit_tv);
        waitFor("exchange dialog", () -> dialogView(R.id.tv_code_one) != null && dialogView(R.id.tv_code_one).isShown());
        ((EditText) dialogView(R.id.tv_code_one)).setText("PAYN");
        dialogView(R.id.tv_exchange_code_submt).performClick();
        assertEquals(agent.getString(R.string.label_enter_exchange_code), ShadowToast.getTextOfLatestToast());
    }

    /**
     * After three refused codes the dialog asks for a picture code, and redeeming a renewal code
     * adds time to the phone.
     */
    @Test
    public void fromThreeFailuresThePictureCodeIsAskedAndARenewalExtendsThePhone() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        long expire = Shop.expire("PAY00001");
        Activity agent = open("PAY00001", "1");
        click(agent, R.id.tv_code_in_charge);
        for (int i = 1; i <= 3; i++) {
            typeCode(agent, "WRON", "GCOD", "E00" + i);
            dialogView(R.id.tv_exchange_code_submt).performClick();
            // The refusal toast carries a numeric prefix, "1:". Resetting the toasts afterwards
            // keeps the next round from matching the previous refusal.
            waitFor("refusal", () -> "1:Invalid exchange code".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        typeCode(agent, "PAYR", "30DA", "YS01");
        // After three refusals the picture-code section shows as soon as the dialog opens again,
        // before any request is sent.
        assertEquals(View.VISIBLE, dialogView(R.id.layout_verify).getVisibility());
        // /stub/activationImage returns an empty string until a picture code exists, so the test
        // waits for text before copying it into the box.
        waitFor("picture code", () -> !Shop.call("/stub/activationImage").get("resultInfo").getAsString().isEmpty());
        String shown = Shop.call("/stub/activationImage").get("resultInfo").getAsString();
        ((EditText) dialogView(R.id.et_exchange_code)).setText(shown);
        dialogView(R.id.tv_exchange_code_submt).performClick();
        waitFor("code redeemed", agent::isFinishing);
        // The expiry must move by at least 30 days, which is 2,592,000,000 ms, less 1 s of slack.
        // The L suffix makes the product a long, because as an int it would overflow past
        // 2,147,483,647.
        assertTrue(Shop.expire("PAY00001") - expire >= 30 * 86400000L - 1000);
    }

    @Test
    public void emailTrialSendsTheCodeThenBindsATrialPhone() throws Exception {
        Shop.signIn("payagent@example.com", "pay12345");
        Activity agent = open(null, "0");
        click(agent, R.id.tv_free_try);
        click(agent, R.id.submit_tv);
        waitFor("code dialog", () -> dialogView(R.id.tv_send_code) != null);
        // The email box starts filled with the signed-in account's address.
        assertEquals("payagent@example.com", ((EditText) dialogView(R.id.et_user_email)).getText().toString());
        dialogView(R.id.tv_send_code).performClick();
        waitFor("code sent", () -> agent.getString(R.string.code_has_been_sent).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) dialogView(R.id.et_user_code)).setText(Shop.mailedCode("payagent@example.com"));
        dialogView(R.id.tv_code_submit).performClick();
        waitFor("trial bound", agent::isFinishing);
        assertEquals(AgentPayActivity.BIND_PAD_SUCESSED, shadowOf(agent).getResultCode());
        // The first phone in the list must be the new trial phone, with padGrade "2".
        assertEquals("2", Shop.pads().get(0).getAsJsonObject().get("padGrade").getAsString());
    }

    /**
     * A no-stock refusal shows a dialog and keeps the screen open. A repeat trial gets a
     * "3:"-prefixed toast.
     */
    @Test
    public void trialRefusals() throws Exception {
        Shop.signIn("paytw@example.com", "pay12345");
        // Stores login_type after sign-in and before the screen opens, so the screen reads it on
        // creation.
        Shop.sp().put("login_type", "google");
        Activity agent = open(null, "0");
        click(agent, R.id.tv_free_try);
        click(agent, R.id.submit_tv);
        waitFor("no-stock dialog", () -> dialogView(R.id.tv_content) != null);
        assertEquals("Not enough trial phones, please try again later",
                ((TextView) dialogView(R.id.tv_content)).getText().toString());
        assertFalse(agent.isFinishing());

        // Signing in again in the same test replaces the stored session before the second screen
        // opens.
        Shop.signIn("demo@example.com", "demo1234");
        agent = open(null, "0");
        click(agent, R.id.tv_free_try);
        click(agent, R.id.submit_tv);
        waitFor("refusal", () -> "3:You have already had a free trial phone".equals(ShadowToast.getTextOfLatestToast()));
    }
}
