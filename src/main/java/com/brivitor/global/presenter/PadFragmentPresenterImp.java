/*
 * Serves the pad screen with four requests against three base URLs. The pad list goes to
 * BaseOsfingerlogin, screen data to BaseCommand, and notices and renaming to BaseOsfingerauth.
 * Each request reports through its own group of PadView methods. The view reference is the only
 * shared state: destroy() nulls it, and each callback checks it first, so replies after teardown
 * are discarded. The methods do not depend on one another and can be called in any order.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.PadView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class PadFragmentPresenterImp implements PadFragmentPresenter{
    private Context context;
    /**
     * Shared by all four request callbacks; null after destroy().
     */
    private PadView padView;
    public PadFragmentPresenterImp(Context context, PadView padView) {
        this.context = context;
        this.padView = padView;
    }

    @Override
    public void destroy() {
        padView = null;
    }

    /**
     * The pad list goes to BaseOsfingerlogin, yet it uses baseParamWithSession like every other call in
     * this class rather than baseParam.
     */
    @Override
    public void getPadData(Map<String, String> map) {
        RxHttpUtils.POST("pad/getPadList.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(padView!=null){
                            // Pad-list failure reports through getPadInfoFail, while success and
                            // error code go to getPadSuccess and getPadErrorCode.
                            padView.getPadInfoFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(padView!=null){
                            padView.getPadSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(padView!=null){
                            padView.getPadErrorCode(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void getScreenData(Map<String, String> map) {
        // The only call here that uses BaseCommand. onSuccess reads padCode back out of the same
        // map.
        RxHttpUtils.POST("command/screen.html?")
                .baseUrl(BrivitorApi.BaseCommand)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(padView!=null){
                            padView.getScreenFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(padView!=null){
                            // padCode is read from the captured caller map when the reply arrives,
                            // not when the request was sent. If the caller changed the map in
                            // between, the later value is used. If the map has no padCode entry,
                            // the view receives null together with the response.
                            String padCode = map.get("padCode");
                            padView.getScreenSuccess(response, padCode);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(padView!=null){
                            padView.getScreenErrorCode(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void getMessageData(Map<String, String> map) {
        // Same path, base URL and builder as MessagePresenterImp.getMessage; only the receiving
        // view differs.
        RxHttpUtils.POST("userNotice/getUserNoticePage.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(padView!=null){
                            padView.getMessageFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(padView!=null){
                            padView.getMessageSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(padView!=null){
                            padView.getMessageErrorCode(jsonObject);
                        }
                    }
                });
    }

    @Override
    public void renamePad(Map<String, String> map) {

        // The new name and the pad it applies to come only from the caller's map. No local state
        // changes here, so any list the view shows is updated only by what renamePadSuccess does.
        RxHttpUtils.POST("pad/updateUserPadName.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if(padView!=null){
                            // Only the message is forwarded; errorCode is dropped.
                            padView.renamePadFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(padView!=null){
                            padView.renamePadSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(padView!=null){
                            padView.renamePadErrorCode(jsonObject);
                        }
                    }
                });
    }
}
