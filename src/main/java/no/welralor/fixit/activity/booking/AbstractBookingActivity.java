package no.welralor.fixit.activity.booking;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.product.ProductDetailActivity;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.ShopItem;
import no.welralor.fixit.model.vo.Site;

/**
 * Basis abstract activity for the booking steps, keeping the booking object
 * which is retrieved from the saved state, the given intent or the application,
 * depending on the previous page viewed.
 *
 */
public abstract class AbstractBookingActivity extends FixITCoreActivity {
    /**
     * Request code for ProductDetailActivity. Only results with this code replace the booking in
     * onActivityResult.
     */
    public static final int BOOKING_UPDATE_REQUEST_CODE = 1;

    public static final String EXTRA_SITE_ID = "no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_SITE_ID";
    public static final String EXTRA_TREATMENT_IDS = "no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_TREATMENT_IDS";
    /**
     * Despite the name, this extra is read as a parcelable list of Product objects, not as ids.
     */
    public static final String EXTRA_PRODUCT_IDS = "no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_PRODUCT_IDS";
    public static final String EXTRA_EMPLOYEE_ID = "no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_EMPLOYEE_ID";
    public static final String EXTRA_NEW = "no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW";

    public Booking booking;

    /**
     * True only when createBookingObjectIfNeeded built a fresh Booking here rather than taking one
     * from state, the intent or the application.
     */
    protected boolean bookingCreatedOnCurrentActivity;

    protected Button titleBarButtonRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Retrieve the last saved booking, if any.
         * Especially important for when calling rotating screen.
         */
        if (savedInstanceState != null) {
            // This key must match the one written in onSaveInstanceState and the intent extra key
            // used across the booking steps.
            booking = savedInstanceState.getParcelable("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING");
        }

        // Runs after the restore, so a booking restored after rotation is kept and is not rebuilt
        // from the intent.
        if (shouldAutoCreateBookingObject())
            createBookingObjectIfNeeded();
    }

    @Override
    public void initWindowFeature() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current object.
        outState.putParcelable("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
    }

    /**
     * Subclasses return false to skip building or looking up a booking during onCreate.
     */
    protected boolean shouldAutoCreateBookingObject() {
        return true;
    }

    /**
     * Gets the current booking.
     * If no booking is set yet, the intent is checked,
     * then the application's current booking is used,
     * and else a new booking is created from the intent extras.
     *
     * @return the booking for the current booking process.
     */
    protected Booking createBookingObjectIfNeeded() {
        // Lookup order: the field, then the intent extra, then the application booking (unless
        // EXTRA_NEW), and otherwise a new one.
        if (booking != null)
            return booking;

        boolean newBooking = getIntent().getBooleanExtra(EXTRA_NEW, false);

        String employeeId = getIntent().getStringExtra(EXTRA_EMPLOYEE_ID);
        String siteId = getIntent().getStringExtra(EXTRA_SITE_ID);
        String[] treatmentIds = getIntent().getStringArrayExtra(EXTRA_TREATMENT_IDS);
        ArrayList<Product> products = getIntent().getParcelableArrayListExtra(EXTRA_PRODUCT_IDS);

        booking = getIntent().getParcelableExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING");

        // EXTRA_NEW skips the application-wide booking, so a new one is built when the intent
        // carries none.
        if ( !newBooking && booking == null )
            booking = FixITCoreApplication.currentBooking;


        if ( booking == null ) {
            bookingCreatedOnCurrentActivity = true;

            booking = new Booking();
            booking.bookingStarted = new Date();
            booking.setCustomerID(FixITCoreApplication.getCustomerID());

            // Set the object site and site id.
            booking.site = FixITCoreApplication.currSite;
            booking.customer = FixITCoreApplication.currCustomer;
            // With no current site, a placeholder site holding only the extra's id is used. That
            // id may be null.
            if ( booking.site == null ) {
                Site site = new Site();
                site.setSiteId(siteId);
                site.setSiteID(siteId);
                booking.setSiteID(siteId);
                booking.site = site;
            }

            // If no site id extra was given, the id is taken from the application's current site,
            // when there is one.
            if ( siteId == null && FixITCoreApplication.currSite != null )
                booking.setSiteID(FixITCoreApplication.currSite.getSiteID());
            else if ( siteId != null )
                booking.setSiteID(siteId);

            if ( treatmentIds != null && treatmentIds.length > 0 )  {
                ArrayList<String> treatments = new ArrayList<String>(Arrays.asList(treatmentIds));
                booking.setTreatmentIDs(treatments);
            }

            if ( products != null && products.size() > 0 ) {
                ArrayList<Booking.ProductBooking> productBookings = new ArrayList<>();
                for ( Product product : products ) {
                    // One ProductBooking is made per list entry. Duplicate products are not
                    // merged.
                    productBookings.add(new Booking.ProductBooking(product, 1));
                }

                booking.setProducts(productBookings);
            }

            if ( employeeId != null ) {
                ArrayList<String> employees = new ArrayList<>();
                employees.add(employeeId);

                if ( employees.size() > 0 ) {
                    booking.setEmployeeIDs(employees);
                    // A preset employee locks the booking to that employee.
                    booking.setLockedOnEmployee(true);
                }
            }
        }

        // Whatever the source, the result becomes the application-wide current booking, so later
        // steps and new activities find it.
        FixITCoreApplication.currentBooking = booking;

        return booking;
    }

    /**
     * Saves the Booking values on top of the booking object.
     *
     * 1. get the values from the current UI view this.
     * 2. save the values on the booking object.
     * 3. load the next step.
     *
     */
    protected void saveButtonClicked() {
        // UI values must be written before the next step reads the booking.
        setValuesInBookingObject();
        loadNextStep();
    }

    /**
     * Sets the current values in the Booking object.
     * This method is declared as abstract, so that the extended Activities
     * can set all their required values to the Booking model.
     * The method is called from the saveButtonClicked() method.
     */
    public abstract void setValuesInBookingObject();

    /**
     * Abstract method for staring the next activity in the booking process.
     */
    public abstract void loadNextStep();


    protected void startProductDetailsActivity(ShopItem shopItem, Product.Category category) {

        Intent i = new Intent(AbstractBookingActivity.this, ProductDetailActivity.class);
        i.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
        i.putExtra("no.welralor.fixit.activity.product.ProductDetailActivity.EXTRA_PRODUCT", shopItem);

        if (category != null)
            i.putExtra("no.welralor.fixit.activity.product.ProductDetailActivity.EXTRA_CATEGORY", category);

        startActivityForResult(i, BOOKING_UPDATE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the current booking untouched.
        if ( resultCode != RESULT_OK )
            return;

        if ( requestCode == BOOKING_UPDATE_REQUEST_CODE ) {
            Booking updatedBooking = data.getParcelableExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING");
            // A result without a booking keeps the current one.
            if ( updatedBooking != null )
                this.booking = updatedBooking;

        }
    }

    @Override
    public void onBackPressed() {
        // Capture the UI state first, so the returned booking includes this step's choices.
        setValuesInBookingObject();

        final Intent intent = getIntent();

        // replace result
        intent.removeExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING");
        // The caller gets back its own intent with the booking replaced, and can read the updated
        // booking from the result.
        intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);

        // set back result
        setResult(RESULT_OK, intent);

        finish();
    }


}
