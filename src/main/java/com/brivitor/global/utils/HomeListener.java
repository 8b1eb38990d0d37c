/*
 * The receiver turns each ACTION_CLOSE_SYSTEM_DIALOGS broadcast into one call on the KeyFun given
 * to setInterface, picked by the broadcast's reason extra. mListening records whether the receiver
 * is registered, so start and stop can each be called more than once without double registration
 * or unregistering twice.
 */
package com.brivitor.global.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells of the home key, a long press on it and the recent-apps key, which the system announces
 * with ACTION_CLOSE_SYSTEM_DIALOGS and a "reason". Listens between startListen and stopListen.
 */
public class HomeListener {

    public interface KeyFun {
        void recent();

        void longHome();

        void home();
    }

    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    static final String SYSTEM_DIALOG_REASON_LONG_PRESS_HOME = "assist";

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private KeyFun mKeyFun;
    private boolean mListening;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Broadcasts that come before setInterface, or have no reason, are dropped; a reason
            // other than the three known ones passes every check and calls nothing.
            if (mKeyFun == null || reason == null) {
                return;
            }
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mKeyFun.home();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                mKeyFun.recent();
            } else if (SYSTEM_DIALOG_REASON_LONG_PRESS_HOME.equals(reason)) {
                mKeyFun.longHome();
            }
        }
    };

    public HomeListener(Context context) {
        mContext = context;
    }

    /**
     * The receiver reads mKeyFun on each broadcast, so this may be called before or after
     * startListen, and passing null silences it without unregistering.
     */
    public void setInterface(KeyFun keyFun) {
        mKeyFun = keyFun;
    }

    public void startListen() {
        // A second start while listening returns here, so the same receiver is never registered
        // twice.
        if (mListening) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // System broadcasts still reach a receiver that is not exported.
            mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, mFilter);
        }
        mListening = true;
    }

    public void stopListen() {
        // Without this guard, stopping before starting, or twice, would unregister a receiver that
        // is not registered, which the platform rejects with an IllegalArgumentException.
        if (mListening) {
            mContext.unregisterReceiver(mReceiver);
            mListening = false;
        }
    }
}
