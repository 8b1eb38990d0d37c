/*
 * Robolectric test that builds a BannerViewPager with a TransIndicator below it. It hands the
 * pager three strings through a PageBean and a listener that writes each string into its page's
 * TextView. It then checks the adapter count, the text of the first and last pages, and the
 * indicator's width. Pages are found by their left edge, since each page sits one pager-width to
 * the right of the one before it.
 */
package brivitor.netlibrary.carousel.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import brivitor.netlibrary.carousel.bean.PageBean;
import brivitor.netlibrary.carousel.callback.PageHelperListener;
import brivitor.netlibrary.carousel.indicator.TransIndicator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerViewPagerTest {

    @Test
    public void pagesAreFilledByTheListenerAndCountedByTheIndicator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerViewPager pager = new BannerViewPager(activity);
        TransIndicator indicator = new TransIndicator(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);

        PageBean bean = new PageBean.Builder<String>()
                .setDataObjects(Arrays.asList("one", "two", "three"))
                .setIndicator(indicator)
                .builder();
        // Each page is inflated from simple_list_item_1, a single TextView, and getItemView fills
        // it with that page's string.
        pager.setPageListener(bean, android.R.layout.simple_list_item_1, new PageHelperListener<String>() {
            @Override
            public void getItemView(View view, String data) {
                ((TextView) view).setText(data);
            }
        });
        // Idling lets the pager create and lay out its pages before they are read.
        shadowOf(getMainLooper()).idle();

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("one", textOfPage(pager, 0));
        // Jumping to page 2 without smooth scrolling, then idling, puts that page among the
        // pager's children so its text can be read.
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        assertEquals("three", textOfPage(pager, 2));
        // Three dots of 8 px with two gaps of 8 px at the default density.
        assertEquals(40, indicator.getWidth());
    }

    /**
     * Returns the text of the child whose left edge equals position times the pager width. For
     * example, page 2 in a 480 px wide pager sits at 960. Returns null if no child is at that
     * offset.
     */
    private static String textOfPage(BannerViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView page = (TextView) pager.getChildAt(i);
            if (page.getLeft() == position * pager.getWidth()) {
                return page.getText().toString();
            }
        }
        return null;
    }
}
