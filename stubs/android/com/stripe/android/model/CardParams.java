// Stand-in for the Stripe billing SDK (com.stripe.android.model.CardParams): card details for a card source.
package com.stripe.android.model;

public final class CardParams {

    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;

    public CardParams(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}
