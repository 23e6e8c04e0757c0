/*
 * Exercises changing the home salon and editing the customer's list of salons, on a tall screen.
 * Two tests move a logged-in chain-1 customer to a chain-2 salon through switchToHaarfinBergen.
 * What follows depends on whether a conditions date is already stored: without one the conditions
 * page appears, and with one the consents page follows. The other two tests register a new mobile,
 * then add or remove salons. They check the AddToMySalons and RemoveFromMySalons bodies and, for
 * the last salon, the warning and the chain picker.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.register.RegisterChainActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Switch salon and manage "Mine salonger" (home-and-profile A.4, A.2 in add mode, A.1 step 5 conditions). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SalonsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own Phone.
     */
    private final Phone phone = new Phone(System.out);

    @Test
    public void switchingToASalonOfAnotherChainPicksItsProfileAndAsksForTheConditions() {
        Flows.loginExisting(phone, "41234567");
        switchToHaarfinBergen();
        // No conditions date was set in this test, so after the switch the conditions page comes
        // before the home page.
        Flows.await(phone, "register_conditions_text");
        phone.tap("Godta");
        // The home page is ready when it shows the prompt to edit the profile.
        Flows.until(phone, () -> phone.find("Rediger profilen din") != null);
        assertEquals("Hårfin Bergen sentrum", ((TextView) phone.top().findViewById(R.id.salon_title_text_view)).getText().toString());
        assertNotNull(phone.find("Rediger profilen din")); // that profile has no e-mail
        // The app's current chain is now 2, the chain of the picked salon.
        assertEquals(2, no.welralor.fixit.FixITCoreApplication.getChainID());
    }

    /** From the home page: the salon picker, Hårfin Bergen sentrum (chain 2), the mobile's profile in that chain. */
    private void switchToHaarfinBergen() {
        // Opens the salon picker from the home page; the caller must already be on the home page.
        phone.tap("change_salon_image_view");
        // The target salon appears in the picker only after the list has loaded.
        Flows.await(phone, "Hårfin Bergen sentrum");
        phone.tap("Hårfin Bergen sentrum");
        phone.tap("actionButtonRight"); // Lagre
        Flows.await(phone, "verification_confirmation_button");
        phone.tap("verification_confirmation_button"); // the mobile's profile in that chain
    }

    @Test
    public void switchingToASalonOfAnotherChainWithTheConditionsAcceptedGoesToTheConsents() {
        Flows.loginExisting(phone, "41234567");
        // With a conditions date already stored, the switch skips the conditions page and goes
        // straight to the consents, where selectAllSwitch is awaited.
        no.welralor.fixit.FixITCoreApplication.setAppConditionsDate("01.01.2024"); // the stand-in's conditions, accepted before
        switchToHaarfinBergen();
        Flows.await(phone, "selectAllSwitch");
        phone.tap("actionButtonRight");
        Flows.await(phone, "register_confirmation_button");
        phone.tap("register_confirmation_button");
        Flows.until(phone, () -> phone.find("Rediger profilen din") != null); // that profile has no e-mail
        assertEquals("Hårfin Bergen sentrum", ((TextView) phone.top().findViewById(R.id.salon_title_text_view)).getText().toString());
        assertEquals(2, no.welralor.fixit.FixITCoreApplication.getChainID());
    }

    @Test
    public void addingASalonSwitchesToItAndRemovingItKeepsTheOther() {
        Flows.registerNew(phone, "48100005", "Oslo", "Klippestua", "Klippestua Majorstuen");
        // Opens the salon list of a customer who has exactly one salon.
        phone.tap("change_salon_image_view");
        Flows.await(phone, "Legg til");
        // Legg til opens the same salon picker as registration, here used to add a salon.
        phone.tap("Legg til");
        Flows.pickSalon(phone, "Oslo", "Klippestua", "Klippestua Sentrum");
        // Adding a salon goes through the consents and a confirmation, as registration does.
        Flows.await(phone, "selectAllSwitch");
        phone.tap("actionButtonRight");
        Flows.await(phone, "register_confirmation_button");
        phone.tap("register_confirmation_button");
        // The home page title changes only after the add has gone through, so the test waits for
        // it instead of reading it at once.
        Flows.until(phone, () -> "Klippestua Sentrum".equals(phone.text("salon_title_text_view")));
        assertEquals("Klippestua Sentrum", phone.text("salon_title_text_view"));
        // Any AddToMySalons request naming site 101 is accepted, whatever its position in the
        // list.
        assertTrue(TestBackend.to("AddToMySalons").stream().anyMatch(r -> r.body.contains("101")));

        phone.tap("change_salon_image_view");
        Flows.await(phone, "Klippestua Majorstuen");
        phone.tap("Klippestua Majorstuen");
        // With two salons listed, removing one needs no confirmation.
        phone.tap("Fjern");
        // The removed salon leaves the list only after the removal has run.
        Flows.until(phone, () -> phone.find("Klippestua Majorstuen") == null);
        assertNotNull(phone.find("Klippestua Sentrum"));
        // Site 102 must appear in a RemoveFromMySalons body.
        assertTrue(TestBackend.to("RemoveFromMySalons").stream().anyMatch(r -> r.body.contains("102")));
    }

    @Test
    public void removingTheLastSalonWarnsAndOpensTheChainPicker() {
        Flows.registerNew(phone, "48100006", "Oslo", "Klippestua", "Klippestua Majorstuen");
        phone.tap("change_salon_image_view");
        Flows.await(phone, "Klippestua Majorstuen");
        phone.tap("Klippestua Majorstuen");
        // Here the salon is the only one, so the app first shows the warning below.
        phone.tap("Fjern");
        assertNotNull(phone.find("Du fjerner nå siste salong fra listen. Om denne fjernes må du registrere deg på nytt."));
        phone.tap("Bekreft");
        // After confirming, the app leaves the salons and waits on the chain picker to register
        // again.
        Flows.until(phone, () -> phone.top() instanceof RegisterChainActivity);
        assertEquals(RegisterChainActivity.class, phone.top().getClass());
    }
}
