package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import no.welralor.fixit.activity.booking.BookingConfirmationActivity;
import no.welralor.fixit.activity.booking.BookingTimeActivity;
import no.welralor.fixit.activity.booking.BookingTreatmentActivity;
import no.welralor.fixit.activity.product.ProductMainActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

/** Booking a visit in the old flow (customer 50002, chain 2, BookingFlowVersion 1; the salon has collect-at-store). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class BookingOldFlowTest {

    @Test
    public void bookAVisitFromThePlusButton() {
        Phone phone = toConfirmation(new Phone(System.out));
        assertTrue(phone.text("booking_confirmation_list_header_site_text").endsWith("hos Marte"));
        assertNotNull(phone.find("Dameklipp"));
        int before = TestBackend.to("CreateAppointment").size();
        phone.tap("booking_confirmation_button");
        Flows.until(phone, () -> phone.find("booking_confirmation_close_button") != null);
        assertEquals("Bestillingen er mottatt", phone.text("title_bar_title"));
        List<TestBackend.Request> sent = TestBackend.to("CreateAppointment");
        assertEquals(before + 1, sent.size());
        assertTrue(sent.get(before).body, sent.get(before).body.contains("5201"));
    }

    /** Back on the time screen the week is fetched again: a time the salon booked meanwhile is no longer offered. */
    @Test
    public void aTimeTakenMeanwhileIsNotOfferedAgain() throws Exception {
        Phone phone = toConfirmation(new Phone(System.out), 9); // a later week than the other cases book
        java.time.LocalDateTime at = no.welralor.fixit.FixITCoreApplication.currentBooking.getDate().toInstant().atZone(java.time.ZoneId.of("Europe/Oslo")).toLocalDateTime();
        BookingNewFlowTest.post("CreateAppointment", "{\"employees\":\"2001,\",\"treatments\":\"5201,\",\"customerId\":\"50002\",\"site\":\"201\","
                + "\"date\":\"" + at.toLocalDate() + " " + at.toLocalTime() + ":00\",\"lockedOnEmployee\":1}");
        phone.back();
        phone.back();
        Flows.await(phone, "booking_time_timepicker");
        assertEquals(BookingTimeActivity.class, phone.top().getClass());
        Flows.until(phone, () -> cellAt(phone, "12.00") != null && !cellAt(phone, "12.00").isEnabled()); // the week is fetched again
        assertNotNull(cellAt(phone, "12.00"));
        assertTrue("12.00 is taken", !cellAt(phone, "12.00").isEnabled());
    }

    /** The time screen's cell showing the time, or null. */
    static android.view.View cellAt(Phone phone, String time) {
        no.welralor.fixit.widget.EcoGallery times = (no.welralor.fixit.widget.EcoGallery) phone.find("booking_time_timepicker");
        for (int i = 0; i < times.getAdapter().getCount(); i++) {
            android.view.View cell = times.getAdapter().getView(i, null, times);
            if (time.equals(((android.widget.TextView) cell.findViewById(no.welralor.fixit.R.id.booking_time_cell_time)).getText().toString())) {
                return cell;
            }
        }
        return null;
    }

    /** Logs in as customer 50002 at Hårfin Bergen sentrum, ends on the home page. */
    static void login(Phone phone) {
        Flows.toProfiles(phone, "41234567", "Vestland", "Hårfin", "Hårfin Bergen sentrum");
        phone.tap("verification_confirmation_button");
        Flows.await(phone, "profile_contactinfo_email"); // this profile has no e-mail yet
        phone.type("profile_contactinfo_email", "nora.nilsen@example.no");
        Flows.finishRegistration(phone);
    }

    /** Logs in at Hårfin Bergen sentrum and books Dameklipp from the "+" at 12.00 on a Thursday, up to the confirmation screen. */
    static Phone toConfirmation(Phone phone) {
        return toConfirmation(phone, 2);
    }

    /**
     * The same, with the day picker swiped on to a Thursday at least some days later and the time picker to 12.00 (the
     * first time shown follows the clock, and may be after closing).
     */
    static Phone toConfirmation(Phone phone, int daysLater) {
        login(phone);
        phone.tap("button_bestill_time");
        Flows.await(phone, "Dameklipp");
        assertEquals(BookingTreatmentActivity.class, phone.top().getClass());
        phone.tap("Dameklipp");
        assertEquals("1", phone.text("booking_treatment_categorized_count"));
        phone.tap("Neste");
        Flows.await(phone, "booking_time_timepicker");
        assertEquals(BookingTimeActivity.class, phone.top().getClass());
        assertEquals("Marte", phone.text("booking_time_employee_name_text")); // the recommending employee
        if (daysLater > 0) {
            no.welralor.fixit.widget.EcoGallery days = (no.welralor.fixit.widget.EcoGallery) phone.find("booking_time_daypicker");
            String first = ((android.widget.TextView) days.getSelectedView().findViewById(no.welralor.fixit.R.id.booking_time_cell_day_name)).getText().toString();
            int from = java.util.Arrays.asList("man", "tir", "ons", "tor", "fre", "lør", "søn").indexOf(first.toLowerCase().substring(0, 3));
            int k = daysLater;
            while ((from + k) % 7 != 3) {
                k++;
            }
            days.setSelection(days.getSelectedItemPosition() + k, false);
            Flows.served(phone); // the day's week answered: an answer after the time's tap would set the time back
            no.welralor.fixit.widget.EcoGallery times = (no.welralor.fixit.widget.EcoGallery) phone.find("booking_time_timepicker");
            for (int i = 0; i < times.getAdapter().getCount(); i++) {
                android.view.View cell = times.getAdapter().getView(i, null, times);
                if ("12.00".equals(((android.widget.TextView) cell.findViewById(no.welralor.fixit.R.id.booking_time_cell_time)).getText().toString())) {
                    times.setSelection(i, false);
                }
            }
            phone.settle(3000);
        }
        fromTimeToConfirmation(phone);
        return phone;
    }

    /** From the time screen: "Neste" to the products step (the salon has collect-at-store), "Neste" to the confirmation. */
    static void fromTimeToConfirmation(Phone phone) {
        phone.tap("Neste");
        Flows.await(phone, "Reparerende hårkur 200 ml");
        assertEquals(ProductMainActivity.class, phone.top().getClass());
        phone.tap("Neste");
        Flows.await(phone, "booking_confirmation_button");
        assertEquals(BookingConfirmationActivity.class, phone.top().getClass());
    }
}
