/*
 * Walks the first-run paths of the app from a fresh launch on a tall screen: the intro,
 * registration of a new mobile, log-in on a known one, wrong input, salon search and gift-card
 * links. Actions go through the Phone helper and the shared Flows steps. Tests assert on the class
 * of the activity on top, on view texts and on the requests TestBackend recorded. Request lists
 * are usually counted before an action, so that only the requests that action caused are checked.
 * The two clipboard tests place a gift-card link and check that its number, salon and hash are
 * used, and that a registered customer sees the offer once per hash.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.activity.profile.ProfileChainActivity;
import no.welralor.fixit.activity.register.RegisterChainActivity;
import no.welralor.fixit.activity.verification.VerificationDetailActivity;
import no.welralor.fixit.activity.verification.VerificationMobileActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** First start, registration of a new mobile, log-in on a known one, salon search, a gift-card link (home-and-profile A.1, A.2, A.21). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class RegistrationTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own Phone.
     */
    private final Phone phone = new Phone(System.out);

    @Test
    public void introSwipesThroughThreePagesAndStartAsksForTheMobile() {
        phone.launch();
        // The intro is done loading once its start button text can be found.
        Flows.await(phone, "Kom i gang");
        ViewPager pager = (ViewPager) phone.find("viewPager");
        // The intro pager has exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());
        // Passing false jumps to the last page (index 2) without the scroll animation, so no
        // animation frames need to run.
        pager.setCurrentItem(2, false); // two swipes
        phone.settle();
        // This text is shown only on the last intro page.
        assertNotNull(phone.find("Nyheter og tilbud"));
        phone.tap("Kom i gang");
        assertEquals(VerificationMobileActivity.class, phone.top().getClass());
    }

    @Test
    public void newMobileGetsANewProfileAtThePickedSalonAndTheHomePage() {
        // The mobile number is one the backend does not know yet, so registration creates a new
        // profile at the picked salon.
        Flows.registerNew(phone, "48100001", "Oslo", "Klippestua", "Klippestua Majorstuen");
        assertEquals("Klippestua Majorstuen", phone.text("salon_title_text_view"));
        String created = TestBackend.to("CreateCustomer").get(0).body;
        // The CreateCustomer body must hold the first name typed during registration, the mobile
        // and 102. The gift-card link test below pairs 102 with the salon picked here.
        assertTrue(created, created.contains("\"Kari\"") && created.contains("48100001") && created.contains("102"));
        assertTrue(FixITCoreApplication.isRegistered());
    }

    @Test
    public void knownMobileLogsInWithItsExistingProfile() {
        // Counted before log-in, so equal counts afterwards show that logging in created no new
        // profile.
        int created = TestBackend.to("CreateCustomer").size();
        Flows.loginExisting(phone, "41234567");
        assertEquals("Klippestua Sentrum", phone.text("salon_title_text_view"));
        assertEquals("50001", FixITCoreApplication.getCustomerID());
        assertEquals(created, TestBackend.to("CreateCustomer").size());
    }

    @Test
    public void malformedMobileAndWrongCodeShowTheirMessages() {
        phone.launch();
        Flows.await(phone, "Kom i gang");
        phone.tap("Kom i gang");
        // The app rejects this number as a mobile, shows the invalid-number dialog and stays on
        // the mobile screen.
        phone.type("verification_mobile_field", "51234567");
        phone.tap("verification_mobile_next_button");
        assertNotNull(phone.find("Ugyldig mobilnummer"));
        assertEquals(VerificationMobileActivity.class, phone.top().getClass());
        // Dismisses the dialog so that the same screen can take a valid number.
        phone.tap("OK");

        phone.type("verification_mobile_field", "48100002");
        phone.tap("verification_mobile_next_button");
        Flows.pickSalon(phone, "Vestland", "Hårfin", "Hårfin Bergen sentrum");
        Flows.await(phone, "verification_detail_code_field");
        // The code the backend sent by SMS is read back and a different one is typed, so the entry
        // is sure to be wrong: if 0000 was sent, 1111 is typed, and otherwise 0000.
        String code = TestBackend.booking.lastSmsCode("48100002");
        phone.type("verification_detail_code_field", code.equals("0000") ? "1111" : "0000");
        phone.tap("verification_detail_button");
        // A wrong code keeps the detail screen on top and shows the error text under it.
        assertEquals(VerificationDetailActivity.class, phone.top().getClass());
        assertNotNull(phone.find("Feil kode. Sjekk SMS-en og prøv igjen."));
    }

    @Test
    public void searchListsTheSalonsMatchingTheText() {
        phone.launch();
        Flows.await(phone, "Kom i gang");
        phone.tap("Kom i gang");
        phone.tap("verification_mobile_next_button"); // no number: straight to the salon picker
        Flows.await(phone, "register_chain_search_text");
        assertEquals(RegisterChainActivity.class, phone.top().getClass());
        // Typing into the search field alone starts the search; no button is tapped.
        phone.type("register_chain_search_text", "bergen");
        Flows.await(phone, "Hårfin Bergen sentrum");
        // A salon whose name does not contain the search text is no longer listed.
        assertEquals(null, phone.find("Klippestua Sentrum"));
        // The newest GetSitesBySearch request must carry the typed text in its path or query.
        assertTrue(TestBackend.to("GetSitesBySearch").get(TestBackend.to("GetSitesBySearch").size() - 1).pathAndQuery.contains("bergen"));
    }

    @Test
    public void giftCardLinkOnTheClipboardStartsRegistrationWithTheLinksNumber() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link's phoneNumber is +4748100003, percent-encoded. The mobile field later shows it
        // without the +47 prefix.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "minfrisor://giftcard?chainId=1&chainName=Klippestua&siteId=102"
                + "&siteName=Klippestua%20Majorstuen&userName=Ola&phoneNumber=%2B4748100003&giftCardHash=h48100003"));
        phone.launch();
        Flows.await(phone, "Kom i gang");
        // Only activities of this test's application are counted, and the single one must be in
        // the STOPPED stage.
        assertEquals(1, ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED).stream()
                .filter(a -> a.getApplication() == RuntimeEnvironment.getApplication()).count()); // one intro, on MainActivity
        phone.tap("Kom i gang");
        assertEquals(VerificationMobileActivity.class, phone.top().getClass());
        // The mobile field is prefilled from the link before anything is typed.
        assertEquals("48100003", ((TextView) phone.find("verification_mobile_field")).getText().toString());
        phone.tap("verification_mobile_next_button");
        // A different salon from the link's is picked on purpose, so the last check can show that
        // the link's site wins.
        Flows.pickSalon(phone, "Oslo", "Klippestua", "Klippestua Sentrum");
        Flows.await(phone, "verification_detail_code_field");
        phone.type("verification_detail_code_field", TestBackend.booking.lastSmsCode("48100003"));
        phone.tap("verification_detail_button");
        Flows.await(phone, "verification_confirmation_button");
        phone.tap("verification_confirmation_button");
        Flows.await(phone, "profile_contactinfo_firstname");
        phone.type("profile_contactinfo_firstname", "Ola");
        phone.type("profile_contactinfo_lastname", "Link");
        phone.type("profile_contactinfo_email", "ola@example.no");
        Flows.finishRegistration(phone);
        assertEquals("Klippestua Majorstuen", phone.text("salon_title_text_view")); // the link's salon, not the picked one
    }

    @Test
    public void giftCardLinkOnTheClipboardOffersARegisteredCustomerTheGiftCardOnceAndItsButtonOpensTheLinksChain() {
        Flows.loginExisting(phone, "41234567"); // Klippestua Sentrum, chain 1
        // The link points at chain 2 and carries the mobile that is logged in, with its own
        // gift-card hash.
        String link = "minfrisor://giftcard?chainId=2&chainName=H%C3%A5rfin&siteId=201&siteName=H%C3%A5rfin%20Bergen%20sentrum"
                + "&userName=Nora&phoneNumber=%2B4741234567&giftCardHash=h41234567";
        phone.clip(link);
        // Putting the link on the clipboard is enough for the running app to show the offer.
        Flows.await(phone, "congratsSalonTv");
        assertEquals("Du har fått et gavekort hos Hårfin", phone.text("congratsSalonTv"));
        // The hash is stored once the offer is shown; this stored hash is what keeps the same link
        // from being offered again.
        assertTrue(FixITCoreApplication.getGiftcardHashes().contains("h41234567"));
        phone.tap("buttonOk");
        assertEquals(ProfileChainActivity.class, phone.top().getClass());
        // The chain screen is opened with chain 2 in its auto-switch extra, and the chain's salon
        // is listed.
        assertEquals("2", phone.top().getIntent().getStringExtra(ProfileChainActivity.EXTRA_AUTOSWITCH_CHAIN_ID));
        Flows.await(phone, "Hårfin Bergen sentrum");
        phone.back();
        phone.tap("buttonCancel"); // the dialog stays under the chain screen
        // The same link is placed again, and the More tab and back make the home page come to the
        // front.
        phone.clip(link);
        phone.tap("Mer");
        phone.back();
        // The salon did not change, and the offer view is absent.
        assertEquals("Klippestua Sentrum", phone.text("salon_title_text_view"));
        assertNull(phone.find("congratsSalonTv")); // once for the hash
    }
}
