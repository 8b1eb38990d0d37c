/*
 * Receives one data request's outcome: JSON on success or on a server error code, a message string
 * on failure.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface CouponView  extends BaseView{
    void getDataSuccess(JsonObject jsonObject);

    void getDataErrorCode(JsonObject jsonObject);

    void getDataFail(String s);
}
