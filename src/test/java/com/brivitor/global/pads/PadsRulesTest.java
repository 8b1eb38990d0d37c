/*
 * Checks, under Robolectric, the rules the main screen uses to build its phone cards, its time
 * texts and its dialogs. Some tests build a PadAdapter directly from pads parsed out of short JSON
 * strings and inspect the card view it inflates, with no sign-in. Others go through
 * PadsTestBase.open, which signs a seeded account in and drives the real main screen against the
 * backend, then read back what the backend recorded through stub and find. Delayed callbacks, such
 * as countdown ticks, run only when a test idles the main looper, so each sleep is followed by
 * idle().
 */
package com.brivitor.global.pads;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitor.global.R;
import com.brivitor.global.adapter.PadAdapter;
import com.brivitor.global.bean.MessageBean;
import com.brivitor.global.bean.PadBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the main screen's jobs rest on: card states, time texts, the countdown, notice paging, pay targets. */
@RunWith(RobolectricTestRunner.class)
public class PadsRulesTest extends PadsTestBase {

    /**
     * Gson's fromJson accepts the lenient JSON these tests write, with single quotes and unquoted
     * names, and it leaves any field missing from the string unset.
     */
    private static PadBean pad(String json) {
        return new Gson().fromJson(json, PadBean.class);
    }

