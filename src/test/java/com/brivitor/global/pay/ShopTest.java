/*
 * Drives the PayPal shop screen under Robolectric, with the Shop helper signing in, choosing
 * goods, checking out and reading back phones, orders, mailed codes and preferences. Each test
 * signs in and opens PayPalActivity for a new phone (no pad code, type "0") or for renewing one (a
 * pad code, type "1"). It waits for the goods list, then clicks and waits for toasts, dialogs,
 * alarms or the activity finishing. PaymentActivity.paidForTests decides whether a checkout counts
 * as paid, and the method run after each test clears it so no payment carries into the next test.
 */
package com.brivitor.global.pay;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.activity.CouponActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PaymentActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import brivitor.netlibrary.base.BaseShopActivity;
import brivitor.netlibrary.carousel.bean.ShopBean;
import brivitor.paypalpaylibrary.PayPalActivity;
import brivitor.paypalpaylibrary.PayPalFailCallbackReceiver;

import static android.os.Looper.getMainLooper;
import static com.brivitor.global.pay.Shop.dialogView;
import static com.brivitor.global.pay.Shop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying, renewing and free trials in the PayPal shop (the com.brivitor.global.web variant). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Runs after every test: clears the paid flag several tests set and drops any RxJava error
     * handler, such as the one the trial-check test installs, so later tests see the Rx defaults.
     */
    @After
    public void unpaid() {
        PaymentActivity.paidForTests = false;
        RxJavaPlugins.reset();
    }

    /**
     * setup() takes the activity through create, start and resume, but the goods arrive later, so
     * this polls until the list has laid out at least one row before a test reads or clicks it.
     */
    private static Activity open(String padCode, String strType) throws Exception {
        Activity shop = Robolectric.buildActivity(PayPalActivity.class,
                Shop.jump2Pay(PayPalActivity.class, padCode, strType)).setup().get();
        waitFor("goods", () -> Shop.goods(shop).getChildCount() > 0);
        return shop;
    }

    /**
     * Reads only rows the RecyclerView has laid out as children, not adapter items, joining name
     * and price with one space, e.g. "1 month" and "USD$9.99" give "1 month USD$9.99", so the
     * arrays compared below list what is on screen.
     */
    private static String[] names(Activity shop) {
        RecyclerView rv = Shop.goods(shop);
        String[] out = new String[rv.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((TextView) rv.getChildAt(i).findViewById(R.id.tv_goods_name)).getText() + " "
                    + ((TextView) rv.getChildAt(i).findViewById(R.id.tv_goods_price)).getText();
        }
        return out;
    }

    /**
     * Idling the main looper after the click runs the work the click posted, so callers can assert
     * at once; a test that must act before that work runs clicks the view directly instead.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void addCardOpensTheShopWithThreeGoodsAndMoreShowsAllButDiscountGoods() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        Activity shop = open(null, "0");
        // The shop for a new phone starts with the free trial and two paid goods; the fourth row
        // appears only after "more" below.
        assertEquals("[Free trial, 1 day USD$0.00, 1 month USD$9.99, 3 months USD$27.99]",
                java.util.Arrays.toString(names(shop)));
        // With nothing chosen, the pay button starts no payment activity.
        click(shop, R.id.tv_pay);
        assertNull(shadowOf(shop).getNextStartedActivity());
        click(shop, R.id.tv_more_option);
        assertEquals(4, names(shop).length);
        assertEquals("6 months USD$49.99", names(shop)[3]);
        // The "more" control hides itself once it has shown the rest.
        assertEquals(View.GONE, shop.findViewById(R.id.tv_more_option).getVisibility());
        // Choosing the newly shown goods enables paying.
        Shop.choose(shop, "6 months");
        assertTrue(shop.findViewById(R.id.tv_pay).isEnabled());
    }

    @Test
    public void renewingOffersTwoPaidGoodsFirst() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        // Renewing an existing phone shows no free trial, only the two paid goods.
        Activity shop = open("PAY00001", "1");
        assertEquals("[1 month USD$9.99, 3 months USD$27.99]", java.util.Arrays.toString(names(shop)));
    }

    @Test
    public void goodsWithoutAGoodsTypeAreChosenAsPaidGoods() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        PayPalActivity shop = (PayPalActivity) open("PAY00001", "1");
        // Swaps the second loaded goods for one parsed without a goods type; choosing it must
        // still enable paying and label the button as for paid goods, not as a trial.
        shop.loadPayPackages.set(1, new Gson().fromJson("{goodsId: '3', goodsName: '3 months', goodsPrice: 2799}", ShopBean.class));
        Shop.choose(shop, "3 months");
        assertTrue(shop.findViewById(R.id.tv_pay).isEnabled());
        assertEquals(shop.getString(R.string.pay_or_get), ((TextView) shop.findViewById(R.id.tv_pay)).getText().toString());
    }

    @Test
    public void payPalPaymentAddsAPhoneOnlyWhenPaid() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        // Counted first, so the new phone is found at index before, the end of the grown list.
        int before = Shop.pads().size();
        Activity shop = open(null, "0");
        Shop.choose(shop, "3 months");
        click(shop, R.id.tv_pay);
        // Unpaid, checkout leaves the shop open and adds no phone.
        Shop.checkout(shop);
        assertFalse(shop.isFinishing());
        assertEquals(before, Shop.pads().size());

        PaymentActivity.paidForTests = true;
        click(shop, R.id.tv_pay);
        Shop.checkout(shop);
        waitFor("payment confirmed", shop::isFinishing);
        // Once paid, the shop finishes with the success result code, toasts success and appends
        // one phone of grade "1" whose leftOnlineTime is at least 89 for the 3-month goods.
        assertEquals(PayPalActivity.PAYPEL_SUCESSED, shadowOf(shop).getResultCode());
        assertEquals(shop.getString(R.string.payment_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, Shop.pads().size());
        JsonObject pad = Shop.pads().get(before).getAsJsonObject();
        assertEquals("1", pad.get("padGrade").getAsString());
        assertTrue(pad.get("leftOnlineTime").getAsInt() >= 89);
        JsonObject order = null;
        // Keeps the last order whose padCode equals the new phone's, as JsonElement compares by
        // value; it must have status "3" and price 2799, the USD$27.99 of the 3-month goods in
        // cents.
        for (JsonElement o : Shop.call("/osfingerauth/order/getOrders.html", "pageNo", "1").getAsJsonObject("resultInfo")
                .getAsJsonArray("orderList")) {
            order = pad.get("padCode").equals(o.getAsJsonObject().get("padCode")) ? o.getAsJsonObject() : order;
        }
        assertEquals("3", order.get("orderStatus").getAsString());
        assertEquals(2799, order.get("orderPrice").getAsInt());
    }

    @Test
    public void discountDialogTakesACouponAndRenews() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        // Expiry read before renewing, to measure how far one paid month moves it.
        long expire = Shop.expire("PAY00001");
        Activity shop = open("PAY00001", "1");
        Shop.choose(shop, "1 month");
        click(shop, R.id.tv_pay);
        // The discount dialog shows the list price 9.99 beside the discounted 8.99.
        assertEquals("USD$9.99", ((TextView) dialogView(R.id.tv_orgail_price)).getText().toString());
        assertEquals("USD$8.99", ((TextView) dialogView(R.id.tv_current_price)).getText().toString());
        dialogView(R.id.tv_get_code).performClick();
        assertEquals(CouponActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        ((EditText) dialogView(R.id.et_coupon)).setText("NOSUCH1");
        // An unknown code is refused with a toast, and the same dialog then takes another code.
        dialogView(R.id.tv_use_code).performClick();
        waitFor("refusal", () -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));

        // Only now is payment marked as paid, so the valid coupon leads straight to a completed
        // renewal.
        PaymentActivity.paidForTests = true;
        ((EditText) dialogView(R.id.et_coupon)).setText("PAY100");
        dialogView(R.id.tv_use_code).performClick();
        Shop.checkout(shop);
        waitFor("payment confirmed", shop::isFinishing);
        // 30 * 86400000L is 2,592,000,000 ms, thirty days; the L keeps the product long, since as
        // an int it would overflow past 2,147,483,647. One second is taken off as slack between
        // the two reads.
        assertTrue(Shop.expire("PAY00001") - expire >= 30 * 86400000L - 1000);
    }

    @Test
    public void unreachableConfirmationIsRetriedOnceThenByAlarmWithOutOrderId() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        int before = Shop.pads().size();
        // Starts as "yes", so its change to "no" below shows the confirmation was seen to fail.
        BaseShopActivity.isCallback = "yes";
        // Port 1 on localhost refuses connections, so each confirmation call after payment fails
        // and the retry path runs.
        Shop.sp().put("baseOsfingerauthPay", "http://localhost:1/");
        Activity shop = open(null, "0");
        Shop.choose(shop, "3 months");
        PaymentActivity.paidForTests = true;
        click(shop, R.id.tv_pay);
        Shop.checkout(shop);
        // The failed sync ends in a scheduled alarm, and paypalCounts records one failure.
        waitFor("alarm", () -> alarms().peekNextScheduledAlarm() != null);
        assertEquals("no", BaseShopActivity.isCallback);
        assertEquals(1L, Shop.sp().get("paypalCounts", 0L));
        // The pending alarm's saved intent carries the order id as an extra.
        String first = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("orderId");

        // A second payment whose sync fails while the first retry is pending: the retry syncs the second one.
        click(shop, R.id.tv_pay);
        Shop.checkout(shop);
        // A newer alarm replaces the pending one, detected by its orderId changing.
        waitFor("second order", () -> !first.equals(shadowOf(alarms().peekNextScheduledAlarm().operation)
                .getSavedIntent().getStringExtra("orderId")));
        // getNextScheduledAlarm removes the alarm it returns, so its intent can be delivered by
        // hand instead of waiting for it to fire.
        Intent retry = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();

        // With the confirmation host reachable again, the receiver handles the retry intent
        // directly, and the phone list reaches one more than before.
        Shop.sp().put("baseOsfingerauthPay", "http://api.service.example/");
        new PayPalFailCallbackReceiver().onReceive(RuntimeEnvironment.getApplication(), retry);
        waitFor("phone added", () -> Shop.pads().size() == before + 1);
    }

    /**
     * Robolectric's shadow of the application's AlarmManager, used to peek at or take the
     * pending-intent alarms the shop schedules.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmRetriesStopAtTheCounterLimit() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        Shop.sp().put("baseOsfingerauthPay", "http://localhost:1/");
        // The counter starts at 1 as if one failure had already happened, and every retry goes to
        // the unreachable host.
        Shop.sp().put("paypalCounts", 1L);
        // Built like the alarm's intent: the action and the orderId and payPalId extras the
        // receiver reads.
        Intent retry = new Intent(RuntimeEnvironment.getApplication(), PayPalFailCallbackReceiver.class)
                .setAction("order_fail_callback_paypal").putExtra("orderId", "1").putExtra("payPalId", "PAY-X");
        // Each call fails once and raises the counter to count: at 2 to 5 another alarm is
        // scheduled, at 6 none is, so retries stop after five more attempts.
        for (long count = 2; count <= 6; count++) {
            new PayPalFailCallbackReceiver().onReceive(RuntimeEnvironment.getApplication(), retry);
            // Copied to a final local for the lambda, since count changes on each pass.
            final long c = count;
            waitFor("failure " + count, () -> Shop.sp().get("paypalCounts", 0L) == c);
            shadowOf(getMainLooper()).idle();
            if (count < 6) {
                // getNextScheduledAlarm removes what it returns, so each pass sees only the alarm
                // its own failure scheduled.
                assertNotNull(alarms().getNextScheduledAlarm());
            } else {
                assertNull(alarms().getNextScheduledAlarm());
            }
        }
    }

    @Test
    public void emailTrialMailsACodeAndBindsATrialPhone() throws Exception {
        Shop.signIn("pay@example.com", "pay12345");
        Activity shop = open(null, "0");
        Shop.choose(shop, "Free trial, 1 day");
        // Choosing the free trial labels the button "get" instead of pay.
        assertEquals(shop.getString(R.string.get), ((TextView) shop.findViewById(R.id.tv_pay)).getText().toString());
        click(shop, R.id.tv_pay);
        waitFor("code dialog", () -> dialogView(R.id.tv_send) != null);
        // The code dialog fills in the signed-in account's e-mail.
        assertEquals("pay@example.com", ((EditText) dialogView(R.id.et_user_email)).getText().toString());
        dialogView(R.id.tv_send).performClick();
        waitFor("code mailed", () -> "The code has been sent to your e-mail".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) dialogView(R.id.et_user_code)).setText(Shop.mailedCode("pay@example.com"));
        // Submits the code the helper reads back for that address.
        dialogView(R.id.tv_dialog_submit).performClick();
        waitFor("trial bound", shop::isFinishing);
        assertEquals(PayPalActivity.PAYPEL_SUCESSED, shadowOf(shop).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your free trial phone"));
        // The new trial phone is last in the list and has grade "2", against "1" for a paid phone.
        assertEquals("2", Shop.pads().get(Shop.pads().size() - 1).getAsJsonObject().get("padGrade").getAsString());
    }

    @Test
    public void aTrialCheckAnsweredAfterLeavingTheShopOpensNoDialog() throws Exception {
        Shop.signIn("paycode@example.com", "pay12345");
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver land in this list instead of failing the thread, and the
        // list must stay empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        Activity shop = open(null, "0");
        Shop.choose(shop, "Free trial, 1 day");
        // Clicked without idling, so the activity finishes before the trial check's answer
        // arrives.
        shop.findViewById(R.id.tv_pay).performClick();
        shop.finish();
        waitFor("trial check answered", () -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.contains("You can get a free trial phone")));
        // The late answer, seen only in the log, opens no dialog for the finished shop.
        assertNull(dialogView(R.id.tv_send));
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void trialRules() throws Exception {
        // A Google account gets its trial phone at once.
        Shop.signIn("paygoogle@example.com", "pay12345");
        // Marks the session as a Google sign-in, for which the trial phone is bound without the
        // e-mail code dialog.
        Shop.sp().put("byLogin", "google");
        Activity shop = open(null, "0");
        Shop.choose(shop, "Free trial, 1 day");
        click(shop, R.id.tv_pay);
        waitFor("trial bound", shop::isFinishing);
        // Shop.pad looks up the phone named in the success toast; grade "2" marks it as a trial
        // phone.
        assertEquals("2", Shop.pad(ShadowToast.getTextOfLatestToast()).get("padGrade").getAsString());

        // No trial phones left in the account's data centre: code 4 and its dialog.
        Shop.signIn("paytw@example.com", "pay12345");
        Shop.sp().put("byLogin", "google");
        shop = open(null, "0");
        Shop.choose(shop, "Free trial, 1 day");
        click(shop, R.id.tv_pay);
        waitFor("dialog", () -> dialogView(R.id.tv_dialog_content) != null);
        assertEquals("Not enough trial phones, please try again later",
                ((TextView) dialogView(R.id.tv_dialog_content)).getText().toString());
        // The shop stays open behind the dialog.
        assertFalse(shop.isFinishing());

        // One trial per account: the demo account already has one.
        Shop.signIn("demo@example.com", "demo1234");
        shop = open(null, "0");
        Shop.choose(shop, "Free trial, 1 day");
        click(shop, R.id.tv_pay);
        // This refusal is a toast alone, with no dialog step.
        waitFor("refusal", () -> "You have already had a free trial phone".equals(ShadowToast.getTextOfLatestToast()));
    }
}
