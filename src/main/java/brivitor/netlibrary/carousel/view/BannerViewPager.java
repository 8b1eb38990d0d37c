/*
 * Connects a PageBean to the pager: the old indicator stops listening, and the new one gets the
 * page count and starts listening. A new adapter is set whose pages are inflated when the pager
 * asks for them and removed when it drops them. Each page's view is itself the key object the
 * adapter returns.
 */
package brivitor.netlibrary.carousel.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import brivitor.netlibrary.carousel.bean.PageBean;
import brivitor.netlibrary.carousel.callback.PageHelperListener;
import brivitor.netlibrary.carousel.indicator.NormalIndicator;

/**
 * A ViewPager of banner pages: one page per data object of a PageBean, each inflated from an item
 * layout and filled by a PageHelperListener; the PageBean's indicator follows the pages.
 */
public class BannerViewPager extends ViewPager {

    private NormalIndicator indicator;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setPageListener(PageBean bean, final int layoutId, final PageHelperListener<T> listener) {
        final List<?> datas = bean.datas;
        // Detached first so a pager that is set up again does not keep moving an indicator it no
        // longer shows.
        if (indicator != null) {
            removeOnPageChangeListener(indicator);
        }
        indicator = bean.indicator;
        if (indicator != null) {
            // setCount also moves the highlight back to the first dot; a null list gives zero
            // dots.
            indicator.setCount(datas == null ? 0 : datas.size());
            addOnPageChangeListener(indicator);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas == null ? 0 : datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
                // The cast is unchecked: if the data objects are not of type T, the
                // ClassCastException surfaces only when the listener is called with them.
                listener.getItemView(view, (T) datas.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the view that instantiateItem returned and that isViewFromObject
                // matches by identity.
                container.removeView((View) object);
            }
        });
    }
}
