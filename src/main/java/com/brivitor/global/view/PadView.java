/*
 * Groups four pad requests, for pad info, screenshot, rename and messages, each with success,
 * error-code and failure callbacks; the screenshot success also passes a URL string alongside its
 * JSON.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface PadView extends BaseView{
    void getPadSuccess(JsonObject jsonObject);
    void getPadInfoFail(String s);
    void getPadErrorCode(JsonObject jsonObject);

    void getScreenSuccess(JsonObject jsonObject,String url);
    void getScreenFail(String s);
    void getScreenErrorCode(JsonObject jsonObject);

    void renamePadSuccess(JsonObject jsonObject);
    void renamePadFail(String s);
    void renamePadErrorCode(JsonObject jsonObject);

    void getMessageSuccess(JsonObject jsonObject);
    void getMessageFail(String s);
    void getMessageErrorCode(JsonObject jsonObject);
}
