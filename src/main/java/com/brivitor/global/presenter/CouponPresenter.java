/*
 * Declares the coupon list request on top of BasePresenter.
 */
package com.brivitor.global.presenter;

import java.util.Map;

import brivitor.netlibrary.base.BasePresenter;

public interface CouponPresenter extends BasePresenter{
    void getCouponData(Map<String,String> map);
}
