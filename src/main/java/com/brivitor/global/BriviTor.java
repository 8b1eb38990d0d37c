package com.brivitor.global;

import android.app.Application;
import android.content.Context;

import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.bean.PadControlBean;
import com.gc.new_brivitor.NewPlayer;

import brivitor.netlibrary.StringHelper;
import brivitor.netlibrary.cache.SpCache;

/**
 * The application: holds the app-wide context and the flags that screens share.
 */
public class BriviTor extends Application {

    public static Context appContext;
    /** Debug-log switch read by LogUtils and the screens. */
    public static boolean setLog = false;
    /** Number of cloud-phone cards in the list. */
    public static int PadSize;
    public static boolean isHaveShareTask;
    public static boolean needScreenshots;
    public static boolean isShowUploadCrash;
    public static boolean agreeUploadCrashStatus;
    public static boolean needRefreshPadList;
    public static boolean needRefreshMessageList;

    private static BriviTor instance;
    /** The last pad, control and video lists, shared by the main and play screens. */
    public PadControlBean padControlBean;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // BrivitorApi's store reads this application's preferences (its field was made from the first one).
        BrivitorApi.spCache = new SpCache(appContext);
        // The server room chosen earlier (or given by the package) applies from the start.
        BrivitorApi.init(this);
    }

    public static BriviTor getInstance() {
        return instance;
    }

    /** Hands the signed-in user to the native player; safe to call again after each list load. */
    public static void initPlay(Context context) {
        SpCache spCache = SpCache.getInstance(context);
        NewPlayer.onInit(StringHelper.rot47(spCache.get("savedUsername", "")), spCache.get("userSession", ""));
    }
}
