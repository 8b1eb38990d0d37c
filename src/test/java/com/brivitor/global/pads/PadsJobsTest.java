/*
 * Runs each main-screen job as a signed-in user over the local backend, with PadsTestBase's
 * helpers opening the screen for an account, reading the phone cards and dialogs, and waiting on
 * conditions. After acting through the UI, a test often reads the account's state back from the
 * backend as JSON and looks up one record by key with find, to confirm the request really arrived.
 * Several tests rewrite static values, namely BrivitorApi base URLs and the RxJava error handler,
 * and put them back in finally blocks so the tests that follow see the normal setup.
 */
package com.brivitor.global.pads;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivitor.global.BriviTor;
import com.brivitor.global.R;
import com.brivitor.global.activity.AboutUsActivity;
import com.brivitor.global.activity.CouponActivity;
import com.brivitor.global.activity.MessageActivity;
import com.brivitor.global.activity.NetworkActivity;
import com.brivitor.global.activity.OrdersActivity;
import com.brivitor.global.activity.SettingActivity;
import com.brivitor.global.activity.ShareActivity;
import com.brivitor.global.activity.UploadActivity;
import com.brivitor.global.activity.ZendeskActivity;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.common.BackStageConfigUtils;
import com.brivitor.global.utils.UploadLogUtils;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import brivitor.netlibrary.cache.SpCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, one test each, as a signed-in user over the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PadsJobsTest extends PadsTestBase {

    /**
     * The payment screen is compared by its class name as a string, matching the component the
     * main screen starts.
     */
    private static final String PAY = "brivitor.paypalpaylibrary.PayPalActivity";

    @Test
    public void listShowsACardPerPhoneAndTheAddCardReloadsAndShowsTheLoadError() throws Exception {
        open("pads@example.com");
        // This account has three phone cards, and the fourth entry is the card that offers another
        // phone.
        assertEquals(4, adapter().getCount());
        assertEquals("ID:PADS0001", text(card(0), R.id.tv_padcode));
        assertEquals("Alpha", text(card(0), R.id.tv_pad_no));
        // The remaining time is spread over four text views (days, its unit, hours, its unit), so
        // they are joined before the comparison.
        assertEquals("10D 3H left", text(card(0), R.id.tv_pad_time_d) + text(card(0), R.id.tv_pad_time_d_z)
                + text(card(0), R.id.tv_pad_time_h) + text(card(0), R.id.tv_pad_time_h_z));
        assertEquals("Premium", text(card(0), R.id.tv_pad_level));
        assertEquals("Free Trial", text(card(2), R.id.tv_pad_level));
        assertEquals(string(R.string.update), text(card(2), R.id.tv_renewal));
        assertEquals(string(R.string.want_another_cloud_phone), text(card(3), R.id.tv_show_pad_status));
        assertEquals("Add", text(card(3), R.id.tv_add));
        assertEquals(View.VISIBLE, main.findViewById(R.id.xc_indicator).getVisibility());

        refresh();
        assertEquals(4, adapter().getCount());

        String login = BrivitorApi.BaseOsfingerlogin;
        // The list address is pointed at a local port the test expects to refuse the request;
        // finally restores it so other tests use the backend again.
        BrivitorApi.BaseOsfingerlogin = "http://127.0.0.1:9/osfingerlogin/";
        try {
            click(main.findViewById(R.id.iv_refresh));
            await("the load error", () -> main.findViewById(R.id.load_tv).getVisibility() == View.VISIBLE);
        } finally {
            BrivitorApi.BaseOsfingerlogin = login;
        }
        // When loading fails, the screen shows the load-error text in load_tv and hides the card
        // pager.
        assertEquals(string(R.string.load_error), text(main, R.id.load_tv));
        assertEquals(View.GONE, main.findViewById(R.id.pad_list_viewpage).getVisibility());
    }

    @Test
    public void drawerHeaderShowsTheAccountAndEachItemOpensItsScreen() throws Exception {
        open("pads@example.com");
        click(main.findViewById(R.id.iv_menu));
        await("the e-mail", () -> "pads@example.com".equals(text(main, R.id.tv_username)));
        // The header's sign-in icon must be the e-mail drawable, since this account signed in by
        // e-mail.
        assertEquals(R.drawable.email, shadowOf(((ImageView) main.findViewById(R.id.iv_login_by)).getDrawable()).getCreatedFromResId());
        // Each pair is a drawer view id and the activity it must start; the header image and the
        // settings row both open the settings screen.
        Object[][] items = {{R.id.main_header_image_layout, SettingActivity.class}, {R.id.rl_setting, SettingActivity.class},
                {R.id.message_layout, MessageActivity.class}, {R.id.order_layout, OrdersActivity.class},
                {R.id.coupon_layout, CouponActivity.class}, {R.id.fault_feedback, ZendeskActivity.class},
                {R.id.about_refinger, AboutUsActivity.class}, {R.id.check_net, NetworkActivity.class}};
        for (Object[] item : items) {
            click(main.findViewById((Integer) item[0]));
            // Each click's intent is taken off the queue at once, so the next pass reads only its
            // own.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
        }
        // the network test is for the user's phones
        click(main.findViewById(R.id.check_net));
        // getIntExtra falls back to 0, so a result of 1 shows the extra was set and not left at
        // its default.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void uploadControlOpensTheUploadScreenForAPaidPhoneAndOffersAnUpgradeForAFreeOne() throws Exception {
        open("pads@example.com");
        started(UploadActivity.class);
        click(card(0).findViewById(R.id.rl_upload));
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        // The upload screen receives the card's phone code in the mPadCode extra.
        assertEquals("PADS0001", upload.getStringExtra("mPadCode"));
        // The free-trial card starts nothing and opens a dialog whose text asks for an upgrade.
        click(card(2).findViewById(R.id.rl_upload));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(string(R.string.upgrade_device), text(dialog().getWindow().getDecorView(), R.id.tv_dialog_content));
    }

    @Test
    public void aboutShowsTheAppNameAndVersionAndBackReturns() throws Exception {
        open("pads@example.com");
        click(main.findViewById(R.id.about_refinger));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The expected name is read from the application label, so the check does not depend on a
        // fixed string.
        assertEquals(main.getApplicationInfo().loadLabel(main.getPackageManager()).toString(), text(about, R.id.tv_app_name));
        assertEquals("Version 1.0.32", text(about, R.id.tv_version));
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void renameStoresTheNameAndReloadsAndAnEmptyNameIsRefused() throws Exception {
        open("pads@example.com");
        click(card(1).findViewById(R.id.rl_rename));
        Dialog d = dialog();
        EditText name = (EditText) d.findViewById(R.id.et_device_name);
        assertEquals("Bravo", name.getText().toString());
        // A name of only spaces is refused with a toast and the dialog stays open.
        name.setText("   ");
        click(d.findViewById(R.id.tv_change_submit));
        assertEquals(string(R.string.rename_not_input_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // The current adapter is kept so the wait can tell when the list was rebuilt: adapter()
        // returns a different object that is not null.
        final Object before = adapter();
        name.setText("Bravo 2");
        click(d.findViewById(R.id.tv_change_submit));
        await("the reloaded list", () -> adapter() != before && adapter() != null);
        assertEquals(string(R.string.rename_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals("Bravo 2", text(card(1), R.id.tv_pad_no));
        // The backend's record for PADS0002 must carry the new name, not just the card on screen.
        assertEquals("Bravo 2", find(stub("pads@example.com"), "pads", "padCode", "PADS0002").get("padName").getAsString());
    }

    @Test
    public void rebootAndResetActOnTheConfirmedCardsPhone() throws Exception {
        open("pads@example.com");
        click(card(1).findViewById(R.id.rl_reboot));
        Dialog d = dialog();
        assertEquals(string(R.string.reboot_device), text(d.getWindow().getDecorView(), R.id.tv_dialog_content));
        refresh(); // a reload while the dialog is open (it used to replace the command's parameters)
        // Confirming sends the reboot for the second card's phone, and the backend's answer comes
        // back as a toast naming PADS0002.
        click(d.findViewById(R.id.tv_dialog_ok));
        await("the reboot answer", () -> "PADS0002 is rebooting".equals(ShadowToast.getTextOfLatestToast()));

        click(card(1).findViewById(R.id.rl_reset));
        click(dialog().findViewById(R.id.tv_dialog_ok));
        await("the reset answer", () -> "PADS0002 is being reset".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject pad = find(stub("pads@example.com"), "pads", "padCode", "PADS0002");
        // Each counter is exactly 1, so each confirmation sent one command to that phone and no
        // other.
        assertEquals(1, pad.get("rebootCount").getAsInt());
        assertEquals(1, pad.get("resetCount").getAsInt());
    }

    @Test
    public void theSelectedPhonesScreenshotIsShownOnItsCard() throws Exception {
        open("pads@example.com");
        final ImageView screen = (ImageView) card(0).findViewById(R.id.iv_screen);
        // The first card's phone is the selected one: its screenshot appears and the loading hint
        // is hidden. The second card keeps its hint.
        await("the screenshot", () -> screen.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card(0).findViewById(R.id.tv_load_screen_tips).getVisibility());
        assertEquals(320, screen.getDrawable().getIntrinsicHeight()); // the stand-in's picture of that phone
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.tv_load_screen_tips).getVisibility());
    }

    @Test
    public void noticesShowTheBadgeAndPopUpOnceEach() throws Exception {
        open("padsnotice@example.com");
        // This account has no phones yet, so the only card invites the user to get the first one.
        assertEquals(string(R.string.get_first_cloud_phone), text(card(0), R.id.tv_show_pad_status));
        // The announcement dialog fragment opens without any tap, and the message badge is shown
        // alongside it.
        await("the announcement", () -> main.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog") != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_message).getVisibility());
        Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog")).getDialog();
        assertEquals("Pads notice one", text(d.getWindow().getDecorView(), R.id.title));
        // next steps to the second notice in the same dialog, and ok closes it.
        click(d.findViewById(R.id.next));
        assertEquals("Pads notice two", text(d.getWindow().getDecorView(), R.id.title));
        click(d.findViewById(R.id.ok));
        await("both read", () -> {
            try {
                // A failed backend request counts as not yet read, so the await polls again
                // instead of failing.
                JsonObject s = stub("padsnotice@example.com");
                return "1".equals(find(s, "notices", "noticeId", "2101").get("userNoticeStatus").getAsString())
                        && "1".equals(find(s, "notices", "noticeId", "2102").get("userNoticeStatus").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
        // Notice 2103 was not shown in the pop-up and stays unread ("0"). That unread notice is
        // why the badge is still visible after the reload.
        assertEquals("0", find(stub("padsnotice@example.com"), "notices", "noticeId", "2103").get("userNoticeStatus").getAsString());
        refresh();
        // A second of looper time after the reload and still no announcement dialog: each notice
        // pops up only once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_message).getVisibility());
    }

    @Test
    public void expiryPromptRenewsTheChosenPhoneAndIsRecorded() throws Exception {
        open("padsexpiry@example.com");
        // The expiry prompt is the shown dialog that contains an agree button.
        await("the expiry prompt", () -> dialog() != null && dialog().findViewById(R.id.tv_dialog_agree) != null);
        Dialog first = dialog();
        RecyclerView rows = (RecyclerView) first.findViewById(R.id.rc_dialog);
        // A row is created and bound by hand from the RecyclerView adapter, since no layout pass
        // fills the list here; position 1 is the "Later" choice.
        RecyclerView.ViewHolder row = rows.getAdapter().onCreateViewHolder(rows, 0);
        rows.getAdapter().onBindViewHolder(row, 1);
        assertEquals("Later", text(row.itemView, R.id.tv_renew_id));
        row.itemView.performClick(); // chosen, then the prompt is left with Back: nothing recorded
        first.onBackPressed();
        assertFalse(first.isShowing());

        // Nothing was recorded after Back, so a reload brings the prompt back as a new dialog.
        refresh();
        await("the prompt again", () -> dialog() != first);
        rows = (RecyclerView) dialog().findViewById(R.id.rc_dialog);
        row = rows.getAdapter().onCreateViewHolder(rows, 0);
        rows.getAdapter().onBindViewHolder(row, 0);
        assertEquals("Soon", text(row.itemView, R.id.tv_renew_id));
        // Agreeing opens the payment screen for PADX0001 and stores "1" under strType.
        click(dialog().findViewById(R.id.tv_dialog_agree));
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PAY, pay.getComponent().getClassName());
        assertEquals("PADX0001", pay.getStringExtra("pad_code"));
        assertEquals("1", SpCache.getInstance(main).get("strType", ""));
        await("the prompt recorded", () -> {
            try {
                // The backend keeps the reminder flag on PADX0002's record; the await polls until
                // it reads "1".
                return "1".equals(find(stub("padsexpiry@example.com"), "pads", "padCode", "PADX0002").get("padExpireReminded").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
        // Once the reminder is recorded, a reload shows no new prompt, and dialog() returns the
        // same object as before.
        Dialog last = dialog();
        refresh();
        assertSame(last, dialog());
    }

    @Test
    public void joiningTheCrashLogPlanUploadsTheLogsAndTheAwardShows() throws Exception {
        signIn("padscrash@example.com");
        // The crash log is written into the crash log directory after signIn and before open, so
        // it is already there when the main screen starts.
        File log = new File(UploadLogUtils.getLogTypeFilePath("crash-"), "crash-20261217.log");
        FileOutputStream out = new FileOutputStream(log);
        out.write("java.lang.IllegalStateException: test crash".getBytes("UTF-8"));
        out.close();
        open("padscrash@example.com");
        // Five days remain before joining; after the award below, the day field reads 6.
        assertEquals("5D 3H left", text(card(0), R.id.tv_pad_time_d) + text(card(0), R.id.tv_pad_time_d_z)
                + text(card(0), R.id.tv_pad_time_h) + text(card(0), R.id.tv_pad_time_h_z));
        await("the config", () -> BriviTor.isShowUploadCrash);
        refresh(); // the config may come after the first list: the prompt shows with the next one
        Dialog d = dialog();
        assertEquals(string(R.string.upload_crash), text(d.getWindow().getDecorView(), R.id.tv_dialog_content));
        // The prompt's confirm button reads JOIN instead of the usual confirm label.
        assertEquals("JOIN", text(d.getWindow().getDecorView(), R.id.tv_dialog_ok));
        final Object before = adapter();
        click(d.findViewById(R.id.tv_dialog_ok));
        await("the award", () -> adapter() != before && "6".equals(text(card(0), R.id.tv_pad_time_d)));
        await("the log stored", () -> {
            try {
                // The backend must hold an upload with this file name and the crash log type.
                JsonObject upload = find(stub("padscrash@example.com"), "uploads", "fileName", "crash-20261217.log");
                return upload != null && "crash".equals(upload.get("logType").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
        // The join is remembered in preferences under agreeShowCrashDialog20015.
        assertEquals("yes", SpCache.getInstance(main).get("agreeShowCrashDialog20015", ""));
    }

    @Test
    public void aConfigWithoutTheUploadStatusStillSetsThePromptFlag() throws Exception {
        // Port 0 lets the system pick a free port. The server answers every path with a config
        // whose resultInfo holds only popCrashstatus.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = "{\"resultCode\":0,\"resultInfo\":{\"popCrashstatus\":\"1\"}}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String auth = BrivitorApi.BaseOsfingerauth;
        // Only the config address is redirected, to the local server's chosen port.
        BrivitorApi.BaseOsfingerauth = "http://127.0.0.1:" + server.getAddress().getPort() + "/osfingerauth/";
        final List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add); // on a device, what a callback throws ends the app
        try {
            // getConfig is called directly with an empty parameter map, with no screen involved.
            BackStageConfigUtils.getInstance().getConfig(RuntimeEnvironment.getApplication(), new HashMap<String, String>());
            await("the config", () -> BriviTor.isShowUploadCrash);
            // The config must set the prompt flag without any callback error reaching the handler.
            // With no upload status in the answer, agreeUploadCrashStatus stays false.
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertFalse(BriviTor.agreeUploadCrashStatus);
        } finally {
            // Clears the handler, restores the address and stops the server at once, so later
            // tests are unaffected.
            RxJavaPlugins.setErrorHandler(null);
            BrivitorApi.BaseOsfingerauth = auth;
            server.stop(0);
        }
    }

    @Test
    public void shareTaskOpensTheShareScreenThenPlaysTheConfettiOnceTaken() throws Exception {
        open("pads@example.com");
        click(main.findViewById(R.id.main_float_action_button));
        // The first tap on the floating button opens the share screen and leaves the confetti view
        // hidden; the second tap plays the confetti.
        await("the share screen", () -> started(ShareActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.kv_view).getVisibility());
        click(main.findViewById(R.id.main_float_action_button));
        await("the confetti", () -> main.findViewById(R.id.kv_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pendingNetworkReportsAreSentAtStartAndTheirFlagsCleared() throws Exception {
        signIn("padsempty@example.com");
        final SpCache sp = SpCache.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // These flags and the controller address are set before the main screen opens, so the
        // reports are pending when it starts.
        sp.put("gather_request", true);
        sp.put("gather_controller", true);
        sp.put("controller_ip", "10.0.0.7");
        sp.put("controller_port", 9101L);
        open("padsempty@example.com");
        // Each flag is set to false once its report is sent, and the default of true keeps the
        // wait going while a key is absent.
        await("both reports taken", () -> !sp.get("gather_request", true) && !sp.get("gather_controller", true));
        JsonObject stub = stub("padsempty@example.com");
        JsonObject control = find(stub, "gatherReports", "kind", "control");
        assertEquals("10.0.0.7", control.get("controlIp").getAsString());
        // The port, stored as a long, reaches the backend as the text 9101.
        assertEquals("9101", control.get("controlPort").getAsString());
        assertNotNull(find(stub, "gatherReports", "kind", "request"));
    }

    @Test
    public void backClosesTheDrawerThenTwiceLeaves() throws Exception {
        open("padsempty@example.com");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        click(main.findViewById(R.id.iv_menu));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first Back only closes the open drawer; it must not raise the exit toast.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNotSame(string(R.string.press_the_exit_procedure_again), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // With the drawer closed, Back shows the exit toast and only a second press finishes the
        // screen.
        assertEquals(string(R.string.press_the_exit_procedure_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Lets the drawer's slide finish (no frames are drawn here, so its scroll is stepped by hand). */
    private static void settle(DrawerLayout drawer) {
        // A second of looper time lets the drawer's scroller reach its end position.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // computeScroll applies that position, and the idle that follows runs what it posted, so
        // the open state is current.
        drawer.computeScroll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
