// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments.PayPalService), not rebuilt: the
// service the app starts with its configuration (below Android 8 only). The stand-in checkout needs no
// running service, so it only stops itself.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.payments.EXTRA_PAYPAL_CONFIGURATION";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
