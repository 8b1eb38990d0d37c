/*
 * Receives outcomes of user-info and share requests, each split into success and error-code
 * callbacks carrying JSON and a failure callback carrying a message.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface MainView extends BaseView{
    void getUserInfoSuccess(JsonObject jsonObject);

    void getUserInfoErrorCode(JsonObject jsonObject);

    void getUserInfoFail(String s);

    void getShareSuccess(JsonObject jsonObject);

    void getShareErrorCode(JsonObject jsonObject);

    void getShareFail(String s);
}
