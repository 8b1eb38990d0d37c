/*
 * Receives a message request's outcome: JSON on success or on an error code, a message string on
 * failure.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface MessageView extends BaseView{
    void getMessageSuccess(JsonObject jsonObject);

    void getMessageErrorCode(JsonObject jsonObject);

    void getMessageFail(String s);
}
