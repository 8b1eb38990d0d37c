/*
 * Sends the login screen's requests: an e-mail check, a key fetch, password login, and Google and
 * Facebook third-party login. Each public method builds one POST through RxHttpUtils and passes an
 * anonymous ACallback that forwards the reply to the LoginView methods for that request. The only
 * shared state is the view reference. destroy() clears it, so replies that arrive afterwards are
 * dropped. No method depends on another having run first.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.LoginView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * Presenter for the login screen. Every method posts to BaseOsfingerlogin with parameters built by
 * BrivitorApi.baseParam, and each request ends in exactly one of three view callbacks: failure,
 * success or error code.
 */
public class LoginPresenterImp implements LoginPresenter{
    private Context context;
    /**
     * Target of every callback. It is null after destroy(), which is why each callback checks it
     * before use.
     */
    private LoginView loginView;
    public LoginPresenterImp(Context context, LoginView loginView) {
        this.context = context;
        this.loginView = loginView;
    }
    @Override
    public void destroy() {
        // Nothing here cancels requests already sent. Once this runs, their callbacks see null and
        // skip the view, and the presenter no longer holds the view.
        loginView = null;
    }

    @Override
    public void checkEmailExist(Map<String,String> map) {
        // The reply is only forwarded. Whether the e-mail exists is worked out by the view from
        // the JsonObject, not here.
        RxHttpUtils.POST("user/checkEmailExist.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Guards against a reply that arrives after destroy(). Without it, the
                        // callback would throw NullPointerException on the cleared field.
                        if(loginView!=null){
                            // Only the message text reaches the view. errorCode is not passed on,
                            // so the view cannot branch on it.
                            loginView.checkEmailExistFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(loginView!=null){
                            loginView.checkEmailExistSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(loginView!=null){
                            loginView.checkEmailExistErrorCode(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void getKey(Map<String, String> map) {
        // Same request shape as checkEmailExist with a different path. RetrievePresenterImp.getKey
        // sends the identical user/getKey request.
        RxHttpUtils.POST("user/getKey.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(loginView!=null){
                            loginView.getKeyFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(loginView!=null){
                            loginView.getKeySuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(loginView!=null){
                            loginView.getKeyErrorCode(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void performLogin(Map<String, String> map) {
        // Password login posts user/getUser. The credentials come only from the caller's map,
        // since this method adds nothing to it before baseParam.
        RxHttpUtils.POST("user/getUser.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(loginView!=null){
                            loginView.performLoginFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(loginView!=null){
                            loginView.performLoginSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        // The view receives the whole reply object, so any server code or message
                        // inside it is read by the view, not here.
                        if(loginView!=null){
                            loginView.performLoginErrorCode(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void loginByGoogle(Map<String, String> map) {
        // Google and Facebook login post to the same path with the same base URL and parameter
        // builder. At this level, the two requests differ only in the map the caller supplies and
        // in which view callbacks receive the result.
        RxHttpUtils.POST("user/thirdLogin.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(loginView!=null){
                            loginView.loginByGoogleFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(loginView!=null){
                            loginView.loginByGoogleSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(loginView!=null){
                            loginView.loginByGoogleErrorCode(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void loginByFacebook(Map<String, String> map) {
        // Identical request to loginByGoogle, with only the LoginView callbacks differing. A
        // change to the endpoint or parameters has to be made in both methods.
        RxHttpUtils.POST("user/thirdLogin.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParam(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(loginView!=null){
                            loginView.loginByFacebookFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(loginView!=null){
                            loginView.loginByFacebookSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(loginView!=null){
                            loginView.loginByFacebookErrorCode(jsonObject);
                        }
                    }
                });
    }

}
