/*
 * Drives the home page's action cards on a simulated phone: each test logs in an existing
 * customer, feeds one card to the card listener or taps a real one, and checks which screen ends
 * on top. Cards are built from JSON with Gson, so most tests do not depend on what the home feed
 * contains. Everything the phone prints is also copied into a buffer that a test can search
 * afterwards. Between cards the screen stack is unwound back to MainActivity, because open()
 * expects the home page on top.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import no.welralor.fixit.activity.AboutActivity;
import no.welralor.fixit.activity.ActionItemClickListener;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.appointment.AppointmentPagerActivity;
import no.welralor.fixit.activity.employee.EmployeeListActivity;
import no.welralor.fixit.activity.giftcard.GiftCardsActivity;
import no.welralor.fixit.activity.more.MoreActivity;
import no.welralor.fixit.activity.more.OpenHoursActivity;
import no.welralor.fixit.activity.news.NewsListActivity;
import no.welralor.fixit.activity.profile.CustomerProgramConditionsActivity;
import no.welralor.fixit.activity.profile.GDPRActivity;
import no.welralor.fixit.activity.profile.ProfileChainActivity;
import no.welralor.fixit.activity.profile.ProfileContactInfoActivity;
import no.welralor.fixit.activity.profile.ProfileEmployeeActivity;
import no.welralor.fixit.activity.profile.ProfileMenuActivity;
import no.welralor.fixit.activity.profile.ProfileTreatmentActivity;
import no.welralor.fixit.activity.register.RegisterConditionsActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.modelnew.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The home page's action cards: each kind opens its screen. */
@RunWith(HostRunner.class)
public class ActionCardsTest {

    private Phone phone;
    /**
     * Collects every byte the phone prints while still echoing it to System.out;
     * anExternalCardGoesToTheBrowser searches it for the browser intent.
     */
    private final java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();

    @Before
    public void home() {
        // The PrintStream flushes automatically, so the buffer holds each printed line as soon as
        // it is written.
        phone = new Phone(new java.io.PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                System.out.write(b);
            }
        }, true));
        Flows.loginExisting(phone, "41234567");
    }

    /** Hands one card, as the server would send it, to the home page's card listener. */
    private Activity open(String json) {
        // Throws ClassCastException if another screen is still on top, so callers must first
        // return to the home page.
        MainActivity main = (MainActivity) phone.top();
        Action action = new Gson().fromJson(json, Action.class);
        // The listener gets a one-item list, and the card is clicked at position 0 of it.
        new ActionItemClickListener(main, Arrays.asList(action)).onItemClick(action, 0);
        // Settling lets the started activity be created before the top of the stack is read.
        phone.settle();
        return phone.top();
    }

    @Test
    public void tappingTheFirstCardOpensTheGiftCardShop() {
        NewsAndStaffTest.scrollTo(phone, "actionFeedRecyclerView");
        RecyclerView cards = (RecyclerView) phone.find("actionFeedRecyclerView");
        cards.getChildAt(0).performClick(); // "Kjøp gavekort" (BuyGiftcard)
        phone.settle();
        assertEquals(GiftCardsActivity.class, phone.top().getClass());
        assertEquals(GiftCardsActivity.Companion.getBUY_TAB(), phone.top().getIntent().getIntExtra(GiftCardsActivity.Companion.getEXTRA_CURRENT_TAB(), -1));
    }

    @Test
    public void everyAppUrlOpensItsScreen() {
        // A LinkedHashMap keeps the order listed, so the routes are opened and unwound in a fixed
        // sequence.
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("MyGiftcards", GiftCardsActivity.class);
        routes.put("BoughtGiftcards", GiftCardsActivity.class);
        routes.put("AppConditions", RegisterConditionsActivity.class);
        routes.put("MyVisits", AppointmentPagerActivity.class); // the list opens the card's appointment
        routes.put("EditAppointment", AppointmentPagerActivity.class);
        routes.put("ViewProfile", ProfileMenuActivity.class);
        routes.put("MySalons", ProfileChainActivity.class);
        routes.put("News", NewsListActivity.class);
        routes.put("Employees", EmployeeListActivity.class);
        routes.put("OpeningHours", OpenHoursActivity.class);
        routes.put("AboutApp", AboutActivity.class);
        routes.put("EditProfile", ProfileContactInfoActivity.class);
        routes.put("FavouriteEmployee", ProfileEmployeeActivity.class);
        routes.put("FavouriteTreatments", ProfileTreatmentActivity.class);
        routes.put("GDPR", GDPRActivity.class);
        routes.put("MoreMenu", MoreActivity.class);
        // Every route gets the same ActionParameters: appointment and visit 700003, customer
        // 50001, employee 1001, site 101.
        String params = "\"ActionParameters\":{\"AppointmentId\":\"700003\",\"ArticleId\":\"\",\"CustomerId\":\"50001\",\"EmployeeId\":\"1001\","
                + "\"GiftcardId\":\"\",\"Site\":\"101\",\"VisitId\":\"700003\",\"TreatmentIds\":[]}";
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            // For the key "News" the card reads
            // {"ActionType":1,"ItemType":3,"ActionUrl":"News",…}.
            Activity shown = open("{\"ActionType\":1,\"ItemType\":3,\"ActionUrl\":\"" + route.getKey() + "\"," + params + "}");
            // The route key is the assertion message, so a failure names the card that opened the
            // wrong screen.
            assertEquals(route.getKey(), route.getValue(), shown.getClass());
            // Closes screens one at a time until home. It stops early if the stack empties or a
            // dialog appears, since closing a screen can raise one.
            while (!(phone.top() instanceof MainActivity) && phone.top() != null && phone.dialog() == null) {
                phone.top().finish();
                phone.settle();
            }
            // After a dialog is dismissed, the remaining screens are closed down to the home page.
            if (phone.dialog() != null) {
                phone.dialog().dismiss();
                while (!(phone.top() instanceof MainActivity)) {
                    phone.top().finish();
                    phone.settle();
                }
            }
        }
    }

    @Test
    public void benefitProgramCardsOpenTheTermsScreenWhichHasNoProgramToShowAndCloses() {
        for (String url : new String[] {"EnrolBenefitProgram", "BenefitProgramConditions"}) {
            MainActivity main = (MainActivity) phone.top();
            Action action = new Gson().fromJson("{\"ActionType\":1,\"ItemType\":3,\"ActionUrl\":\"" + url + "\"}", Action.class);
            new ActionItemClickListener(main, Arrays.asList(action)).onItemClick(action, 0);
            // Reads the intent the click queued without settling, so its extras can be checked
            // before the screen runs.
            android.content.Intent started = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity();
            assertEquals(url, CustomerProgramConditionsActivity.class.getName(), started.getComponent().getClassName());
            org.junit.Assert.assertFalse(started.hasExtra(CustomerProgramConditionsActivity.EXTRA_CUSTOMER_PROGRAM));
            // Once settled, the terms screen has closed itself, leaving the home page on top.
            phone.settle();
            assertEquals(url, MainActivity.class, phone.top().getClass());
        }
    }

    @Test
    public void anExternalCardGoesToTheBrowser() {
        Activity shown = open("{\"ActionType\":2,\"ItemType\":3,\"ActionUrl\":\"https://klippestua.example/sommer\"}");
        assertEquals(MainActivity.class, shown.getClass());
        // The phone prints a line for each intent meant for another app; it must name the VIEW
        // action and the card's URL.
        org.junit.Assert.assertTrue(log.toString().contains("intent for another app: android.intent.action.VIEW https://klippestua.example/sommer"));
    }
}
