/*
 * Receives a registration request's outcome: JSON on success or on an error code, a message string
 * on failure.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface RegisterView extends BaseView{
    void registerSuccess(JsonObject jsonObject);

    void registerErrorCode(JsonObject jsonObject);

    void registerFail(String s);
}
