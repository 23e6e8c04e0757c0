// Stand-in for the Stripe billing SDK (com.stripe.android.model.PaymentIntent): a payment and its status.
package com.stripe.android.model;

public final class PaymentIntent implements StripeIntent {

    private final String clientSecret;
    private final Status status;
    private final Error lastPaymentError;

    /**
     * A public constructor that turns a message into an Error, which the SDK does not offer;
     * Stripe.onPaymentResult builds intents with it.
     */
    public PaymentIntent(String clientSecret, Status status, String errorMessage) {
        this.clientSecret = clientSecret;
        this.status = status;
        this.lastPaymentError = errorMessage == null ? null : new Error(errorMessage);
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public Status getStatus() {
        return status;
    }

    public boolean requiresConfirmation() {
        return status == Status.RequiresConfirmation;
    }

    public Error getLastPaymentError() {
        return lastPaymentError;
    }

    public static final class Error {
        private final String message;

        Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
