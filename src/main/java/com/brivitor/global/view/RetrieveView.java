/*
 * Covers four recovery requests: key fetch, email send, code check and password reset. Each
 * reports success and server-error bodies as JSON and failures as message strings.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface RetrieveView extends BaseView {
    void getKeySuccess(JsonObject jsonObject);

    void getKeyErrorCode(JsonObject jsonObject);

    void getKeyFail(String s);

    void sendEmailSuccess(JsonObject jsonObject);

    void sendEmailError(JsonObject jsonObject);

    void sendEmailFail(String s);

    void verifyCodeSuccess(JsonObject jsonObject);

    void verifyCodeError(JsonObject jsonObject);

    void verifyCodeFail(String s);

    void resetPasswordSuccess(JsonObject jsonObject);

    void resetPasswordError(JsonObject jsonObject);

    void resetPasswordFail(String s);
}
