/*
 * Forwards the system's screen-on, screen-off and user-present broadcasts to one
 * ScreenStateListener. begin stores the listener, registers the receiver at most once through the
 * registered flag, then asks PowerManager whether the device is interactive and reports that as on
 * or off. unregisterListener removes the receiver and clears the listener, so a broadcast that
 * arrives later is ignored.
 */
package com.brivitor.global.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells a ScreenStateListener when the screen turns on or off and when the user unlocks it. begin
 * reports the current state at once and then registers for the screen broadcasts;
 * unregisterListener stops them.
 */
public class ScreenListener {

    private final Context mContext;
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
    private ScreenStateListener mScreenStateListener;
    /**
     * Prevents a second registration, and prevents unregisterReceiver on a receiver that is not
     * registered, which throws IllegalArgumentException.
     */
    private boolean registered;

    public ScreenListener(Context context) {
        mContext = context;
    }

    public void begin(ScreenStateListener listener) {
        mScreenStateListener = listener;
        registerListener();
        getScreenState();
    }

    private void getScreenState() {
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // With no listener or no power service, nothing is reported.
        if (mScreenStateListener == null || manager == null) {
            return;
        }
        // isInteractive is also true while the screen is on but still locked, so this reports on
        // in that case.
        if (manager.isInteractive()) {
            mScreenStateListener.onScreenOn();
        } else {
            mScreenStateListener.onScreenOff();
        }
    }

    private void registerListener() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The screen on and off actions are delivered only to receivers registered at runtime like
        // this one, not to receivers declared in the manifest.
        mContext.registerReceiver(mScreenReceiver, filter);
        registered = true;
    }

    public void unregisterListener() {
        if (registered) {
            mContext.unregisterReceiver(mScreenReceiver);
            registered = false;
        }
        // The listener is cleared even when no receiver was registered, which makes onReceive
        // return early.
        mScreenStateListener = null;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mScreenStateListener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
