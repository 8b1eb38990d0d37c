/*
 * Handles the PayPal failure broadcast by sending the order result to the payment server again. It
 * posts to osfingerpay/paypal/syntony.html, using stored request parameters plus the order and
 * PayPal ids. On failure it increments a retry counter kept in SpCache and schedules the same
 * broadcast through AlarmManager 300 seconds later, so the receiver runs again until the counter
 * passes five.
 */
package brivitor.paypalpaylibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.vise.log.ViseLog;

import java.util.Calendar;
import java.util.Map;

import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.request.PostRequest;

public class PayPalFailCallbackReceiver extends BroadcastReceiver {
    private  int paypalCounts;
    private SpCache spCache;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only the order_fail_callback_paypal action is handled; the retry alarm uses this same
        // action, so retries arrive here too.
        if (intent != null && intent.getAction().equals("order_fail_callback_paypal")) {
            PayPalActivity.isCallback = "yes";
            payPal(context, intent);
        }

    }

    private void payPal(final Context context, Intent intent) {
        final String orderId = intent.getStringExtra("orderId");
        final String payPalId = intent.getStringExtra("payPalId");
        spCache = new SpCache(context);
        // The request body starts from the parameter map saved under requestParamsII, and the
        // three order fields are added to it.
        Map map = (Map) spCache.get("requestParamsII");
        String baseUrl = spCache.get("baseOsfingerauthPay", "");
        map.put("outOrderId", payPalId);
        map.put("packageName", context.getPackageName());
        map.put("orderId", orderId);
        ((PostRequest) ((PostRequest) RxHttpUtils.POST("osfingerpay/paypal/syntony.html?").baseUrl(baseUrl)).addParams(map))
                .request(new ACallback<String>() {
            @Override
            public void onFail(int code, String message) {
                ViseLog.e("getShopsData onErrorCode:" + message);
                if (context != null) {
                    // The count is read from SpCache and written back so it survives between
                    // broadcasts; for example, a stored 2 becomes 3.
                    paypalCounts = (int) spCache.get("paypalCounts", 0L);
                    paypalCounts++;
                    spCache.put("paypalCounts", paypalCounts);
                    // Retry the callback in 300 seconds, at most five times
                    if (paypalCounts != 0 && paypalCounts < 6) {
                        Intent retryIntent = new Intent(context, PayPalFailCallbackReceiver.class);
                        retryIntent.setAction("order_fail_callback_paypal");
                        retryIntent.putExtra("orderId", orderId);
                        retryIntent.putExtra("payPalId", payPalId);
                        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // The trigger time is the current wall-clock time plus 300 seconds, and
                        // RTC_WAKEUP wakes the device to deliver it.
                        calendar.add(Calendar.SECOND, 300);
                        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                                .set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
                    }
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                // Success and error-code responses are only logged.
                ViseLog.e("getShopsData onSuccess:" + object);
            }

            @Override
            public void onErrorCode(JsonObject object) {
                ViseLog.e("getShopsData onErrorCode:" + object);
            }
        });
    }
}
