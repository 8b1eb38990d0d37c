package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

/**
 * Login screen requests: email check, key, password login and the Google/Facebook logins.
 * destroy from BasePresenter detaches the view.
 */
public interface LoginPresenter extends BasePresenter {
    void checkEmailExist(Map<String, String> map);

    void getKey(Map<String, String> map);

    void performLogin(Map<String, String> map);

    void loginByGoogle(Map<String, String> map);

    void loginByFacebook(Map<String, String> map);
}
