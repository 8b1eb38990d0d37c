/*
 * Sets the backend's advertised version for this package higher than the app's, opens the login
 * screen and follows the update it offers. The offer appears as a dialog, and its update button
 * shows progress while the APK downloads into the external cache. The app then hands the file to
 * the installer through an ACTION_VIEW intent. The test opens the file as a zip to confirm it is
 * the advertised build. The finally block restores the earlier version code so later tests are not
 * offered an update.
 */
package com.brivitor.global.auth;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import host.BackendProcess;

import static com.brivitor.global.auth.Auth.click;
import static com.brivitor.global.auth.Auth.dialogWith;
import static com.brivitor.global.auth.Auth.login;
import static com.brivitor.global.auth.Auth.stub;
import static com.brivitor.global.auth.Auth.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version check, update dialog, APK download and hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @BeforeClass
    public static void backend() {
        BackendProcess.ensureRunning();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // stub posts the form pairs to the backend's control path; here it raises the version code
        // to 10032004.
        stub("/stub/appVersion", "channelCode", "com.brivitor.global", "versionCode", "10032004");
        try {
            LoginActivity login = login();
            waitFor(() -> dialogWith(R.id.tv_dialog_update) != null);
            Dialog update = dialogWith(R.id.tv_dialog_update);
            assertEquals("Faster start-up and bug fixes",
                    ((TextView) update.findViewById(R.id.tv_dialog_message)).getText().toString());
            click(update.findViewById(R.id.tv_dialog_update));
            assertEquals(View.VISIBLE, update.findViewById(R.id.ll_dialog_update_progress).getVisibility());
            Intent[] install = new Intent[1];
            // Other activities may start first, so the loop takes every started intent off the
            // queue and keeps only the first ACTION_VIEW one.
            waitFor(() -> {
                Intent i = shadowOf(login).getNextStartedActivity();
                if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
                return install[0] != null;
            });
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            File apk = new File(login.getExternalCacheDir(), "update.apk");
            assertTrue(apk.getPath(), install[0].getData().toString().endsWith("/update.apk"));
            // The APK is a zip; its assets/version.txt must name the downloaded version code.
            try (ZipFile zip = new ZipFile(apk)) {
                String version = new String(readAll(zip), StandardCharsets.UTF_8);
                assertTrue(version, version.contains("versionCode=10032004"));
            }
            // The login screen finishes once it hands off to the installer.
            assertTrue(login.isFinishing());
        } finally {
            stub("/stub/appVersion", "channelCode", "com.brivitor.global", "versionCode", "10032003");
        }
    }

    private static byte[] readAll(ZipFile zip) throws Exception {
        // getEntry returns null when the entry is absent, and ZipFile.getInputStream then throws,
        // so the test fails if the APK lacks that file.
        java.io.InputStream in = zip.getInputStream(zip.getEntry("assets/version.txt"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // read returns -1 at the end of the stream, which ends the byte-by-byte copy.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
