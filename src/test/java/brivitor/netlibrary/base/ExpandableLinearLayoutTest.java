/*
 * Robolectric tests of ExpandableLinearLayout's height animation, driven by stepping the main
 * looper in 16 ms frames while the choreographer is paused. The layout holds two children of 20
 * and 50 px, so it should be 20 px tall collapsed (the first child's height) and 70 px expanded.
 * One test toggles both ways and samples a frame in the middle. The other calls setExpand(false)
 * and then toggle on an expanded panel, and expects the panel to end expanded.
 */
package brivitor.netlibrary.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpandableLinearLayoutTest {

    private ExpandableLinearLayout layout;

    @Before
    public void setUp() {
        // Frames then follow the clock, so an animation can be seen half way.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ExpandableLinearLayout(activity);
        layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        FrameLayout root = new FrameLayout(activity);
        // WRAP_CONTENT lets the layout's measured height follow the animation rather than the
        // parent's size.
        root.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Lets the first layout pass and any start-up animation settle before the tests read
        // heights.
        advance(100);
    }

    /** Lets time pass frame by frame. */
    private static void advance(long millis) {
        // Rounds up to whole 16 ms frames. For example, 100 ms runs 7 frames (112 ms) and 150 ms
        // runs 10 frames (160 ms).
        for (long t = 0; t < millis; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void toggleAnimatesBetweenHandleAndFullHeight() {
        assertFalse(layout.isExpand());
        assertEquals(20, layout.getHeight());

        layout.toggle();
        assertTrue(layout.isExpand());
        advance(150);
        // About 160 ms in, the height must lie strictly between 20 and 70, which shows the change
        // is animated rather than set at once.
        assertTrue("mid " + layout.getHeight(), layout.getHeight() > 20 && layout.getHeight() < 70);
        advance(500);
        assertEquals(70, layout.getHeight());

        layout.toggle();
        assertFalse(layout.isExpand());
        advance(500);
        assertEquals(20, layout.getHeight());
    }

    @Test
    public void setExpandThenToggleEndsExpandedWhateverWasShown() {
        // PadAdapter's downward swipe: setExpand(false); toggle(); on an expanded panel.
        layout.setExpand(true);
        advance(100);
        assertEquals(70, layout.getHeight());

        // setExpand(false) only sets the flag, and toggle flips it back to true. The panel
        // therefore ends expanded at 70 px, whatever height was on screen.
        layout.setExpand(false);
        layout.toggle();
        advance(500);
        assertTrue(layout.isExpand());
        assertEquals(70, layout.getHeight());
    }
}
