/*
 * Binds an email address to a user signed in through a third-party account, using two requests.
 * sendBindPadCode asks the server to mail a verification code, then bindEmail submits the email,
 * password and that code. Both post parameters built by BrivitorApi.baseParam and report through
 * ThirdBindEmailView. Transport failures and server error codes both end in onError(code,
 * message). Only bindEmail drives the view's loading indicator, pairing startLoad with endLoad on
 * every outcome.
 */
package com.brivitor.global.presenter;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.view.ThirdBindEmailView;

import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class ThirdBindEmailPresenterImpl implements ThirdBindEmailPresenter {

    /**
     * May be null; every callback checks it before use.
     */
    private ThirdBindEmailView mView;

    public ThirdBindEmailPresenterImpl(ThirdBindEmailView mView) {
        this.mView = mView;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void sendBindPadCode(String userId, String email) {
        // The keys userEmail and userId are the request's field names, and baseParam adds the
        // shared parameters on top of them.
        Map<String, String> map = new HashMap<>();
        map.put("userEmail", email);
        map.put("userId", userId);
        RxHttpUtils.POST("email/sendBindPadCode.html")
                .addParams(BrivitorApi.baseParam(map))
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        LogUtils.i("bind_email", "发送邮箱验证码成功:" + jsonObject.toString());
                        if (mView != null) {
                            // Expects a resultInfo string in the reply; its text goes to the view
                            // as the success message.
                            mView.onSendVerCodeSucessed(jsonObject.get("resultInfo").getAsString());
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtils.i("bind_email", "发送邮箱验证码失败:" + errorCode + "  :  " + errorMsg);
                        if (mView != null) {
                            mView.onError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        LogUtils.i("bind_email", "发送邮箱验证码失败:" + jsonObject);
                        if (mView != null) {
                            // Error-code replies carry their own resultCode and resultInfo, so
                            // they reach the same onError as transport failures and the view
                            // handles both alike.
                            mView.onError(jsonObject.get("resultCode").getAsInt(), jsonObject.get("resultInfo").getAsString());
                        }
                    }
                });
    }

    @Override
    public void bindEmail(String userId, String userEmail, String userPwd, String validCode) {
        // Loading starts before the request is built, so the view shows busy for the whole round
        // trip. Each of the three callbacks calls endLoad before reporting.
        if (mView != null) {
            mView.startLoad();
        }
        Map<String, String> map = new HashMap<>();
        map.put("userEmail", userEmail);
        map.put("userId", userId);
        // The password and verification code travel with the email and user id in one request.
        map.put("pwd", userPwd);
        map.put("validCode", validCode);
        RxHttpUtils.POST("user/bindUserEmail.html")
                .addParams(BrivitorApi.baseParam(map))
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        LogUtils.i("bind_email", "绑定邮箱成功:" + jsonObject.toString());
                        if (mView != null) {
                            mView.endLoad();
                            mView.onBindSucessed(jsonObject.get("resultInfo").getAsString());
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogUtils.i("bind_email", "绑定邮箱失败:" + errorCode + " : " + errorMsg);
                        if (mView != null) {
                            mView.endLoad();
                            mView.onError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if (mView != null) {
                            mView.endLoad();
                            mView.onError(jsonObject.get("resultCode").getAsInt(), jsonObject.get("resultInfo").getAsString());
                        }
                    }
                });
    }
}
