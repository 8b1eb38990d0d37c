// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments.PayPalPaymentDetails), not rebuilt:
// how a payment's amount is made up.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PayPalPaymentDetails implements Serializable {

    private final BigDecimal shipping;
    private final BigDecimal subtotal;
    private final BigDecimal tax;

    public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
        this.shipping = shipping;
        this.subtotal = subtotal;
        this.tax = tax;
    }

    BigDecimal total() {
        return subtotal.add(shipping).add(tax);
    }
}
