package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import no.welralor.fixit.activity.bookingnew.donations.DonationActivity;
import no.welralor.fixit.activity.bookingnew.products.ProductsActivity;
import no.welralor.fixit.activity.bookingnew.recomended.RecommendedTreatmentActivity;
import no.welralor.fixit.activity.bookingnew.summary.BookingSummaryActivity;
import no.welralor.fixit.activity.bookingnew.summary.TreatmentInfoActivity;
import no.welralor.fixit.activity.bookingnew.time.TimeActivity;
import no.welralor.fixit.activity.bookingnew.time.adapters.DateView;
import no.welralor.fixit.activity.bookingnew.time.adapters.DaysAdapter;
import no.welralor.fixit.activity.bookingnew.time.adapters.TimeAdapter;
import no.welralor.fixit.activity.bookingnew.treatments.TreatmentActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Booking a visit in the new flow (customer 50001, chain 1, BookingFlowVersion 2). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class BookingNewFlowTest {

    @Before
    public void norwegianPhone() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Oslo"));
        org.joda.time.DateTimeZone.setDefault(org.joda.time.DateTimeZone.forID("Europe/Oslo"));
    }

    /** From the home page's "+": Nora's own recommendation, then a treatment, the day's second free slot, products, donation, summary. */
    static Phone toSummary() {
        return toSummary(new Phone(System.out));
    }

    static Phone toSummary(Phone phone) {
        toTreatments(phone);
        phone.tap("Dameklipp");
        return timeToSummary(phone);
    }

    /** From the home page's "+": Nora's own recommendation picked, on to the treatments screen. */
    static Phone toTreatments(Phone phone) {
        Flows.loginExisting(phone, "41234567");
        phone.tap("button_bestill_time");
        Flows.await(phone, "Farge hel");
        assertEquals(RecommendedTreatmentActivity.class, phone.top().getClass());
        phone.tap("Farge hel");
        phone.tap("fabBtn");
        Flows.await(phone, "Dameklipp");
        assertEquals(TreatmentActivity.class, phone.top().getClass());
        return phone;
    }

    /** From the treatments screen: the day's second free slot, past products and a 25 kr donation, to the summary. */
    static Phone timeToSummary(Phone phone) {
        phone.tap("fabBtn");
        Flows.until(phone, () -> phone.top() instanceof TimeActivity && (phone.find("timeGrid") != null || phone.find("button_close_intro") != null));
        if (phone.find("button_close_intro") != null) {
            phone.tap("button_close_intro"); // the one-time tutorial
        }
        String slot = secondFreeSlot(phone);
        for (int i = 0; i < 3 && phone.top() instanceof TimeActivity; i++) {
            if (phone.find("button_close_intro") != null) {
                phone.tap("button_close_intro"); // the one-time tutorial
            }
            phone.tap(slot);
            phone.tap("fab");
        }
        Flows.await(phone, "Sjampo + balsam");
        assertEquals(ProductsActivity.class, phone.top().getClass());
        phone.tap("fabBtn");
        return toSummaryFromDonation(phone);
    }

    /** From the donation step: 25 kr, to the summary. */
    static Phone toSummaryFromDonation(Phone phone) {
        Flows.await(phone, "Rosa sløyfe");
        assertEquals(DonationActivity.class, phone.top().getClass());
        phone.tap("25 kr");
        phone.tap("fabBtn");
        Flows.await(phone, "booking_confirmation_button");
        assertEquals(BookingSummaryActivity.class, phone.top().getClass());
        return phone;
    }

    /**
     * The text of the second slot free for the chosen employee, or the only one; "Første ledige time" when the day has
     * none. The first can be the edge of the salon's booking lead time, which the clock may pass before "Bekreft".
     */
    static String secondFreeSlot(Phone phone) {
        for (int attempt = 0; attempt < 2; attempt++) {
            if (phone.find("timeGrid") == null) {
                phone.tap("nextBtn"); // the week of the visit's day is not loaded yet: turn to it
                phone.settle(3000);
            }
            TimeAdapter grid = (TimeAdapter) ((android.widget.AdapterView<?>) phone.find("timeGrid")).getAdapter();
            String first = null;
            for (int i = 0; i < grid.getCount(); i++) {
                if (grid.getItem(i).getViewState() == DateView.TimeViewStates.AVAILABLE) {
                    String slot = "kl. " + grid.getItem(i).getDate().toString("HH:mm");
                    if (first != null) {
                        return slot;
                    }
                    first = slot;
                }
            }
            if (first != null) {
                return first;
            }
            phone.tap("nextAvailableBtn");
            phone.settle(2000);
        }
        throw new AssertionError("no free slot");
    }

    @Test
    public void bookAVisitFromThePlusButton() {
        Phone phone = toSummary();
        assertNotNull(phone.find("DONASJON, \"Rosa sløyfe\""));
        phone.tap("Dameklipp"); // a summary row opens the treatment's info
        Flows.await(phone, "booking_treatment_info_text");
        assertEquals(TreatmentInfoActivity.class, phone.top().getClass());
        assertTrue(phone.text("booking_treatment_info_text").contains("Vask, klipp og føn."));
        phone.back();
        Flows.await(phone, "booking_confirmation_comment");
        phone.type("booking_confirmation_comment", "Kort i nakken");
        phone.tap("Bekreft");
        Flows.await(phone, "titleCongrat");
        assertEquals("Bestillingen er mottatt", phone.text("titleCongrat"));
        assertNull(phone.find("cahngeOrderBtn")); // no way to change the order from here
        List<TestBackend.Request> sent = TestBackend.to("CreateAppointment");
        String body = sent.get(sent.size() - 1).body;
        assertTrue(body, body.contains("\"treatments\":\"5004,5001,\"") && body.contains("\"comment\":\"Kort i nakken\"")
                && body.contains("{\"Key\":\"KTX-ROSA\",\"Value\":25}") && body.contains("\"usedTreatmentRecommendations\":[\"5004\"]"));
        String priced = java.net.URLDecoder.decode(TestBackend.to("GetTreatmentsEmployeePrice").get(0).pathAndQuery, StandardCharsets.UTF_8);
        assertTrue(priced, priced.contains("treatmentIds=5004,&")); // the recommended treatment, priced for its employees
    }

    /** Back from the treatments to the recommendations and on again unchanged: the picked recommendation stays booked. */
    @Test
    public void aRecommendationStaysPickedAfterGoingBackToIt() {
        Phone phone = toTreatments(new Phone(System.out));
        assertEquals("1", phone.text("badge"));
        phone.back();
        Flows.await(phone, "Farge hel");
        assertEquals(RecommendedTreatmentActivity.class, phone.top().getClass());
        phone.tap("fabBtn");
        Flows.await(phone, "Dameklipp");
        assertEquals(TreatmentActivity.class, phone.top().getClass());
        assertEquals("1", phone.text("badge"));
    }

    @Test
    public void aSlotTakenMeanwhileGivesTheServersRefusal() throws Exception {
        Phone phone = toSummary();
        // Someone else takes the same employee and time (the app checked the time with GetRelatedTreatments).
        List<TestBackend.Request> checks = TestBackend.to("GetRelatedTreatments");
        String query = java.net.URLDecoder.decode(checks.get(checks.size() - 1).pathAndQuery, "UTF-8");
        String start = find(query, "startTime=([^&]*)"), employee = find(query, "employeeId=([^&]*)");
        String ticket = find(TestBackend.requests.get(TestBackend.requests.size() - 1).pathAndQuery + "&", "requestTicket=([^&]*)&");
        post("CreateAppointment", "{\"employees\":\"" + employee + ",\",\"treatments\":\"5006,5001,\",\"customerId\":\"50001\",\"site\":\"101\","
                + "\"date\":\"" + start + "\",\"lockedOnEmployee\":1,\"requestMobile\":\"41234567\",\"requestTicket\":\"" + ticket + "\"}");
        phone.tap("Bekreft");
        Flows.until(phone, () -> phone.dialog() != null);
        assertTrue(phone.text("message"), phone.text("message").contains("er dessverre ikke ledig"));
        assertEquals(null, phone.find("titleCongrat"));

    }

    @Test
    public void editAVisitFromMyVisits() {
        Phone phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        phone.tap("Se timen"); // the visit card: Dameklipp with Kari in a week
        Flows.await(phone, "appointment_pager_item_edit_button");
        phone.tap("appointment_pager_item_edit_button");
        Flows.await(phone, "Behandlinger hos Kari");
        assertEquals(TreatmentActivity.class, phone.top().getClass());
        assertTrue(((android.widget.Checkable) ((android.view.View) phone.find("Dameklipp").getParent()).findViewById(no.welralor.fixit.R.id.checkbox)).isChecked());
        timeToSummary(phone);
        assertEquals("Endre bestilling", phone.text("booking_confirmation_button"));
        phone.tap("booking_confirmation_button");
        Flows.await(phone, "titleCongrat");
        List<TestBackend.Request> sent = TestBackend.to("EditAppointment");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).body, sent.get(0).body.contains("\"existingAppointmentId\":\"") && sent.get(0).body.contains("\"treatments\":\"5001,\""));
    }

    @Test
    public void cartPlusMinusAndRemove() {
        Phone phone = toShampooDetails();
        phone.tap("addBtn");
        phone.back();
        Flows.until(phone, () -> phone.top() instanceof ProductsActivity);
        phone.tap("fabBtn");
        Flows.await(phone, "product_cart_list_item_amount");
        assertEquals(no.welralor.fixit.activity.bookingnew.cart.CartProductActivity.class, phone.top().getClass());
        assertEquals("1", phone.text("product_cart_list_item_amount"));
        phone.tap("list_item_increment_button");
        assertEquals("2", phone.text("product_cart_list_item_amount"));
        List<TestBackend.Request> priced = TestBackend.to("GetProductDiscounts");
        String last = java.net.URLDecoder.decode(priced.get(priced.size() - 1).pathAndQuery, java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(last, last.contains("productIds=7040001000011,7040001000011,")); // priced once per unit
        phone.tap("list_item_decrement_button");
        assertEquals("1", phone.text("product_cart_list_item_amount"));
        phone.tap("list_item_decrement_button"); // at one unit: asks, then removes
        assertEquals("Vil du fjerne denne varen?", phone.text("message"));
        phone.tap("Fjern");
        assertEquals(null, phone.find("product_cart_list_item_amount"));
        phone.tap("fab");
        Flows.await(phone, "Rosa sløyfe"); // on to the donation
    }

    /** From the summary back to the products step (it lies behind), then the shampoo's details. */
    static Phone toShampooDetails() {
        Phone phone = toSummary(); // the products step lies behind; go back to it
        phone.back();
        phone.back();
        Flows.until(phone, () -> phone.top() instanceof ProductsActivity);
        phone.tap("Fuktighetsgivende sjampo 250 ml");
        Flows.await(phone, "addBtn");
        return phone;
    }

    @Test
    public void theSummaryShowsHowManyOfAProduct() {
        Phone phone = toShampooDetails();
        phone.tap("addBtn");
        phone.tap("addBtn");
        phone.back();
        Flows.until(phone, () -> phone.top() instanceof ProductsActivity);
        phone.tap("fabBtn");
        Flows.await(phone, "product_cart_list_item_amount");
        assertEquals("2", phone.text("product_cart_list_item_amount"));
        phone.tap("fab");
        toSummaryFromDonation(phone);
        assertNotNull(phone.find("2 Fuktighetsgivende sjampo 250 ml"));
    }

    @Test
    public void aTimeTakenForTheEmployeeButFreeForAnotherOffersTheClosestTime() {
        Phone phone = toSummary();
        phone.tap("Bekreft");
        Flows.await(phone, "titleCongrat");
        List<TestBackend.Request> made = TestBackend.to("CreateAppointment");
        String taken = "kl. " + find(made.get(made.size() - 1).body, "\"date\":\"[0-9-]+ (\\d\\d:\\d\\d)");
        phone.tap("booking_confirmation_close_button");
        Flows.await(phone, "button_bestill_time");
        phone.tap("button_bestill_time"); // Dameklipp with Kari (the favourite), whose time is now taken
        Flows.await(phone, "Farge hel");
        phone.tap("wideBtn"); // no recommendation: Ola does Dameklipp too
        Flows.await(phone, "Dameklipp");
        phone.tap("Dameklipp");
        phone.tap("fabBtn");
        Flows.until(phone, () -> phone.top() instanceof TimeActivity && phone.find("timeGrid") != null);
        String probe;
        for (int i = 0; i < 7 && (probe = freeForOther(phone, taken)) == null; i++) {
            nextDay(phone); // "Første ledige time" stays on a day with a time for Kari: the day strip's next day
        }
        probe = freeForOther(phone, taken);
        assertNotNull(taken, probe);
        int asked = TestBackend.to("GetClosestAvailableTime").size();
        phone.tap(probe);
        assertNotNull(phone.dialog());
        assertEquals(asked + 1, TestBackend.to("GetClosestAvailableTime").size());
        assertTrue(phone.text("nextTimeTv"), !phone.text("nextTimeTv").isEmpty());
    }

    /**
     * A slot of the day shown that Kari can't take and another employee can: the one she just got if someone else works
     * then, else one where her day ends (or starts) apart from another's (before 10:00 she works alone).
     */
    private static String freeForOther(Phone phone, String slot) {
        android.widget.AdapterView<?> view = (android.widget.AdapterView<?>) phone.find("timeGrid");
        TimeAdapter grid = view == null ? null : (TimeAdapter) view.getAdapter();
        String other = null;
        for (int i = 0; grid != null && i < grid.getCount(); i++) {
            String at = "kl. " + grid.getItem(i).getDate().toString("HH:mm");
            if (grid.getItem(i).getViewState() == DateView.TimeViewStates.AVAILABLE_FOR_OTHER) {
                if (at.equals(slot)) {
                    return at;
                }
                other = other == null ? at : other;
            }
        }
        return other;
    }

    /** Taps the day after the one shown in the day strip and waits for its times. */
    private static void nextDay(Phone phone) {
        androidx.recyclerview.widget.RecyclerView strip = (androidx.recyclerview.widget.RecyclerView) phone.find("daysRecycler");
        List<DateView> days = ((DaysAdapter) strip.getAdapter()).getItems();
        int next = 1;
        for (int i = 0; i < days.size() - 1; i++) {
            if (days.get(i).isSelected()) {
                next = i + 1;
            }
        }
        strip.scrollToPosition(next);
        phone.settle();
        strip.findViewHolderForAdapterPosition(next).itemView.performClick();
        phone.settle();
        Flows.until(phone, () -> phone.find("timeGrid") != null || phone.find("findNextAvailableStabBtn") != null);
    }

    static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        assertTrue(regex + " in " + s, m.find());
        return m.group(1);
    }

    static void post(String method, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fixit.webservice.url").replaceAll("/*$", "/") + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("POST " + method + " -> " + c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
