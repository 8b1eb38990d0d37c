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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ExpandableLinearLayout(activity);
        layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        FrameLayout root = new FrameLayout(activity);
        root.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void toggleAnimatesBetweenHandleAndFullHeight() {
        assertFalse(layout.isExpand());
        assertEquals(20, layout.getHeight());

        layout.toggle();
        assertTrue(layout.isExpand());
        StringBuilder sb = new StringBuilder();
        try { java.lang.reflect.Field f = ExpandableLinearLayout.class.getDeclaredField("animator"); f.setAccessible(true);
          java.lang.reflect.Field g = ExpandableLinearLayout.class.getDeclaredField("animatedHeight"); g.setAccessible(true);
          sb.append("anim=" + f.get(layout) + " ah=" + g.get(layout) + " ");
          android.animation.ValueAnimator va = (android.animation.ValueAnimator) f.get(layout);
          if (va != null) sb.append(" running=" + va.isRunning() + " started=" + va.isStarted() + " val=" + va.getAnimatedValue() + " ");
        } catch (Exception e) { throw new RuntimeException(e); }
        for (int k = 0; k < 10; k++) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2)); try { java.lang.reflect.Field g = ExpandableLinearLayout.class.getDeclaredField("animatedHeight"); g.setAccessible(true); sb.append(g.get(layout)+";"); } catch (Exception e) {} sb.append(android.os.SystemClock.uptimeMillis()+":"+":").append(layout.getHeight()).append(',').append(layout.getMeasuredHeight()).append(' '); }
        System.out.println("TRACE " + sb);
        assertTrue("mid " + layout.getHeight() + " scale " + android.animation.ValueAnimator.getDurationScale(), layout.getHeight() > 20 && layout.getHeight() < 70);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(70, layout.getHeight());

        layout.toggle();
        assertFalse(layout.isExpand());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(20, layout.getHeight());
    }

    @Test
    public void setExpandThenToggleEndsExpandedWhateverWasShown() {
        // PadAdapter's downward swipe: setExpand(false); toggle(); on an expanded panel.
        layout.setExpand(true);
        shadowOf(getMainLooper()).idle();
        assertEquals(70, layout.getHeight());

        layout.setExpand(false);
        layout.toggle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(layout.isExpand());
        assertEquals(70, layout.getHeight());
    }
}