    /** The card at position of an adapter holding these pads. */
    private static View render(int position, PadBean... pads) {
        return render(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), position, pads);
    }

    /**
     * This overload lets a test render under an activity, as the countdown test does with main.
     * Pads are added in argument order, so position picks the pad with that index.
     */
    private static View render(Context c, int position, PadBean... pads) {
        PadAdapter adapter = new PadAdapter(c);
        for (PadBean p : pads) {
            adapter.addCardItem(p);
        }
        // Asks for the card the way the pager would, with a throwaway FrameLayout as the
        // container, and casts the returned object to View.
        return (View) adapter.instantiateItem(new FrameLayout(c), position);
    }

    private static String status(View card) {
        return text(card, R.id.tv_show_pad_status);
    }

    /**
     * Joins the day value, day suffix, hour value and hour suffix views in that order and skips
     * any that are not VISIBLE, so "4H left" means only the hour pair showed.
     */
    private static String time(View card) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.tv_pad_time_d, R.id.tv_pad_time_d_z, R.id.tv_pad_time_h, R.id.tv_pad_time_h_z}) {
            b.append(card.findViewById(id).getVisibility() == View.VISIBLE ? text(card, id) : "");
        }
        return b.toString();
    }

    /**
     * An expired pad with padStatus 0 and maintStatus 1 still reads as expired. A faulted pad
     * (padStatus 0) outranks maintenance. Only a pad with padStatus 1 and maintStatus 0 counts as
     * running.
     */
    @Test
    public void cardStateFirstMatchWinsAddThenExpiredThenFaultThenMaintenance() {
        Context c = RuntimeEnvironment.getApplication();
        // A bean with no fields set is the add card. After a real pad at position 1 it asks for
        // another phone, and alone at position 0 it offers the first one.
        PadBean add = new PadBean();
        View expired = render(0, pad("{padCode:'A',expireFlag:'1',padStatus:'0',maintStatus:'1'}"));
        assertEquals(c.getString(R.string.cloud_phone_subscription_expired), status(expired));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.tv_add).getVisibility());
        View fault = render(0, pad("{padCode:'B',expireFlag:'0',padStatus:'0',maintStatus:'1'}"));
        assertEquals(c.getString(R.string.cloud_phone_something_went_wrong), status(fault));
        assertFalse(fault.findViewById(R.id.rl_reboot).isEnabled());
        View maintenance = render(0, pad("{padCode:'C',padStatus:'1',maintStatus:'1'}"));
        assertEquals(c.getString(R.string.cloud_phone_is_during_maintenance), status(maintenance));
        assertEquals(View.GONE, maintenance.findViewById(R.id.ell_black).getVisibility());
        View running = render(0, pad("{padCode:'D',padStatus:'1',maintStatus:'0'}"));
        assertEquals(View.VISIBLE, running.findViewById(R.id.tv_load_screen_tips).getVisibility());
        assertTrue(running.findViewById(R.id.rl_reboot).isEnabled());
        View another = render(1, pad("{padCode:'D',padStatus:'1'}"), add);
        assertEquals(c.getString(R.string.want_another_cloud_phone), status(another));
        assertEquals("Add", text(another, R.id.tv_add));
        View first = render(0, add);
        assertEquals(c.getString(R.string.get_first_cloud_phone), status(first));
        assertEquals("GO!", text(first, R.id.tv_add));
    }

    /**
     * An empty padCode string, and not only a missing one, also turns the card into an add card,
     * even with padStatus 1.
     */
    @Test
    public void aCardWithAnEmptyPadCodeIsAnAddCardAndATapDoesNotPlayIt() {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        PadAdapter adapter = new PadAdapter(c);
        adapter.addCardItem(pad("{padCode:'',padStatus:'1'}"));
        final List<Integer> played = new ArrayList<>();
        // Records each position the play listener gets, so an empty list after the tap on cd_pad
        // means the listener was never called.
        adapter.setPlayListener((v, position) -> played.add(position));
        View card = (View) adapter.instantiateItem(new FrameLayout(c), 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_add).getVisibility());
        card.findViewById(R.id.cd_pad).performClick();
        assertTrue(played.isEmpty());
    }

    /**
     * The format fills days (leftOnlineTime), hours, minutes and seconds. For example, 2 days and
     * 5 hours gives "2D 5H left", 3 days and 0 hours drops the hours, and 0 days with 7 minutes
     * shows minutes only and ignores the 9 seconds.
     */
    @Test
    public void timeTextShowsTheLargestUnitsAndSecondsOnlyBelowAMinute() throws Exception {
        String f = "{padCode:'T',padStatus:'1',leftOnlineTime:'%s',leftTimeInHour:'%s',leftTimeInMinute:'%s',leftTimeInSecond:'%s'}";
        assertEquals("2D 5H left", time(render(0, pad(String.format(f, 2, 5, 9, 9)))));
        assertEquals("3D left", time(render(0, pad(String.format(f, 3, 0, 9, 9)))));
        assertEquals("4H left", time(render(0, pad(String.format(f, 0, 4, 9, 9)))));
        assertEquals("7Min left", time(render(0, pad(String.format(f, 0, 0, 7, 9)))));
        // An empty seconds value with zero days, hours and minutes falls back to the minute form
        // and shows "0Min left" rather than a seconds text.
        assertEquals("0Min left", time(render(0, pad(String.format(f, 0, 0, 0, "")))));
        // nothing left: "0 S left" and no countdown (one would end at once and reload the list)
        assertEquals("0S left", time(render(0, pad(String.format(f, 0, 0, 0, 0)))));
        // The sleep and idle give any timer the card posted a chance to fire before the test ends.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondsCountDownOnTheCardThenTheListReloads() throws Exception {
        // Uses a seeded account whose phone has only seconds left.
        open("padsseconds@example.com");
        // the phone had 3 s left: its card counts them down, then the list reloads and shows it expired
        await("the reload", () -> string(R.string.cloud_phone_subscription_expired).equals(text(card(0), R.id.tv_show_pad_status)));
        // The backend has recorded 0 ms left for that phone. find returns null when the pad is
        // missing, which would fail here with a NullPointerException.
        assertEquals("0", find(stub("padsseconds@example.com"), "pads", "padCode", "PADS0901").get("leftTimeInMilliSecond").getAsString());
        // the countdown shows the seconds left, from the first one
        View card = render(main, 0, pad("{padCode:'S',padStatus:'1',leftOnlineTime:'0',leftTimeInHour:'0',leftTimeInMinute:'0',leftTimeInSecond:'2'}"));
        // After 300 ms the first tick has run and the remaining seconds appear in the hour value
        // view, "2" for 2 s. One second later it reads "1".
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(card, R.id.tv_pad_time_h));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(card, R.id.tv_pad_time_h));
    }

    /**
     * With two notices, the first page shows Next and hides OK. The last page does the opposite,
     * and OK dismisses the dialog.
     */
    @Test
    public void announcementPagesThroughTheNoticesAndSizesALongOne() throws Exception {
        open("padsempty@example.com");
        Gson gson = new Gson();
        // 1200 characters is long enough that the dialog stops wrapping its content and takes a
        // fixed height.
        char[] longText = new char[1200];
        Arrays.fill(longText, 'x');
        List<MessageBean> notices = new ArrayList<>();
        notices.add(gson.fromJson("{userNoticeId:5,noticeId:9,noticeTitle:'One',noticeContent:'Short.'}", MessageBean.class));
        notices.add(gson.fromJson("{userNoticeId:6,noticeId:10,noticeTitle:'Two',noticeContent:'" + new String(longText) + "'}",
                MessageBean.class));
        // sendMessage hands the notices to the main screen, which shows the AnnouncementDialog,
        // and idling lets that fragment commit before the lookup by tag.
        main.sendMessage(notices);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog")).getDialog();
        View root = d.getWindow().getDecorView();
        assertEquals("One", text(root, R.id.title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ok).getVisibility());
        // A short notice leaves the layout at WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, root.findViewById(R.id.dialog_layout).getLayoutParams().height);
        click(root.findViewById(R.id.next));
        assertEquals("Two", text(root, R.id.title));
        assertEquals(View.GONE, root.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ok).getVisibility());
        int height = root.findViewById(R.id.dialog_layout).getLayoutParams().height;
        // The long notice gets 70% of the display height, truncated, so a 1920 px tall display
        // gives 1344.
        assertEquals((int) (main.getResources().getDisplayMetrics().heightPixels * 0.7), height);
        // Guards against a zero display height, where the expected value would also be 0 and the
        // equality above would pass with no sizing at all.
        assertTrue(height > 0);
        click(root.findViewById(R.id.ok));
        assertFalse(d.isShowing());
    }

    @Test
    public void anAnnouncementOpenWhenTheScreenTurnsKeepsItsSizeAndOkClosesIt() throws Exception {
        open("padsempty@example.com");
        char[] longText = new char[1200];
        Arrays.fill(longText, 'x');
        main.sendMessage(new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "{userNoticeId:5,noticeId:9,noticeTitle:'One',noticeContent:'" + new String(longText) + "'}", MessageBean.class))));
        shadowOf(Looper.getMainLooper()).idle();
        main = controller.recreate().get(); // the dialog comes back through its no-arg constructor
        // Idling lets the restored fragment show its dialog again before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog")).getDialog();
        View root = d.getWindow().getDecorView();
        assertEquals("One", text(root, R.id.title));
        // After recreation the long notice's height is again 70% of the display height and not
        // WRAP_CONTENT.
        assertEquals((int) (main.getResources().getDisplayMetrics().heightPixels * 0.7),
                root.findViewById(R.id.dialog_layout).getLayoutParams().height);
        click(root.findViewById(R.id.ok));
        assertFalse(d.isShowing());
    }

    /**
     * Tapping two trial phones in turn must send the pay screen the code of the second one,
     * PADX0004, and not the first.
     */
    @Test
    public void trialDialogPaysForThePhoneTappedLast() throws Exception {
        open("padsexpiry@example.com");
        click(card(2)); // a trial phone without control time
        click(dialog().findViewById(R.id.tv_ctroller_ok));
        click(card(3)); // another one
        click(dialog().findViewById(R.id.tv_update));
        Intent pay;
        // Skips started intents that have no component until the explicit pay screen. If none is
        // left, getNextStartedActivity returns null and the loop fails with a
        // NullPointerException.
        do {
            pay = shadowOf(main).getNextStartedActivity();
        } while (pay.getComponent() == null);
        assertEquals("brivitor.paypalpaylibrary.PayPalActivity", pay.getComponent().getClassName());
        assertEquals("PADX0004", pay.getStringExtra("pad_code"));
    }
}
