package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.belvoto.ui.activity.BarcodeActivity;
import com.stripe.android.StripeStandIn;

import no.welralor.fixit.R;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The gift-card area: login and counters, tabs, received cards, barcode, saved payment cards. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1800dp-mdpi")
public class GiftCardsTest {

    static final String MOBILE = "41234567";

    @After
    public void declineAgain() {
        StripeStandIn.paid = false;
    }

    /** Logs in at the salon (home page, tutorial closed) and opens the bottom bar's gift-card tab. */
    static Phone openGiftCards(String salon) {
        return openGiftCards(new Phone(System.out), salon);
    }

    static Phone openGiftCards(Phone phone, String salon) {
        if (salon.startsWith("Klippestua")) {
            Flows.loginExisting(phone, MOBILE, "Oslo", "Klippestua", salon);
        } else { // this profile has no e-mail: the app asks for it first
            Flows.toProfiles(phone, MOBILE, "Vestland", "Hårfin", salon);
            phone.tap("verification_confirmation_button");
            phone.waitFor("Påkrevd informasjon mangler", 15000);
            phone.tap("button1");
            phone.type("profile_contactinfo_email", "nora.nilsen@example.no");
            Flows.finishRegistration(phone);
        }
        closeTutorial(phone);
        phone.tap("button_giftcard");
        phone.waitFor(salon.startsWith("Klippestua") ? "btnBuy" : "noGcServiceView", 15000);
        return phone;
    }

    static void closeTutorial(Phone phone) {
        if (phone.waitFor("button_close_intro", 5000)) {
            phone.tap("button_close_intro");
        }
    }

    /** From the Buy tab: the first offer, its 500 nomination, the receiver, name and greeting; ends on the payment's
     *  new-card form (my saved card from the seed is offered first). */
    static void configure500(Phone phone, String receiver, String name, String greeting) {
        phone.tap("btnBuy");
        phone.waitFor("500", 15000);
        phone.tap("500");
        phone.tap("btnBuy");
        phone.waitFor("submitBtn", 15000);
        phone.type("receiverTv", receiver);
        phone.type("contactNameEt", name);
        phone.type("messageEt", greeting);
        phone.tap("submitBtn");
        phone.waitFor("tv_another_card", 15000);
        phone.tap("tv_another_card");
        phone.waitFor("pk_card_number", 15000);
    }

    /** A new card; the last field completes the form, which pays at once. Ends when the outcome dialog shows. */
    static void typeCard(Phone phone) {
        phone.type("pk_card_number", "4242424242424242");
        phone.type("pk_card_expiry", "12/30");
        phone.type("pk_card_cvv", "123");
        phone.waitFor("message", 15000);
    }

    /** Buys (paid) a 500 card for the receiver, with or without saving the payment card (the box comes checked, as I
     *  have a saved card); ends on the Sent tab. */
    static void buyPaid(Phone phone, String receiver, boolean saveCard) {
        configure500(phone, receiver, "Nora", "Til deg");
        if (!saveCard) {
            phone.tap("ch_save_card");
        }
        StripeStandIn.paid = true;
        typeCard(phone);
        StripeStandIn.paid = false;
        phone.tap("button1");
    }

    /** A card bought for my own number: badge and banner at home count it with the seed's card from another customer;
     *  the banner opens it as new, its info, it opens (the count drops to the seed's card), then its barcode. */
    @Test
    public void receivedCardOpensFromTheBannerAndShowsItsBarcode() {
        Phone phone = openGiftCards("Klippestua Sentrum");
        buyPaid(phone, "+47" + MOBILE, false);
        phone.tap("button_home");
        phone.waitFor("banneGC", 15000);
        assertEquals("2", phone.text("gcBadge"));

        phone.tap("banneGC");
        phone.waitFor("newContent", 15000);
        assertEquals("2", phone.text("gcTabBadge"));
        phone.tap("infoGiftcardIconButton");
        phone.waitFor("closeDialogButton", 15000);
        assertEquals("Bare denne salongen", phone.text("valid_for_info_text"));
        assertEquals("365 dager", phone.text("valid_during_info_text"));
        assertEquals("Velg et beløp og gi bort en behandling.", phone.text("descriptionTextFirst"));
        phone.tap("closeDialogButton");
        phone.tap("newContent");
        for (int i = 0; i < 20 && "2".equals(phone.text("gcTabBadge")); i++) {
            phone.settle(); // the counters are fetched again 2 s after the card is opened
        }
        assertEquals("1", phone.text("gcTabBadge"));
        phone.tap("useBtn");
        phone.waitFor("image", 15000);
        assertEquals(BarcodeActivity.class, phone.top().getClass());
        assertNotNull(((ImageView) phone.find("image")).getDrawable());
    }

    /** A chain without gift cards: the area says so and offers the salon's phone. */
    @Test
    public void salonWithoutGiftCardsShowsItsPhone() {
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        Phone phone = openGiftCards(new Phone(new PrintStream(seen, true)), "Hårfin Bergen sentrum");
        assertEquals("Telefon: 55 12 34 56", phone.text("phoneTextView1"));
        assertEquals("Hårfin Bergen sentrum tilbyr p.t. ikke kjøp av digitale gavekort. "
                + "Vennligst ta kontakt med salongen for kjøp av gavekort.", phone.text("middleTitle1"));
        phone.tap("phoneHolder1");
        assertTrue(seen.toString().contains("intent for another app: android.intent.action.DIAL tel:55 12 34 56"));
    }

    /** My sent card from the seed, not opened yet: the Sent tab lists it under the "new" section's header. */
    @Test
    public void sentCardIsListedUnderItsSectionHeader() {
        Phone phone = openGiftCards("Klippestua Sentrum");
        phone.tap("Sendt");
        phone.waitFor("Kari", 15000);
        assertNotNull(phone.find("Nye gavekort"));
    }

    /** A card saved while paying is listed under the profile menu's payment cards, after the seed's, and can be removed. */
    @Test
    public void savedPaymentCardIsListedAndRemoved() {
        Phone phone = openGiftCards("Klippestua Sentrum");
        buyPaid(phone, "+4798765431", true);
        phone.tap("button_more");
        phone.waitFor("Betalingskort", 15000);
        phone.tap("Betalingskort");
        phone.waitFor("btn_remove", 15000);
        assertEquals("**** **** **** 4444", phone.text("tv_card"));
        View saved = (View) phone.find("**** **** **** 4242").getParent();
        saved.findViewById(R.id.btn_remove).performClick();
        Flows.until(phone, () -> phone.find("**** **** **** 4242") == null);
        assertNull(phone.find("**** **** **** 4242"));
        assertEquals("**** **** **** 4444", phone.text("tv_card"));
    }
}
