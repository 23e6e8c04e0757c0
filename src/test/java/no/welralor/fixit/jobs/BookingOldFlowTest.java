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
        Phone phone = new Phone(System.out);
        Flows.toProfiles(phone, "41234567", "Vestland", "Hårfin", "Hårfin Bergen sentrum");
        phone.tap("verification_confirmation_button");
        Flows.await(phone, "profile_contactinfo_email"); // this profile has no e-mail yet
        phone.type("profile_contactinfo_email", "nora.nilsen@example.no");
        Flows.finishRegistration(phone);

        phone.tap("button_bestill_time");
        Flows.await(phone, "Dameklipp");
        assertEquals(BookingTreatmentActivity.class, phone.top().getClass());
        phone.tap("Dameklipp");
        assertEquals("1", phone.text("booking_treatment_categorized_count"));
        phone.tap("Neste");
        Flows.await(phone, "booking_time_timepicker");
        assertEquals(BookingTimeActivity.class, phone.top().getClass());
        assertEquals("Marte", phone.text("booking_time_employee_name_text")); // the recommending employee
        phone.tap("Neste");
        Flows.await(phone, "Reparerende hårkur 200 ml");
        assertEquals(ProductMainActivity.class, phone.top().getClass());
        phone.tap("Neste");
        Flows.await(phone, "booking_confirmation_button");
        assertEquals(BookingConfirmationActivity.class, phone.top().getClass());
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
}
