/*
 * Sends the feedback screen's three requests (pad list, problem types and a problem submission),
 * each as a POST with the caller's map plus session parameters, and hands the result to
 * FeedbackView without parsing it. Every request has the same three callbacks, each mapped to its
 * own view method: one for a failure message, one for the success JSON and one for the error JSON.
 * The view reference is the shared state: destroy sets it to null and every callback checks it, so
 * responses after destroy are dropped. Nothing here orders the requests.
 */
package com.brivitor.global.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.view.FeedbackView;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class FeedbackPresenterImp implements FeedbackPresenter {
    /**
     * Cleared by destroy; each callback reads it when its response arrives and skips the call if
     * it is null.
     */
    private FeedbackView feedbackView;
    private Context context;

    public FeedbackPresenterImp(Context context, FeedbackView feedbackView) {
        this.context = context;
        this.feedbackView = feedbackView;
    }

    /**
     * 获取设备数据
     */
    @Override
    public void getPadData(Map<String, String> map) {
        // The pad list comes from BrivitorApi.BaseOsfingerlogin, while the problem types and the
        // submission go to BaseOsfingerauth.
        RxHttpUtils.POST("pad/getPadList.html?")
                .baseUrl(BrivitorApi.BaseOsfingerlogin)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Only the message reaches the view; errCode is dropped, as in the other
                        // two requests.
                        if (feedbackView != null)
                            feedbackView.getPadDataFail(errMsg);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        // The whole response object goes to the view; no field is extracted here.
                        if (feedbackView != null)
                            feedbackView.getPadDataSuccess(response);
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        // The error JSON is passed on as is, through a view method separate from
                        // the failure one.
                        if (feedbackView != null)
                            feedbackView.getPadDataErrorCode(errorResult);
                    }
                });
    }

    /**
     * 获取问题类型数据
     */
    @Override
    public void getProblemTypeData(Map<String, String> map) {
        // Fetches the problem categories. The caller supplies the request map, which goes through
        // baseParamWithSession before posting.
        RxHttpUtils.POST("geFault/getFaultList.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (feedbackView != null)
                            feedbackView.getProblemTypeFail(errMsg);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (feedbackView != null)
                            feedbackView.getProblemTypeSuccess(response);
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        if (feedbackView != null)
                            feedbackView.getProblemTypeErrorCode(errorResult);
                    }
                });
    }

    /**
     * 提交用户反馈问题
     */
    @Override
    public void feedbackProblem(Map<String, String> map) {
        // Submits the caller's map, passed through baseParamWithSession, and forwards the raw outcome to
        // the view.
        RxHttpUtils.POST("fault/saveFault.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (feedbackView != null)
                            feedbackView.feedbackFail(errMsg);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (feedbackView != null)
                            feedbackView.feedbackSuccess(response);
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        if (feedbackView != null)
                            feedbackView.feedbackErrorCode(errorResult);
                    }
                });
    }


    /**
     * Requests may still be started and complete after destroy, but their results are dropped.
     */
    @Override
    public void destroy() {
        feedbackView = null;
    }
}
