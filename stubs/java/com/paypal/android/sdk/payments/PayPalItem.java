// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments.PayPalItem), not rebuilt: one line
// of a payment.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PayPalItem implements Serializable {

    private final String name;
    private final int quantity;
    private final BigDecimal price;
    private final String currency;
    private final String sku;

    public PayPalItem(String name, int quantity, BigDecimal price, String currency, String sku) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.sku = sku;
    }

    /** The sum of price times quantity over the items. */
    public static BigDecimal getItemTotal(PayPalItem[] items) {
        BigDecimal total = BigDecimal.ZERO;
        for (PayPalItem item : items) {
            total = total.add(item.price.multiply(BigDecimal.valueOf(item.quantity)));
        }
        return total;
    }
}
