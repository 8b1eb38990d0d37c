/*
 * Robolectric tests of how PermissionManager routes permission answers to an OnPermissionCallback,
 * which here appends "allow", "refuse" or "noask" plus the permission name to answers. A
 * permission already granted is reported as allowed, and no prompt activity is started. For a
 * prompt, the test reads the started request intent and builds the reply the system would send,
 * with the same names and a result for each. It then delivers that reply with receiveResult and
 * idles the looper so the callbacks run.
 */
package brivitor.netlibrary.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private Activity activity;
    private final List<String> answers = new ArrayList<>();
    /**
     * Appends one entry per answer, so the list shows both which method fired and the order of the
     * permissions.
     */
    private final OnPermissionCallback callback = new OnPermissionCallback() {
        @Override
        public void onRequestAllow(String permissionName) {
            answers.add("allow " + permissionName);
        }

        @Override
        public void onRequestRefuse(String permissionName) {
            answers.add("refuse " + permissionName);
        }

        @Override
        public void onRequestNoAsk(String permissionName) {
            answers.add("noask " + permissionName);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void heldPermissionIsAllowedWithoutPrompt() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionManager.instance().with(activity).request(callback, Manifest.permission.CAMERA);
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("allow " + Manifest.permission.CAMERA), answers);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void promptAnswerIsRoutedPerPermission() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS};
        // Only RECORD_AUDIO shows a rationale, which is what separates refuse from noask when two
        // permissions are both denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.RECORD_AUDIO, true);

        PermissionManager.instance().with(activity).request(callback, asked);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        // The prompt must carry the permissions in the order they were asked, under Android's
        // request-permissions names extra.
        assertArrayEquals(asked, prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED});
        // Delivers the reply to the request that was started with prompt.intent.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, answer);
        shadowOf(getMainLooper()).idle();

        // Granted gives allow. Denied with a rationale gives refuse, and denied without one gives
        // noask.
        assertEquals(Arrays.asList("allow " + asked[0], "refuse " + asked[1], "noask " + asked[2]), answers);
    }
}
