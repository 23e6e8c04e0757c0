/*
 * Tests the home feed's news pages and the staff pages. Before each test the customer with mobile
 * 41234567 logs in. A test scrolls a feed section into view with scrollTo, taps an item, and
 * checks the activity that opens and the logging requests TestBackend recorded. Counts are taken
 * before each tap, so earlier requests to the same method are not mistaken for new ones.
 * ProfileTest reuses scrollTo.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.activity.employee.EmployeeListActivity;
import no.welralor.fixit.activity.employee.EmployeePagerActivity;
import no.welralor.fixit.activity.news.NewsPagerActivity;
import no.welralor.fixit.activity.product.ProductCampaignsActivity;
import no.welralor.fixit.activity.product.ProductDetailActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;
import no.welralor.fixit.modelnew.BaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** News from the home feed, and the salon's staff pages with booking from one of them. */
@RunWith(HostRunner.class)
public class NewsAndStaffTest {

    private Phone phone;

    @Before
    public void home() {
        phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
    }

    /** Scrolls the screen's scroll view so that the view with this id name shows. */
    static void scrollTo(Phone phone, String id) {
        // Looks up the id name at run time in the top activity's resources, so a caller can pass a
        // plain string.
        View view = phone.top().findViewById(phone.top().getResources().getIdentifier(id, "id", phone.top().getPackageName()));
        // Waits until the view is visible and laid out; before that its offsets would be 0.
        Flows.until(phone, () -> view.getVisibility() == View.VISIBLE && view.getHeight() > 0);
        // getTop is relative to the parent, so the loop adds the offsets up the chain until the
        // direct child of the scroll view. For example, a view at 40 inside a container at 300
        // gives a scroll target of 340.
        int top = 0;
        View v = view;
        while (!(v.getParent() instanceof NestedScrollView || v.getParent() instanceof android.widget.ScrollView)) {
            top += v.getTop();
            v = (View) v.getParent();
        }
        ((View) v.getParent()).scrollTo(0, top + v.getTop());
        phone.settle();
    }

    @Test
    public void newsPageIsMarkedReadAndLoggedAndItsProductButtonOpensTheCampaigns() {
        scrollTo(phone, "newsFeed");
        phone.printScreen();
        // Taken before the tap, so the wait below can only end on a log request caused by opening
        // this page.
        int logged = TestBackend.to("LogNewsDetailedView").size();
        phone.tap("image");
        assertEquals(NewsPagerActivity.class, phone.top().getClass());
        phone.printScreen();
        Flows.until(phone, () -> TestBackend.to("LogNewsDetailedView").size() > logged);
        assertTrue(TestBackend.to("LogNewsDetailedView").size() > logged);
        phone.tap("order_button");
        assertEquals(ProductDetailActivity.class, phone.top().getClass()); // the campaign list opens the news item's product
        phone.back();
        assertEquals(ProductCampaignsActivity.class, phone.top().getClass());
        // The order button must log exactly one product click.
        assertEquals(1, TestBackend.to("LogNewsProductClick").size());
    }

    @Test
    public void aNewsPageOpenedTwiceIsLoggedOnce() {
        scrollTo(phone, "newsFeed");
        int logged = TestBackend.to("LogNewsDetailedView").size();
        phone.tap("Lengre åpent på torsdager");
        assertEquals(NewsPagerActivity.class, phone.top().getClass());
        Flows.until(phone, () -> TestBackend.to("LogNewsDetailedView").size() > logged);
        phone.back();
        phone.tap("Lengre åpent på torsdager");
        assertEquals(NewsPagerActivity.class, phone.top().getClass());
        // Waits two seconds for any late log request before checking that the second opening added
        // none.
        phone.settle(2000);
        assertEquals(logged + 1, TestBackend.to("LogNewsDetailedView").size());
    }

    @Test
    public void staffPageBooksWithThatEmployee() {
        scrollTo(phone, "aboutWorkersFeed");
        phone.tap("Ola");
        assertEquals(EmployeePagerActivity.class, phone.top().getClass());
        phone.printScreen();
        phone.tap("employee_booking_button");
        phone.printScreen();
        // The employee page's booking button stores that employee's id in the static otherEmployee
        // field.
        assertEquals("1002", FixITCoreApplication.otherEmployee);
    }

    @Test
    public void staffListFromTheEmployeesCardShowsTheFavouriteSalonsStaff() {
        // Starts the EMPLOYEES route directly from the home screen, in the same way as tapping the
        // employees card.
        BaseModel.AppUrl.startRouting((androidx.appcompat.app.AppCompatActivity) phone.top(), BaseModel.AppUrl.EMPLOYEES, null, null);
        phone.settle();
        assertEquals(EmployeeListActivity.class, phone.top().getClass());
        Flows.await(phone, "Kari");
        phone.tap("Ola");
        assertEquals(EmployeePagerActivity.class, phone.top().getClass());
    }
}
