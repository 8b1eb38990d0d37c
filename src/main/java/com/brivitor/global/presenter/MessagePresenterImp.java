/*
 * Fetches a page of user notices for the message screen. getMessage posts
 * userNotice/getUserNoticePage on BaseOsfingerauth with baseParamWithSession parameters, and an
 * anonymous ACallback relays the reply to MessageView. destroy() clears the view so that replies
 * after it are ignored.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.MessageView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class MessagePresenterImp implements MessagePresenter{
    private Context context;
    private MessageView messageView;
    public MessagePresenterImp(Context context, MessageView messageView) {
        this.context = context;
        this.messageView = messageView;
    }

    @Override
    public void destroy() {
        messageView = null;
    }

    @Override
    public void getMessage(Map<String, String> map) {
        // PadFragmentPresenterImp.getMessageData posts the same path with the same base URL and
        // builder, so both screens read the same data.
        RxHttpUtils.POST("userNotice/getUserNoticePage.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Guards against replies that land after destroy(). The error code is
                        // dropped and only the message is forwarded.
                        if(messageView!=null){
                            messageView.getMessageFail(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if(messageView!=null){
                            messageView.getMessageSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        if(messageView!=null){
                            messageView.getMessageErrorCode(jsonObject);
                        }
                    }
                });
    }
}
