/*
 * Requests the order list for the orders screen. getOrders posts order/getOrders through
 * RxHttpUtils and relays the reply to OrdersView. destroy() nulls the view, so a response after
 * teardown is dropped instead of dereferencing null.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.OrdersView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * Presenter for the orders list, using the BaseOsfingerauth base URL and baseParamWithSession like the
 * other signed-in screens.
 */
public class OrdersPresenterImp implements OrdersPresenter{
    private Context context;
    /**
     * Cleared by destroy() and read by every callback.
     */
    private OrdersView ordersView;
    public OrdersPresenterImp(Context context, OrdersView ordersView) {
        this.context = context;
        this.ordersView = ordersView;
    }

    @Override
    public void destroy() {
        ordersView = null;
    }

    @Override
    public void getOrders(Map<String, String> map) {
        // Any query values come only from the caller's map, since this method adds nothing before
        // baseParamWithSession wraps it.
        RxHttpUtils.POST("order/getOrders.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Drops errorCode; the view gets only the message.
                        if(ordersView!=null){
                            ordersView.getOrdersFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(ordersView!=null){
                            ordersView.getOrdersSuccess(response);
                        }
                    }


                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(ordersView!=null){
                            ordersView.getOrdersErrorCode(jsonObject);
                        }
                    }
                });
    }
}
