/*
 * Checks the salon information that a customer reaches from the home page: the opening-hours list,
 * the entries of the More menu, and the info page of another salon of the same chain. The Phone
 * here writes each byte both to an in-memory log and to standard output. This lets the More test
 * search the log for the intents the app hands to other apps. Views below the fold are brought
 * into view with NewsAndStaffTest.scrollTo before they are tapped.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import androidx.appcompat.app.AppCompatActivity;

import no.welralor.fixit.activity.bookingnew.treatments.TreatmentActivity;
import no.welralor.fixit.activity.employee.EmployeeListActivity;
import no.welralor.fixit.activity.more.MoreActivity;
import no.welralor.fixit.activity.more.OpenHoursActivity;
import no.welralor.fixit.activity.more.SiteMoreInfoActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;
import no.welralor.fixit.modelnew.BaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The salon's opening hours, the More menu, and another salon of the chain. */
@RunWith(HostRunner.class)
public class SalonInfoTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1, so it maps to index 0, and Saturday
     * is 7, so it maps to index 6.
     */
    private static final String[] DAYS = {"Søndag", "Mandag", "Tirsdag", "Onsdag", "Torsdag", "Fredag", "Lørdag"};

    private Phone phone;
    /**
     * Holds everything the Phone printed during the test, so assertions can search it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void phone() {
        // autoFlush is true, so each println reaches the log before the next assertion reads it.
        phone = new Phone(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                System.out.write(b);
            }
        }, true));
    }

    @Test
    public void openingHoursMarkTodayAndTheClosedDay() {
        Flows.loginExisting(phone, "41234567");
        NewsAndStaffTest.scrollTo(phone, "timeHolder");
        phone.tap("timeHolder");
        assertEquals(OpenHoursActivity.class, phone.top().getClass());
        phone.printScreen();
        assertEquals("Klippestua Sentrum", phone.text("salonTitleTextView"));
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // For example, Wednesday is DAY_OF_WEEK 4, which gives DAYS[3], Onsdag.
        String today = DAYS[weekday - 1];
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) phone.find("openHoursRecyclerView");
        // Maps DAY_OF_WEEK to the list row, with Monday as row 1: Monday 2 gives (2 + 5) % 7 + 1 =
        // 1, Wednesday 4 gives 3, and Sunday 1 gives 7.
        rows.scrollToPosition((weekday + 5) % 7 + 1); // today's row: Monday is row 1, Sunday row 7
        phone.settle();
        // Today's row uses its own view id, so finding this id checks both the marking and the
        // day.
        assertEquals(today, phone.text("dayTextViewToday"));
        // On a Sunday the last row is today's row and carries the today id, so the closed-day
        // check runs only on other days.
        if (!today.equals("Søndag")) {
            // Sunday is closed at Klippestua Sentrum: the last row
            rows.scrollToPosition(7);
            phone.settle();
            assertEquals("Søndag", phone.text("dayTextViewWeekend"));
        }
    }

    @Test
    public void moreMenuOpensStaffHoursAndContacts() {
        Flows.loginExisting(phone, "41234567");
        // Opens the More menu through the app's own URL routing, with no further arguments,
        // instead of tapping through the home page.
        BaseModel.AppUrl.startRouting((AppCompatActivity) phone.top(), BaseModel.AppUrl.MORE_MENU, null, null);
        phone.settle();
        assertEquals(MoreActivity.class, phone.top().getClass());
        Flows.await(phone, "Ansatte");
        phone.printScreen();
        phone.tap("Ansatte");
        assertEquals(EmployeeListActivity.class, phone.top().getClass());
        Flows.await(phone, "Kari"); // the favourite salon's staff, not the list of salons
        phone.back();
        phone.tap("Åpningstider");
        assertEquals(OpenHoursActivity.class, phone.top().getClass());
        phone.back();
        NewsAndStaffTest.scrollTo(phone, "contactsHolder");
        phone.tap("phoneHolder");
        // The Phone logs each intent that another app would handle, so the log shows whether the
        // dial intent with a tel: URI was sent; the whole log is the failure message.
        assertTrue(log.toString(), log.toString().contains("intent for another app: android.intent.action.DIAL tel:"));
        phone.tap("locationHolder");
        // The map entry sends a geo URI that queries the salon's coordinates.
        assertTrue(log.toString().contains("geo:0,0?q=59.9133,10.7389"));
        phone.tap("facebookHolder");
        assertTrue(log.toString().contains("https://www.facebook.com/klippestua"));
    }

    @Test
    public void anotherSalonsInfoPageAddsItAndBooksThere() {
        // a new customer of Klippestua Sentrum, so that Klippestua Majorstuen is not among the salons yet
        Flows.registerNew(phone, "4" + (1000000 + new java.util.Random().nextInt(8999999)), "Oslo", "Klippestua", "Klippestua Sentrum");
        NewsAndStaffTest.scrollTo(phone, "anotherSitesFeed");
        phone.tap("Mer info");
        assertEquals(SiteMoreInfoActivity.class, phone.top().getClass());
        Flows.await(phone, "Klippestua Majorstuen");
        NewsAndStaffTest.scrollTo(phone, "addSiteBtn");
        Flows.await(phone, "addSiteBtn");
        // Counted first, so get(before) is the request this tap sends.
        int before = TestBackend.to("AddToMySalons").size();
        phone.tap("addSiteBtn");
        // The added salon is site 102.
        assertTrue(TestBackend.to("AddToMySalons").get(before).body.contains("\"siteId\":\"102\""));
        // Once the salon is among the customer's salons, the add button is removed from the page.
        assertEquals(null, phone.find("addSiteBtn"));
        phone.tap("bookBtn");
        assertEquals(TreatmentActivity.class, phone.top().getClass());
    }
}
