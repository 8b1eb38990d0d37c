/*
 * Posts the coupon list request with the caller's map plus session parameters and passes each
 * outcome to CouponView without parsing: the error message, the success JSON or the error JSON.
 * destroy clears the view, after which every callback does nothing, because each one checks for
 * null first.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.CouponView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class CouponPresenterImp implements CouponPresenter {
    private CouponView couponView;
    private Context context;

    public CouponPresenterImp(Context context, CouponView couponView) {
        this.context = context;
        this.couponView = couponView;
    }

    @Override
    public void getCouponData(Map<String, String> map) {
        RxHttpUtils.POST("coupon/getCouponList.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // The errCode is dropped; the view receives only the message.
                        if (couponView != null)
                            couponView.getDataFail(errMsg);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (couponView != null)
                            couponView.getDataSuccess(response);
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        if (couponView != null)
                            couponView.getDataErrorCode(errorResult);
                    }
                });
    }


    /**
     * destroy does not cancel a request in flight; the null checks are what keep its late result
     * away from the view.
     */
    @Override
    public void destroy() {
        couponView = null;
    }

}
