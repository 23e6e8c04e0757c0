// Stand-in for the Stripe billing SDK (com.stripe.android.model.PaymentMethodCreateParams): the card, billing details and metadata of a new payment method.
package com.stripe.android.model;

import java.util.Map;

/**
 * Kept in Stripe's static map under the id that createPaymentMethod hands out, so webhookBody can
 * later read the card number, the expiry and the metadata save entry; for example, number
 * 4242424242424242 gives brand visa and last4 4242.
 */
public final class PaymentMethodCreateParams {

    private final Card card;
    private final PaymentMethod.BillingDetails billingDetails;
    private final Map<String, String> metadata;

    private PaymentMethodCreateParams(Card card, PaymentMethod.BillingDetails billingDetails, Map<String, String> metadata) {
        this.card = card;
        this.billingDetails = billingDetails;
        this.metadata = metadata;
    }

    public static PaymentMethodCreateParams create(Card card, PaymentMethod.BillingDetails billingDetails,
                                                   Map<String, String> metadata) {
        return new PaymentMethodCreateParams(card, billingDetails, metadata);
    }

    public Card getCard() {
        return card;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public static final class Card {
        private final String number;
        private final String cvc;
        private final Integer expiryMonth;
        private final Integer expiryYear;

        private Card(String number, String cvc, Integer expiryMonth, Integer expiryYear) {
            this.number = number;
            this.cvc = cvc;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
        }

        public String getNumber() {
            return number;
        }

        public Integer getExpiryMonth() {
            return expiryMonth;
        }

        public Integer getExpiryYear() {
            return expiryYear;
        }

        public static final class Builder {
            private String number;
            private String cvc;
            private Integer expiryMonth;
            private Integer expiryYear;

            public Builder setNumber(String number) {
                this.number = number;
                return this;
            }

            public Builder setCvc(String cvc) {
                this.cvc = cvc;
                return this;
            }

            public Builder setExpiryMonth(Integer expiryMonth) {
                this.expiryMonth = expiryMonth;
                return this;
            }

            public Builder setExpiryYear(Integer expiryYear) {
                this.expiryYear = expiryYear;
                return this;
            }

            public Card build() {
                return new Card(number, cvc, expiryMonth, expiryYear);
            }
        }
    }
}
