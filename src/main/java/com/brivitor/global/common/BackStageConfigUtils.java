/*
 * Fetches server-side settings with a POST to config/getConfig.html through RxHttpUtils and turns
 * two fields of the reply into static flags on BriviTor. Callers take the lazily created singleton
 * and call getConfig with their own request parameters, which BrivitorApi.baseParamWithSession
 * combines with session parameters. Each flag is only ever set to true here, when its field equals
 * the string "1"; no reply clears a flag once it is set.
 */
package com.brivitor.global.common;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.vise.log.ViseLog;

import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * 获取后台配置
 */
public class BackStageConfigUtils {
    private BackStageConfigUtils(){}

    private static volatile BackStageConfigUtils instance = null;
    /**
     * Double-checked locking: the volatile field lets callers that see a non-null instance skip
     * the lock, and the second check inside the lock stops two threads that both saw null from
     * each building an instance.
     */
    public static BackStageConfigUtils getInstance(){
        if (instance == null) {
            synchronized (BackStageConfigUtils.class) {
                if (instance == null)
                    instance = new BackStageConfigUtils();
            }
        }
        return instance;
    }



    /**
     * 获取后台配置
     * @param context
     * @param map
     */
    public void getConfig(Context context, Map<String, String> map){
        // The result arrives through callbacks; failures and error codes are only logged and leave
        // both BriviTor flags as they were.
        RxHttpUtils
                .POST("config/getConfig.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth)
                .addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int code, String message) {
                        ViseLog.d(message);
                    }

                    @Override
                    public void onSuccess(JsonObject object) {
                        ViseLog.d(object);
                        // If the reply has no resultInfo object this is null, and the get calls
                        // below throw; the catch blocks turn that into the empty default.
                        JsonObject resultInfo = object.getAsJsonObject("resultInfo");
                        String popCrashstatus = "";
                        try {
                            // get returns null for a missing key, so getAsString throws; that, and
                            // a value that is not a primitive, leaves popCrashstatus as "".
                            popCrashstatus = resultInfo.get("popCrashstatus").getAsString();
                        }catch (Exception e){}
                        // "1".equals needs no null check, and any other value such as "0" or ""
                        // leaves the flag as it was.
                        if("1".equals(popCrashstatus)){
                            BriviTor.isShowUploadCrash = true;
                        }
                        // Read the same way: a missing one leaves the upload flag unchanged.
                        String userUploadCrashStatus = "";
                        try {
                            userUploadCrashStatus = resultInfo.get("userUploadCrashStatus").getAsString();
                        }catch (Exception e){}
                        if("1".equals(userUploadCrashStatus)){
                            BriviTor.agreeUploadCrashStatus = true;
                        }
                    }

                    @Override
                    public void onErrorCode(JsonObject object) {
                        ViseLog.d(object);
                    }
                });
    }
}
