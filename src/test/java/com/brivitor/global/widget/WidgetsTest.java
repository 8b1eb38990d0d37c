/*
 * Unit tests for four custom widgets, each built by hand against a plain Application or a bare
 * Activity. The tests drive the widgets with synthetic MotionEvents, direct setText calls or
 * performClick, and then check the results through a getter, recorded listener calls, or a search
 * of the view tree. No test shares state with another. The only shared code is the two static
 * helpers: event builds touch samples and findText searches a view tree for an exact label.
 */
package com.brivitor.global.widget;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitor.global.widget.bottomview.PromptButton;
import com.brivitor.global.widget.bottomview.PromptButtonListener;
import com.brivitor.global.widget.bottomview.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Setting application to the plain Application means Robolectric does not start the app's own
 * Application class, so each widget is tested alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * Every sample sits at y = 100 with no meta state. Callers pass the same downTime to each
     * sample, so the samples read as one gesture.
     */
    private static MotionEvent event(long downTime, long time, int action, float x) {
        return MotionEvent.obtain(downTime, time, action, x, 100, 0);
    }

    @Test
    public void aFastFlingToTheLeftLeavesASpeedBeyondTheSkipThreshold() {
        // The pager is never laid out or attached; the test only feeds it touch events and reads
        // getSpeed.
        PadListViewPager pager = new PadListViewPager(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 900));
        // The moves at t+10 to t+40 put x at 750, 600, 450 and 300. The up at t+50 lands at 150,
        // so each sample keeps the same leftward step.
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(event(t, t + i * 10, MotionEvent.ACTION_MOVE, 900 - i * 150));
        }
        pager.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, 150));
        // 150 px every 10 ms is 15000 px/s towards the next pages (PadFragment skips past -9000).
        assertTrue("speed " + pager.getSpeed(), pager.getSpeed() < -9000);
    }

    @Test
    public void inputViewKeepsFourCharactersAndReportsEachChange() {
        // The listener records both arguments of each change, so the test can check the text that
        // was reported and which EditText reported it.
        InputView input = new InputView(RuntimeEnvironment.getApplication());
        final List<String> seen = new ArrayList<>();
        final List<EditText> from = new ArrayList<>();
        input.setListener(new InputView.OnWatchCodeStateListener() {
            @Override
            public void onWatechCodeState(EditText editText, String s) {
                from.add(editText);
                seen.add(s);
            }
        });
        // Six characters go in, but the list expects only "ab12", the first four. Clearing
        // afterwards must also produce a report.
        input.setText("ab12cd");
        input.setText("");
        // The list's toString shows exactly two reports, the cut text and the empty string, so
        // neither call reports twice.
        assertEquals("[ab12, ]", seen.toString());
        // The first report must carry the InputView itself as its EditText argument.
        assertSame(input, from.get(0));
    }

    /**
     * This is a depth-first search in child order. It returns the first TextView whose text has
     * exactly that content, or null if no view matches; hints are not compared.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappingASheetButtonClosesTheSheetThenCallsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sheet's rows are searched under the activity's content view, so finding "Photo"
        // there means the sheet is on screen.
        final View content = activity.findViewById(android.R.id.content);
        PromptDialog dialog = new PromptDialog(activity);
        dialog.getDefaultBuilder().touchAble(true).round(1).loadingDuration(2000);
        final List<PromptButton> clicked = new ArrayList<>();
        // A one-element array lets the anonymous listener store a flag that the test body reads
        // after the click.
        final boolean[] shownWhenCalled = new boolean[1];
        PromptButton photo = new PromptButton("Photo", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                clicked.add(button);
                // This records whether the "Photo" row is still in the tree while the listener
                // runs. assertFalse below therefore proves the sheet closes before its listener is
                // called.
                shownWhenCalled[0] = findText(content, "Photo") != null;
            }
        });
        PromptButton cancel = new PromptButton("Cancel", null);
        dialog.showAlertSheet("", true, cancel, photo);

        assertNotNull(findText(content, "Cancel"));
        findText(content, "Photo").performClick();
        assertEquals(1, clicked.size());
        assertSame(photo, clicked.get(0));
        assertFalse(shownWhenCalled[0]);

        // The cancel row has no listener and only closes the sheet.
        dialog.showAlertSheet("", false, cancel, photo);
        // The cancel button was built with a null listener. Tapping it must close the sheet
        // without throwing and without adding to clicked.
        findText(content, "Cancel").performClick();
        assertNull(findText(content, "Photo"));
        assertEquals(1, clicked.size());
    }

    /** Taps on the floating button of the play screen show, close, then show the controller again. */
    @Test
    public void floatingButtonTapsToggleTheController() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerFloatView floating = new PlayerFloatView(activity, 1080, 1920, 0);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
        parent.addView(floating, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final StringBuilder seen = new StringBuilder();
        // Only the show and close actions are recorded; callBack is left empty.
        floating.setTimerCallBack(new PlayerFloatView.TimeCallBack() {
            public void callBack() { }
            public void onCloseAction() { seen.append("close "); }
            public void onShowAction() { seen.append("show "); }
        });
        // The taps go to the imageView_close child, not to the floating view as a whole.
        View button = floating.findViewById(com.brivitor.global.R.id.imageView_close);
        for (int i = 0; i < 3; i++) {
            // 600 ms of wall-clock time passes before each tap, so no two taps come closer
            // together than that.
            Thread.sleep(600);
            long t = SystemClock.uptimeMillis();
            // A DOWN and an UP at the same point (5, 5), 50 ms apart, form a tap with no movement.
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // Three taps alternate, starting with show: show, close, show.
        assertEquals("show close show ", seen.toString());
    }
}
