/*
 * Implements AgentPresenter by posting each operation to an endpoint on
 * BrivitorApi.BaseOsfingerauth, with the request map passed through baseParamWithSession, and
 * handing the outcome to the AgentView given to the constructor. Each request has three callbacks:
 * onSuccess with the response JSON, onFail with a code and message, and onErrorCode with an error
 * JSON that is read into an ErrorBean. The view is the only state the methods share, and callbacks
 * read it when a response arrives. postExchangeCode adds the validation code only from three fails
 * up, and getVerificationErrorSum is the request that reads a fail count from the server.
 */
package com.brivitor.global.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.bean.ErrorBean;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.view.AgentView;

import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.common.GsonUtil;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class AgentPresenterImpl implements AgentPresenter {

    /**
     * Set only in the constructor; this class has no destroy, so it is never cleared here.
     */
    private AgentView mView;

    public AgentPresenterImpl(AgentView view) {
        mView = view;
    }

    //获取商品图片
    @Override
    public void getGoodsPic(Map<String, String> map) {
        // The loading indicator starts before the request. Both failure paths and success call
        // endLoad, success also when no picture comes back.
        if (mView != null) {
            mView.startLoad();
        }
        RxHttpUtils.POST("picture/getPicture.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    // endLoad runs on success only when the view exists and resultInfo is
                    // non-null.
                    @Override
                    public void onSuccess(JsonObject response) {
                        // The server's resultInfo field is read as a JSON array of picture
                        // objects.
                        JsonArray array = response.getAsJsonArray("resultInfo").getAsJsonArray();
                        LogUtils.i("goodse_pic", "goodse pic url 1:" + response.toString());
                        if (mView != null && array != null) {
                            mView.endLoad();
                            // With an empty array the view gets no picture on success.
                            if (array.size() > 0) {
                                // Only the first element's pictureUrl reaches the view; with a
                                // two-element array the second picture is ignored.
                                String url = array.get(0).getAsJsonObject().get("pictureUrl").getAsString();
                                mView.onGoodsPicSucessed(url);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtils.i("goodse_pic", "goodse pic url 2:" + errMsg);
                        if (mView != null) {
                            mView.endLoad();
                            // Both failure paths report the fixed code 66051 rather than errCode
                            // or the server's resultCode, so only the message tells them apart.
                            mView.onError(66051, errMsg);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        // The error JSON is mapped onto ErrorBean with the shared Gson instance;
                        // only its resultInfo text goes to the view here.
                        ErrorBean bean = GsonUtil.gson().fromJson(errorResult, ErrorBean.class);
                        LogUtils.i("goodse_pic", "goodse pic url 3:" + errorResult.toString());
                        if (mView != null && bean != null) {
                            mView.endLoad();
                            mView.onError(66051, bean.getResultInfo());
                        }
                    }
                });
    }

    //绑定第三方赠送的体验云机体验设备
    @Override
    public void thirdBindPad() {
        // grade is fixed at "2" here and in checkUserApplyPad, so the two requests carry the same
        // parameters to different endpoints.
        Map<String, String> map = new HashMap<>();
        map.put("grade", "2");
        RxHttpUtils.POST("user/thirdBindPad.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        LogUtils.i("bind_pad", "绑定第三方体验设备1:" + response.toString());
                        if (mView != null) {
                            // resultInfo is read as a plain string and handed over as the bound
                            // pad code.
                            String padCode = response.get("resultInfo").getAsString();
                            mView.onBindThirdPadSucessed(padCode);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        mView.onError(errCode, errMsg);
                        LogUtils.i("bind_pad", "绑定第三方体验设备2:" + errMsg);
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        LogUtils.i("bind_pad", "绑定第三方体验设备3:" + errorResult.toString());
                        // If Gson yields no ErrorBean, the view gets no error callback for this
                        // failure.
                        ErrorBean bean = GsonUtil.gson().fromJson(errorResult, ErrorBean.class);
                        if (mView != null && bean != null) {
                            // Unlike getGoodsPic, the server's own resultCode goes to the view.
                            mView.onError(bean.getResultCode(), bean.getResultInfo());
                        }
                    }
                });
    }

    //检查用户是否可以申请体验设备资格
    @Override
    public void checkUserApplyPad() {
        Map<String, String> map = new HashMap<>();
        map.put("grade", "2");
        RxHttpUtils.POST("user/checkPadProbation.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        LogUtils.i("bind_pad", "申请体验设备资格1:" + response.toString());
                        if (mView != null) {
                            // The view gets the whole response serialized as a string rather than
                            // a single field.
                            mView.onUserCanApplyPad(response.toString());
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtils.i("bind_pad", "申请体验设备资格2:" + errMsg);
                        if (mView != null) {
                            mView.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        LogUtils.i("bind_pad", "申请体验设备资格3:" + errorResult.toString());
                        ErrorBean bean = GsonUtil.gson().fromJson(errorResult, ErrorBean.class);
                        if (mView != null && bean != null) {
                            mView.onError(bean.getResultCode(), bean.getResultInfo());
                        }
                    }
                });
    }

    //发送邮箱验证码
    @Override
    public void getCodeForEmail(String email) {
        Map<String, String> map = new HashMap<>();
        // The address is sent under the key userEmail.
        map.put("userEmail", email);
        RxHttpUtils.POST("email/sendBindPadValidCode.html?")
                .addParams(BrivitorApi.baseParamWithSession(map))
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        if (mView != null) {
                            // On success the view shows the server's resultInfo text.
                            mView.sendCodeToEmailSucessed(response.get("resultInfo").getAsString());
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (mView != null) {
                            mView.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        // Same mapping as the other requests: the server's resultCode and
                        // resultInfo reach the view only when the bean is non-null.
                        ErrorBean bean = GsonUtil.gson().fromJson(errorResult, ErrorBean.class);
                        if (mView != null && bean != null) {
                            mView.onError(bean.getResultCode(), bean.getResultInfo());
                        }
                    }
                });
    }

    //绑定体验设备
    @Override
    public void bindExperencePad(String code) {
        HashMap<String, String> map = new HashMap<>();
        // The code goes in as given; this method does no check for empty input.
        map.put("code", code);
        RxHttpUtils.POST("user/bindPad.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        if (mView != null) {
                            // As in checkUserApplyPad, success passes the full response as a
                            // string.
                            mView.bindExperencePadSucessed(response.toString());
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (mView != null) {
                            mView.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        ErrorBean bean = GsonUtil.gson().fromJson(errorResult, ErrorBean.class);
                        if (mView != null && bean != null) {
                            mView.onError(bean.getResultCode(), bean.getResultInfo());
                        }
                    }
                });
    }

    //获取填写验证码的错误次数
    @Override
    public void getVerificationErrorSum() {
        // The map stays empty, so the request carries only what baseParamWithSession adds.
        HashMap<String, String> map = new HashMap<>();
        RxHttpUtils.POST("activation/countFailTime.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        LogUtils.i("bind_pad", "错误次数1:" + response.toString());
                        if (mView != null) {
                            // resultInfo is read as an int and passed on as the fail count; a
                            // non-numeric value makes getAsInt throw inside this callback.
                            int times = response.get("resultInfo").getAsInt();
                            mView.getVerificationSumSucessed(times);
                        }
                    }

                    // Both failure paths only log, so the view hears nothing when the count cannot
                    // be read.
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtils.i("bind_pad", "错误次数2:" + errMsg);
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        LogUtils.i("bind_pad", "错误次数3:" + errorResult);
                    }
                });
    }

    //提交激活码，错误三次及以上时附带验证码
    @Override
    public void postExchangeCode(String code, String bizType, String padCode, String validCode, int sumTimes) {
        Map<String, String> map = new HashMap<>();
        // Parameters depend on bizType: "1" sends padCode with bizType 1, and any other value
        // sends bizType 0 and no padCode, so bizType "2" posts bizType=0. bizType must not be
        // null, since equals is called on it.
        if (bizType.equals("1")) {
            map.put("padCode", padCode);
            map.put("bizType", "1");
        } else {
            map.put("bizType", "0");
        }
        // validCode is added only at three or more fails: sumTimes 2 omits it, sumTimes 3 includes
        // it.
        if (sumTimes >= 3) {
            map.put("validCode", validCode);
        }
        // The activation code is sent in every case, after the other parameters are set.
        map.put("code", code);
        RxHttpUtils.POST("activation/checkActivationCode.html?")
                .addParams(BrivitorApi.baseParamWithSession(map))
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        if (mView != null) {
                            // The full response goes to the view as a string.
                            mView.bindPadByCodeSucessed(response.toString());
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (mView != null) {
                            mView.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject errorResult) {
                        ErrorBean bean = GsonUtil.gson().fromJson(errorResult, ErrorBean.class);
                        if (mView != null && bean != null) {
                            mView.onError(bean.getResultCode(), bean.getResultInfo());
                        }
                    }
                });
    }

}
