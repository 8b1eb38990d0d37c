/*
 * Handles password recovery: sending an e-mail code, checking that code, resetting the password
 * and fetching a key. Each method posts to BaseOsfingerlogin with baseParam and relays the reply
 * to its own group of RetrieveView methods through an anonymous ACallback. The class keeps no
 * state between calls other than the view. Any order between the steps, and any value carried from
 * one step to the next, depends on what the caller puts in each map. destroy() nulls the view, and
 * every callback checks it.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.RetrieveView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class RetrievePresenterImp implements RetrievePresenter{
    private Context context;
    /**
     * Target of all four request groups; null once destroy() runs.
     */
    private RetrieveView retrieveView;
    public RetrievePresenterImp(Context context, RetrieveView retrieveView) {
        this.context = context;
        this.retrieveView = retrieveView;
    }

    @Override
    public void destroy() {
        retrieveView = null;
    }

    @Override
    public void sendEmail(Map<String, String> map) {
        // The error-code callbacks in this class are named sendEmailError, verifyCodeError and
        // resetPasswordError. getKey is the exception and uses getKeyErrorCode, so the names do
        // not follow a single pattern.
        RxHttpUtils.POST("user/sendEmailCode.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Skips the view after destroy(). Only errorMsg is forwarded and errorCode
                        // is dropped.
                        if(retrieveView!=null){
                            retrieveView.sendEmailFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(retrieveView!=null){
                            retrieveView.sendEmailSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(retrieveView!=null){
                            retrieveView.sendEmailError(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void verifyCode(Map<String, String> map) {

        // Posts user/checkResetPawValidCode. Nothing from sendEmail is kept here, so the caller
        // has to put whatever the check needs into this map.
        RxHttpUtils.POST("user/checkResetPawValidCode.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(retrieveView!=null){
                            retrieveView.verifyCodeFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(retrieveView!=null){
                            retrieveView.verifyCodeSuccess(response);
                        }
                    }


                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(retrieveView!=null){
                            retrieveView.verifyCodeError(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void resetPassword(Map<String, String> map) {
        // Sent independently of verifyCode. This class does not record whether a code was checked,
        // so no order between the steps is enforced here.
        RxHttpUtils.POST("user/resetPassword.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(retrieveView!=null){
                            retrieveView.resetPasswordFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {

                        // Guards against a null view after destroy(); the reply is passed on
                        // unchanged.
                        if(retrieveView!=null){
                            retrieveView.resetPasswordSuccess(response);
                        }
                    }


                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(retrieveView!=null){
                            retrieveView.resetPasswordError(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void getKey(Map<String, String> map) {
        // Identical request to LoginPresenterImp.getKey, reported through RetrieveView instead.
        RxHttpUtils.POST("user/getKey.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(retrieveView!=null){
                            retrieveView.getKeyFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(retrieveView!=null){
                            retrieveView.getKeySuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(retrieveView!=null){
                            retrieveView.getKeyErrorCode(jsonObject);
                        }
                    }
                });
    }
}
