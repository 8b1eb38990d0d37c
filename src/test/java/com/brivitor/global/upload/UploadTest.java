/*
 * Exercises UploadActivity, its three tab fragments and UploadAppManager under Robolectric against
 * the upload server the tests reach over HTTP. Tests sign in, write random files or fake installed
 * packages, open the screen for a phone code, click through the tabs and wait for background work.
 * They then check toasts, panels, the saved UploadBean rows and the server's own upload list.
 * ThreadOperator's map of running uploads, the manager's static listener and two static singletons
 * outlive a test, so freshProcess resets them, and leave destroys the last screen. post reproduces
 * server state directly, and upload drives the manager without a screen.
 */
package com.brivitor.global.upload;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.activity.LoginActivity;
import com.brivitor.global.activity.UploadActivity;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.fragment.UploadAppsFragment;
import com.brivitor.global.fragment.UploadFileFragment;
import com.brivitor.global.fragment.UploadHistoryFragment;
import com.brivitor.global.manager.UploadAppManager;
import com.brivitor.global.utils.ThreadOperator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.db.AppInfoBean;
import brivitor.netlibrary.db.DbHelper;
import brivitor.netlibrary.db.UploadBean;
import host.TestUser;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading apps and files to a paid cloud phone (UploadActivity and its Apps, Files and History tabs) against the
 * backend stand-in, and the rules the uploads rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Chunk size in bytes (500 KiB). The progress checks below expect reports at multiples of it,
     * such as 512000 and then 1024000.
     */
    private static final int CHUNK = 512000;
    /**
     * Shared generator for file contents and the unique held text, so files do not repeat bytes
     * the server already holds from earlier runs.
     */
    private static final Random RANDOM = new Random();

    private Application app;
    /**
     * Controller of the last opened screen. open() replaces it, so leave() only reaches the latest
     * one.
     */
    private ActivityController<UploadActivity> screen;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As in a new process: no upload running, no singleton holding an earlier test's application.
        ThreadOperator.mUploadingThreadMap.clear();
        // Detaches any listener from an earlier test. Then the two static singleton fields are set
        // to null by reflection, so getInstance builds them again with this test's application.
        UploadAppManager.setHandlerListener(null);
        for (Field f : new Field[]{UploadAppManager.class.getDeclaredField("uploadAppManager"),
                AppInfoUtil.class.getDeclaredField("infoUtil")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void leave() {
        // Skips a screen the test has already destroyed itself.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    // ------------------------------------------------------------------------------------------------ the jobs

    @Test
    public void paidPhoneOpensTheUploadScreenWithItsThreeTabs() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        UploadActivity a = open("UPLD0001");
        String[] titles = {"Apps", "Files", "History"};
        int[] tabs = {R.id.tab_app, R.id.tab_file, R.id.tab_history};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(a.findViewById(tabs[i]), R.id.indicator_text));
        }
        // Opening with a phone code leaves it in the static UploadActivity.padCode.
        assertEquals("UPLD0001", UploadActivity.padCode);
        // Clicking the History tab moves the pager to page 2 and moves the selected state from the
        // Apps indicator to History's.
        a.findViewById(R.id.tab_history).performClick();
        idle();
        assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(a.findViewById(R.id.tab_history).findViewById(R.id.indicator_text).isSelected());
        assertFalse(a.findViewById(R.id.tab_app).findViewById(R.id.indicator_text).isSelected());
        // The Apps and Files pages still have their views while History shows.
        assertNotNull(page(a, UploadAppsFragment.class).getView());
        assertNotNull(page(a, UploadFileFragment.class).getView());
    }

    @Test
    public void appListIsScannedAfterTheStoragePermissionAndSortedByName() throws Exception {
        install("com.example.zebra", "Zebra", 0);
        install("com.example.apple", "apple", 0);
        install("com.example.weixin", "微信", 0);
        install("com.example.baidu", "百度", 0);
        install("com.example.maps", "Maps", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        // A loose APK file on external storage is listed as well as the installed packages.
        write(new File(Environment.getExternalStorageDirectory(), "game.apk"), 2000);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The scan starts from LoginActivity's permission result. The permission is granted on the
        // shadow application first, then the callback is invoked with request code 8193 and a
        // granted result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login.onRequestPermissionsResult(8193, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The scan stores its beans asynchronously, so the test polls the table until at least six
        // are there.
        waitFor("app scan", () -> DbHelper.getInstance().getAppInfoBeanDao().loadAll().size() >= 6);

        TestUser.signIn("upload@example.com", "upload1234");
        UploadActivity a = open("UPLD0001");
        List<String> names = new ArrayList<>();
        for (View row : rows(view(a, UploadAppsFragment.class, R.id.rv_upload_apk))) {
            names.add(text(row, R.id.tv_apk_name));
        }
        // Settings, a system app never updated, is left out. Maps, an updated system app, and the
        // loose game.apk are kept. Latin names sort without regard to case and come before the
        // Chinese ones, and 百度 is listed before 微信, which is not their code-point order.
        assertEquals(Arrays.asList("apple.apk", "game.apk", "Maps.apk", "Zebra.apk", "百度.apk", "微信.apk"), names);
    }

    @Test
    public void anAppUploadsInChunksAndASecondUploadMeanwhileIsRefused() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        // Big is two chunks plus 1000 bytes, 1,025,000 bytes in all, and is meant to still be
        // running when the second click arrives.
        install("com.example.big", "Big game", 0, write(new File(app.getCacheDir(), "big.apk"), 2 * CHUNK + 1000));
        install("com.example.small", "Small game", 0, write(new File(app.getCacheDir(), "small.apk"), 100));
        // Runs the app scan directly instead of through the permission callback.
        AppInfoUtil.getInstance(app).startAsyncTask(app);
        waitFor("app scan", () -> DbHelper.getInstance().getAppInfoBeanDao().loadAll().size() >= 2);
        UploadActivity a = open("UPLD0001");
        View big = row(view(a, UploadAppsFragment.class, R.id.rv_upload_apk), R.id.tv_apk_name, "Big game.apk");
        View small = row(view(a, UploadAppsFragment.class, R.id.rv_upload_apk), R.id.tv_apk_name, "Small game.apk");

        big.findViewById(R.id.tv_upload).performClick();
        small.findViewById(R.id.tv_upload).performClick();
        // The second click is refused with this toast while the first upload runs. Only Big
        // game.apk then appears in the uploading list.
        assertEquals("Only one upload at a time", ShadowToast.getTextOfLatestToast());
        View panel = view(a, UploadAppsFragment.class, R.id.ll_uploading);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Big game.apk", text(rows(view(a, UploadAppsFragment.class, R.id.rv_uploading)).get(0),
                R.id.upload_apk_name));
        // Waits until the single uploading row shows a progress label other than 0%.
        waitFor("progress", () -> rows(view(a, UploadAppsFragment.class, R.id.rv_uploading)).size() == 1
                && !"0%".equals(text(rows(view(a, UploadAppsFragment.class, R.id.rv_uploading)).get(0), R.id.tv_progress)));
        waitFor("upload", () -> "Upload finished".equals(ShadowToast.getTextOfLatestToast()));
        // When the upload finishes, the panel hides, the saved UploadBean row is deleted, and the
        // server records the full 1,025,000 bytes.
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(DbHelper.getInstance().getUploadBeanDao().loadAll().isEmpty());
        assertEquals(String.valueOf(2 * CHUNK + 1000), history("UPLD0001", "Big game.apk").get("fileSize").getAsString());
        // An app upload ends as Installed on the phone's record, while the file in the history
        // test reads Uploaded.
        assertEquals("Installed", history("UPLD0001", "Big game.apk").get("uploadStatusStr").getAsString());
    }

    @Test
    public void filesTabBrowsesFoldersFirstAndUploadsAFile() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "Docs");
        docs.mkdirs();
        // The root holds folder Docs and a-notes.txt. Docs is listed first even though a-notes.txt
        // comes first by name.
        write(new File(root, "a-notes.txt"), 10);
        // report.pdf is one chunk plus 10 bytes, so it needs two chunk requests.
        write(new File(docs, "report.pdf"), CHUNK + 10);
        UploadActivity a = open("UPLD0001");
        ListView list = view(a, UploadFileFragment.class, R.id.lv_file);
        waitFor("root listing", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertEquals("Docs", ((File) list.getAdapter().getItem(0)).getName());

        // Clicking the folder row opens it: the path label shows Docs and only report.pdf is
        // listed.
        list.performItemClick(null, 0, 0);
        TextView path = view(a, UploadFileFragment.class, R.id.tv_file_path);
        assertEquals(docs.getPath(), path.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        // The row's second child, clicked just above, starts the upload. The finish toast marks
        // its end.
        waitFor("upload", () -> "Upload finished".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(CHUNK + 10), history("UPLD0001", "report.pdf").get("fileSize").getAsString());

        // Back inside a folder goes up to the root instead of closing the screen.
        a.onBackPressed();
        assertEquals(root.getPath(), path.getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anUploadLeftMidwayGoesOnFromItsSavedOffsetWhenTheScreenOpensAgain() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        // Five chunks plus 7 bytes, 2,560,007 bytes in all, long enough to leave the upload
        // midway.
        File big = write(new File(Environment.getExternalStorageDirectory(), "movie.mp4"), 5 * CHUNK + 7);
        UploadActivity a = open("UPLD0001");
        ListView list = view(a, UploadFileFragment.class, R.id.lv_file);
        waitFor("root listing", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        // start() reads the offset the running upload saved in its UploadBean row.
        waitFor("first chunk", () -> start() >= CHUNK);
        // Destroying the screen stops the upload. The row keeps an offset past the first chunk but
        // short of the end, and no upload thread stays registered.
        screen.pause().stop().destroy();
        idle();
        long saved = start();
        assertTrue(saved >= CHUNK && saved < big.length());
        assertTrue(ThreadOperator.mUploadingThreadMap.isEmpty());

        UploadActivity again = open("UPLD0001");
        // Reopening with the row still saved shows the uploading panel, and the upload goes on
        // without a click.
        assertEquals(View.VISIBLE, view(again, UploadFileFragment.class, R.id.ll_uploading).getVisibility());
        // Tracks the lowest offset seen while resuming. It must never fall below the saved one,
        // for example stay at or above 512000 if that was saved, so the upload did not restart
        // from 0.
        long[] least = {Long.MAX_VALUE};
        waitFor("resumed upload", () -> {
            List<UploadBean> rows = DbHelper.getInstance().getUploadBeanDao().loadAll();
            if (!rows.isEmpty()) {
                least[0] = Math.min(least[0], rows.get(0).getStart());
            }
            return "Upload finished".equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(least[0] >= saved);
        assertEquals(String.valueOf(big.length()), history("UPLD0001", "movie.mp4").get("fileSize").getAsString());
    }

    @Test
    public void historyListsThePhonesUploadsAndRefreshesAfterAnUpload() throws Exception {
        // A second account and phone UPLD0003 start with no history, shown as the "no data" label.
        TestUser.signIn("upload2@example.com", "upload1234");
        write(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 3000);
        UploadActivity a = open("UPLD0003");
        TextView empty = view(a, UploadHistoryFragment.class, R.id.load_tv);
        waitFor("history", () -> "no data".equals(empty.getText().toString()));

        ListView list = view(a, UploadFileFragment.class, R.id.lv_file);
        waitFor("root listing", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        RecyclerView rv = view(a, UploadHistoryFragment.class, R.id.rv_upfile_history);
        // After the upload, the history list becomes visible with exactly one row without being
        // reopened.
        waitFor("refreshed history", () -> rv.getVisibility() == View.VISIBLE && rows(rv).size() == 1);
        View row = rows(rv).get(0);
        assertEquals("photo.jpg", text(row, R.id.upload_apk_name));
        assertEquals("Uploaded", text(row, R.id.tv_status));
        // The time is shown as four-digit year, month, day, then hours, minutes and seconds.
        assertTrue(text(row, R.id.upload_apk_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void anEmptyFileUploadsAndThenTheNextUploadStarts() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        // The a- and b- prefixes fix the listing order: row 0 is the empty file and row 1 the
        // next.
        write(new File(Environment.getExternalStorageDirectory(), "a-empty.txt"), 0);
        write(new File(Environment.getExternalStorageDirectory(), "b-next.txt"), 10);
        UploadActivity a = open("UPLD0001");
        ListView list = view(a, UploadFileFragment.class, R.id.lv_file);
        waitFor("root listing", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        waitFor("empty upload", () -> "Upload finished".equals(ShadowToast.getTextOfLatestToast()));
        // An empty file still ends with a server record of size 0 and leaves no saved row.
        assertEquals("0", history("UPLD0001", "a-empty.txt").get("fileSize").getAsString());
        assertTrue(DbHelper.getInstance().getUploadBeanDao().loadAll().isEmpty());

        // The latest toast already reads Upload finished, so the count of shown toasts is taken
        // first and a new toast marks the second upload's end.
        int shown = ShadowToast.shownToastCount();
        ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(1).performClick();
        waitFor("next upload", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("Upload finished", ShadowToast.getTextOfLatestToast());
        assertEquals("10", history("UPLD0001", "b-next.txt").get("fileSize").getAsString());
    }

    @Test
    public void aRunningUploadCancelledFromItsRowNeitherGoesOnNorResumesAndTheNextOneStarts() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        // Eight full chunks, so the upload is still running when it is cancelled.
        write(new File(Environment.getExternalStorageDirectory(), "a-movie.mp4"), 8 * CHUNK);
        write(new File(Environment.getExternalStorageDirectory(), "b-note.txt"), 10);
        UploadActivity a = open("UPLD0002");
        ListView list = view(a, UploadFileFragment.class, R.id.lv_file);
        waitFor("root listing", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        waitFor("first chunk", () -> start() >= CHUNK);
        RecyclerView uploading = view(a, UploadFileFragment.class, R.id.rv_uploading);
        // Cancelling from the row removes it at once, deletes the saved bean and leaves no
        // registered upload thread.
        rows(uploading).get(0).findViewById(R.id.tv_cancel).performClick();
        assertTrue(rows(uploading).isEmpty());
        assertTrue(DbHelper.getInstance().getUploadBeanDao().loadAll().isEmpty());
        assertTrue(ThreadOperator.mUploadingThreadMap.isEmpty());
        screen.pause().stop().destroy();
        idle();

        UploadActivity again = open("UPLD0002");
        // Reopening shows no uploading panel, so the cancelled upload does not resume.
        assertEquals(View.GONE, view(again, UploadFileFragment.class, R.id.ll_uploading).getVisibility());
        ListView files = view(again, UploadFileFragment.class, R.id.lv_file);
        waitFor("root listing", () -> files.getAdapter() != null && files.getAdapter().getCount() == 2);
        ((ViewGroup) files.getAdapter().getView(1, null, files)).getChildAt(1).performClick();
        waitFor("next upload", () -> "Upload finished".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", history("UPLD0002", "b-note.txt").get("fileSize").getAsString());
        // The server's list for UPLD0002 holds the later note but never the cancelled movie.
        JsonArray uploads = post("getUploadFileList", "padCode", "UPLD0002").getAsJsonObject("resultInfo")
                .getAsJsonArray("uploadList");
        assertFalse(uploads.toString().contains("a-movie.mp4"));
    }

    // ------------------------------------------------------------------------------------------------ the rules

    @Test
    public void chunksGoAtTheirOffsetsAndTheLastOneEndsTheUploadEvenWhenItIsFull() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        // A file of exactly two chunks reports 512000 and then 1024000, so the last, full chunk
        // still ends the upload. A file of 512001 bytes reports 512000 and then 512001.
        Recorder exact = upload("UPLD0001", write(new File(app.getCacheDir(), "exact.bin"), 2 * CHUNK));
        assertEquals(Arrays.asList((long) CHUNK, 2L * CHUNK), exact.progress);
        Recorder odd = upload("UPLD0001", write(new File(app.getCacheDir(), "odd.bin"), CHUNK + 1));
        assertEquals(Arrays.asList((long) CHUNK, CHUNK + 1L), odd.progress);
        // The stand-in took each chunk at its offset: the files it kept match the digests the app sent.
        assertEquals(String.valueOf(2 * CHUNK), history("UPLD0001", "exact.bin").get("fileSize").getAsString());
        assertEquals(String.valueOf(CHUNK + 1), history("UPLD0001", "odd.bin").get("fileSize").getAsString());
    }

    @Test
    public void aFileTheServerHoldsIsUploadedAtOnceByItsDigestsNotByItsName() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        File first = write(new File(app.getCacheDir(), "first.bin"), CHUNK + 5);
        // A fresh file of one chunk plus 5 bytes gives two progress reports.
        assertEquals(2, upload("UPLD0001", first).progress.size());
        File copy = new File(app.getCacheDir(), "copy.bin");
        // Renaming keeps the bytes. Uploaded as copy.bin to another phone, it completes in one
        // report of the full size, and no upload thread is left registered.
        assertTrue(first.renameTo(copy));
        assertEquals(Arrays.asList(CHUNK + 5L), upload("UPLD0002", copy).progress);
        assertTrue(ThreadOperator.mUploadingThreadMap.isEmpty());
        assertEquals(String.valueOf(CHUNK + 5), history("UPLD0002", "copy.bin").get("fileSize").getAsString());
        // New random bytes under the old name go up in chunks again, so a matching name alone is
        // not enough.
        File other = write(new File(app.getCacheDir(), "first.bin"), CHUNK + 5);
        assertEquals(2, upload("UPLD0001", other).progress.size());
    }

    @Test
    public void anUploadResumesOnlyForTheSameUserAndPhone() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        File f = write(new File(Environment.getExternalStorageDirectory(), "half.bin"), 2 * CHUNK + 3);
        // The first chunk reached the phone before the app was left.
        byte[] all = java.nio.file.Files.readAllBytes(f.toPath());
        // Sets up server state by hand. speedUpload registers the file by its MD5 and SHA-1, then
        // resumeUpload sends the first chunk at offset 0 with finish 0, which is expected to
        // answer resultCode 2.
        post("speedUpload", "padCode", "UPLD0001", "fileName", "half.bin", "md5", hex("MD5", all), "sha", hex("SHA-1", all));
        assertEquals(2, post("resumeUpload", "padCode", "UPLD0001", "fileName", "half.bin", "start", "0", "finish", "0",
                "fileData", android.util.Base64.encodeToString(all, 0, CHUNK, 0)).get("resultCode").getAsInt());
        // A saved file row (type 2) for user id 10141 on UPLD0001 at offset CHUNK, as if the app
        // had been left after the first chunk.
        UploadBean row = new UploadBean();
        row.setFileName(f.getName());
        row.setAppPath(f.getPath());
        row.setTotalSize(f.length());
        row.setIsFileOrApk(2);
        row.setPadCode("UPLD0001");
        row.setUserId("10141");
        row.setStart(CHUNK);
        DbHelper.getInstance().getUploadBeanDao().insert(row);

        // Neither another phone nor another account picks the row up. The panel stays hidden, no
        // thread starts and the offset stays at CHUNK.
        UploadActivity other = open("UPLD0002");
        assertEquals(View.GONE, view(other, UploadFileFragment.class, R.id.ll_uploading).getVisibility());
        screen.pause().stop().destroy();
        TestUser.signIn("upload2@example.com", "upload1234");
        UploadActivity otherUser = open("UPLD0001");
        assertEquals(View.GONE, view(otherUser, UploadFileFragment.class, R.id.ll_uploading).getVisibility());
        assertTrue(ThreadOperator.mUploadingThreadMap.isEmpty());
        assertEquals(CHUNK, start());
        screen.pause().stop().destroy();

        TestUser.signIn("upload@example.com", "upload1234");
        // Only reopening UPLD0001 with the first account resumes the row and finishes it at the
        // full 1,024,003 bytes.
        open("UPLD0001");
        waitFor("resumed upload", () -> "Upload finished".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(f.length()), history("UPLD0001", "half.bin").get("fileSize").getAsString());
    }

    @Test
    public void theNextChunkStartsAfterTheOneTheServerTookAndTheFileIsLeftClosed() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        File file = write(new File(app.getCacheDir(), "plain.bin"), CHUNK + 1);
        Recorder counter = new Recorder();
        // With keepsStart off, the listener never writes offsets back into the bean. Progress must
        // still read 512000 and then 512001, so the next chunk does not rely on the listener.
        counter.keepsStart = false;
        assertEquals(Arrays.asList((long) CHUNK, CHUNK + 1L), upload("UPLD0001", file, counter).progress);
        assertEquals(String.valueOf(CHUNK + 1), history("UPLD0001", "plain.bin").get("fileSize").getAsString());
        // Neither the digests nor the chunks keep the file open.
        String real = file.toPath().toRealPath().toString();
        // Reads /proc/self/fd, so this check needs Linux. Each descriptor link is resolved, and
        // none may point at the uploaded file's real path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(real.equals(java.nio.file.Files.readSymbolicLink(fd.toPath()).toString()));
            } catch (java.nio.file.NoSuchFileException gone) {
                // the listing's own handle
            }
        }
    }

    @Test
    public void aResumedAppUploadLeavesNoListenerBehindItsClosedScreen() throws Exception {
        TestUser.signIn("upload@example.com", "upload1234");
        File apk = write(new File(app.getCacheDir(), "resumed.apk"), 2 * CHUNK);
        // A saved app row (type 1) for the signed-in user is resumed on open, with the Apps page
        // set as the manager's static listener.
        UploadBean row = new UploadBean();
        row.setFileName(apk.getName());
        row.setAppPath(apk.getPath());
        row.setTotalSize(apk.length());
        row.setIsFileOrApk(1);
        row.setPadCode("UPLD0001");
        row.setUserId(SpCache.getInstance(app).get("userId", ""));
        DbHelper.getInstance().getUploadBeanDao().insert(row);
        UploadActivity a = open("UPLD0001");
        Field listener = UploadAppManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        assertSame(page(a, UploadAppsFragment.class), listener.get(null));
        // Once the screen is destroyed, the static listener is null again, so the closed fragment
        // is no longer held there.
        screen.pause().stop().destroy();
        idle();
        assertNull(listener.get(null));
    }

    @Test
    public void appInfoUtilsOtherListsCarryTheAppsTheyFind() throws Exception {
        // FLAG_EXTERNAL_STORAGE marks the app as installed on the SD card, and it is the only
        // package GET_SDCARD_APP returns.
        install("com.example.card", "Card game", ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        AppInfoUtil util = AppInfoUtil.getInstance(app);
        List<String> onCard = new ArrayList<>();
        for (AppInfoBean b : util.getInstalledApps(AppInfoUtil.GET_SDCARD_APP, app)) {
            onCard.add(b.getPackageName());
        }
        assertEquals(Arrays.asList("com.example.card"), onCard);

        AppInfoBean local = null;
        // Keeps the last bean with the package. It must carry the label plus .apk as its file name
        // and some icon bytes.
        for (AppInfoBean b : AppInfoUtil.getLocalInstallAppList(app.getPackageManager())) {
            local = "com.example.card".equals(b.getPackageName()) ? b : local;
        }
        assertNotNull(local);
        assertEquals("Card game.apk", local.getFileName());
        assertNotNull(local.getIconByte());

        // getAppInfoByIntent resolves activities for the intent, so a launcher ResolveInfo for the
        // package is registered on the shadow package manager first.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo activity = new ResolveInfo();
        activity.activityInfo = new ActivityInfo();
        activity.activityInfo.packageName = "com.example.card";
        activity.activityInfo.name = "com.example.card.Main";
        activity.activityInfo.applicationInfo = app.getPackageManager().getApplicationInfo("com.example.card", 0);
        activity.nonLocalizedLabel = "Card game";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, activity);
        AppInfoBean launchable = null;
        for (AppInfoBean b : util.getAppInfoByIntent(launcher)) {
            launchable = "com.example.card".equals(b.getPackageName()) ? b : launchable;
        }
        assertNotNull(launchable);
        assertEquals("Card game.apk", launchable.getFileName());
        assertNotNull(launchable.getIconByte());
    }

    @Test
    public void atMostThirtyFilesAMonthPerUser() throws Exception {
        TestUser.signIn("uploadfull@example.com", "upload1234");
        // Random text, so its digests are new to the server.
        byte[] held = ("held " + RANDOM.nextLong()).getBytes("UTF-8");
        String md5 = hex("MD5", held);
        String sha = hex("SHA-1", held);
        // speedUpload answers -1 here. resumeUpload with start 0 and finish 1 then sends the whole
        // file as a single chunk, the account's first upload this month.
        assertEquals(-1, post("speedUpload", "padCode", "UPLD0004", "fileName", "held.txt", "md5", md5, "sha", sha)
                .get("resultCode").getAsInt());
        assertEquals(0, post("resumeUpload", "padCode", "UPLD0004", "fileName", "held.txt", "start", "0", "finish", "1",
                "fileData", android.util.Base64.encodeToString(held, 0)).get("resultCode").getAsInt());
        // Uploads 2 through 29 (i from 1 to 28) reuse the same digests and each answer 0 at once,
        // making 29 in all.
        for (int i = 1; i < 29; i++) {
            assertEquals(0, post("speedUpload", "padCode", "UPLD0004", "fileName", "held" + i + ".txt", "md5", md5,
                    "sha", sha).get("resultCode").getAsInt());
        }
        File file = new File(app.getCacheDir(), "thirtieth.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(held);
        }
        // The thirtieth, with bytes the server holds, completes in one report of its length.
        assertEquals(Arrays.asList((long) held.length), upload("UPLD0004", file).progress);
        // A thirty-first, new file is refused with the monthly-limit message before any progress.
        Recorder refused = upload("UPLD0004", write(new File(app.getCacheDir(), "more.txt"), 10));
        assertEquals("At most 30 files can be uploaded a month", refused.failure);
        assertTrue(refused.progress.isEmpty());
    }

    // ---------------------------------------------------------------------------------------------- helpers

    /** Records the manager's callbacks; like the upload tabs, it keeps the offset reached as the bean's start. */
    static class Recorder implements UploadAppManager.ResponseListener {
        /**
         * Each current offset reported, in order.
         */
        final List<Long> progress = new ArrayList<>();
        String failure;
        /**
         * Set on failure, or when current reaches total. upload() polls it to know the upload is
         * over.
         */
        boolean done;
        boolean keepsStart = true;

        @Override
        public void onSuccess(UploadBean bean) {
        }

        @Override
        public void onFailure(String str, UploadBean bean) {
            failure = str;
            done = true;
        }

        @Override
        public void onProgress(UploadBean bean, long current, long total) {
            progress.add(current);
            if (keepsStart) {
                bean.setStart(current);
            }
            // Overwritten on every report, so it turns true only when a report's current equals
            // the total.
            done = current == total;
        }
    }

    /** Uploads the file to the phone through UploadAppManager as the Files tab does, to its end. */
    private Recorder upload(String pad, File file) {
        return upload(pad, file, new Recorder());
    }

    private Recorder upload(String pad, File file, Recorder r) {
        // Builds a file bean (type 2) and inserts it before starting. Afterwards every saved row
        // is deleted, so each upload starts with an empty table.
        UploadBean bean = new UploadBean();
        bean.setFileName(file.getName());
        bean.setAppPath(file.getPath());
        bean.setTotalSize(file.length());
        bean.setIsFileOrApk(2);
        bean.setPadCode(pad);
        DbHelper.getInstance().getUploadBeanDao().insert(bean);
        // The listener is static on the manager, so setting it replaces whatever listener came
        // before.
        UploadAppManager.setHandlerListener(r);
        UploadAppManager.getInstance(app).startUploadFile(pad, bean);
        waitFor("upload of " + file.getName(), () -> r.done);
        DbHelper.getInstance().getUploadBeanDao().deleteAll();
        return r;
    }

    private UploadActivity open(String pad) {
        // setup() creates, starts and resumes the activity with the phone code as the mPadCode
        // extra. The main looper is then drained so posted setup work runs.
        Intent intent = new Intent(app, UploadActivity.class).putExtra("mPadCode", pad);
        screen = Robolectric.buildActivity(UploadActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    /** The saved offset of the upload in progress (UPLOAD_BEAN), or -1. */
    private static long start() {
        // Reads only the first row, so the tests keep at most one upload saved at a time.
        List<UploadBean> rows = DbHelper.getInstance().getUploadBeanDao().loadAll();
        return rows.isEmpty() ? -1 : rows.get(0).getStart();
    }

    private static <T extends Fragment> T page(UploadActivity a, Class<T> type) {
        // Returns the first fragment of the given type and fails the test if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(UploadActivity a, Class<? extends Fragment> type, int id) {
        // Unchecked cast: a wrong pairing of id and view type fails at the caller's assignment,
        // not here.
        return (V) page(a, type).getView().findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows a list shows, laid out on a large screen. */
    private static List<View> rows(RecyclerView rv) {
        // A RecyclerView that is not on screen has no child rows until it is measured and laid
        // out. 1000x5000 px is tall enough for the few rows these tests produce.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    private static View row(RecyclerView rv, int id, String text) {
        for (View row : rows(rv)) {
            if (text.equals(text(row, id))) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void install(String pkg, String label, int flags) throws Exception {
        // Each package gets a 100-byte random file in the cache dir, named after the package, as
        // its source APK.
        install(pkg, label, flags, write(new File(app.getCacheDir(), pkg + ".apk"), 100));
    }

    private void install(String pkg, String label, int flags, File apk) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        // The label is what the app list shows, with .apk added.
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.sourceDir = apk.getPath();
        p.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** A file of random bytes (so the stand-in holds none like it). */
    private static File write(File f, int size) throws Exception {
        byte[] b = new byte[size];
        RANDOM.nextBytes(b);
        // Creates missing parent folders, such as Docs, before writing.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            // b & 0xff turns each byte into 0..255, so %02x gives two lowercase hex digits; -1
            // becomes ff.
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    /** A request of the signed-in user to the upload server, as the app sends it. */
    private JsonObject post(String endpoint, String... form) throws Exception {
        SpCache sp = SpCache.getInstance(app);
        // Every request carries the stored userId and session, followed by the given name and
        // value pairs in order, so form must have an even length.
        FormBody.Builder body = new FormBody.Builder().add("userId", sp.get("userId", ""))
                .add("sessionId", sp.get("userSession", ""));
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // The URL is the upload base followed by upload/, the endpoint name and .html.
        Request request = new Request.Builder().url(BrivitorApi.BaseOsfingerupload + "upload/" + endpoint + ".html")
                .post(body.build()).build();
        // Runs the request synchronously on the calling thread and parses the body as a JSON
        // object.
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** The phone's upload record of that file (newest), as getUploadFileList lists it. */
    private JsonObject history(String pad, String fileName) throws Exception {
        JsonArray list = post("getUploadFileList", "padCode", pad).getAsJsonObject("resultInfo")
                .getAsJsonArray("uploadList");
        // Returns the first entry with that file name in the order the server lists them.
        for (int i = 0; i < list.size(); i++) {
            if (fileName.equals(list.get(i).getAsJsonObject().get("fileName").getAsString())) {
                return list.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError(fileName + " not in the history of " + pad + ": " + list);
    }

    private static void idle() {
        // Runs every task that is due on the paused main looper.
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        TestUser.await(what, condition::getAsBoolean);
    }
}
