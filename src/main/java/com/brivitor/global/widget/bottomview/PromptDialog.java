package com.brivitor.global.widget.bottomview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom action sheet drawn over the activity's content (not a separate window, so key events
 * still reach the activity). showAlertSheet shows an optional title and the buttons in one rounded
 * group, with the first button apart below them as the cancel row. Tapping a button closes the
 * sheet and then calls the button's listener; with touchAble, tapping the dimmed area outside
 * closes it too.
 */
public class PromptDialog {

    private static final long ANIM_DURATION = 250;
    private static final int DIM_COLOR = 0x66000000;
    private static final int DIVIDER_COLOR = 0xFFE0E0E0;

    private final Activity activity;
    private final Builder builder = new Builder();
    private FrameLayout overlay;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Builder getDefaultBuilder() {
        return builder;
    }

    /**
     * @param title    shown above the buttons when not empty
     * @param withAnim slide the sheet up and fade the dim in
     * @param buttons  the first is the separate cancel row, the others follow in order above it
     */
    public void showAlertSheet(String title, boolean withAnim, PromptButton... buttons) {
        dismiss();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(DIM_COLOR);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.touchAble) {
                    dismiss();
                }
            }
        });

        int margin = dp(10);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setClickable(true);
        FrameLayout.LayoutParams sheetParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        sheetParams.setMargins(margin, margin, margin, margin);

        LinearLayout group = newGroup();
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = newRow(title, Color.GRAY);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            group.addView(titleView);
        }
        for (int i = 1; i < buttons.length; i++) {
            if (group.getChildCount() > 0) {
                group.addView(newDivider());
            }
            group.addView(newButton(buttons[i]));
        }
        if (group.getChildCount() > 0) {
            sheet.addView(group);
        }
        if (buttons.length > 0) {
            LinearLayout cancelGroup = newGroup();
            cancelGroup.addView(newButton(buttons[0]));
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelParams.topMargin = sheet.getChildCount() > 0 ? dp(8) : 0;
            sheet.addView(cancelGroup, cancelParams);
        }
        overlay.addView(sheet, sheetParams);
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (withAnim) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(ANIM_DURATION);
            overlay.startAnimation(fade);
            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
            slide.setDuration(ANIM_DURATION);
            sheet.startAnimation(slide);
        }
    }

    /**
     * Removes the sheet; does nothing when none is shown.
     */
    public void dismiss() {
        if (overlay == null) {
            return;
        }
        overlay.clearAnimation();
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        overlay = null;
    }

    private LinearLayout newGroup() {
        LinearLayout group = new LinearLayout(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(builder.round));
        group.setBackground(background);
        return group;
    }

    private TextView newRow(String text, int color) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight(dp(50));
        row.setPadding(dp(10), 0, dp(10), 0);
        return row;
    }

    private View newButton(final PromptButton button) {
        TextView row = newRow(button.getText(), button.getTextColor());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (button.getListener() != null) {
                    button.getListener().onClick(button);
                }
            }
        });
        return row;
    }

    private View newDivider() {
        View divider = new View(activity);
        divider.setBackgroundColor(DIVIDER_COLOR);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Settings of the prompts: touchAble lets a tap outside the sheet close it, round is the corner
     * radius in dp. loadingDuration is how long the library's loading prompts stay; the sheet,
     * the only prompt this app shows, does not use it.
     */
    public static class Builder {
        private boolean touchAble = true;
        private float round = 8;
        private long loadingDuration;

        public Builder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        public Builder round(float round) {
            this.round = round;
            return this;
        }

        public Builder loadingDuration(long loadingDuration) {
            this.loadingDuration = loadingDuration;
            return this;
        }
    }
}
