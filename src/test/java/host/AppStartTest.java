/*
 * Launches the app from a fresh state through AppHost and checks that the login screen comes to
 * the front with the e-mail field, the continue button and the Google row visible.
 */
package host;

import android.app.Activity;
import android.view.View;

import com.brivitor.global.R;
import com.brivitor.global.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityBringsTheLoginScreenOnAFreshState() {
        Activity front = AppHost.launch(3);
        assertEquals(LoginActivity.class, front.getClass());
        // isShown also requires every ancestor to be visible and attached, so it is a stronger
        // check than the visibility checks below.
        assertTrue(front.findViewById(R.id.username_m).isShown());
        assertEquals(View.VISIBLE, front.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.VISIBLE, front.findViewById(R.id.rl_google_button).getVisibility());
    }
}
