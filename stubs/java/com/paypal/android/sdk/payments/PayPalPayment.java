// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments.PayPalPayment), not rebuilt: the
// payment the checkout is asked for.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Carries the amount, currency, description, intent and optional items and details through a
 * parcel to PaymentActivity. Unlike the PayPal SDK class, it has no invoice number, custom field
 * or other extra options, and it is checked only by isProcessable.
 */
public final class PayPalPayment implements Parcelable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal amount;
    private final String currency;
    private final String shortDescription;
    private final String intent;
    private PayPalItem[] items;
    private PayPalPaymentDetails paymentDetails;

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.intent = intent;
    }

    public PayPalPayment items(PayPalItem[] items) {
        this.items = items;
        return this;
    }

    public PayPalPayment paymentDetails(PayPalPaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
        return this;
    }

    String getIntent() {
        return intent;
    }

    BigDecimal getAmount() {
        return amount;
    }

    String getCurrency() {
        return currency;
    }

    String getShortDescription() {
        return shortDescription;
    }

    /** Whether the checkout can take it: a positive amount in a currency, equal to its details' total. */
    boolean isProcessable() {
        return amount != null && amount.signum() > 0 && currency != null && currency.length() == 3
                && intent != null && (paymentDetails == null || paymentDetails.total().compareTo(amount) == 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount == null ? null : amount.toPlainString());
        dest.writeString(currency);
        dest.writeString(shortDescription);
        dest.writeString(intent);
        dest.writeSerializable(items);
        dest.writeSerializable(paymentDetails);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            String amount = in.readString();
            PayPalPayment payment = new PayPalPayment(amount == null ? null : new BigDecimal(amount),
                    in.readString(), in.readString(), in.readString());
            payment.items = (PayPalItem[]) in.readSerializable();
            payment.paymentDetails = (PayPalPaymentDetails) in.readSerializable();
            return payment;
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
