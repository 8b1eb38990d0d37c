/*
 * Receives an orders request's outcome: JSON on success or on an error code, a message string on
 * failure.
 */
package com.brivitor.global.view;

import com.google.gson.JsonObject;

import brivitor.netlibrary.base.BaseView;

public interface OrdersView extends BaseView{
    void getOrdersSuccess(JsonObject jsonObject);

    void getOrdersErrorCode(JsonObject jsonObject);

    void getOrdersFail(String s);
}
