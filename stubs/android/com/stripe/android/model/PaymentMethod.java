// Stand-in for the Stripe billing SDK (com.stripe.android.model.PaymentMethod): a created payment method.
package com.stripe.android.model;

public final class PaymentMethod {

    private final String id;

    /**
     * Holds only an id, and Stripe.createPaymentMethod makes one for each call without any card
     * data.
     */
    public PaymentMethod(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static final class BillingDetails {
        private final String name;

        private BillingDetails(String name) {
            this.name = name;
        }

        public static final class Builder {
            private String name;

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails(name);
            }
        }
    }
}
