package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

/**
 * Fetches one page of the order list. destroy from BasePresenter detaches the view.
 */
public interface OrdersPresenter extends BasePresenter {
    void getOrders(Map<String, String> map);
}
