/*
 * Supplies the action fields shared by Gson-mapped cards such as Action and Visit, and turns a
 * card's action URL string into in-app navigation. The JSON ActionUrl string is matched against
 * the fixed strings of AppUrl by getAppUrlByString. startRouting then launches the matching screen
 * from the given activity, adding intent extras taken from the ActionParameter, the Site or static
 * state on FixITCoreApplication. Callers resolve the AppUrl first and must pass whatever parameter
 * or site the chosen case reads. BONUS_HISTORY opens its screen only after two chained web calls.
 */
package no.welralor.fixit.modelnew;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.activity.AboutActivity;
import no.welralor.fixit.activity.appointment.AppointmentListActivity;
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator;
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
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.CustomerProgram;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.handler.GetCustomerProgramsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler;

public abstract class BaseModel {

    @SerializedName(value = "ActionTitle")
    private String actionTitle;
    @SerializedName(value = "ActionViewName")
    private String actionViewName;
    /**
     * The JSON key ActionParameters fills actionParameter, while the singular key ActionParameter
     * below fills actionParameters. Each getter returns the field bound to its own key.
     */
    @SerializedName(value = "ActionParameters")
    private ActionParameter actionParameter;
    @SerializedName(value = "ActionParameter")
    private ActionParameter actionParameters;
    @SerializedName(value = "ActionUrl")
    private String actionUrl;

    public String getActionTitle() {
        return actionTitle;
    }

    public String getActionViewName() {
        return actionViewName;
    }

    public ActionParameter getActionParameter() {
        return actionParameter;
    }

    public ActionParameter getActionParameters() {
        return actionParameters;
    }

    /**
     * The string is resolved on each call rather than at parse time, so an unknown or missing
     * ActionUrl throws IllegalArgumentException here. getRawActionUrl reads the string without
     * that risk.
     */
    public AppUrl getActionUrl() {
        return AppUrl.getAppUrlByString(actionUrl);
    }

    public String getRawActionUrl() {
        return actionUrl;
    }

    /**
     * Each constant carries the exact string expected in ActionUrl. Lookups compare that string
     * rather than the constant name, so FAVORITE_EMPLOYEE is reached by FavouriteEmployee.
     */
    public enum AppUrl {
        BUY_GIFTCARD("BuyGiftcard"),
        MY_GIFTCARDS("MyGiftcards"),
        BOUGHT_GIFTCARDS("BoughtGiftcards"),
        ENROL_BENEFIT_PROGRAM("EnrolBenefitProgram"),
        BENEFIT_PROGRAM_CONDITIONS("BenefitProgramConditions"),
        APP_CONDITIONS("AppConditions"),
        MY_VISITS("MyVisits"),
        PRODUCTS("Products"),
        BONUS_HISTORY("BonusHistory"),
        VIEW_PROFILE("ViewProfile"),
        MY_FAVOURITES("MyFavourites"),
        MY_SALONS("MySalons"),
        MORE_MENU("MoreMenu"),
        NEWS("News"),
        ABOUT_US("AboutUs"),
        EMPLOYEES("Employees"),
        OPENING_HOURS("OpeningHours"),
        ABOUT_APP("AboutApp"),
        EDIT_APPOINTMENT("EditAppointment"),
        EDIT_PROFILE("EditProfile"),
        FAVORITE_EMPLOYEE("FavouriteEmployee"),
        FAVORITE_TREATMENT("FavouriteTreatments"),
        GDPR("GDPR"),
        CREATE_APPOINTMENT("CreateAppointment");

        private final String url;

        AppUrl(String url) {
            this.url = url;
        }

