/*
 * Submits a new-account sign-up. register posts user/signup through RxHttpUtils and passes the
 * outcome to RegisterView through one anonymous ACallback. destroy() nulls the view so that a
 * reply after teardown is ignored.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.RegisterView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * Presenter for sign-up. Like the login flows, it uses BaseOsfingerlogin and baseParam rather than
 * baseParamWithSession.
 */
public class RegisterPresenterImp implements RegisterPresenter{
    private Context context;
    /**
     * Set once by the constructor and cleared by destroy(). Callbacks check it before each use.
     */
    private RegisterView registerView;
    public RegisterPresenterImp(Context context, RegisterView registerView) {
        this.context = context;
        this.registerView = registerView;
    }

    @Override
    public void destroy() {
        registerView = null;
    }

    @Override
    public void register(Map<String, String> map) {
        // Every sign-up field comes from the caller's map, since this method adds nothing before
        // baseParam.
        RxHttpUtils.POST("user/signup.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Guards against a null view after destroy(). errorCode is not forwarded.
                        if(registerView!=null){
                            registerView.registerFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(registerView!=null){
                            registerView.registerSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(registerView!=null){
                            registerView.registerErrorCode(jsonObject);
                        }
                    }
                });
    }
}
