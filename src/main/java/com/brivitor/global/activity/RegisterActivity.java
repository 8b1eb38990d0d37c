/*
 * Runs the sign-up screen. The register button starts grey and cannot be clicked, and only
 * handleSiteVerify's success path enables it, after a SafetyNet reCAPTCHA token has been posted to
 * the siteverify endpoint. initView fills in the email saved in spCache and starts verifyCode when
 * Google Play services are available; without them the button stays locked. A click checks the
 * email and password, shows the loading overlay and passes a map of userEmail, pwd and uuid to
 * RegisterPresenter. The RegisterView callbacks below handle the result: each one hides the
 * overlay, and success shows resultInfo, closes this screen and opens login.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.loading.AVLoadingIndicatorView;
import com.brivitor.global.presenter.RegisterPresenter;
import com.brivitor.global.presenter.RegisterPresenterImp;
import com.brivitor.global.view.RegisterView;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.StringHelper;
import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.request.PostRequest;

public class RegisterActivity extends BaseActivity implements RegisterView {
    /**
     * Site key passed to verifyWithRecaptcha to get a user response token for this app.
     */
    private static final String PUBLIC_KEY = "YOUR_RECAPTCHA_SITE_KEY";
    /**
     * Sent as the secret parameter, together with the token, in handleSiteVerify's siteverify
     * post.
     */
    private static final String PRIVATE_KEY = "YOUR_RECAPTCHA_SECRET_KEY";
    private RegisterPresenter registerPresenter;
    private String userEmail;
    private RelativeLayout loadingLayout;//加载图
    private AVLoadingIndicatorView indicatorView;
    private EditText passwordText;
    private TextView usernameText, registerButton;
    /**
     * Created once in initData and reused by performRegister, which overwrites the same three keys
     * on each attempt.
     */
    private Map<String, String> params;
    private TextView mEngineRoomTag;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout here; view lookups and listener setup happen in initView and
        // bindEvent.
        setContentView(R.layout.activity_register);

    }

    @Override
    protected void initView() {
        usernameText = (TextView) findViewById(R.id.username);
        // Fills in the username with an address saved under verificationUseremail; when nothing is
        // saved, the default is empty and the field keeps its layout text.
        userEmail = spCache.get("verificationUseremail", "");
        if (!TextUtils.isEmpty(userEmail)) {
            usernameText.setText(userEmail);
        }

        mEngineRoomTag = (TextView) findViewById(R.id.tv_engine_room_tag);

        passwordText = (EditText) findViewById(R.id.password);
        // Sets the default typeface again so the masked password is drawn in the same font as the
        // other inputs.
        passwordText.setTypeface(Typeface.DEFAULT);
        passwordText.setTransformationMethod(new PasswordTransformationMethod());

        loadingLayout = (RelativeLayout) findViewById(R.id.loading);

        registerButton = (TextView) findViewById(R.id.register);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.icon_view);

        // Button starts locked and grey; it changes only when the reCAPTCHA result arrives.
        registerButton.setBackground(getResources().getDrawable(R.drawable.n_gray));
        registerButton.setClickable(false);
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Warns when the field becomes empty, for example after the last character is
                // deleted. It does not block anything; performRegister checks the password again
                // on click.
                if (editable.length() == 0) {
                    showShortToast(getResources().getString(R.string.please_enter_your_password));
                }
            }
        });
        // reCAPTCHA through SafetyNet needs Google Play services. Without them verifyCode never
        // runs, so nothing can unlock the button for the life of this screen.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
            verifyCode();
        } else {
            registerButton.setBackground(getResources().getDrawable(R.drawable.n_gray));
            registerButton.setClickable(false);
            showShortToast(mContext.getResources().getString(R.string.googel_error));
        }
    }

    @Override
    protected void bindEvent() {
        bindListener(registerButton);
        // bindListener makes the button clickable: it stays locked until the reCAPTCHA check passes
        registerButton.setClickable(false);
    }

    @Override
    protected void initData() {
        // The presenter gets this activity as its RegisterView, whose callbacks below handle the
        // register result.
        registerPresenter = new RegisterPresenterImp(mContext, this);
        params = new HashMap<>();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change made on another screen shows on return. A missing
        // value counts as engine_room_la and shows U.S.; any other stored value shows TW.
        if (SpCache.getInstance(getApplicationContext()).get("engine_room", "engine_room_la").equals("engine_room_la"))
            mEngineRoomTag.setText("U.S.");
        else
            mEngineRoomTag.setText("TW");

    }



    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                // Reads both fields at click time. The password is not trimmed, so surrounding
                // spaces are sent as typed.
                performRegister(usernameText.getText().toString(), passwordText.getText().toString());
                break;
        }
    }

    private void performRegister(String email, String pwd) {
        if (!StringHelper.isEmail(email)) {
            showShortToast(getResources().getString(R.string.check_email_number));
        } else if (TextUtils.isEmpty(email)) {
            showShortToast(getResources().getString(R.string.must_fill_in_email));
        } else if (TextUtils.isEmpty(pwd)) {
            showShortToast(getResources().getString(R.string.must_fill_in_password));
        } else {
            // The overlay stays up until endLoad or one of the register callbacks hides it.
            showLoading();
            params.put("userEmail", email);
            params.put("pwd", pwd);
            // uuid is not declared in this class, so it is inherited from BaseActivity.
            params.put("uuid", uuid);
            registerPresenter.register(params);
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
    public void registerSuccess(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("registerSuccess:" + json);
        hideLoading();
        // Expects a string resultInfo in the response; Gson's get returns null for an absent key,
        // and getAsString would then throw.
        String resultInfo = json.get("resultInfo").getAsString();
        showShortToast(resultInfo);
        // Finishes before launching login so this screen is not kept behind it.
        finish();
        launchActivity(LoginActivity.getStartIntent(mContext));
    }

    @Override
    public void registerFail(String message) {
        if (BriviTor.setLog)
            ViseLog.d("registerFail:" + message);
        showShortToast(message);
        hideLoading();
    }

    @Override
    public void registerErrorCode(JsonObject json) {
        if (BriviTor.setLog)
            ViseLog.d("registerErrorCode:" + json);
        String resultInfo = json.get("resultInfo").getAsString();
        showShortToast(resultInfo);
        hideLoading();
    }

    /**
     * Shows the full-screen overlay and animates the indicator in.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        if (indicatorView != null)
            indicatorView.smoothToShow();
    }

    private void hideLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);
        if (indicatorView != null)
            indicatorView.hide();
    }

    private void verifyCode() {
        // Opens the reCAPTCHA challenge. Both listeners are tied to this activity, so the Tasks
        // API drops them if the activity stops before the task completes.
        SafetyNet.getClient(this).verifyWithRecaptcha(PUBLIC_KEY)
                .addOnSuccessListener(this,
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                // Indicates communication with reCAPTCHA service was
                                // successful.
                                String userResponseToken = response.getTokenResult();
                                // An empty token is ignored and leaves the button locked with no
                                // message.
                                if (!userResponseToken.isEmpty()) {
                                    // Validate the user response token using the
                                    // reCAPTCHA siteverify API.
                                    Log.d("addOnSuccessListener", userResponseToken);
                                    // The token alone does not unlock anything; the button unlocks
                                    // only once the siteverify request succeeds.
                                    handleSiteVerify(userResponseToken);
                                }
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Any failure locks the button again, even if an earlier check had
                        // unlocked it.
                        registerButton.setBackground(getResources().getDrawable(R.drawable.n_gray));
                        registerButton.setClickable(false);
                        String verify;
                        // The message language follows BrivitorApi.getLanguageType: zh_CN gets
                        // Chinese text and every other value gets English. handleSiteVerify
                        // repeats this pattern.
                        if (BrivitorApi.getLanguageType().equals("zh_CN"))
                            verify = "驗證失敗";
                        else
                            verify = "verification failed";
                        showShortToast(verify);
                        // An ApiException carries a CommonStatusCodes value that is logged by
                        // name; any other exception is logged with its message only.
                        if (e instanceof ApiException) {
                            // An error occurred when communicating with the
                            // reCAPTCHA service. Refer to the status code to
                            // handle the error appropriately.
                            ApiException apiException = (ApiException) e;
                            int statusCode = apiException.getStatusCode();
                            Log.d("addOnFailureListener", "Error message: " +
                                    CommonStatusCodes.getStatusCodeString(statusCode));
                        } else {
                            // A different, unknown type of error occurred.
                            Log.d("addOnFailureListener", "Unknown type of error: " + e.getMessage());
                        }
                    }
                });
    }

    private void handleSiteVerify(String userResponseToken) {
        // A local map, separate from the params field used for registration.
        Map<String, String> params = new HashMap<>();
        params.put("secret", PRIVATE_KEY);
        params.put("response", userResponseToken);
        // Overrides the HTTP client's base URL for this one request, so the path resolves against
        // the Google host given here.
        PostRequest postRequest = RxHttpUtils.POST("recaptcha/api/siteverify").baseUrl("https://www.google.com/");
        // The callback sets the button state: onFail and onErrorCode lock it, and onSuccess
        // unlocks it.
        postRequest.addParams(params).request(new ACallback<String>() {
            @Override
            public void onFail(int code, String msg) {
                registerButton.setBackground(getResources().getDrawable(R.drawable.n_gray));
                registerButton.setClickable(false);
                String verify;
                if (BrivitorApi.getLanguageType().equals("zh_CN"))
                    verify = "驗證失敗";
                else
                    verify = "verification failed";
                showShortToast(verify);
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                String verify;
                if (BrivitorApi.getLanguageType().equals("zh_CN"))
                    verify = "驗證成功";
                else
                    verify = "verify successfully";
                // Enables the button and switches to the blue background; from here a click
                // reaches performRegister.
                registerButton.setClickable(true);
                registerButton.setBackground(getResources().getDrawable(R.drawable.bg_button_blue_n));
                showShortToast(verify);
            }

            @Override
            public void onErrorCode(JsonObject data) {
                registerButton.setBackground(getResources().getDrawable(R.drawable.n_gray));
                registerButton.setClickable(false);
                String verify;
                if (BrivitorApi.getLanguageType().equals("zh_CN"))
                    verify = "驗證失敗";
                else
                    verify = "verification failed";
                showShortToast(verify);
                // Logs the whole error payload after the toast.
                ViseLog.d(data);
            }

        });

    }


}
