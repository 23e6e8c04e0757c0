// Stand-in for the Stripe billing SDK (com.stripe.android.model.ConfirmPaymentIntentParams): what to confirm a payment with.
package com.stripe.android.model;

/**
 * Holds only a payment method id, which is null when made by create, and a client secret.
 */
public final class ConfirmPaymentIntentParams {

    private final String paymentMethodId;
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String paymentMethodId, String clientSecret) {
        this.paymentMethodId = paymentMethodId;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams create(String clientSecret) {
        return new ConfirmPaymentIntentParams(null, clientSecret);
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodId, clientSecret);
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
