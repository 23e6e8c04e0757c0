/*
 * Lets the shared cart helpers read a screen's booking and update its cart label, cart button and
 * next button.
 */
package no.welralor.fixit.activity.product;

import android.widget.Button;
import android.widget.TextView;

import no.welralor.fixit.model.vo.Booking;

public interface IProductBookingActivity {
    TextView getProductCountLabel();

    Button getProductCartButton();

    Button getNextButton();

    Booking getBooking();

    void updateCart();

}
