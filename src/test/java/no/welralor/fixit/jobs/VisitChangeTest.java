/*
 * Covers changes to a booked visit and its rating, all reached from the visit list in the More
 * menu. Two customers are used, one in each booking flow. Static helpers, which other tests may
 * call, do the following: open the list and pick the first visit that matches a predicate, test an
 * appointment's age or hour, create an old-flow visit by posting straight to the backend, and read
 * the newest body sent to a backend method. Each test walks the screens and asserts both what is
 * shown and what the app sent. Where a request must not happen, the test compares counts taken
 * before and after.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RatingBar;

import no.welralor.fixit.activity.appointment.AppointmentPagerActivity;
import no.welralor.fixit.activity.appointment.AppointmentRatingActivity;
import no.welralor.fixit.activity.booking.BookingConfirmationActivity;
import no.welralor.fixit.activity.booking.BookingTimeActivity;
import no.welralor.fixit.activity.booking.BookingTreatmentActivity;
import no.welralor.fixit.activity.bookingnew.summary.BookingSummaryActivity;
import no.welralor.fixit.activity.product.ProductMainActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;
import no.welralor.fixit.model.vo.Appointment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.function.Predicate;

/** Changing (products, time, pick-up) and rating a visit from "Mine besøk" (customer 50001 new flow, 50002 old flow). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class VisitChangeTest {

    /** "Mer" → "Mine besøk", then the first visit of the list that matches. */
    static void openVisit(Phone phone, Predicate<Appointment> which) {
        // Opens the More tab; Favorittfrisør on that page shows it has loaded before the
        // visit-list row is tapped.
        phone.tap("Mer");
        Flows.await(phone, "Favorittfrisør");
        ProfileTest.row(phone, "Mine besøk");
        // Waits until the list view exists and holds at least two items, so the scan below does
        // not run on an empty or partly loaded list.
        Flows.until(phone, () -> phone.find("list_view") != null && ((ListView) phone.find("list_view")).getCount() > 1);
        ListView list = (ListView) phone.find("list_view");
        // Items are scanned in adapter order, and items that are not Appointment are skipped, so
        // the first matching visit is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Appointment && which.test((Appointment) item)) {
                list.performItemClick(list.getChildAt(i), i, i);
                // The visit is open when the pager is on top and its item list has been laid out.
                Flows.until(phone, () -> phone.top() instanceof AppointmentPagerActivity && phone.find("appointment_pager_item_list") != null);
                return;
            }
        }
        // Fails the test when no visit in the list matches.
        throw new AssertionError("no such visit in Mine besøk");
    }

    static boolean daysAgoMoreThan(Appointment a, int days) {
        // True when the visit's date lies more than the given days before now. The long literal
        // keeps the product from overflowing int: 60 days is 5,184,000,000 ms, above the int
        // maximum.
        return a.getDate().getTime() < System.currentTimeMillis() - days * 86400000L;
    }

    static boolean at(Appointment a, int hour) {
        // Matches only upcoming visits whose start hour, read in Oslo time, equals hour; for
        // example, 12 picks a visit booked for 12:00.
        return !a.getHistory() && a.getDate().toInstant().atZone(ZoneId.of("Europe/Oslo")).getHour() == hour;
    }

    /** A visit (Dameklipp with Marte) the salon booked for customer 50002 on the first weekday two days ahead or later. */
    static void salonBooksOldFlowVisit(int hour) throws Exception {
        // Starts two days ahead. The loop then moves past Saturday and Sunday, which are the only
        // days after FRIDAY in DayOfWeek order: a Saturday becomes the following Monday.
        LocalDate day = LocalDate.now(ZoneId.of("Europe/Oslo")).plusDays(2);
        while (day.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) > 0) {
            day = day.plusDays(1);
        }
        // The date is written as the ISO date, a space and hour:00:00, so hour 14 gives the date
        // followed by 14:00:00. The booking is locked on one employee and one treatment at site
        // 201.
        BookingNewFlowTest.post("CreateAppointment", "{\"employees\":\"2001,\",\"treatments\":\"5201,\",\"customerId\":\"50002\",\"site\":\"201\","
                + "\"date\":\"" + day + " " + hour + ":00:00\",\"lockedOnEmployee\":1}");
    }

    static String lastBody(String method) {
        List<TestBackend.Request> sent = TestBackend.to(method);
        // Fails with the method name when no request reached that method.
        assertTrue("nothing sent to " + method, !sent.isEmpty());
        return sent.get(sent.size() - 1).body;
    }

    /** Job: change the products of an upcoming visit (new flow); "Mine besøk" then shows the changed visit. */
    @Test
    public void addAProductToAnUpcomingVisit() {
        Phone phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        // Se timen on the home page opens the customer's upcoming visit.
        phone.tap("Se timen");
        Flows.await(phone, "appointment_pager_item_products_button");
        assertEquals("Legg til produkter", phone.text("appointment_pager_item_products_button"));
        phone.tap("appointment_pager_item_products_button");
        Flows.await(phone, "Pleiende balsam 250 ml");
        phone.tap("Pleiende balsam 250 ml");
        Flows.await(phone, "addBtn");
        // The product is added to the cart, the cart is opened, and the floating button moves on
        // to the summary.
        phone.tap("addBtn");
        phone.tap("cartBtn");
        Flows.await(phone, "fab");
        phone.tap("fab");
        Flows.await(phone, "booking_confirmation_button");
        assertEquals(BookingSummaryActivity.class, phone.top().getClass());
        // Because the visit already exists, the summary's button reads as a change and not as a
        // new booking.
        assertEquals("Endre bestilling", phone.text("booking_confirmation_button"));
        phone.tap("booking_confirmation_button");
        // Products are sent as Value and Key pairs, here quantity 1 of the chosen product.
        assertTrue(lastBody("EditProductsOnBooking"), lastBody("EditProductsOnBooking").contains("{\"Value\":1,\"Key\":\"7040001000028\"}"));
        Flows.until(phone, () -> phone.top() instanceof AppointmentPagerActivity && phone.find("Pleiende balsam 250 ml") != null);
        assertNotNull("the changed visit is shown", phone.find("Pleiende balsam 250 ml"));
        // Once the visit has products, the button's text changes from adding to changing products.
        assertEquals("Endre produkter", phone.text("appointment_pager_item_products_button"));
    }

    /** Job: rate a visit (without stars it is refused) with stars, a comment and privately; the card then shows the stars. */
    @Test
    public void rateAVisit() {
        Phone phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        openVisit(phone, a -> a.getHistory() && !daysAgoMoreThan(a, 60)); // 30 days ago, not rated
        assertEquals("Gi karakter etter besøket", phone.text("appointment_pager_item_rating_title"));
        phone.tap("appointment_pager_item_rating_layout_container");
        Flows.await(phone, "appointment_rating_send_button");
        phone.type("appointment_rating_comment", "Fin klipp");
        int sent = TestBackend.to("SubmitRating").size();
        // Sending without stars shows a dialog, and the equal count shows nothing was sent.
        phone.tap("Send");
        assertEquals("Du må velge antall stjerner.", phone.text("message"));
        assertEquals(sent, TestBackend.to("SubmitRating").size());
        // button1 is the dialog's positive button, which closes it.
        phone.tap("button1");
        ((RatingBar) phone.find("appointment_rating_bar")).setRating(4);
        // Privat makes the rating non-public, which the body must show as isPublic false.
        phone.tap("Privat");
        phone.tap("Send");
        Flows.until(phone, () -> phone.top() instanceof AppointmentPagerActivity);
        String body = lastBody("SubmitRating");
        assertTrue(body, body.contains("\"rating\":4") && body.contains("\"isPublic\":false") && body.contains("\"comment\":\"Fin klipp\""));
        // The card shows exactly the 4 stars sent; the delta is 0.
        assertEquals(4f, ((RatingBar) phone.find("appointment_pager_item_rating_bar")).getRating(), 0f);
    }

    /** An earlier rating (5, "Fornøyd som alltid!") is fetched and shown read-only. */
    @Test
    public void anEarlierRatingIsReadOnly() {
        Phone phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        openVisit(phone, a -> daysAgoMoreThan(a, 60)); // 75 days ago, rated
        assertEquals(5f, ((RatingBar) phone.find("appointment_pager_item_rating_bar")).getRating(), 0f);
        phone.tap("appointment_pager_item_rating_layout_container");
        Flows.await(phone, "appointment_rating_comment_text");
        assertEquals(AppointmentRatingActivity.class, phone.top().getClass());
        assertEquals("Fornøyd som alltid!", phone.text("appointment_rating_comment_text"));
        // An indicator RatingBar cannot be changed by touch, and with no send button the earlier
        // rating stays read-only.
        assertTrue(((RatingBar) phone.find("appointment_rating_bar")).isIndicator());
        assertNull(phone.find("appointment_rating_send_button"));
        phone.tap("close_button");
        assertEquals(AppointmentPagerActivity.class, phone.top().getClass());
    }

    /** Old flow (BookingFlowVersion 1): "Endre time" reopens the old screens with the visit; a new time is sent as an edit. */
    @Test
    public void oldFlowMovesAVisitToAnotherTime() throws Exception {
        // Creates the visit this test opens, at 12, for the old-flow customer.
        salonBooksOldFlowVisit(12);
        Phone phone = new Phone(System.out);
        BookingOldFlowTest.login(phone);
        // at(a, 12) skips past visits and picks the one created above.
        openVisit(phone, a -> at(a, 12));
        phone.tap("Endre time");
        Flows.await(phone, "Dameklipp");
        assertEquals(BookingTreatmentActivity.class, phone.top().getClass());
        assertEquals("1", phone.text("booking_treatment_categorized_count")); // the visit's treatment is ticked
        phone.tap("Neste");
        Flows.await(phone, "12.30");
        assertEquals(BookingTimeActivity.class, phone.top().getClass());
        // A week's free times arriving after the tap set the time back to the visit's, so tap once all have arrived.
        Flows.until(phone, () -> phone.find("12.30").isEnabled());
        // Everything the screen asked for is let through before the tap, so no later response
        // resets the time.
        Flows.served(phone);
        phone.tap("12.30");
        BookingOldFlowTest.fromTimeToConfirmation(phone);
        // The confirmation header now ends with the newly chosen time.
        assertTrue(phone.text("booking_confirmation_list_header_date_text"), phone.text("booking_confirmation_list_header_date_text").endsWith("12:30"));
        phone.tap("Endre bestilling");
        Flows.until(phone, () -> phone.find("booking_confirmation_close_button") != null);
        // The title shows that the change was received.
        assertEquals("Bestillingen er mottatt", phone.text("title_bar_title"));
        String body = lastBody("EditAppointment");
        // The edit names the existing appointment and carries the new time and the visit's
        // treatment 5201.
        assertTrue(body, body.contains("existingAppointmentId") && body.contains("12:30") && body.contains("5201"));
    }

    /** Old flow: the visit's "Legg til produkter" (shown when the salon recommends products) edits only its products. */
    @Test
    public void oldFlowAddsAProductToAVisit() throws Exception {
        // Uses 14 instead of 12, so at(a, 14) tells this visit apart from the other old-flow
        // test's visit.
        salonBooksOldFlowVisit(14);
        Phone phone = new Phone(System.out);
        BookingOldFlowTest.login(phone);
        openVisit(phone, a -> at(a, 14));
        Flows.await(phone, "appointment_pager_item_products_button");
        phone.tap("appointment_pager_item_products_button");
        Flows.await(phone, "Reparerende hårkur 200 ml");
        assertEquals(ProductMainActivity.class, phone.top().getClass());
        phone.tap("Legg i handlekurv");
        phone.tap("title_bar_button_cart");
        Flows.await(phone, "product_cart_list_item_amount");
        phone.tap("Neste");
        Flows.await(phone, "booking_confirmation_button");
        assertEquals(BookingConfirmationActivity.class, phone.top().getClass());
        assertNotNull(phone.find("Reparerende hårkur 200 ml"));
        // Counted before the tap, so the equality below shows that no time edit was sent.
        int edits = TestBackend.to("EditAppointment").size();
        phone.tap("Endre bestilling");
        String body = lastBody("EditProductsOnBooking");
        // The product is sent as quantity 1 of its key.
        assertTrue(body, body.contains("{\"Value\":1,\"Key\":\"7040002000010\"}"));
        assertEquals("the time is left as it was", edits, TestBackend.to("EditAppointment").size());
    }

    /** A product-only reservation ready for pick-up shows its deadline; it can be cancelled, not changed or moved. */
    @Test
    public void aReservationShowsItsPickUpDeadlineAndOnlyCancel() throws Exception {
        // The backend's clock is moved two hours back while the reservation is made, so it counts
        // as made two hours earlier.
        TestBackend.booking.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(-2))); // reserved two hours ago
        try {
            BookingNewFlowTest.post("CreateProductReservation", "{\"products\":[{\"Key\":\"7040001000011\",\"Value\":1}],\"site\":\"101\",\"customerId\":\"50001\"}");
        } finally {
            // Restored in finally, so later requests see the real time even when the post throws.
            TestBackend.booking.setClock(Clock.systemDefaultZone());
        }
        Phone phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        // A product-only reservation is the visit with no treatments.
        openVisit(phone, a -> !a.hasTreatments());
        assertEquals("Kommende henting", phone.text("appointment_pager_item_booking_list_header_title"));
        assertTrue(phone.text("appointment_pager_item_booking_list_header_title_status"),
                phone.text("appointment_pager_item_booking_list_header_title_status").matches("Klar for henting\\. Hentefrist: \\d+\\. \\S+ \\d{4}"));
        assertNotNull(phone.find("appointment_pager_item_cancel_button"));
        // A reservation offers cancel but no edit button.
        assertNull(phone.find("appointment_pager_item_edit_button"));
        assertNotNull(phone.find("Fuktighetsgivende sjampo 250 ml"));
    }
}
