/*
 * Receives a user-info request's outcome: JSON on success or on an error code, a message string on
 * failure.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface SettingView extends BaseView{
    void getUserInfoSuccess(JsonObject jsonObject);

    void getUserInfoErrorCode(JsonObject jsonObject);

    void getUserInfoFail(String s);
}
