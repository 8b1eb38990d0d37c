package com.brivitor.global.utils;

import android.content.Context;

import com.brivitor.global.api.BrivitorApi;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * Reports failed controller connections and failed requests to the gather service
 * (BrivitorApi.GATHER). Callers set the "gather_controller" / "gather_request" flag before a
 * report; the flag is cleared once the service has taken it, so a report that did not get
 * through is sent again at the next start (MainActivity). One instance is shared: the last one
 * made is the one getInstance returns, so the host set on it applies to every report.
 */
public class NetworkReportedHelper {

    public static final String FLAG_CONTROLLER = "gather_controller";
    public static final String FLAG_REQUEST = "gather_request";

    private static NetworkReportedHelper sInstance;

    /** The controller the player talks to, and the pad's machine room; null when unknown. */
    private volatile String mHost;
    private volatile int mPort;
    private volatile String mRoomName;

    public NetworkReportedHelper() {
        synchronized (NetworkReportedHelper.class) {
            sInstance = this;
        }
    }

    public static synchronized NetworkReportedHelper getInstance() {
        if (sInstance == null) {
            new NetworkReportedHelper();
        }
        return sInstance;
    }

    public void setHost(String host, int port, String roomName) {
        mHost = host;
        mPort = port;
        mRoomName = roomName;
    }

    /**
     * Params: errCode, padCode, controlIp, controlPort, roomName (+ the user's base params).
     */
    public void gatherControlFail(Context context, int errCode, String padCode) {
        Map<String, String> params = new HashMap<>();
        params.put("errCode", String.valueOf(errCode));
        params.put("padCode", padCode == null ? "" : padCode);
        params.put("controlIp", mHost == null ? "" : mHost);
        params.put("controlPort", String.valueOf(mPort));
        params.put("roomName", mRoomName == null ? "" : mRoomName);
        report(context, BrivitorApi.gatherControlFail, params, FLAG_CONTROLLER);
    }

    /**
     * Params: errCode, url (+ the user's base params).
     */
    public void gatherRequestFail(Context context, int errCode, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("errCode", String.valueOf(errCode));
        params.put("url", url == null ? "" : url);
        report(context, BrivitorApi.gatherRequestFail, params, FLAG_REQUEST);
    }

    private void report(Context context, final String path, Map<String, String> params, final String flag) {
        final Context appContext = context.getApplicationContext();
        RxHttpUtils.POST(path)
                .baseUrl(BrivitorApi.GATHER)
                .addParams(BrivitorApi.baseParamWithSession(params))
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        SpCache.getInstance(appContext).put(flag, false);
                        LogUtils.i("gather", path + " reported");
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtils.i("gather", path + " failed: " + errCode + " " + errMsg);
                    }

                    @Override
                    public void onErrorCode(JsonObject data) {
                        LogUtils.i("gather", path + " refused: " + data);
                    }
                });
    }
}
