package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.booking.BookingTreatmentActivity;
import no.welralor.fixit.activity.bookingnew.cart.CartProductActivity;
import no.welralor.fixit.activity.bookingnew.recomended.RecommendedTreatmentActivity;
import no.welralor.fixit.activity.bookingnew.treatments.TreatmentActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The home page's ways into booking, each reaching the flow BookingFlowNavigator routes it to. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class BookingStartsTest {

    private final Phone phone = new Phone(System.out);

    private void home() {
        while (!(phone.top() instanceof MainActivity)) {
            phone.top().finish();
            phone.settle();
        }
    }

    private static String lastQuery(String method) {
        List<TestBackend.Request> sent = TestBackend.to(method);
        return sent.get(sent.size() - 1).pathAndQuery;
    }

    /** Customer 50001, new flow: "recently bought", a staff page, another salon of the chain. */
    @Test
    public void newFlowStartsFromTheHomePage() {
        Flows.loginExisting(phone, "41234567");
        NewsAndStaffTest.scrollTo(phone, "recentlyBoughtFeed");
        Flows.await(phone, "Fuktighetsgivende sjampo 250 ml");
        phone.tap("Fuktighetsgivende sjampo 250 ml");
        phone.tap("recentlyBoughtFeedBestill"); // a product alone: the cart
        Flows.until(phone, () -> phone.top() instanceof CartProductActivity);
        assertEquals(CartProductActivity.class, phone.top().getClass());
        assertNotNull(phone.find("Fuktighetsgivende sjampo 250 ml"));
        phone.tap("list_item_increment_button"); // orderable, as the feed said: one more
        assertEquals("2", phone.text("product_cart_list_item_amount"));
        home();
        phone.tap("Dameklipp");
        phone.tap("recentlyBoughtFeedBestill"); // with a treatment: the salon's recommendations first
        Flows.until(phone, () -> phone.top() instanceof RecommendedTreatmentActivity);
        assertEquals(RecommendedTreatmentActivity.class, phone.top().getClass());
        home();

        NewsAndStaffTest.scrollTo(phone, "aboutWorkersFeed");
        phone.tap("Ola"); // not the recommending employee: straight to the treatments, with Ola
        phone.tap("employee_booking_button");
        Flows.await(phone, "Behandlinger hos Ola");
        assertEquals(TreatmentActivity.class, phone.top().getClass());
        home();
        phone.tap("Kari"); // the recommending employee: her recommendations
        phone.tap("employee_booking_button");
        Flows.until(phone, () -> phone.top() instanceof RecommendedTreatmentActivity);
        assertEquals(RecommendedTreatmentActivity.class, phone.top().getClass());
        home();

        NewsAndStaffTest.scrollTo(phone, "anotherSitesFeed");
        phone.tap("moreBtn"); // "Bestill" on Klippestua Majorstuen
        Flows.until(phone, () -> phone.top() instanceof TreatmentActivity && lastQuery("GetEmployeeTreatments").contains("102"));
        assertEquals(TreatmentActivity.class, phone.top().getClass());
        assertTrue(lastQuery("GetEmployeeTreatments"), lastQuery("GetEmployeeTreatments").contains("102"));
    }

    /** Customer 50002, old flow: the visit card's recommendation opens the old treatment screen with it ticked. */
    @Test
    public void oldFlowRecommendationCardOpensTheOldTreatments() {
        BookingOldFlowTest.login(phone);
        Flows.await(phone, "Anbefalt for deg");
        View card = phone.find("visitsFeedHolder");
        card.findViewById(R.id.button).performClick();
        Flows.until(phone, () -> phone.top() instanceof BookingTreatmentActivity && phone.find("Dameklipp") != null);
        assertEquals(BookingTreatmentActivity.class, phone.top().getClass());
        assertEquals("1", phone.text("booking_treatment_categorized_count"));
    }
}
