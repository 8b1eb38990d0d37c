/*
 * Robolectric tests that go through the account screens as a signed-in user would: settings, the
 * avatar photo, log out, changing the server room, messages, coupons, orders, fault feedback,
 * sharing and support. Each test signs in with TestUser, builds the screen with Robolectric, then
 * polls with waitFor until the backend's answer reaches the views. Outcomes are checked on screen
 * and also by reading the backend back through the api and stub helpers. The tests share the
 * SpCache preferences and BrivitorApi's setup, so the @After method restores the default room
 * after each test. takePhoto and picture serve the avatar tests, and pullUpAtTheEnd serves the
 * paging test.
 */
package com.brivitor.global.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.brivitor.global.R;
import com.brivitor.global.activity.CouponActivity;
import com.brivitor.global.activity.FeedbackActivity;
import com.brivitor.global.activity.LoginActivity;
import com.brivitor.global.activity.MessageActivity;
import com.brivitor.global.activity.OrdersActivity;
import com.brivitor.global.activity.ServiceOptionsActivity;
import com.brivitor.global.activity.SettingActivity;
import com.brivitor.global.activity.ShareActivity;
import com.brivitor.global.activity.ZendeskActivity;
import com.brivitor.global.adapter.CouponAdapter;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.bean.CouponBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import brivitor.netlibrary.cache.SpCache;
import host.TestUser;

