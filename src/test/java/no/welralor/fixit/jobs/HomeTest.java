/*
 * Logs in on a known mobile through Flows.loginExisting and checks the home page's sections, the
 * no-connection dialog with its retry, and leaving the app with back presses. Each test gets its
 * own Phone from the field, because JUnit makes a new instance per test. Network loss is faked
 * with Robolectric's ConnectivityManager shadow and undone before the retry.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home page of my salon, its error dialogs, and leaving it (home-and-profile A.3). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class HomeTest {

    private final Phone phone = new Phone(System.out);

    @Test
    public void homeShowsMySalonWithVisitActionsRecentlyBoughtNewsAndAbout() {
        Flows.loginExisting(phone, "41234567");
        assertEquals("Klippestua Sentrum", phone.text("salon_title_text_view"));
        assertNotNull(phone.find("Se timen")); // the upcoming visit
        // The counter must begin at "1/", the first item of the visit actions.
        assertTrue(phone.text("actionFeedCounter").startsWith("1/"));
        assertNotNull(phone.find("Tidligere kjøpt"));
        assertNotNull(phone.find("recentlyBoughtFeedBestillStub"));
        assertNotNull(phone.find("Nyheter"));
        assertEquals("Lys og moderne salong rett ved Karl Johan.", phone.text("aboutCompanyTv"));
        assertEquals("Telefon: 22 11 22 33", phone.text("phoneTextView"));
        // The weekday comes from the default calendar, so the hours check depends on the day the
        // test runs and is skipped on Sundays.
        int weekday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        if (weekday != java.util.Calendar.SUNDAY) { // today's hours: 09:00 on weekdays, 10:00 on Saturdays, closed on Sundays
            assertTrue(phone.text("workingHoursTextView").contains(weekday == java.util.Calendar.SATURDAY ? "10:00" : "09:00"));
        }
        assertNotNull(phone.find("Andre salonger i kjeden"));
        for (String feed : new String[] {"GetVisitsFeed", "GetRecentlyBoughtFeed"}) { // asked with their versions
            java.util.List<no.welralor.fixit.host.TestBackend.Request> asked = no.welralor.fixit.host.TestBackend.to(feed);
            // Only the newest request to each feed is checked, because earlier loads may have been
            // sent before the versions applied.
            String query = asked.get(asked.size() - 1).pathAndQuery;
            assertTrue(query, query.contains("requestVersion=2.4") && query.contains("appVersion=1.9.3"));
        }
    }

    @Test
    public void offlineShowsNoConnectionAndRetryLoadsTheHomePage() {
        Flows.loginExisting(phone, "41234567");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored; setting null makes the app see no
        // connection.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.tap("Mer");
        phone.back(); // home again: it reloads
        Flows.await(phone, "Prøv igjen");
        assertNotNull(phone.find("Ingen internett-tilkobling"));
        // Connectivity is restored before the tap, so the retry can load; until() waits up to 15 s
        // for the dialog to close.
        shadowOf(cm).setActiveNetworkInfo(online);
        phone.tap("Prøv igjen");
        Flows.until(phone, () -> phone.dialog() == null);
        assertNull(phone.dialog());
        assertEquals("Klippestua Sentrum", phone.text("salon_title_text_view"));
    }

    @Test
    public void twoBackPressesLeaveTheApp() {
        Flows.loginExisting(phone, "41234567");
        // The first back press leaves MainActivity on top; the second finishes it, so the top is
        // either gone or finishing.
        phone.back();
        assertEquals(MainActivity.class, phone.top().getClass());
        phone.back();
        assertTrue(phone.top() == null || phone.top().isFinishing());
    }
}