        /**
         * Starts one screen per case from the given activity and then returns. BONUS_HISTORY
         * starts its screen later, from a web callback. A null url throws NullPointerException at
         * the switch, and constants with no case here, ABOUT_US among them, start nothing.
         */
        public static void startRouting(final AppCompatActivity context, final AppUrl url, ActionParameter parameter, Site site) {
            Intent intent;
            switch (url) {
                // The three gift card cases pass the same third argument string. BUY_GIFTCARD
                // opens the buy tab, while both MY_GIFTCARDS and BOUGHT_GIFTCARDS open the
                // received tab.
                case BUY_GIFTCARD:
                    GiftCardsActivity.Companion.start(context,
                            GiftCardsActivity.Companion.getBUY_TAB(),
                            "Buy gift card from action card");
                    break;
                case MY_GIFTCARDS:
                    GiftCardsActivity.Companion.start(context,
                            GiftCardsActivity.Companion.getRECEIVED_TAB(),
                            "Buy gift card from action card");
                    break;
                case BOUGHT_GIFTCARDS:
                    GiftCardsActivity.Companion.start(context,
                            GiftCardsActivity.Companion.getRECEIVED_TAB(),
                            "Buy gift card from action card");
                    break;
                // Both benefit program routes open the same conditions screen with no extras.
                case ENROL_BENEFIT_PROGRAM:
                case BENEFIT_PROGRAM_CONDITIONS:
                    context.startActivity(new Intent(context, CustomerProgramConditionsActivity.class));
                    break;
                case APP_CONDITIONS:
                    intent = new Intent();
                    intent.setClass(context, RegisterConditionsActivity.class);
                    intent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_HIDE_SAVE_BUTTON", true);
                    context.startActivity(intent);
                    break;
                case MY_VISITS:
                    intent = new Intent();
                    intent.setClass(context, AppointmentListActivity.class);
                    // The appointment id is read from parameter without a null check, so this case
                    // needs a non-null parameter. EDIT_APPOINTMENT below builds the same intent.
                    intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentListActivity.EXTRA_APPOINTMENT_ID", parameter.getAppointmentId());
                    context.startActivity(intent);
                    break;
                case PRODUCTS:
                    BookingFlowNavigator.INSTANCE.openProductsActivity(context);
                    break;
                case BONUS_HISTORY:
                    // Fetches customer programs first. The success handler of that call then
                    // fetches the customer for FixITCoreApplication.getCustomerID(), so the second
                    // call runs only after the first succeeds. Only onSuccess is overridden in
                    // either handler, and the list screen with the bonus flag is started only when
                    // both calls succeed.
                    CustomerRestClient.getCustomerPrograms(new GetCustomerProgramsResponseHandler() {

                        @Override
                        public void onSuccess(ArrayList<CustomerProgram> customerPrograms) {
                            CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(), new GetCustomerResponseHandler() {

                                @Override
                                public void onSuccess(Customer currCustomer) {
                                    // Replaces the shared static customer before the list screen
                                    // is started, so the static already holds this response when
                                    // that screen is created.
                                    FixITCoreApplication.currCustomer = currCustomer;
                                    Intent intent = new Intent(context, AppointmentListActivity.class);
                                    intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentListActivity.EXTRA_SHOULD_OPEN_BONUS", true);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    });
                    break;
                case VIEW_PROFILE:
                    context.startActivity(new Intent(context, ProfileMenuActivity.class));
                    break;
                case MY_FAVOURITES:
                    Intent intentFavorites = new Intent(context, ProfileTreatmentActivity.class);
                    Booking booking = FixITCoreApplication.currentBooking;
                    // Starts nothing when there is no current booking. When there is one, it
                    // passes the booking's customer rather than FixITCoreApplication.currCustomer,
                    // unlike FAVORITE_TREATMENT, which opens the same screen.
                    if (booking != null) {
                        intentFavorites.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", booking.customer);
                        context.startActivity(intentFavorites);
                    }
                    break;
                case MY_SALONS:
                    intent = new Intent(context, ProfileChainActivity.class);
                    intent.putExtra("no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_HIDE_EDITING", true);
                    context.startActivity(intent);
                    break;
                case MORE_MENU:
                    intent = new Intent(context, MoreActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task before the More
                    // screen starts. The More screen therefore becomes the root, and Back does not
                    // return to the calling screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    break;
                case NEWS:
                    intent = new Intent(context, NewsListActivity.class);
                    // Of the cases that read the parameter, only this one checks it for null.
                    // Without a parameter the list opens with no article extra.
                    if (parameter != null) {
                        intent.putExtra("extra news", parameter.getArticleId());
                    }
                    context.startActivity(intent);
                    break;
                case EMPLOYEES:
                    intent = new Intent(context, EmployeeListActivity.class);
                    // The site id comes from the favourite site static rather than from the site
                    // argument, and it is sent as text: 42 becomes the string 42.
                    intent.putExtra("no.welralor.fixit.activity.employee.EmployeeListActivity.EXTRA_SITE_ID", String.valueOf(FixITCoreApplication.favouriteSiteIDInt));
                    context.startActivity(intent);
                    break;
                case OPENING_HOURS:
                    // Requires a non-null site, whose name and opening hours are handed straight
                    // to the hours screen.
                    OpenHoursActivity.Companion.start(context, site.getName(), site.getOpeningHours());
                    break;
                case ABOUT_APP:
                    context.startActivity(new Intent(context, AboutActivity.class));
                    break;
                case EDIT_APPOINTMENT:
                    intent = new Intent();
                    intent.setClass(context, AppointmentListActivity.class);
                    intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentListActivity.EXTRA_APPOINTMENT_ID", parameter.getAppointmentId());
                    context.startActivity(intent);
                    break;
                case CREATE_APPOINTMENT:
                    // Starts booking with an empty String array, followed by the employee and site
                    // ids read from the parameter. The parameter must therefore not be null.
                    BookingFlowNavigator.INSTANCE.startBookingWithExtra(
                            context,
                            new String[0],
                            parameter.getEmployeeId(),
                            parameter.getSiteId()
                    );
                    break;
                case EDIT_PROFILE:
                    intent = new Intent(context, ProfileContactInfoActivity.class);
                    // EDIT_PROFILE, FAVORITE_EMPLOYEE and FAVORITE_TREATMENT all put
                    // FixITCoreApplication.currCustomer under the same Customer extra key. They
                    // pass whatever customer that static holds at the moment of routing.
                    intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", FixITCoreApplication.currCustomer);
                    context.startActivity(intent);
                    break;
                case FAVORITE_EMPLOYEE:
                    intent = new Intent(context, ProfileEmployeeActivity.class);
                    intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", FixITCoreApplication.currCustomer);
                    context.startActivity(intent);
                    break;
                case FAVORITE_TREATMENT:
                    intent = new Intent(context, ProfileTreatmentActivity.class);
                    intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", FixITCoreApplication.currCustomer);
                    context.startActivity(intent);
                    break;
                case GDPR:
                    context.startActivity(new Intent(context, GDPRActivity.class));
                    break;
            }
        }

        /**
         * Scans the constants in declaration order and returns the first whose string equals the
         * argument exactly, including case. For example, News yields NEWS, while news or null
         * matches nothing and throws IllegalArgumentException.
         */
        public static AppUrl getAppUrlByString(String url) {
            for (AppUrl v : values()) {
                if (v.url.equals(url)) {
                    return v;
                }
            }
            throw new IllegalArgumentException("No such app url type!");
        }
    }
}
