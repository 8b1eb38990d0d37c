package com.brivitor.global.widget.bottomview;

import android.graphics.Color;

/**
 * One row of a PromptDialog sheet: its text, text colour and the listener (may be null) called when
 * it is tapped.
 */
public class PromptButton {

    private final String text;
    private final PromptButtonListener listener;
    private int textColor = Color.BLACK;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    String getText() {
        return text;
    }

    int getTextColor() {
        return textColor;
    }

    PromptButtonListener getListener() {
        return listener;
    }
}
