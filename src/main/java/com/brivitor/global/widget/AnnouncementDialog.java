/*
 * Shows a list of notices one at a time in a non-cancelable dialog and reports each shown notice
 * to the server. The list arrives through a Bundle built by getArgumentsBundle and restored in
 * initOrRestoreState. inflateView then shows notice 0, and each Next click advances
 * mMessageOffset, refreshes height, title and content, and posts the notice ids through
 * updateMessageData. Next stays visible until the last notice, where OK replaces it; OK or the
 * close icon dismisses.
 */
package com.brivitor.global.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.bean.MessageBean;
import com.vise.log.ViseLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.base.BaseDialog;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * Android lint flags fragments with non-default constructors, and the three-argument constructor
 * triggers that. The context, metrics and listener it sets are never written to a Bundle, so only
 * the constructed instance has them.
 */
@SuppressLint("ValidFragment")
public class AnnouncementDialog extends BaseDialog {
    /**
     * Bundle keys shared by getArgumentsBundle, which writes them, and initOrRestoreState, which
     * reads them back.
     */
    public static final String TITLE_TAG = "title";
    public static final String MESSAGES_TAG = "messages";
    private ImageView cancelView;
    private TextView nextView;
    private TextView contentView;
    private TextView okView;
    private TextView titleView;

    private LinearLayout mDialogLayout;
    /**
     * Index into mMessages of the notice on screen; reset to 0 on each inflateView and raised by
     * one per Next click.
     */
    private int mMessageOffset;
    private Context mContext;
    private View mView;
    private String mTitle;
    private PriorityListener listener;
    private DisplayMetrics displayMetrics;

    /**
     * Request parameters of the latest updateMessageData call; a new map replaces it on every
     * call.
     */
    private Map<String, String> params;

    /**
     * Notices to show in order; when null, inflateView skips the visibility, text and reporting
     * steps.
     */
    private List<MessageBean> mMessages;

    public AnnouncementDialog() {
    }

