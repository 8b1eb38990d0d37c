// Stand-in for the PayPal Android SDK checkout (com.paypal.android.sdk.payments.PaymentActivity), not
// rebuilt. It is a billing stand-in that answers UNPAID: the screen ends at once as RESULT_CANCELED (as if
// the user cancelled). Only test code may set paidForTests, and then the screen ends as RESULT_OK with a
// PaymentConfirmation (EXTRA_RESULT_CONFIRMATION) whose response.id is a fresh payment id that the backend
// stand-in (stubs/backend/BackendPay.java) can check against an order (secret "brivitor-stub-secret"):
//   PAY-<NONCE: 24 upper-case hex>-<hex HMAC-SHA256(secret, "pay." + NONCE + "." + cents + "." + currency + "." + description)>
// with the payment's amount in cents, its currency and its short description (the package name).
// A missing configuration or payment, or one the checkout cannot take, ends as RESULT_EXTRAS_INVALID.
// Declared in the app's manifest.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.payments.EXTRA_RESULT_CONFIRMATION";
    public static final int RESULT_EXTRAS_INVALID = RESULT_FIRST_USER + 1;

    /** ONLY test code may set this (to stand for a payer who pays); the app never does. Off: unpaid. */
    public static volatile boolean paidForTests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalConfiguration config = getIntent().getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (config == null || payment == null || !payment.isProcessable()) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (!paidForTests) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, confirm(config, payment)));
        }
        finish();
    }

    private static PaymentConfirmation confirm(PayPalConfiguration config, PayPalPayment payment) {
        byte[] random = new byte[12];
        new SecureRandom().nextBytes(random);
        StringBuilder nonce = new StringBuilder();
        for (byte b : random) {
            nonce.append(String.format("%02X", b & 0xff));
        }
        String cents = payment.getAmount().movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
        StringBuilder id = new StringBuilder("PAY-").append(nonce).append('-').append(hmac("pay." + nonce + "." + cents
                + "." + payment.getCurrency() + "." + payment.getShortDescription()));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            JSONObject response = new JSONObject()
                    .put("id", id.toString())
                    .put("state", "approved")
                    .put("intent", payment.getIntent())
                    .put("create_time", iso.format(new Date()));
            return new PaymentConfirmation(new JSONObject()
                    .put("client", new JSONObject().put("environment", config.getEnvironment()))
                    .put("response", response)
                    .put("response_type", "payment")
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("brivitor-stub-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
