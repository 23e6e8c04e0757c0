/*
 * Runs the visits screens end to end under Robolectric through the Phone helper. Each test logs in
 * with Flows, opens the visits list from the profile menu with myVisits, picks a row with open,
 * and then checks the screens, the requests TestBackend recorded, and the
 * CalendarTest.PhoneCalendar stub. The setup resets the default time zones and the stub's static
 * maps. It then registers the stub as the calendar provider and builds a Phone whose printed
 * output goes both to the in-memory screen buffer and to System.out. The tests filter visits by
 * how many days away they are (days), so the outcome depends on the wall clock and on the visits
 * the backend is seeded with.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.ListView;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.appointment.AppointmentCancelActivity;
import no.welralor.fixit.activity.appointment.AppointmentListActivity;
import no.welralor.fixit.activity.appointment.AppointmentPagerActivity;
import no.welralor.fixit.activity.appointment.AppointmentPointsActivity;
import no.welralor.fixit.activity.profile.CustomerProgramActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;
import no.welralor.fixit.model.vo.Appointment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Predicate;

/**
 * My visits (list, details pager, bonus points) and cancelling a visit. Nora (41234567, customer 50001, a member of the
 * benefit program) has a visit in a week and two past ones (30 days ago with a product, 75 days ago); Emma (41234568,
 * customer 50003, no program) has visits with Ingrid in about 3 hours (inside the 24-hour cancel deadline), in 10 and in
 * 14 days.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class MyVisitsTest {

    /**
     * Collects every byte the Phone prints, so a test can search the output as text;
     * tooLateToCancelAsksToCallTheSalon looks in it for the DIAL intent line.
     */
    final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    Phone phone;

    @Before
    public void norwegianPhone() {
        // Both the java.util and the Joda default zones are set, so days() and the app's date
        // handling use Oslo time whatever zone the host machine is in.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Oslo"));
        org.joda.time.DateTimeZone.setDefault(org.joda.time.DateTimeZone.forID("Europe/Oslo"));
        // The stub's maps are static and outlive a test. Without this, the event with id 1 put by
        // cancelInTimeRemovesTheCalendarEventAndGoesHome could still be there, and its isEmpty
        // check would lose its meaning.
        CalendarTest.PhoneCalendar.calendars.clear();
        CalendarTest.PhoneCalendar.events.clear();
        // Registers the stub under the "com.android.calendar" authority, so the app's calendar
        // queries and deletes reach the static maps.
        Robolectric.setupContentProvider(CalendarTest.PhoneCalendar.class, "com.android.calendar");
        // The PrintStream flushes automatically, and each byte is copied to both the buffer and
        // the console.
        phone = new Phone(new PrintStream(new java.io.OutputStream() { // the screen, also to the test's output
            @Override public void write(int b) {
                screen.write(b);
                System.out.write(b);
            }
        }, true));
    }

    /** Logs in and opens "Mine besøk" from the profile menu ("Mer"). */
    void myVisits(String mobile) {
        // Waiting for "Favorittfrisør" shows that the profile menu has loaded before
        // ProfileTest.row scans its list.
        Flows.loginExisting(phone, mobile);
        phone.tap("Mer");
        Flows.await(phone, "Favorittfrisør");
        ProfileTest.row(phone, "Mine besøk");
        Flows.await(phone, "list_view");
        // The list fills only after the visits load. Waiting for a section header keeps open()
        // from scanning an empty adapter.
        Flows.until(phone, () -> phone.find("Historikk") != null || phone.find("Kommende bestillinger") != null);
    }

    /** Days from now to the visit (negative: past). */
    static long days(Appointment a) {
        // The gap in milliseconds is divided by 86,400,000 and rounded to the nearest day. A visit
        // 3 hours ahead gives 0.125, which becomes 0; 10 days ahead gives 10; 30 days ago gives
        // -30.
        return Math.round((a.getDate().getTime() - System.currentTimeMillis()) / 86_400_000.0);
    }

    /** Taps the row of the visit the predicate picks. */
    Appointment open(Predicate<Appointment> which) {
        // Scans the adapter's items rather than the visible rows. Because of the instanceof check,
        // any item that is not an Appointment, such as a header, is passed over.
        ListView list = (ListView) phone.find("list_view");
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Appointment && which.test((Appointment) item)) {
                // setSelection scrolls the row into view, and settle lets layout run. After that,
                // getChildAt(i - getFirstVisiblePosition()) turns the adapter position into the
                // on-screen child; for a row still off screen it could return null.
                list.setSelection(i);
                phone.settle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                phone.settle();
                // Returns the picked visit so the caller can match its appointment id against
                // backend requests or pager pages.
                return (Appointment) item;
            }
        }
        // The test fails if no visit matches the predicate.
        throw new AssertionError("no such visit in the list");
    }

    @Test
    public void myVisitsListReceiptAndBonusPoints() {
        myVisits("41234567");
        assertNotNull(phone.find("Kommende bestillinger"));
        assertNotNull(phone.find("Historikk"));
        assertEquals("Fordelskunde", phone.text("appointment_list_customer_program_text"));
        assertEquals("306", phone.text("appointment_list_bonus_text")); // 150 + 5 % of the two finished visits
        open(a -> a.getHistory() && days(a) > -50); // 30 days ago: two treatments and a shampoo
        Flows.await(phone, "appointment_pager_item_list");
        assertEquals(AppointmentPagerActivity.class, phone.top().getClass());
        assertEquals("Kvittering", phone.text("appointment_pager_item_booking_list_header_title"));
        assertNotNull(phone.find("Fuktighetsgivende sjampo 250 ml"));
        assertNotNull(phone.find("SUM"));
        // The receipt's own bonus shows on the page for that single visit, separate from the 306
        // total on the list.
        assertEquals("120", phone.text("appointment_pager_item_bonus_text"));
        phone.back();
        // Tapping the list footer opens the points screen, whose header total must equal the
        // list's total.
        phone.tap("appointment_list_bonus_footer_container");
        Flows.await(phone, "appointment_points_list_header_sum");
        assertEquals(AppointmentPointsActivity.class, phone.top().getClass());
        assertEquals("306", phone.text("appointment_points_list_header_sum"));
        assertEquals(3, ((ListView) phone.find("list_view")).getCount()); // the header and the two finished visits
        assertNotNull(phone.find("120 opptjent 0 benyttet 120 igjen"));
    }

    @Test
    public void pointsOpenedFromAReceiptTurnThePagerToThePickedVisit() {
        myVisits("41234567");
        // The same 30-days-ago visit as in the first test. Here the points screen is reached from
        // that visit's receipt instead of from the list footer.
        open(a -> a.getHistory() && days(a) > -50);
        Flows.await(phone, "appointment_pager_item_bonus_layout_container");
        phone.tap("appointment_pager_item_bonus_layout_container");
        Flows.await(phone, "appointment_points_list_header_sum");
        ListView points = (ListView) phone.find("list_view");
        // Position 0 is the header, so position 2 is the second of the two finished visits.
        Appointment older = (Appointment) points.getItemAtPosition(2);
        // Passes child index 2, which matches adapter position 2 only while the list is
        // unscrolled; the tall screen set by @Config keeps all three rows on screen.
        points.performItemClick(points.getChildAt(2), 2, 2);
        phone.settle();
        assertEquals(AppointmentPagerActivity.class, phone.top().getClass());
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) phone.find("pager");
        // The pager's current page index points into the static
        // AppointmentPagerActivity.appointments list, so this checks that the page shown is the
        // visit that was tapped.
        assertEquals(older, AppointmentPagerActivity.appointments.get(pager.getCurrentItem()));
        phone.back();
        assertEquals(AppointmentListActivity.class, phone.top().getClass()); // one pager, not two
    }

    @Test
    public void withoutAProgramTheFooterOffersToJoin() {
        // This customer is not in the benefit program, so the list footer offers to join instead
        // of showing points.
        myVisits("41234568");
        assertNull(phone.find("appointment_list_bonus_container")); // no points
        phone.tap("Bli med i fordelsprogrammet");
        Flows.await(phone, "customer_program_yes_button");
        assertEquals(CustomerProgramActivity.class, phone.top().getClass());
        assertEquals("Tjen 5 % bonus på alle behandlinger og produkter.", phone.text("customer_program_text"));
    }

    @Test
    public void aNewCustomerIsToldThereAreNoVisits() {
        // A freshly registered mobile has no visits, so the empty title shows instead of the list.
        Flows.registerNew(phone, "48200001", "Oslo", "Klippestua", "Klippestua Sentrum");
        phone.tap("Mer");
        Flows.await(phone, "Favorittfrisør");
        ProfileTest.row(phone, "Mine besøk");
        Flows.await(phone, "title_empty_mine_besok");
        assertEquals("Du har ingen besøk hos\nKlippestua Sentrum", phone.text("title_empty_mine_besok"));
    }

    @Test
    public void cancelInTimeRemovesTheCalendarEventAndGoesHome() {
        myVisits("41234568");
        // Gives the stub a calendar with id 7 before the cancel runs.
        CalendarTest.PhoneCalendar.calendars.put(7L, "Privat");
        Appointment visit = open(a -> !a.getHistory() && days(a) > 5 && days(a) < 14); // 10 days ahead, moved to a day Ingrid works
        // the visit was put in the phone's calendar when it was booked
        CalendarTest.PhoneCalendar.events.put(1L, new ContentValues());
        // Links this visit to event 1 through the "CalendarEvent_<id>" setting. The asserts at the
        // end check that cancelling deletes both the event and the setting.
        FixITCoreApplication.getSettings().edit().putLong("CalendarEvent_" + visit.getAppointmentID(), 1L).commit();
        Flows.await(phone, "appointment_pager_item_cancel_button");
        phone.tap("appointment_pager_item_cancel_button");
        Flows.await(phone, "appointment_cancel_button");
        assertEquals(AppointmentCancelActivity.class, phone.top().getClass());
        assertEquals("Avbestilling", phone.text("appointment_cancel_header"));
        assertEquals("Avbestill timen", phone.text("appointment_cancel_button"));
        phone.tap("appointment_cancel_button");
        Flows.until(phone, () -> phone.top() instanceof MainActivity);
        assertEquals(MainActivity.class, phone.top().getClass());
        // Exactly one CancelAppointment request must carry this visit's id in its JSON body.
        assertEquals(1, TestBackend.to("CancelAppointment").stream().filter(r -> r.body.contains("\"appointmentid\":\"" + visit.getAppointmentID() + "\"")).count());
        assertTrue(CalendarTest.PhoneCalendar.events.isEmpty());
        // The default -1 is returned only when the key has been removed.
        assertEquals(-1, FixITCoreApplication.getSettings().getLong("CalendarEvent_" + visit.getAppointmentID(), -1));
    }

    @Test
    public void aProductOrderHasNoDeadlineAndItsOwnTexts() {
        Flows.loginExisting(phone, "41234568");
        phone.tap("button_products"); // reserve a product for pick-up
        Flows.await(phone, "Varmebeskyttende spray 150 ml");
        phone.tap("Varmebeskyttende spray 150 ml");
        Flows.await(phone, "addBtn");
        phone.tap("addBtn");
        phone.tap("cartBtn");
        phone.tap("fab");
        Flows.await(phone, "product_confirmation_button");
        phone.tap("product_confirmation_button");
        Flows.await(phone, "Lukk");
        phone.tap("Lukk");
        phone.tap("Mer");
        Flows.await(phone, "Favorittfrisør");
        ProfileTest.row(phone, "Mine besøk");
        Flows.await(phone, "list_view");
        Appointment order = open(a -> !a.hasTreatments() && !a.getHistory());
        Flows.await(phone, "appointment_pager_item_cancel_button");
        // A product order gets a pick-up heading instead of the visit heading, and its cancel
        // screen gets product-specific texts.
        assertEquals("Kommende henting", phone.text("appointment_pager_item_booking_list_header_title"));
        phone.tap("appointment_pager_item_cancel_button");
        Flows.await(phone, "appointment_cancel_button");
        assertEquals("Bestillingen kan avbestilles til den er klar for henting.", phone.text("appointment_cancel_text"));
        assertEquals("Avbestill produktene", phone.text("appointment_cancel_button"));
        phone.tap("appointment_cancel_button");
        Flows.until(phone, () -> phone.top() instanceof MainActivity);
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(1, TestBackend.to("CancelAppointment").stream().filter(r -> r.body.contains("\"appointmentid\":\"" + order.getAppointmentID() + "\"")).count());
    }

    @Test
    public void tooLateToCancelAsksToCallTheSalon() {
        myVisits("41234568");
        // Requiring treatments keeps a product-only order, which the cancel screen handles
        // differently, from matching the same-day filter.
        open(a -> !a.getHistory() && a.hasTreatments() && days(a) == 0);
        Flows.await(phone, "appointment_pager_item_cancel_button");
        // Counts the cancel requests beforehand, so the check at the end proves that this tap sent
        // none.
        int cancels = TestBackend.to("CancelAppointment").size();
        phone.tap("appointment_pager_item_cancel_button");
        assertEquals("Ved avbestilling eller endring mindre enn 24 timer før avtale må du ringe direkte til salongen. "
                + "Salongens telefonnummer er: 22 11 22 33", phone.text("message"));
        phone.tap("Ring salongen");
        // The Phone prints intents meant for other apps. The buffer is passed as the assert
        // message, so a failure shows the whole output.
        assertTrue(screen.toString(), screen.toString().contains("intent for another app: android.intent.action.DIAL tel:22 11 22 33"));
        assertEquals(AppointmentPagerActivity.class, phone.top().getClass());
        assertEquals(cancels, TestBackend.to("CancelAppointment").size());
    }

    @Test
    public void aVisitCancelledMeanwhileGivesTheServersRefusal() throws Exception {
        myVisits("41234568");
        // Takes the visit 14 or more days ahead, leaving the 10-day visit to the in-time cancel
        // test.
        Appointment visit = open(a -> !a.getHistory() && days(a) >= 14);
        Flows.await(phone, "appointment_pager_item_cancel_button");
        phone.tap("appointment_pager_item_cancel_button");
        Flows.await(phone, "appointment_cancel_button");
        // the salon cancels the visit meanwhile
        BookingNewFlowTest.post("CancelAppointment", "{\"appointmentid\":\"" + visit.getAppointmentID() + "\",\"site\":\"101\"}");
        phone.tap("appointment_cancel_button");
        Flows.until(phone, () -> phone.dialog() != null);
        assertEquals("Timen kan ikke avbestilles.", phone.text("message"));
        // button1 is the dialog's positive button.
        phone.tap("button1");
        assertEquals(AppointmentCancelActivity.class, phone.top().getClass());
        // After the refusal the screen stays open with its button enabled again, so the cancel can
        // be retried.
        assertTrue(phone.find("appointment_cancel_button").isEnabled());
    }
}