    public interface PriorityListener{
        void refreshPriorityUI(String status);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the context for the update request, the metrics for sizing long notices and the
     * listener for the OK click.
     */
    public AnnouncementDialog(Context context, DisplayMetrics metrics,PriorityListener l){
        mContext = context;
        displayMetrics = metrics;
        listener = l;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar and turns off back-key and outside-touch cancel, so the dialog
        // closes only through its own buttons or requestComplete.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        mView = inflater.inflate(R.layout.dialog_announcement, null);

        okView = (TextView) mView.findViewById(R.id.ok);
        mDialogLayout = (LinearLayout) mView.findViewById(R.id.dialog_layout);
        setDialogHeight();
        contentView  = (TextView) mView.findViewById(R.id.content);
        cancelView = (ImageView) mView.findViewById(R.id.dialog_cancel);
        titleView = (TextView) mView.findViewById(R.id.title);
        nextView = (TextView) mView.findViewById(R.id.next);

        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Two or more notices show Next and hide OK; a single notice shows OK at once. Example:
        // with three notices, Next appears on the first two and OK on the third.
        if (mMessages!=null){
            if (mMessages.size()>1){
                nextView.setVisibility(View.VISIBLE);
                okView.setVisibility(View.GONE);
            }else {
                nextView.setVisibility(View.GONE);
                okView.setVisibility(View.VISIBLE);
            }
        }

        mMessageOffset = 0;

        if (mMessages!=null){
            contentView.setText(mMessages.get(mMessageOffset).getNoticeContent());
            titleView.setText(mMessages.get(mMessageOffset).getNoticeTitle());

            // Each notice is reported when it is shown, so the first is reported as soon as the
            // view is built.
            updateMessageData(mContext,mMessages.get(mMessageOffset).getUserNoticeId(),mMessages.get(mMessageOffset).getNoticeId());
        }

        // The close icon only dismisses; unlike OK it never calls the listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClicked();
                // Passes a fixed status string to the listener after the dialog is dismissed. A
                // dialog recreated through the no-arg constructor has no listener and only closes.
                if (listener != null) {
                    listener.refreshPriorityUI("数据来自：上");
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        return mView;
    }

    /**
     * Covers the URL span's range with a ClickableSpan using the same start, end and flags; its
     * onClick does nothing, and the URLSpan stays in place.
     */
    private void setLinkClickable(SpannableStringBuilder clickableHtmlBuilder, URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Parses the HTML into spans, runs setLinkClickable over every URLSpan in the whole text and
     * returns the builder.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for(URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    protected void onOkClicked() {
        dismiss();
    }

    protected void onNextClicked(){
        // Advances first, then resizes and refills the views from the new offset. Next is hidden
        // once the offset reaches size minus one, so with a list present it cannot be clicked past
        // the last notice.
        mMessageOffset++;
        setDialogHeight();
        if (mMessages!=null){
            titleView.setText(mMessages.get(mMessageOffset).getNoticeTitle());
            contentView.setText(mMessages.get(mMessageOffset).getNoticeContent());

            updateMessageData(mContext,mMessages.get(mMessageOffset).getUserNoticeId(),mMessages.get(mMessageOffset).getNoticeId());

            if (mMessageOffset == mMessages.size()-1){
                nextView.setVisibility(View.GONE);
                okView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initOrRestoreState(Bundle savedInstanceState) {
        // Reads back the title and list under the keys getArgumentsBundle writes; the list is cast
        // unchecked, so it must hold MessageBean elements. inflateView only shows notices already
        // placed here.
        mTitle = savedInstanceState.getString(TITLE_TAG);
        mMessages = (List<MessageBean>) savedInstanceState.getSerializable(MESSAGES_TAG);
    }

    /**
     * Builds the Bundle this dialog restores from; the list is cast to Serializable, so the List
     * implementation passed in must be serializable, as ArrayList is.
     */
    public Bundle getArgumentsBundle(@Nullable String title, List<MessageBean> messages) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_TAG, title);
        bundle.putSerializable(MESSAGES_TAG, (Serializable) messages);
        return bundle;
    }

    public void requestComplete() {
        // Does nothing when no Dialog exists, before creation or after teardown.
        if (getDialog()!=null){

            getDialog().dismiss();
        }
    }

    /**
     * Sizes the dialog layout for the current notice: content over 1000 characters fixes the
     * height at 70% of screen height, anything shorter wraps content. Example: a 1920-pixel-tall
     * screen gives 1344 pixels. Before inflateView sets mDialogLayout it does nothing.
     */
    public void setDialogHeight(){
        if (mDialogLayout!=null){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDialogLayout.getLayoutParams();
            if (mMessages!=null){
                if (mMessages.get(mMessageOffset).getNoticeContent().length()>1000){
                    // A recreated dialog has no metrics passed in and takes the screen's own.
                    params.height = (int)((displayMetrics != null ? displayMetrics : getResources().getDisplayMetrics()).heightPixels*0.7);
                }else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            if (params != null) {
                mDialogLayout.setLayoutParams(params);
            }
        }
    }

    private void updateMessageData(Context context, int userNoticeId, int noticeId) {

        params = new HashMap<>();
        // A userNoticeId of 1 is sent as an empty string; any other value, such as 42, is sent as
        // its decimal text "42". noticeId is always sent as decimal text.
        if (userNoticeId!=1){
            params.put("userNoticeId", String.valueOf(userNoticeId));
        }else {
            params.put("userNoticeId", "");
        }
        params.put("noticeId", String.valueOf(noticeId));
        // Posts to the notice-update endpoint with the session parameters added by
        // BrivitorApi.baseParamWithSession; the reply comes back through callbacks, so the dialog
        // goes on without waiting.
        RxHttpUtils
                .POST("notice/updateUserNotice.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(params))
                .request(new ACallback<String>() {
                    // All three outcomes are only logged, and only when BriviTor.setLog is on;
                    // the dialog never reacts to them.
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (BriviTor.setLog){
                            ViseLog.d(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        if (BriviTor.setLog){
                            ViseLog.d(jsonObject);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if (BriviTor.setLog){
                            ViseLog.d(jsonObject);
                        }
                    }
                });

    }

}
