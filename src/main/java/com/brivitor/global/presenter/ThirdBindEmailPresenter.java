/*
 * Declares the two steps of binding an email to a third-party login: send a code, then bind.
 */
package com.brivitor.global.presenter;

import brivitor.netlibrary.base.BasePresenter;

/**
 * 第三方登录绑定邮箱
 */

public interface ThirdBindEmailPresenter extends BasePresenter {
    void sendBindPadCode(String userId, String email);

    void bindEmail(String userId, String userEmail, String userPwd, String validCode);

}
