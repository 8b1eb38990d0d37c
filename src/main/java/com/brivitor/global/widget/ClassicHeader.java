/*
 * Builds its child views once in the constructor and afterwards only changes their text, rotation
 * and visibility as the refresh layout calls back: onPulling while the user drags, onRefreshStart
 * when the refresh begins and onFinish when it ends. The spinner's visibility doubles as the
 * refreshing state, which onPulling checks and onFinish clears.
 */
package com.brivitor.global.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The classic pull-to-refresh header: an arrow (or a spinner while refreshing), the state text
 * ("Pull down to refresh", "Release to refresh", "Refreshing...", "Refresh completed") and the
 * time of the last refresh.
 */
public class ClassicHeader extends LinearLayout implements RefreshHeader {

    private static final String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    private static final String REFRESH_HEADER_RELEASE = "Release to refresh";
    private static final String REFRESH_HEADER_REFRESHING = "Refreshing...";
    private static final String REFRESH_HEADER_FINISH = "Refresh completed";
    private static final String REFRESH_HEADER_LASTTIME = "Last update: ";

    /** How long "Refresh completed" stays before the header closes, in ms. */
    private static final int FINISH_DURATION = 500;

    private final TextView arrowView;
    private final ProgressBar progressView;
    private final TextView titleView;
    private final TextView lastTimeView;
    /**
     * Formats the time shown after each finished refresh, using the device's default locale as
     * read when the header is built.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public ClassicHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = dp(20);
        int margin = dp(12);

        arrowView = new TextView(context);
        arrowView.setText("\u2193");
        arrowView.setTextColor(Color.GRAY);
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        arrowView.setGravity(Gravity.CENTER);
        // The arrow and the spinner get the same size and right margin, and only one of them is
        // visible at a time, so swapping them leaves the text column where it was.
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.rightMargin = margin;
        addView(arrowView, iconParams);

        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = margin;
        addView(progressView, progressParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(REFRESH_HEADER_PULLDOWN);
        lastTimeView = new TextView(context);
        lastTimeView.setTextColor(Color.GRAY);
        lastTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Hidden until the first onFinish, so before any refresh the title stands alone.
        lastTimeView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(lastTimeView);
        addView(texts);
    }

    private int dp(float value) {
        // The cast truncates: 20 dp at a density of 1.5 gives 30 px, while at 1.33 it gives 26.6
        // and so 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Past the full header height the arrow turns up and the text asks to release.
     */
    @Override
    public void onPulling(float percent, int offset, int headerHeight) {
        // The spinner is visible from onRefreshStart until onFinish, so pulling during a refresh
        // leaves the refreshing text and the hidden arrow untouched.
        if (progressView.getVisibility() == VISIBLE) {
            return;
        }
        // The threshold is inclusive: percent 1.0 already asks to release, while 0.99 keeps the
        // pull-down text and the unrotated arrow.
        boolean release = percent >= 1f;
        titleView.setText(release ? REFRESH_HEADER_RELEASE : REFRESH_HEADER_PULLDOWN);
        arrowView.setRotation(release ? 180f : 0f);
    }

    @Override
    public void onRefreshStart(RefreshLayout layout, int headerHeight) {
        arrowView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        titleView.setText(REFRESH_HEADER_REFRESHING);
    }

    @Override
    public int onFinish(RefreshLayout layout) {
        progressView.setVisibility(GONE);
        arrowView.setVisibility(VISIBLE);
        // The rotation is reset here so the next pull starts from the unrotated arrow.
        arrowView.setRotation(0f);
        titleView.setText(REFRESH_HEADER_FINISH);
        // The time is taken when the refresh finishes, not when it started.
        lastTimeView.setText(REFRESH_HEADER_LASTTIME + timeFormat.format(new Date()));
        lastTimeView.setVisibility(VISIBLE);
        return FINISH_DURATION;
    }
}
