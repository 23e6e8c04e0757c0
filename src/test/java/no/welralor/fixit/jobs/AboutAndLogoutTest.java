/*
 * Drives the app on a Robolectric host through logging out and the about screen. Each test first
 * logs in an existing number or registers a new one through Flows, then taps labels and view ids
 * on a Phone, waits with Flows helpers until the expected screen or dialog shows, and finally
 * checks the top activity and the application's registration state. Resetting branches on whether
 * the customer has booked visits: with visits it offers My visits, without them it unregisters.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.activity.appointment.AppointmentListActivity;
import no.welralor.fixit.activity.verification.VerificationIntroActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Log out and "Om appen": version, clear cache, reset (home-and-profile A.17, A.18). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AboutAndLogoutTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets a fresh Phone.
     */
    private final Phone phone = new Phone(System.out);

    @Test
    public void logOutFromTheProfileMenuGoesBackToTheIntro() {
        Flows.loginExisting(phone, "41234567");
        phone.tap("Mer");
        Flows.await(phone, "Logg ut");
        phone.tap("Logg ut");
        Flows.until(phone, () -> phone.top() instanceof VerificationIntroActivity);
        // Checks the exact class after the wait, since instanceof would also accept a subclass.
        assertEquals(VerificationIntroActivity.class, phone.top().getClass());
        assertFalse(FixITCoreApplication.isRegistered());
    }

    @Test
    public void aboutShowsTheVersionAndResetWithAnUpcomingVisitOffersMyVisits() {
        Flows.loginExisting(phone, "41234567");
        phone.tap("Mer");
        Flows.await(phone, "Om appen");
        phone.tap("Om appen");
        Flows.await(phone, "about_version_text");
        // The version text must match exactly, including the build number in brackets.
        assertEquals("Versjon 1.9.3 (283)", phone.text("about_version_text"));
        phone.tap("about_delete_cache_button");
        phone.tap("about_reset_button");
        Flows.until(phone, () -> phone.dialog() != null);
        // This prompt only appears for a customer with booked visits, which the logged-in existing
        // customer has.
        assertNotNull(phone.find("Du har bestilte timer. Vil du se dem før du nullstiller appen?"));
        phone.tap("Mine besøk");
        Flows.until(phone, () -> phone.top() instanceof AppointmentListActivity);
        assertEquals(AppointmentListActivity.class, phone.top().getClass());
        // Choosing My visits instead of resetting leaves the same customer id in place.
        assertEquals("50001", FixITCoreApplication.getCustomerID()); // nothing reset
    }

    @Test
    public void resetWithoutVisitsUnregistersAndResetsTheApp() {
        // A newly registered customer has no booked visits, so reset offers the Nullstill
        // confirmation instead of the My visits prompt.
        Flows.registerNew(phone, "48100007", "Oslo", "Klippestua", "Klippestua Majorstuen");
        phone.tap("Mer");
        Flows.await(phone, "Om appen");
        phone.tap("Om appen");
        Flows.await(phone, "about_reset_button");
        phone.tap("about_reset_button");
        Flows.until(phone, () -> phone.dialog() != null);
        phone.tap("Nullstill");
        Flows.until(phone, () -> phone.top() instanceof VerificationIntroActivity);
        // Confirming the reset must unregister the app as well as return to the intro screen.
        assertFalse(FixITCoreApplication.isRegistered());
        assertEquals(VerificationIntroActivity.class, phone.top().getClass());
    }
}
