/*
 * Fetches the signed-in user's profile for a settings screen and passes each outcome to
 * SettingView; destroy() drops the view, so a reply that arrives later is ignored.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.SettingView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class SettingPresenterImp implements SettingPresenter {
    /**
     * Set to null by destroy(). Every callback checks it first because the request can finish
     * after the screen is gone.
     */
    private SettingView settingView;
    private Context context;

    public SettingPresenterImp(Context mContext, SettingView settingView) {
        this.context = mContext;
        this.settingView = settingView;
    }

    @Override
    public void destroy() {
        this.settingView = null;
    }

    @Override
    public void getUserInfo(Map<String, String> map) {
        // The caller's map is merged with the session parameters from baseParamWithSession. The
        // three callback paths map one-to-one onto the view's success, failure and error-code
        // methods.
        RxHttpUtils.POST("user/getUserInfo.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        if (settingView != null) {
                            settingView.getUserInfoSuccess(jsonObject);
                        }
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        // Only the message reaches the view; the numeric code is dropped here.
                        if (settingView != null) {
                            settingView.getUserInfoFail(errorMsg);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if (settingView != null) {
                            settingView.getUserInfoErrorCode(jsonObject);
                        }
                    }
                });
    }
}