import static com.brivitor.global.account.Account.api;
import static com.brivitor.global.account.Account.drag;
import static com.brivitor.global.account.Account.find;
import static com.brivitor.global.account.Account.later;
import static com.brivitor.global.account.Account.started;
import static com.brivitor.global.account.Account.stub;
import static com.brivitor.global.account.Account.text;
import static com.brivitor.global.account.Account.texts;
import static com.brivitor.global.account.Account.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the account screens, each as a signed-in user would go through it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Used by most tests. The avatar test signs in with its own address, so the picture it uploads
     * does not show up in the tests that use this one.
     */
    private static final String ACCOUNT = "account@example.com";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * logOutThenChangeTheServerRoom stores engine_room_tw. This method writes the default room
     * back and only then calls BrivitorApi.init again, so the next test does not run against a
     * room that an earlier test picked.
     */
    @After
    public void backToTheDefaultRoom() {
        SpCache.getInstance(app).put("engine_room", "engine_room_la");
        BrivitorApi.init(app);
    }

    @Test
    public void settingsShowEmailAvatarLoginTypeAndRoom() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        final SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The e-mail text and the avatar drawable appear only once the user info has come back, so
        // both are polled together.
        waitFor(() -> ACCOUNT.equals(text(a, R.id.tv_user_email))
                && ((ImageView) a.findViewById(R.id.sdv_image)).getDrawable() != null);
        assertEquals(a.getString(R.string.login_by_email_tip), text(a, R.id.tv_login_type));
        // The room label is current_idc with "U.S." appended, which is what the screen shows for
        // the engine_room_la default that @After restores.
        assertEquals(a.getString(R.string.current_idc) + "U.S.", text(a, R.id.tv_current_idc));
    }

    @Test
    public void newAvatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        TestUser.signIn("accountphoto@example.com", "account1234");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity screen = shadowOf(a);
        // takePhoto stops at the capture intent. The picture is written to PIC_PATH/temp.jpg
        // before the result is delivered, because on a camera result the screen goes on to a crop
        // of that file.
        Intent camera = takePhoto(a);
        picture(new File(SettingActivity.PIC_PATH, "temp.jpg"), 640, Color.BLUE);
        screen.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes to the URI the screen put in EXTRA_OUTPUT. This picture is red and
        // 300 px wide, so the avatar shown later can be told apart from the blue 640 px camera
        // shot.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, Color.RED);
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Back must finish the screen. From here on the upload is checked on the backend, not on
        // this activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        final String[] url = new String[1];
        // The one-slot array lets the lambda hand the URL out. Polling ends once getUserInfo
        // returns a non-empty imageUrl.
        waitFor(() -> !(url[0] = info().get("imageUrl").getAsString()).isEmpty());
        try (InputStream in = new URL(url[0]).openStream()) {
            // The stored image must begin with 0xff 0xd8, the JPEG start-of-image marker, even
            // though picture() writes PNG data.
            assertEquals(0xff, in.read());
            assertEquals(0xd8, in.read());
        }
        // A new settings screen loads the avatar from the backend again.
        final SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor(() -> ((ImageView) again.findViewById(R.id.sdv_image)).getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.sdv_image)).getDrawable()).getBitmap();
        // A width of 300 shows that the cropped picture was kept rather than the camera shot. The
        // centre pixel (150, 150) must be strongly red with little blue, which allows for
        // compression loss.
        assertEquals(300, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(150, 150)) > 200 && Color.blue(shown.getPixel(150, 150)) < 60);
    }

    @Test
    public void cameraAndCropResultsReachTheScreenRecreatedMeanwhile() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        takePhoto(c.get());
        picture(new File(SettingActivity.PIC_PATH, "temp.jpg"), 640, Color.BLUE);
        // Recreating the activity between the request and its result means the new instance
        // receives a result it never started. Whatever it needs to handle that result must survive
        // recreation.
        c.recreate();
        shadowOf(c.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // After result code 1, a crop must start on the temp.jpg that was written. The data URI is
        // the assertion message, so a failure shows the path that was actually used.
        assertTrue(crop.getData().toString(), crop.getData().getPath().endsWith("/temp.jpg"));
        c.recreate();
        // Result code 3 is delivered to a second recreated instance. The screen must handle it
        // without finishing.
        shadowOf(c.get()).callOnActivityResult(3, Activity.RESULT_OK, new Intent());
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void logOutThenChangeTheServerRoom() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.tv_logout).performClick();
        // later(150) lets the delayed work after the logout tap run before the started activity is
        // read.
        later(150);
        Intent login = started(LoginActivity.class);
        assertTrue(a.isFinishing());
        // Logging out stores logoutTag "no".
        assertEquals("no", SpCache.getInstance(app).get("logoutTag", ""));
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The login screen opened by the logout intent is prefilled with the account's e-mail, and
        // its next button is tagged "Login".
        assertEquals(ACCOUNT, text(l, R.id.username_m));
        assertEquals("Login", l.findViewById(R.id.btn_next).getTag());

        SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
        b.findViewById(R.id.tv_change_idc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(b.getString(R.string.logout_change_engine_room_tip_content),
                texts(dialog.findViewById(R.id.tv_common_content)).get(0));
        // Confirming the dialog's tip leads to the room choice, as the started
        // ServiceOptionsActivity shows.
        dialog.findViewById(R.id.tv_common_ok).performClick();
        later(150);
        Intent rooms = started(ServiceOptionsActivity.class);
        ServiceOptionsActivity s = Robolectric.buildActivity(ServiceOptionsActivity.class, rooms).setup().get();
        s.findViewById(R.id.rb_tw).performClick();
        // later(10) lets the radio selection take effect before next is pressed.
        later(10);
        s.findViewById(R.id.btn_next).performClick();
        later(150);
        started(LoginActivity.class);
        // Choosing the tw room ends at login with engine_room stored as engine_room_tw. @After
        // puts the default back.
        assertEquals("engine_room_tw", SpCache.getInstance(app).get("engine_room", ""));
    }

    @Test
    public void messagesAreListedMarkedReadAndRefreshedByPullingDown() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        final MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.list_message);
        // Waits until at least three rows are laid out, so the first row can be read.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() >= 3);
        assertEquals("2026-12-14 09:00:00", text(list.getChildAt(0), R.id.notice_time));
        // Index 1 of the row's texts is the notice content.
        assertEquals("Phone ACCT0001 gets new firmware tonight.", texts(list.getChildAt(0)).get(1));
        // Opening the list must mark every notice read: polling goes on until no notice on the
        // backend has userNoticeStatus "0".
        waitFor(() -> !notices().toString().contains("\"userNoticeStatus\":\"0\""));

        // Adds a notice for this account on the backend. Dragging from y 20 down to 400 then
        // triggers the pull-down refresh.
        stub("/stub/notice", "email", ACCOUNT, "title", "New", "content", "Fresh news for you");
        drag(a.findViewById(R.id.refreshLayout), 20, 400);
        waitFor(() -> texts(list.getChildAt(0)).contains("Fresh news for you"));
        // After the refresh the row count equals the backend's count. If the refresh appended to
        // the old rows instead of replacing them, the count would be higher.
        assertEquals(notices().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void couponsShowTheUsableCountAndAUsableCodeIsCopied() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        final CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.rv_coupon);
        // Four coupons are listed but the header counts 2, because it counts only the usable ones.
        // The first row is a usable coupon.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0);
        assertEquals("You have 2 coupon available:", text(a, R.id.tv_have_coupon));
        View usable = list.getChildAt(0);
        assertEquals("ACCT500", text(usable, R.id.tv_coupon_code));
        // Tapping the copy area puts the code on the clipboard and shows a toast.
        usable.findViewById(R.id.rl_copy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ACCT500", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy success!", ShadowToast.getTextOfLatestToast());

        // A row recycled for a coupon whose fields came empty shows nothing of the coupon before.
        RecyclerView.Adapter adapter = new CouponAdapter(a, Arrays.asList(new Gson().fromJson("[{couponCode: 'ACCT500',"
                + " couponName: '5 USD off', couponMoney: '5', couponExpiredTimeStr: '2027-12-31', couponStatus: '0'},"
                + " {couponName: '', couponCode: '', couponMoney: '', couponExpiredTimeStr: '', couponStatus: '1'}]", CouponBean[].class)));
        // One holder is bound to position 0 and then to position 1, the way RecyclerView reuses a
        // row. Afterwards all four text views of the row must be empty strings.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("[, , , ]", texts(row.itemView).toString());
    }

    @Test
    public void ordersArePagedByPullingUpUntilThereIsNoMore() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        final OrdersActivity a = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.list_orders);
        // The first page brings 10 orders, and the loading view is hidden once they are shown.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, a.findViewById(R.id.rl_load_view).getVisibility());
        pullUpAtTheEnd(list, a.findViewById(R.id.refresh_layout));
        // The second page adds 2 orders, for 12 in all. later(600) spaces the pulls out before the
        // next one.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        later(600);
        pullUpAtTheEnd(list, a.findViewById(R.id.refresh_layout));
        later(600);
        // A pull after the last page shows no_more_data and adds no rows.
        assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void faultFeedbackIsSentWithAPhoneAndAType() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        // The intent from getStartIntent preselects the phone ACCT0001.
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.getStartIntent(app, "ACCT0001")).setup().get();
        final Spinner phones = a.findViewById(R.id.sp_failure_device_id_select);
        final Spinner types = a.findViewById(R.id.sp_failure_type_select);
        waitFor(() -> phones.getAdapter() != null && types.getAdapter() != null);
        // A phone entry is its code and name on two lines, with "other" after the account's
        // phones.
        assertEquals("ACCT0001\nAccount phone", phones.getAdapter().getItem(0));
        assertEquals(a.getString(R.string.other), phones.getAdapter().getItem(1));
        assertEquals("Black screen", types.getAdapter().getItem(1));
        // Type index 1 ("Black screen") and contact type index 1 are chosen before the contact and
        // the description are filled in.
        types.setSelection(1);
        ((Spinner) a.findViewById(R.id.sp_tickling_type)).setSelection(1);
        ((EditText) a.findViewById(R.id.et_failure_declare_contact)).setText("me@example.com");
        ((EditText) a.findViewById(R.id.et_failure_declare_content)).setText("The screen stays black after a reboot");
        a.findViewById(R.id.btn_failure_submit).performClick();
        waitFor(() -> a.getString(R.string.submit_successfully).equals(ShadowToast.getTextOfLatestToast()));
        JsonArray saved = stub("/stub/records", "collection", "faults", "email", ACCOUNT).getAsJsonArray("resultInfo");
        // The fault saved last is the one this test just sent.
        JsonObject fault = saved.get(saved.size() - 1).getAsJsonObject();
        // labelId is the id stored for the type that was chosen, and contactType "Email" comes
        // from contact type index 1.
        assertEquals("1302", fault.get("labelId").getAsString());
        assertEquals("ACCT0001", fault.get("padCode").getAsString());
        assertEquals("Email", fault.get("contactType").getAsString());
        assertEquals("me@example.com", fault.get("contact").getAsString());
    }

    @Test
    public void referAFriendSharesTheInviteToFacebookAndTwitter() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        WebView page = a.findViewById(R.id.web_content);
        // The refer page is loaded with the signed-in account's userid, 12001.
        assertEquals("https://test.share-portal.example/refer-a-friend.htm?from=app&userid=12001",
                shadowOf(page).getLastLoadedUrl());
        final ShareActivity.JsObject js = (ShareActivity.JsObject) shadowOf(page).getJavascriptInterface("hyperspace");
        // The page's "hyperspace" interface is called on a separate thread named JavaBridge,
        // because WebView calls JavaScript interface methods off the main thread. join() and
        // later(10) let the work the call posts to the UI run before the popup is read.
        Thread bridge = new Thread(() -> js.CallShare("{\"title\":\"Cloud phones\",\"pic\":\"https://share-portal.example/p.png\","
                + "\"url\":\"https://share-portal.example/invite\",\"sumary\":\"Try one free\"}"), "JavaBridge");
        bridge.start();
        bridge.join();
        later(10);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_facebook).performClick();
        Uri facebook = shadowOf(a).getNextStartedActivityForResult().intent.getData();
        // The Facebook intent's u parameter is the shared url with inviteUserId set to the
        // account's id.
        assertEquals("https://share-portal.example/invite?inviteUserId=12001", facebook.getQueryParameter("u"));
        // later(600) spaces the taps out before the next option is tapped.
        later(600);
        popup.getContentView().findViewById(R.id.ll_twitter).performClick();
        Uri tweet = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("twitter.com", tweet.getHost());
        assertEquals("https://share-portal.example/invite?inviteUserId=12001", tweet.getQueryParameter("url"));
        // The tweet text is the title and the sumary field, each followed by a line break.
        assertEquals("Cloud phones\nTry one free\n", tweet.getQueryParameter("text"));
    }

    @Test
    public void supportOpensChatFacebookLineAndSendsThePlayerLogs() throws Exception {
        TestUser.signIn(ACCOUNT, "account1234");
        ZendeskActivity a = Robolectric.buildActivity(ZendeskActivity.class).setup().get();
        a.findViewById(R.id.iv_zendesk_chat).performClick();
        // The chat screen is built from the intent the tap started. Its visible texts must carry
        // the visitor name and the account's e-mail.
        ZopimChatActivity chat = Robolectric.buildActivity(ZopimChatActivity.class, started(ZopimChatActivity.class)).setup().get();
        assertTrue(texts(chat.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Name: ExampleApp_LA_12001", "E-mail: " + ACCOUNT)));
        // Each later(600) spaces the taps out before the next chat option is tapped.
        later(600);
        a.findViewById(R.id.iv_facebook_chat).performClick();
        assertEquals("https://www.facebook.com/exampleapp", shadowOf(a).getNextStartedActivity().getDataString());
        later(600);
        a.findViewById(R.id.iv_line_chat).performClick();
        assertEquals("https://line.me/ti/p/example_id", shadowOf(a).getNextStartedActivity().getDataString());

        // The file goes into the external files folder log/play, and System.nanoTime makes its
        // name unique, so the upload check below can only match this run's file.
        File log = new File(a.getExternalFilesDir("log/play"), "Player_" + System.nanoTime() + ".log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("player log".getBytes("UTF-8"));
        }
        later(600);
        a.findViewById(R.id.tv_send_logs).performClick();
        // Polls the uploads records on the backend until they contain this log's name.
        waitFor(() -> stub("/stub/records", "collection", "uploads", "email", ACCOUNT).toString().contains(log.getName()));
    }

    /** Taps the avatar, takes a new photo and grants the camera: answers the camera's intent. */
    private static Intent takePhoto(SettingActivity a) throws Exception {
        // The photo path must be on mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PIC_PATH is fixed when the class loads (maybe in an earlier test): storage is where it points.
        ShadowEnvironment.setExternalStorageDirectory(new File(SettingActivity.PIC_PATH).getParentFile().toPath());
        // FileProvider keeps the roots it read (in an earlier test's folders) in a static cache: a new process has none.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Tapping the avatar opens the options. "take new photo" is found by its visible text.
        ShadowActivity screen = shadowOf(a);
        a.findViewById(R.id.sdv_image).performClick();
        find(a.getWindow().getDecorView(), a.getString(R.string.take_new_photo)).performClick();
        later(10);
        // The first request for a result is the permission request. It is answered with CAMERA
        // granted, using the extras that the permission result carries.
        ShadowActivity.IntentForResult ask = screen.getNextStartedActivityForResult();
        screen.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        later(10);
        // Only once the permission is granted does the camera capture intent start.
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /** Scrolls the list to its end, then pulls up past the footer. */
    private static void pullUpAtTheEnd(RecyclerView list, View layout) {
        // Scrolling to the last item comes first, so the drag that follows counts as a pull-up at
        // the end of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        later(10);
        // The drag goes from y 400 to -400, which is upwards, past the footer.
        drag(layout, 400, -400);
        later(10);
    }

    /**
     * Reads the account's notices from the backend with the signed-in session.
     */
    private static JsonArray notices() throws Exception {
        return api("/osfingerauth/userNotice/getUserNoticePage.html").getAsJsonArray("resultInfo");
    }

    /**
     * Reads the user info, whose imageUrl is the avatar the backend has stored.
     */
    private static JsonObject info() throws Exception {
        return api("/osfingerauth/user/getUserInfo.html").getAsJsonObject("resultInfo");
    }

    /** Writes a square picture of one colour, as the camera or the crop app would. */
    static void picture(File f, int size, int color) throws Exception {
        // Creates the folder first, since PIC_PATH or the crop output folder may not exist yet.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bitmap is always stored as PNG, even into a file named .jpg. For PNG, the
            // quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
