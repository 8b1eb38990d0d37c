package com.brivitor.global.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One part of a split code entry: an EditText that holds at most MAX_LENGTH characters and reports
 * every change of its text to the listener, with itself and the current text, so the host can move
 * the focus between the parts.
 */
public class InputView extends EditText {

    public static final int MAX_LENGTH = 4;

    private OnWatchCodeStateListener listener;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onWatechCodeState(InputView.this, s.toString());
                }
            }
        });
    }

    public void setListener(OnWatchCodeStateListener listener) {
        this.listener = listener;
    }

    public interface OnWatchCodeStateListener {
        void onWatechCodeState(EditText editText, String s);
    }
}
