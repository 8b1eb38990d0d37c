package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

/**
 * Password retrieval: send the code by email, verify it, reset the password, and fetch the key.
 */
public interface RetrievePresenter extends BasePresenter {
    void sendEmail(Map<String, String> map);

    void verifyCode(Map<String, String> map);

    void resetPassword(Map<String, String> map);

    void getKey(Map<String, String> map);
}
