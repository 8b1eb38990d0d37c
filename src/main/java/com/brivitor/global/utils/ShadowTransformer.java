package com.brivitor.global.utils;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

import com.brivitor.global.adapter.IPadAdapter;

/**
 * Raises the card in front while the pad list pages: the card being left and the card coming in
 * share the travel, each between the adapter's base elevation (card away) and
 * base * MAX_ELEVATION_FACTOR (card in front); with scaling on they also grow up to 1.1 times.
 * The cards are set from onPageScrolled, which knows their adapter positions; as the pager's
 * transformer it also has the pages drawn so the raised card lies on top.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final float MAX_SCALE_GAIN = 0.1f;

    private final ViewPager mViewPager;
    private final IPadAdapter mAdapter;
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, IPadAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    public void enableScaling(boolean enable) {
        if (mScalingEnabled != enable) {
            CardView current = cardAt(mViewPager.getCurrentItem());
            if (current != null) {
                float scale = enable ? 1 + MAX_SCALE_GAIN : 1;
                current.animate().scaleX(scale).scaleY(scale);
            }
        }
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int current;
        int next;
        float offset;
        // Going back, the pager reports the page on the left as position, so the card being left
        // is the one after it.
        if (mLastOffset > positionOffset) {
            current = position + 1;
            next = position;
            offset = 1 - positionOffset;
        } else {
            current = position;
            next = position + 1;
            offset = positionOffset;
        }
        mLastOffset = positionOffset;
        raise(cardAt(current), 1 - offset);
        raise(cardAt(next), offset);
    }

    /**
     * fraction 1 puts the card in front, 0 away.
     */
    private void raise(CardView card, float fraction) {
        if (card == null) {
            return;
        }
        float base = mAdapter.getBaseElevation();
        card.setCardElevation(base + base * (IPadAdapter.MAX_ELEVATION_FACTOR - 1) * fraction);
        if (mScalingEnabled) {
            card.setScaleX(1 + MAX_SCALE_GAIN * fraction);
            card.setScaleY(1 + MAX_SCALE_GAIN * fraction);
        }
    }

    /**
     * The card at position, or null past the end or when its page is not made.
     */
    private CardView cardAt(int position) {
        if (position < 0 || position >= mAdapter.getCount()) {
            return null;
        }
        return mAdapter.getCardViewAt(position);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
