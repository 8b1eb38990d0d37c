/*
 * Loads the main screen's data: user info and the share-task result. Each method sends one POST
 * through RxHttpUtils, and its anonymous ACallback forwards the outcome to the matching MainView
 * methods. destroy() nulls the view so that late replies are discarded.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.MainView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * Presenter for the main screen. Unlike the login flows, it posts to BaseOsfingerauth and builds
 * parameters with baseParamWithSession.
 */
public class MainPresenterImp implements MainPresenter{
    private Context context;
    /**
     * Nulled by destroy(). Every callback tests it before use.
     */
    private MainView mainView;
    public MainPresenterImp(Context context, MainView mainView) {
        this.context = context;
        this.mainView = mainView;
    }

    @Override
    public void destroy() {
        mainView = null;
    }

    @Override
    public void getUser(Map<String, String> map) {
        // The method is named getUser, but it posts user/getUserInfo and reports through the
        // getUserInfo view methods. The map is wrapped by baseParamWithSession, not by the
        // baseParam builder that the login and sign-up presenters use.
        RxHttpUtils.POST("user/getUserInfo.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(mainView!=null){
                            // Only errorMsg reaches the view; the numeric errorCode stops here.
                            mainView.getUserInfoFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(mainView!=null){
                            mainView.getUserInfoSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(mainView!=null){
                            mainView.getUserInfoErrorCode(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void getShare(Map<String, String> map) {
        // Each call sends a new request to tktask/receiveShareTask. The presenter keeps no record
        // of earlier calls, so repeated calls send repeated requests.
        RxHttpUtils.POST("tktask/receiveShareTask.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(mainView!=null){
                            mainView.getShareFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(mainView!=null){
                            mainView.getShareSuccess(response);
                        }

                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(mainView!=null){
                            mainView.getShareErrorCode(jsonObject);
                        }
                    }
                });
    }
}
