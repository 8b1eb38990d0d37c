// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments.PaymentConfirmation), not rebuilt:
// the answer of a paid checkout; toJSONObject() holds "response" with the payment "id".
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only the JSON text, parsed anew per toJSONObject call; the PayPal SDK class also has
 * getPayment and getProofOfPayment.
 */
public final class PaymentConfirmation implements Parcelable {

    private final String json;

    PaymentConfirmation(String json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
