/*
 * Receives message strings after a verification code is sent and after binding, plus errors with a
 * numeric code.
 */
package com.brivitor.global.view;

import brivitor.netlibrary.base.BaseView;

public interface ThirdBindEmailView extends BaseView {
    void onSendVerCodeSucessed(String msg);
    void onBindSucessed(String msg);
    void onError(int code,String message);

}
