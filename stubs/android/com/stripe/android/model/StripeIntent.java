// Stand-in for the Stripe billing SDK (com.stripe.android.model.StripeIntent): the state of a payment.
package com.stripe.android.model;

public interface StripeIntent {
    enum Status {
        RequiresPaymentMethod,
        RequiresConfirmation,
        Succeeded
    }
}
