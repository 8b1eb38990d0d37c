/*
 * Collects the login screen's results for an email-existence check, a key fetch, a password login,
 * and Facebook and Google logins. Each request has three callbacks: success with the parsed JSON
 * body, error-code with the body the server flagged as an error, and failure with a message
 * string.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface LoginView extends BaseView {
    void checkEmailExistSuccess(JsonObject jsonObject);

    void checkEmailExistErrorCode(JsonObject jsonObject);

    void checkEmailExistFail(String s);

    void getKeySuccess(JsonObject jsonObject);

    void getKeyErrorCode(JsonObject jsonObject);

    void getKeyFail(String s);

    void performLoginSuccess(JsonObject jsonObject);

    void performLoginErrorCode(JsonObject jsonObject);

    void performLoginFail(String s);

    void loginByFacebookSuccess(JsonObject jsonObject);

    void loginByFacebookErrorCode(JsonObject jsonObject);

    void loginByFacebookFail(String s);

    void loginByGoogleSuccess(JsonObject jsonObject);

    void loginByGoogleErrorCode(JsonObject jsonObject);

    void loginByGoogleFail(String s);
}
