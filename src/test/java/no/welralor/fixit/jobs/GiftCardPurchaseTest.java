package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.Spinner;
import android.widget.TextView;

import com.stripe.android.StripeStandIn;

import no.welralor.fixit.activity.giftcard.GiftCardConfigActivity;
import no.welralor.fixit.activity.giftcard.GiftCardsActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Buying a gift card: offer, configure, pay; the billing stand-in declines unless a test sets it to paid. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1800dp-mdpi")
public class GiftCardPurchaseTest {

    @After
    public void declineAgain() {
        StripeStandIn.paid = false;
    }

    /** Offer 500 -> receiver, name, greeting -> new card: declined and said so; paid on the next try -> Sent tab. */
    @Test
    public void boughtCardIsDeclinedThenPaidAndShowsOnTheSentTab() {
        Phone phone = GiftCardsTest.openGiftCards("Klippestua Sentrum");
        GiftCardsTest.configure500(phone, "+4798765432", "Ola", "Gratulerer!");
        assertNotNull(phone.find("Ola, +4798765432"));
        assertEquals("500 ", phone.text("priceToPay"));

        GiftCardsTest.typeCard(phone);
        assertEquals("Betalingen ble avvist.", phone.text("message"));
        phone.tap("button1");

        StripeStandIn.paid = true;
        phone.tap("activity_payment_card_btn");
        assertNotNull(phone.find("Gavekortet er kjøpt"));
        phone.tap("button1");
        assertEquals(GiftCardsActivity.class, phone.top().getClass());
        assertEquals("Ola", phone.text("data4"));
        assertEquals("Kjøpt", phone.text("data3Label"));
    }

    /** Gift cards at Klippestua Sentrum: the 500 kr offer, then its configure screen. */
    static Phone toConfigureScreen() {
        Phone phone = GiftCardsTest.openGiftCards("Klippestua Sentrum");
        phone.tap("btnBuy");
        phone.waitFor("500", 15000);
        phone.tap("500");
        phone.tap("btnBuy");
        phone.waitFor("submitBtn", 15000);
        return phone;
    }

    /** The configure screen's saved state (its delivery moment too) reads back from a parcel, as when the system
     *  brings the screen back after it was put away. */
    @Test
    public void configureScreenStateReadsBackFromAParcel() {
        Phone phone = toConfigureScreen();
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(phone.top(), state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(GiftCardConfigActivity.class.getClassLoader());
        assertNotNull(restored.getParcelable("timeDateKey"));
        parcel.recycle();
    }

    /** No receiver: the field's message; a number without country prefix: the server's dialog puts the prefix on. */
    @Test
    public void receiverNumberIsCheckedAndGetsItsCountryPrefix() {
        Phone phone = toConfigureScreen();
        phone.tap("submitBtn");
        assertNotNull(((TextView) phone.find("receiverTv")).getError());

        phone.type("receiverTv", "98765432");
        phone.tap("submitBtn");
        phone.waitFor("btnContinue", 15000);
        assertEquals("Nummeret 98765432 mangler landskode. Velg land.", phone.text("errorText"));
        ((Spinner) phone.find("prefixSp")).setSelection(1); // the user picks the first country, Norge (+47)
        phone.tap("btnContinue");
        assertEquals(GiftCardConfigActivity.class, phone.top().getClass());
        assertEquals("+4798765432", phone.text("receiverTv"));
    }
}
