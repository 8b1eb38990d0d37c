/*
 * Robolectric tests of account screens against the backend, signing in test users through TestUser
 * and waiting with the Account helpers. They check the order rows that OrdersListAdapter renders
 * for each status code, and which coupons can be copied. They also cover the checks
 * FeedbackActivity runs before submitting, the no-more-data message when paging an empty order
 * list, and the texts shown when the service cannot be reached or the session has expired. Tests
 * that point BrivitorApi.BaseOsfingerauth at an address where nothing listens rely on serverBack,
 * which calls BrivitorApi.init after each test so later requests reach the service again.
 */
package com.brivitor.global.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.brivitor.global.R;
import com.brivitor.global.activity.CouponActivity;
import com.brivitor.global.activity.FeedbackActivity;
import com.brivitor.global.activity.LoginActivity;
import com.brivitor.global.activity.MessageActivity;
import com.brivitor.global.activity.OrdersActivity;
import com.brivitor.global.activity.ShareActivity;
import com.brivitor.global.adapter.OrdersListAdapter;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.bean.OrdersBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import brivitor.netlibrary.cache.SpCache;
import host.TestUser;

import static com.brivitor.global.account.Account.drag;
import static com.brivitor.global.account.Account.later;
import static com.brivitor.global.account.Account.started;
import static com.brivitor.global.account.Account.stub;
import static com.brivitor.global.account.Account.text;
import static com.brivitor.global.account.Account.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: order status texts, coupon states, feedback checks, paging end, error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /** Where nothing answers: requests to it fail as without network. */
    private static final String DOWN = "http://127.0.0.1:9/osfingerauth/";

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void serverBack() {
        // Runs even after a failed test, so the DOWN address never carries into the next test.
        BrivitorApi.init(app);
    }

    @Test
    public void orderStatusTextsPriceAndRedeemCode() {
        // Status codes paired index by index with the expected string resource. Code 9 shows
        // R.string.error, and 0 in the resource list marks the empty status, which shows no text.
        String[] status = {"0", "1", "2", "3", "4", "5", "6", "9", ""};
        int[] text = {R.string.payment_pending, R.string.paid, R.string.order_canceled,
                R.string.cloud_phone_assigned_successfully, R.string.cloud_phone_assigned_failed,
                R.string.recharge_success, R.string.recharge_failed, R.string.error, 0};
        List<OrdersBean> orders = new ArrayList<>();
        for (String s : status) {
            // orderPrice 999 must show as $9.99.
            orders.add(new Gson().fromJson("{orderId:'A1', orderPrice:999, orderStatus:'" + s
                    + "', onlineTime:30, payModeCode:'PAYPAL_PAY'}", OrdersBean.class));
        }
        // A redeem-code order: the id line shows the code, the price block is hidden, and
        // onlineTime 7 is shown as days.
        orders.add(new Gson().fromJson("{orderPrice:0, orderStatus:'3', onlineTime:7, payModeCode:'ACTIVATION_CODE',"
                + " activationCode:'CODE7', orderCreateTime:'2026-12-05 10:00:00'}", OrdersBean.class));
        RecyclerView.Adapter adapter = new OrdersListAdapter(app, orders);
        FrameLayout parent = new FrameLayout(app);
        for (int i = 0; i < orders.size(); i++) {
            // Each row gets a fresh holder of view type 0, bound directly without a RecyclerView.
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(row, i);
            View v = row.itemView;
            if (i < status.length) {
                assertEquals(status[i], text[i] == 0 ? "" : app.getString(text[i]), text(v, R.id.tv_order_paystatus));
                assertEquals(app.getString(R.string.order_id) + "A1", text(v, R.id.tv_order_id));
                assertEquals("$9.99", text(v, R.id.tv_order_price));
                assertEquals("0_0", text(v, R.id.tv_order_time));
            } else {
                assertEquals(app.getString(R.string.redeem_code) + "CODE7", text(v, R.id.tv_order_id));
                assertEquals(View.GONE, v.findViewById(R.id.ll_price).getVisibility());
                assertEquals("7" + app.getString(R.string.days), text(v, R.id.tv_order_day));
            }
        }
    }

    @Test
    public void onlyUsableCouponsCanBeCopied() throws Exception {
        // This account's coupons arrive in the order listed below. Only the first two can be
        // copied, and only ACCTUSED shows the icon.
        TestUser.signIn("account@example.com", "account1234");
        final CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.rv_coupon);
        // Waits until the coupon request has filled the adapter with all four coupons.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        String[] code = {"ACCT500", "ACCT300", "ACCTUSED", "ACCTOLD"};
        boolean[] copy = {true, true, false, false};
        int[] icon = {View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < code.length; i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            assertEquals(code[i], text(row.itemView, R.id.tv_coupon_code));
            assertEquals(code[i], copy[i], row.itemView.findViewById(R.id.rl_copy).isEnabled());
            assertEquals(code[i], icon[i], row.itemView.findViewById(R.id.iv_coupon).getVisibility());
        }
    }

    @Test
    public void feedbackNeedsAnEmailContactAndContent() throws Exception {
        TestUser.signIn("account@example.com", "account1234");
        // ACCT0001 is passed in through the start intent, and the test waits until both spinners
        // have adapters before typing.
        final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.getStartIntent(app, "ACCT0001")).setup().get();
        waitFor(() -> ((Spinner) a.findViewById(R.id.sp_failure_device_id_select)).getAdapter() != null
                && ((Spinner) a.findViewById(R.id.sp_failure_type_select)).getAdapter() != null);
        // Counts the fault records stored for this email, so the recount can show that no rejected
        // submit reached the backend.
        int saved = stub("/stub/records", "collection", "faults", "email", "account@example.com")
                .getAsJsonArray("resultInfo").size();
        // Each case holds a contact, a content text and the expected toast: a blank contact,
        // "me@example", a handle starting with @, and blank content after a valid email.
        String[][] cases = {{" ", "It hangs", a.getString(R.string.contact_is_empty)},
                {"me@example", "It hangs", a.getString(R.string.contact_must_be_email)},
                {"@twitter_me", "It hangs", a.getString(R.string.contact_must_be_email)},
                {"me@example.com", "  ", a.getString(R.string.content_is_empty)}};
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.et_failure_declare_contact)).setText(c[0]);
            ((EditText) a.findViewById(R.id.et_failure_declare_content)).setText(c[1]);
            // Waits past the click debounce before each submit, so no click is dropped as too
            // fast.
            later(600);
            a.findViewById(R.id.btn_failure_submit).performClick();
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        // Gives any request that was sent time to arrive before the records are counted again.
        later(1000);
        assertEquals(saved, stub("/stub/records", "collection", "faults", "email", "account@example.com")
                .getAsJsonArray("resultInfo").size());
    }

    @Test
    public void withoutOrdersPullingUpSaysThereIsNoMore() throws Exception {
        TestUser.signIn("accountempty@example.com", "account1234");
        OrdersActivity a = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // The empty account's first load ends in the no_order toast, which is cleared so that the
        // next toast is read on its own.
        waitFor(() -> a.getString(R.string.no_order).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // A 400 px upward drag starting at y=400 on the refresh layout, a pull up that asks for
        // the next page.
        drag(a.findViewById(R.id.refresh_layout), 400, -400);
        later(600);
        assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.rl_load_view).getVisibility());
    }

    @Test
    public void ordersFailureShowsItsTextAndRetryLoads() throws Exception {
        TestUser.signIn("account@example.com", "account1234");
        // Orders are requested from an address where nothing listens, so the first load fails.
        BrivitorApi.BaseOsfingerauth = DOWN;
        final OrdersActivity a = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.rl_load_fail).isShown());
        assertTrue(a.findViewById(R.id.tv_load_fail).isShown());
        assertEquals(a.getString(R.string.access_service_failed), text(a, R.id.tv_load_fail));

        // The address is restored before retrying. tv_refresh hides the failure view at once, and
        // the list then fills with 10 orders.
        BrivitorApi.init(app);
        a.findViewById(R.id.tv_refresh).performClick();
        assertFalse(a.findViewById(R.id.rl_load_fail).isShown());
        final RecyclerView list = a.findViewById(R.id.list_orders);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertFalse(a.findViewById(R.id.rl_load_view).isShown());
    }

    @Test
    public void aShareWithoutAPictureStillGoesToFacebookAndTwitter() throws Exception {
        TestUser.signIn("account@example.com", "account1234");
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Fetches the object registered on the WebView as hyperspace and calls CallShare as page
        // script would, with JSON that carries no picture.
        ShareActivity.JsObject js = (ShareActivity.JsObject) shadowOf((WebView) a.findViewById(R.id.web_content))
                .getJavascriptInterface("hyperspace");
        js.CallShare("{\"title\":\"Cloud phones\",\"url\":\"https://share-portal.example/invite\",\"sumary\":\"Try one free\"}");
        later(10);
        // The share choices appear in a popup window whose content view holds the buttons.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.ll_facebook).performClick();
        // Facebook is started for a result, with the invite URL plus inviteUserId=12001 in its u
        // parameter.
        assertEquals("https://share-portal.example/invite?inviteUserId=12001",
                shadowOf(a).getNextStartedActivityForResult().intent.getData().getQueryParameter("u"));
        // Waits past the click debounce before pressing the second button.
        later(600);
        pop.findViewById(R.id.ll_twitter).performClick();
        assertEquals("twitter.com", shadowOf(a).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void messagesEmptyFailureAndExpiredSessionTexts() throws Exception {
        TestUser.signIn("accountempty@example.com", "account1234");
        final MessageActivity empty = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The empty account has no messages, so load_tv shows no_message.
        waitFor(() -> empty.getString(R.string.no_message).equals(text(empty, R.id.load_tv)));
        assertTrue(empty.findViewById(R.id.load_tv).isShown());

        BrivitorApi.BaseOsfingerauth = DOWN;
        final MessageActivity down = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> down.getString(R.string.access_service_failed).equals(text(down, R.id.load_tv)));
        BrivitorApi.init(app);

        // With a session id other than the signed-in one, the list shows the expired-session text,
        // the login screen is started and this screen finishes.
        SpCache.getInstance(app).put("userSession", "0123456789abcdef");
        final MessageActivity expired = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> "Your session has expired, please sign in again".equals(text(expired, R.id.load_tv)));
        // started passes over earlier activity starts and fails the test if no LoginActivity start
        // is found.
        started(LoginActivity.class);
        assertTrue(expired.isFinishing());
    }
}
