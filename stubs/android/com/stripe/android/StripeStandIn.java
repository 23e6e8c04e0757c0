// Switch of the Stripe billing stand-in (not part of the SDK): payments are declined unless test code sets paid.
package com.stripe.android;

/**
 * Only test code sets paid to true; then confirmed payments succeed and are reported to the gift
 * card server's /stripe/webhook.
 */
public final class StripeStandIn {

    public static volatile boolean paid = false;

    private StripeStandIn() {
    }
}
