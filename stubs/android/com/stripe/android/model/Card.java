// Stand-in for the Stripe billing SDK (com.stripe.android.model.Card): a card model.
package com.stripe.android.model;

public final class Card {
    private Card() {
    }
}
