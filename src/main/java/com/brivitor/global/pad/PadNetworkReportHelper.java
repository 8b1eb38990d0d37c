/*
 * Records the latest pad code, request URL and error code in public static fields, then sends a
 * failure report through the NetworkReportedHelper singleton on a ThreadOperator thread, after
 * setting a flag in SpCache. setHost sets where that singleton sends. Both report methods write
 * mErrCode, so it holds the code of whichever ran last.
 */
package com.brivitor.global.pad;

import android.content.Context;

import com.brivitor.global.BriviTor;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.utils.NetworkReportedHelper;
import com.brivitor.global.utils.ThreadOperator;

import brivitor.netlibrary.cache.SpCache;

public class PadNetworkReportHelper {
    public static String mPadCode;
    public static String mUrl;
    public static int mErrCode;

    public static void setHost(String host, int port, String path) {
        NetworkReportedHelper.getInstance().setHost(host, port, path);
    }

    /**
     * The runnable uses the final parameters, not the static fields, so a later call that
     * overwrites the fields does not change what this queued report sends.
     */
    public static void reportController(final Context context, final String padCode, final int errCode) {
        PadNetworkReportHelper.mPadCode = padCode;
        PadNetworkReportHelper.mErrCode = errCode;
        ThreadOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                // The flag is written before the report call, so it is already set even if
                // gatherControlFail throws.
                SpCache.getInstance(BriviTor.getInstance()).put("gather_controller", true);
                LogUtils.i("gatherController", "当前线程：" + Thread.currentThread().getName());
                NetworkReportedHelper.getInstance().gatherControlFail(context, errCode, padCode);
            }
        });
    }

    public static void reporRequest(final Context context, final int errCode, final String url) {
        PadNetworkReportHelper.mUrl = url;
        PadNetworkReportHelper.mErrCode = errCode;
        ThreadOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                SpCache.getInstance(BriviTor.getInstance()).put("gather_request", true);
                NetworkReportedHelper.getInstance().gatherRequestFail(context, errCode, url);
            }
        });
    }

}
