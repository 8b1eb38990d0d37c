/*
 * Runs the forgotten-password flow as three requests through RetrievePresenter: send a code to the
 * email, check the code, then reset the password. A verified code swaps the code panel for the
 * password panel and sets backTag, so the next back press returns to the code panel instead of
 * leaving. After a reset succeeds, getKey is requested with the same email. Its success stores the
 * email and the new password, each passed through StringHelper.rot47, in spCache and opens login.
 * email and pw_a are kept in fields because later callbacks reuse them.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.loading.AVLoadingIndicatorView;
import com.brivitor.global.presenter.RetrievePresenter;
import com.brivitor.global.presenter.RetrievePresenterImp;
import com.brivitor.global.view.RetrieveView;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.StringHelper;
import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.cache.SpCache;

public class RetrieveActivity extends BaseActivity implements RetrieveView {


    /**
     * True only while the password panel is shown after a verified code; onBackPressed reads it
     * and clears it.
     */
    private boolean backTag = false;
    private LinearLayout ll_verification, ll_password;
    private EditText et_email, et_code, et_password, et_password_a;
    private TextView tv_login, tv_send, btn_submit, btn_change,mEngineRoomTag;
    private AVLoadingIndicatorView indicatorView;
    /**
     * email holds the address from the last send attempt and pw_a the confirmed new password;
     * resetPasswordSuccess and getKeySuccess both reuse them.
     */
    private String email, pw_a;
    /**
     * Replaced with a fresh map before each request, so keys from one step never reach the next.
     */
    private Map<String, String> params;
    private RetrievePresenter retrievePresenter;
    private RelativeLayout loadingLayout;//加载图


    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, RetrieveActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void initView() {
        et_email = (EditText) findViewById(R.id.et_user_email);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_send = (TextView) findViewById(R.id.tv_send);
        ll_verification = (LinearLayout) findViewById(R.id.ll_verification);
        et_code = (EditText) findViewById(R.id.et_user_code);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.icon_view);

        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        et_password = (EditText) findViewById(R.id.et_user_password);
        et_password_a = (EditText) findViewById(R.id.et_user_password_a);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading);

        mEngineRoomTag = (TextView) findViewById(R.id.tv_engine_room_tag);

        et_password.setTypeface(Typeface.DEFAULT);
        et_password.setTransformationMethod(new PasswordTransformationMethod());

        et_password_a.setTypeface(Typeface.DEFAULT);
        et_password_a.setTransformationMethod(new PasswordTransformationMethod());

        btn_submit = (TextView) findViewById(R.id.btn_submit);
        btn_change = (TextView) findViewById(R.id.btn_change);
        // The keyboard's next action in the email field hides the keyboard and sends the code, the
        // same as tapping tv_send.
        et_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Emptiness is checked before trimming, so an entry of only spaces passes and
                    // is sent as an empty string.
                    if (TextUtils.isEmpty(et_email.getText().toString())) {
                        showShortToast(getResources().getString(R.string.enter_email));
                    } else {
                        email = et_email.getText().toString();
                        email = email.trim();
                        sendEmail(email);
                    }
                    handle = true;
                }
                // True only for the next action, so other editor actions keep their default
                // handling.
                return handle;
            }
        });

        // Same pattern for the code field, which submits the trimmed code to verifyCode.
        et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    if (TextUtils.isEmpty(et_code.getText().toString())) {
                        showShortToast(mContext.getResources().getString(R.string.enter_code));
                    } else {
                        String code = et_code.getText().toString().trim();
                        verifyCode(code);
                    }
                    handle = true;
                }
                return handle;
            }
        });
    }

    @Override
    protected void bindEvent() {
        // All four views route their clicks to processClick.
        bindListener(tv_send);
        bindListener(tv_login);
        bindListener(btn_submit);
        bindListener(btn_change);
    }

    @Override
    protected void initData() {
        retrievePresenter = new RetrievePresenterImp(mContext, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing engine_room value counts as engine_room_la and shows U.S.; any other stored
        // value shows TW.
        if (SpCache.getInstance(getApplicationContext()).get("engine_room", "engine_room_la").equals("engine_room_la"))
            mEngineRoomTag.setText("U.S.");
        else
            mEngineRoomTag.setText("TW");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Overwrites email, so the later reset targets the address in the field at the
                // last send, not the text present at verify time.
                email = et_email.getText().toString();
                if (mContext != null) {
                    if (TextUtils.isEmpty(email)) {
                        showShortToast(mContext.getResources().getString(R.string.enter_email));
                    } else {
                        email = email.trim();
                        sendEmail(email);
                    }
                }

                break;
            case R.id.btn_submit:
                // The code is trimmed only after the empty check.
                String code = et_code.getText().toString();
                if (mContext != null) {
                    if (TextUtils.isEmpty(code)) {
                        showShortToast(mContext.getResources().getString(R.string.enter_code));
                    } else {
                        verifyCode(code.trim());
                    }
                }
                break;
            case R.id.btn_change:
                // Both entries are trimmed before the checks, so "abc " and "abc" count as equal
                // and "abc" is sent.
                String password = et_password.getText().toString().trim();
                pw_a = et_password_a.getText().toString().trim();
                if (mContext != null) {
                    if (TextUtils.isEmpty(password)
                            || TextUtils.isEmpty(pw_a)) {
                        showShortToast(mContext.getResources().getString(R.string.enter_password));
                    } else if (!TextUtils.isEmpty(password)
                            && !TextUtils.isEmpty(pw_a)
                            && !password.equals(pw_a)) {
                        showShortToast(mContext.getResources().getString(R.string.passwords_are_different));
                    } else {
                        changePassword(password, pw_a);
                    }
                }
                break;
            case R.id.tv_login:
                // Goes to login without any request, then closes this screen.
                launchActivity(LoginActivity.getStartIntent(mContext));
                finish();
                break;
        }
    }

    //发送邮件
    private void sendEmail(String email) {
        showLoading();
        // Only userEmail is sent; the sendEmail callbacks below handle the result.
        params = new HashMap<>();
        params.put("userEmail", email);
        retrievePresenter.sendEmail(params);
    }


    //验证码
    private void verifyCode(String code) {
        showLoading();
        params = new HashMap<>();
        // Only the code is sent, with no email alongside it.
        params.put("emailCode", code);
        retrievePresenter.verifyCode(params);
    }

    //修改密码
    private void changePassword(String password, String passwordRepeat) {
        showLoading();
        params = new HashMap<>();
        // Uses the email field from the last send, not the current text of et_email.
        params.put("email", email);
        params.put("pwd", password);
        params.put("pwdRepeat", passwordRepeat);
        retrievePresenter.resetPassword(params);
    }


    @Override
    public void onBackPressed() {
        // After a verified code, back returns to the code step and clears the email and code
        // inputs; a second press leaves the screen.
        if (backTag) {
            showVerifyFail();
            backTag = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void startLoad() {

    }

    @Override
    public void endLoad() {
        hideLoading();
    }

    @Override
    public void sendEmailFail(String message) {
        if (BriviTor.setLog)
            ViseLog.d("sendEmailFail:" + message);
        hideLoading();
        // Network-level failures show a generic connection message, and the passed message goes
        // only to the log.
        showShortToast(getResources().getString(R.string.connect_to_server_fail));
    }

    @Override
    public void sendEmailSuccess(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("sendEmailSuccess:" + json);
        showShortToast(getResources().getString(R.string.code_has_been_sent));
        hideLoading();
    }

    @Override
    public void sendEmailError(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("sendEmailError:" + json);
        hideLoading();
        // Server-reported errors show resultInfo, which must be present as a string.
        String resultInfo = json.get("resultInfo").getAsString();
        showShortToast(resultInfo);
    }

    @Override
    public void verifyCodeFail(String message) {
        if (BriviTor.setLog)
            ViseLog.d("verifyCodeFail:" + message);
        hideLoading();
        showShortToast(getResources().getString(R.string.connect_to_server_fail));
    }

    @Override
    public void verifyCodeSuccess(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("verifyCodeSuccess:" + json);
        hideLoading();
        // Set before the panels swap so that a back press can undo the swap.
        backTag = true;
        showVerifySuccess();
    }

    @Override
    public void verifyCodeError(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("verifyCodeError:" + json);
        hideLoading();
        String resultInfo = json.get("resultInfo").getAsString();
        showShortToast(resultInfo);
    }

    @Override
    public void resetPasswordFail(String message) {
        if (BriviTor.setLog)
            ViseLog.d("resetPasswordFail:" + message);
        hideLoading();
        showShortToast(getResources().getString(R.string.connect_to_server_fail));
    }

    @Override
    public void resetPasswordSuccess(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("resetPasswordSuccess:" + json);
        // Checks again the values saved from earlier steps before chaining getKey. The overlay is
        // hidden only on these early exits; otherwise it stays up for getKey.
        if (TextUtils.isEmpty(email)) {
            hideLoading();
            showShortToast(getResources().getString(R.string.must_fill_in_username));
        } else if (TextUtils.isEmpty(pw_a)) {
            hideLoading();
            showShortToast(getResources().getString(R.string.must_fill_in_password));
        } else {
            // Fresh map so only userName, the saved email, goes to getKey; the getKey callbacks
            // hide the overlay.
            params = new HashMap<>();
            params.put("userName", email);
            retrievePresenter.getKey(params);
        }
    }

    @Override
    public void resetPasswordError(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("resetPasswordError:" + json);
        hideLoading();
        String resultInfo = json.get("resultInfo").getAsString();
        showShortToast(resultInfo);
    }

    @Override
    public void getKeySuccess(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("getKeySuccess:" + json);
        hideLoading();
        // The email and new password each pass through StringHelper.rot47 before being stored
        // under savedUsername and savedPassword.
        String md5Name = StringHelper.rot47(email);
        String md5Password = StringHelper.rot47(pw_a);

        spCache.put("savedUsername", md5Name);
        spCache.put("savedPassword", md5Password);

        showShortToast(mContext.getResources().getString(R.string.change_password_success));
        // Finishes before opening login so back does not return to this flow.
        finish();
        launchActivity(LoginActivity.getStartIntent(mContext));
    }

    @Override
    public void getKeyFail(String message) {
        if (BriviTor.setLog)
            ViseLog.d("getKeyFail:" + message);
        hideLoading();
        showShortToast(getResources().getString(R.string.connect_to_server_fail));
    }

    @Override
    public void getKeyErrorCode(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("getKeyErrorCode:" + json);
        hideLoading();
        String resultInfo = json.get("resultInfo").getAsString();
        showShortToast(resultInfo);
    }

    private void showLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);
        if (indicatorView != null)
            indicatorView.smoothToShow();
    }

    /**
     * Switches from the code step to the new-password step.
     */
    private void showVerifySuccess() {
        ll_verification.setVisibility(View.GONE);
        ll_password.setVisibility(View.VISIBLE);
        btn_change.setVisibility(View.VISIBLE);
        btn_submit.setVisibility(View.GONE);
        btn_submit.setVisibility(View.GONE);
        btn_change.setVisibility(View.VISIBLE);
    }

    private void showVerifyFail() {
        // Clears both inputs so the user starts over by sending a code. The email field used by
        // changePassword keeps its last value until the next send.
        et_email.setText("");
        et_code.setText("");
        ll_verification.setVisibility(View.VISIBLE);
        ll_password.setVisibility(View.GONE);
        btn_change.setVisibility(View.GONE);
        btn_submit.setVisibility(View.VISIBLE);
        btn_submit.setVisibility(View.VISIBLE);
        btn_change.setVisibility(View.GONE);
    }

    private void hideLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);
        if (indicatorView != null)
            indicatorView.hide();
    }
}
