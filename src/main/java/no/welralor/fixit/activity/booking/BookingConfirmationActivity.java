/*
 * Shows the final review screen of a booking, submits it, and then turns into a confirmation
 * screen for the created appointment. onCreate builds a header from the booking's site, employee
 * and date, and fills a list from its treatments, products and comment. It also checks in the
 * background whether the site sells products. The action button calls createAppointment, which
 * sends the booking through one of three REST paths. A successful new booking stores the returned
 * appointment and calls updateUiWithCreatedAppointment, which offers calendar, photo and product
 * actions. The hasCreatedAppointment and createdAppointment state survives recreation through the
 * saved instance Bundle, and it decides what the back and action buttons do.
 */
package no.welralor.fixit.activity.booking;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvoto.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.appointment.AppointmentPhotoActivity;
import no.welralor.fixit.activity.product.ProductDetailActivity;
import no.welralor.fixit.activity.product.ProductIntroActivity;
import no.welralor.fixit.gcm.FirebaseMessagingService;
import no.welralor.fixit.model.CalendarAccessor;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.ShopItem;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.RestClientException;
import no.welralor.fixit.model.webservice.handler.CreateAppointmentResponseHandler;
import no.welralor.fixit.model.webservice.handler.CreateAppointmentResponseHandlerResponse;
import no.welralor.fixit.model.webservice.handler.GetAllProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.analytics;
import no.welralor.fixit.widget.AppointmentItemListAdapter;
import no.welralor.fixit.widget.CustomListView;
import no.welralor.fixit.widget.StoredImageView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BookingConfirmationActivity extends AbstractBookingActivity {

    /**
     * Request code for the calendar-insert intent that addToCalendar starts when the device
     * reports no calendars.
     */
    public static int ADD_CALENDAR_EVENT_REQUEST_CODE = 23;

    /**
     * Request code for the photo screen that the photo button starts after an appointment has been
     * created.
     */
    public static int ADD_PHOTO_REQUEST_CODE = 24;

    /**
     * Used here only as the saved-state Bundle key for hasCreatedAppointment.
     */
    public static final String EXTRA_HAS_CREATED_APPOINTMENT = "no.welralor.fixit.activity.booking.BookingConfirmationActivity.EXTRA_HAS_CREATED_APPOINTMENT";

    /**
     * Used here only as the saved-state Bundle key for the Parcelable createdAppointment.
     */
    public static final String EXTRA_CREATED_APPOINTMENT = "no.welralor.fixit.activity.booking.BookingConfirmationActivity.EXTRA_CREATED_APPOINTMENT";

    protected View commentContainer;

    protected TextView text;

    protected Button actionButton;

    protected Button calendarButton;

    protected EditText commentEditText;

    protected CustomListView listView;

    protected AppointmentItemListAdapter listAdapter;

    /**
     * Becomes true once an appointment exists for this screen, either from a successful save or
     * restored from saved state. From then on the action button and back navigation lead to
     * showCreatedAppointment instead of submitting again.
     */
    protected boolean hasCreatedAppointment = false;

    /**
     * Holds the appointment returned by the save call, with its site set from the booking. It is
     * read for calendar and photo actions, and its non-null value stops loadConfirmationItems from
     * adding the comment rows.
     */
    protected Appointment createdAppointment;

    /**
     * The backing list for listAdapter. loadConfirmationItems refills this same instance instead
     * of assigning a new list.
     */
    protected ArrayList<Appointment.Item> listItems = new ArrayList<>();

    /**
     * Written asynchronously by the product lookups started in onCreate. It is read only when
     * updateUiWithCreatedAppointment decides whether to show the product button. If the lookups
     * have not answered by then, the value is still false.
     */
    protected boolean hasProducts = false;

    /**
     * Result of the last calendar write. It keeps the calendar button disabled once an entry has
     * been stored.
     */
    boolean hasAlreadyAddedCalendar = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking_confirmation);
        findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

        TextView titleTextView = (TextView) findViewById(R.id.title_bar_title);
        TextView descTextView = (TextView) findViewById(R.id.title_bar_desc);

        titleTextView.setText(R.string.booking_confirmation_ready_title);
        descTextView.setText(FixITCoreApplication.currSalonName);

        // After recreation, restore the created-appointment state so the end of onCreate can show
        // the confirmation layout again.
        if (savedInstanceState != null) {
            hasCreatedAppointment = savedInstanceState.getBoolean(BookingConfirmationActivity.EXTRA_HAS_CREATED_APPOINTMENT);
            createdAppointment = savedInstanceState.getParcelable(BookingConfirmationActivity.EXTRA_CREATED_APPOINTMENT);
        }

        commentContainer = findViewById(R.id.booking_confirmation_comment_container);
        commentContainer.setVisibility(View.GONE);

        text = (TextView) findViewById(R.id.booking_confirmation_text);
        actionButton = (Button) findViewById(R.id.booking_confirmation_button);
        commentEditText = (EditText) findViewById(R.id.booking_confirmation_comment);
        listView = (CustomListView) findViewById(R.id.booking_confirmation_items_list);
        calendarButton = (Button) findViewById(R.id.booking_confirmation_calendar_button);

        // Focus goes to the info text instead of the comment field, so the keyboard does not open
        // on entry.
        text.requestFocus();

        if (booking.onlyProductsEdit) {
            commentContainer.setVisibility(View.GONE);
        }

        // A booking that already has an appointment ID is an edit, so the button gets the edit
        // label.
        if (booking.getAppointmentID() != null) {
            actionButton.setText(getString(R.string.booking_confirmation_edit_button));
        }

        // Only when the site allows collect-at-store and the booking holds no products, ask
        // whether the site has any products at all. The general product list is tried first. Only
        // if it is empty are recommended products for this customer fetched, and hasProducts is
        // set if either of their lists is non-empty.
        if (booking.site.isCollectAtStoreEnabled() && booking.getTotalProductAmount() == 0) {
            ProductRestClient.getProducts(booking.getSiteID(), new GetProductsResponseHandler() {
                @Override
                public void onSuccess(ArrayList<Product> products) {
                    if (products != null && !products.isEmpty()) {
                        hasProducts = true;
                    } else {
                        ProductRestClient.getRecommendedProducts(booking.getSiteID(), booking.getCustomerID(), new GetRecommendedProductsResponseHandler() {
                            @Override
                            public void onSuccess(ArrayList<Product> products, Recommendation recommendation, ArrayList<Product> recommendedProducts) {
                                if (products != null && products.size() > 0 || recommendedProducts != null && recommendedProducts.size() > 0) {
                                    hasProducts = true;
                                }
                            }
                        });
                    }
                }
            });
        }

        commentEditText.setText(booking.getComment());

        ViewUtils.Companion.hideSoftKeyboard(this);

        commentEditText.clearFocus();

        Site site = booking.site;
        
        String whoText = getString(
            R.string.booking_confirmation_who_text,
            booking.site.getName(),
            booking.site.getPhone()
        );
        
        // The cancellation config is joined with an empty string so it can be passed as a string
        // format argument.
        String cancellationText = getString(
            R.string.booking_confirmation_cancellation_text,
            site.getCancellationConfig() + ""
        );
        
        text.setText(whoText + " " + cancellationText);

        // Tapping the list where there is no item opens the comment editor and focuses it.
        listView.setOnNoItemClickListener(
        new CustomListView.OnNoItemClickListener() {
            @Override
            public void onNoItemClicked() {
                BookingConfirmationActivity.this.commentContainer.setVisibility(View.VISIBLE);
                BookingConfirmationActivity.this.commentEditText.requestFocus();
            }
        });

        // parent.getItemAtPosition resolves through the header-wrapping adapter, so the header row
        // is accounted for in position. Treatments open their info screen, passing whether prices
        // may be shown. Shop items open the product detail screen with ordering disabled. Rows
        // tagged with the string "comment" open the comment editor. Rows with a null object do
        // nothing.
        listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Appointment.Item object = (Appointment.Item)parent.getItemAtPosition(position);
                if (object.object != null) {
                    if (object.object instanceof Treatment) {
                        Treatment treatment = (Treatment)object.object;
                        Intent intent = new Intent(BookingConfirmationActivity.this, BookingTreatmentInfoActivity.class);
                        intent.putExtra("no.welralor.fixit.model.vo.Treatment.EXTRA_TREATMENT", treatment);
                        if (booking != null && booking.site != null) {
                            intent.putExtra(BookingTreatmentInfoActivity.class.getName(), booking.site.isShowPrice());
                        }
                        startActivity(intent);
                    }
                    else if (object.object instanceof ShopItem) {
                        ShopItem product = (ShopItem)object.object;
                        Intent intent = new Intent(BookingConfirmationActivity.this, ProductDetailActivity.class);
                        intent.putExtra("no.welralor.fixit.activity.product.ProductDetailActivity.EXTRA_ORDERING_DISABLED", true);
                        intent.putExtra("no.welralor.fixit.activity.product.ProductDetailActivity.EXTRA_PRODUCT", product);
                        startActivity(intent);
                    }
                    else if (object.object instanceof String && object.object.equals("comment")) {
                        BookingConfirmationActivity.this.commentContainer.setVisibility(View.VISIBLE);
                        BookingConfirmationActivity.this.commentEditText.requestFocus();
                        // The keyboard is forced open for the comment field. Any exception from
                        // this is only printed so that the tap still opens the editor.
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The header is added as not selectable before setAdapter, so ListView wraps listAdapter
        // in a HeaderViewListAdapter; loadConfirmationItems relies on this wrapping.
        listView.addHeaderView(createHeader(), null, false);

        // isEnabled decides which rows can be clicked. A treatment is clickable only if it has a
        // description, given the site's show-price setting. Shop items and rows tagged "comment"
        // are clickable, while headings, the time estimate and untagged rows are not. Because
        // areAllItemsEnabled returns false, ListView asks isEnabled for each row.
        listAdapter = new AppointmentItemListAdapter(this, listItems) {
            @Override
            public boolean isEnabled(int position) {
                Appointment.Item object = getItem(position);
                if (object.object instanceof Treatment) {
                    return !TextUtils.isEmpty(((Treatment)object.object).getDescriptionWithPrice(booking.site.isShowPrice()));
                }
                else if (object.object instanceof ShopItem){
                    return true;
                }
                else if (object.object instanceof String) {
                    if (object.object.equals("comment")) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
        };
        listAdapter.isHistory = false;
        listView.setAdapter(listAdapter);
        listView.invalidate();

        loadConfirmationItems();

        // The same button first submits the booking and, after a successful save, acts as back
        // navigation.
        actionButton.setOnClickListener(v -> {
            commentEditText.clearFocus();

            if (hasCreatedAppointment)
                onBackPressed();
            else
                createAppointment();
        });

        // Posted so the focus request runs after onCreate returns and the views are laid out,
        // moving focus off the comment field.
        actionButton.post(() -> {
                    actionButton.requestFocus();
                }
        );

        // Runs last because it needs the list adapter and buttons that are set up above.
        if (hasCreatedAppointment) {
            updateUiWithCreatedAppointment(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BookingConfirmationActivity.EXTRA_HAS_CREATED_APPOINTMENT, hasCreatedAppointment);
        outState.putParcelable(BookingConfirmationActivity.EXTRA_CREATED_APPOINTMENT, createdAppointment);
    }

    @Override
    protected void onPause() {
        super.onPause();

        commentEditText.clearFocus();
    }

    /**
     * Builds the list header. The first line is the site name. The second line is the chosen
     * employee's first name, or a fixed fallback text with a placeholder Employee that only
     * carries a default image URL. The employee object becomes the owner of the header image. The
     * date line uses two patterns, weekday/day/month and then HH:mm on a new line, and stays empty
     * when the booking has no date.
     */
    protected View createHeader() {
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = mInflater.inflate(R.layout.booking_confirmation_list_header, listView, false);

        TextView text = (TextView)headerView.findViewById(R.id.booking_confirmation_list_header_site_text);

        String headertext = "";

        String selectedEmployeeID = booking.getSelectedEmployeeID();

        Site site = booking.site;
        Employee employee = null;

        if (site != null) {
            headertext += booking.site.getName();

            if (selectedEmployeeID != null) {
                employee = booking.site.getEmployeeWithID(selectedEmployeeID);
            }
        }

        if (employee != null && !TextUtils.isEmpty(employee.getFirstName())) {
            headertext += "\nhos " + employee.getFirstName();
        }
        else {
            employee = new Employee();
            employee.setImageUrl("http://res.cloudinary.com/demo-account/image/upload/w_640,h_320,c_fill,g_center,d_defaults:default_employee_640x340_dlkakb.png/employee/0.jpg");
            headertext += "\nhos ansatt med ledig tid";
        }

        text.setText(headertext);

        StoredImageView imageView = (StoredImageView)headerView.findViewById(R.id.booking_confirmation_employee_image);
        imageView.setImageOwner(employee);

        text = (TextView)headerView.findViewById(R.id.booking_confirmation_list_header_date_text);
        if (booking.getDate() != null) {
            text.setText(DateUtil.getDateShortLowerCase("EEE d. MMM", booking.getDate()) + "\n" + DateUtil.getDateShortLowerCase("HH:mm", booking.getDate()));
        }

        return headerView;
    }

    /**
     * Empty: the only booking field this screen edits, the comment, is written in
     * createAppointment.
     */
    @Override
    public void setValuesInBookingObject() {

    }

    @Override
    public void loadNextStep() {

    }

    /**
     * Rebuilds the list rows from the booking. For example, treatments of 30 and 45 minutes plus
     * one product give: the treatment heading (type 1), two treatment rows (type 0), an estimate
     * row (type 2) of 75 minutes, the "ANNET" heading and a product row with its total price.
     * While no appointment has been created and the booking has treatments, a comment prompt row
     * is added after these. If the comment field holds text, a comment heading and a comment row
     * follow, all tagged with the object "comment".
     */
    protected void loadConfirmationItems() {
        ArrayList<Appointment.Item> items = new ArrayList<>();

        int i = 0;
        int totalEstimatedTreatmentMinutes = 0;

        for (Treatment treatment : booking.treatments) {
            // The treatment heading is added only before the first treatment, so it appears once
            // and only if there are treatments.
            if (i == 0) {
                Appointment.Item titleItem = new Appointment.Item();
                titleItem.type = 1;
                titleItem.setName("BEHANDLINGER");
                items.add(titleItem);
            }

            Appointment.Item item = new Appointment.Item();
            item.type = 0;
            item.setName(treatment.getName());
            item.setMinutes(treatment.getMinutes());
            item.object = treatment;
            items.add(item);

            totalEstimatedTreatmentMinutes += treatment.getMinutes();

            i++;
        }
        // At this point items can only hold treatment rows, so the estimate row appears only when
        // there was at least one treatment.
        if (items.size() > 0) {
            Appointment.Item estimatedTimeItem = new Appointment.Item();
            estimatedTimeItem.type = 2;
            estimatedTimeItem.setName("Estimert behandlingstid");
            estimatedTimeItem.setMinutes(totalEstimatedTreatmentMinutes);
            items.add(estimatedTimeItem);
        }

        if (booking.getProducts() != null && booking.getProducts().size() > 0) {
            // The "ANNET" heading is only needed to separate products from treatments that come
            // before them.
            if (items.size() > 0) {
                Appointment.Item titleItem = new Appointment.Item();
                titleItem.type = 1;
                titleItem.setName("ANNET");
                items.add(titleItem);
            }

            for (Booking.ProductBooking product : booking.getProducts()) {
                Appointment.Item item = new Appointment.Item();
                item.type = 0;
                item.setName(product.getItem().getName());
                item.setPrice(product.getTotalPrice());
                item.object = product.getItem();
                items.add(item);
            }
        }

        if (createdAppointment == null && booking.hasTreatments()) {
            Appointment.Item commentItem = new Appointment.Item();
            commentItem.type = 2;
            commentItem.setName("Her kan du legge til kommentarer til bestillingen din");
            commentItem.object = "comment";
            items.add(commentItem);

            String comment = commentEditText.getText().toString();
            if (!TextUtils.isEmpty(comment)) {
                Appointment.Item commentTitleItem = new Appointment.Item();
                commentTitleItem.type = 1;
                commentTitleItem.setName("KOMMENTAR");
                commentTitleItem.object = "comment";
                items.add(commentTitleItem);

                Appointment.Item commentItemItem = new Appointment.Item();
                commentItemItem.type = 0;
                commentItemItem.setName(comment);
                commentItemItem.object = "comment";
                items.add(commentItemItem);
            }
        }

        // The list is refilled in place and the adapter is notified through the header wrapper
        // that addHeaderView created, so the list redraws with the new rows.
        listItems.clear();
        listItems.addAll(items);
        ((AppointmentItemListAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    /**
     * Ends the booking flow. It logs an analytics event, clears the app-wide current booking and
     * brings MainActivity to the front. CLEAR_TOP with SINGLE_TOP removes the activities above an
     * existing MainActivity and reuses it. The extras use the same keys that
     * FirebaseMessagingService uses for an appointment notification, with the appointment and
     * chain IDs.
     */
    protected void showCreatedAppointment(String appointmentID) {
        analytics.INSTANCE.send(ActionAnalyticType.booking_review_view_sendOrder, "", appointmentID);

        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_TYPE, FirebaseMessagingService.MESSAGE_TYPE_APPOINTMENT);
        i.putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_APPOINTMENT_ID, appointmentID);
        i.putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_ID, FixITCoreApplication.getChainID());

        FixITCoreApplication.currentBooking = null;
        startActivity(i);
    }

    /**
     * Back has three cases. After creation it always leaves through showCreatedAppointment. With
     * the comment editor open, it closes the editor and rebuilds the list so the typed comment
     * shows as rows. Otherwise it falls back to the normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        commentEditText.clearFocus();

        if (hasCreatedAppointment)
            showCreatedAppointment(createdAppointment.getAppointmentID());
        else if (commentContainer.getVisibility() == View.VISIBLE) {
            commentContainer.setVisibility(View.GONE);
            loadConfirmationItems();
        }
        else
            super.onBackPressed();
    }

    /**
     * Disables the action button until a request finishes, so a second tap cannot submit twice.
     * Each handler's onFinish turns it back on unless the activity is finishing.
     */
    protected void createAppointment() {
        actionButton.setEnabled(false);

        // Without chosen employees, the booking is opened to every employee who can perform all of
        // its treatments and is not locked to one.
        if (!booking.hasEmployees()) {
            booking.setEmployeeIDs(booking.getEmployeeIDsWhoHasAllTreatments());
            booking.setLockedOnEmployee(false);
        }

        booking.setHourReminder(1);
        booking.setDayReminder(1);

        // The comment is read from the field here, which is the only place it is copied into the
        // booking.
        booking.setComment(commentEditText.getText().toString());

        // In a products-only edit with products, just the products of the existing appointment are
        // updated. With no products, the whole booking is saved. Both paths then leave with the
        // booking's own appointment ID, not the returned one.
        if (booking.onlyProductsEdit) {
            if (booking.getProducts().size() > 0) {
                ProductRestClient.editProductsOnBooking(booking.getAppointmentID(), booking.getProducts(), new RestResponseHandler<RestResponseHandler.DefaultResponse>() {
                    public void onStart() {
                        showProgressDialog(BookingConfirmationActivity.this, "Oppdaterer bestilling...").setCancelable(false);
                    }

                    @Override
                    public void onSuccess(RestResponseHandler.DefaultResponse defaultResponse) {
                        // Callbacks can arrive after the activity has started finishing, so they
                        // return early instead of touching its views.
                        if (isFinishing()) {
                            return;
                        }

                        String appointmentId = booking.getAppointmentID();

                        showCreatedAppointment(appointmentId);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (isFinishing())
                            return;

                        DialogUtil.showError(BookingConfirmationActivity.this, error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        if (!isFinishing()) {
                            actionButton.setEnabled(true);
                        }
                    }
                });
            }
            else {
                AppointmentRestClient.saveAppointment(booking, new CreateAppointmentResponseHandler() {
                    public void onStart() {
                        showProgressDialog(BookingConfirmationActivity.this, "Bestiller...").setCancelable(false);
                    }

                    @Override
                    public void onSuccess(Appointment appointment) {
                        if (isFinishing()) {
                            return;
                        }

                        String appointmentId = booking.getAppointmentID();

                        showCreatedAppointment(appointmentId);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (isFinishing())
                            return;

                        DialogUtil.showError(BookingConfirmationActivity.this, error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        if (!isFinishing()) {
                            actionButton.setEnabled(true);
                        }
                    }
                });
            }
        }
        else {
            // The normal path for a new or edited booking. On success it keeps the returned
            // appointment and switches the screen to confirmation mode instead of leaving.
            AppointmentRestClient.saveAppointment(booking, new CreateAppointmentResponseHandler() {
                public void onStart() {
                    showProgressDialog(BookingConfirmationActivity.this, "Bestiller...").setCancelable(false);
                }

                @Override
                public void onSuccess(Appointment appointment) {
                    if (isFinishing()) {
                        return;
                    }

                    analytics.INSTANCE.send(ActionAnalyticType.booking_confirmed_view_load, "", appointment.getAppointmentID());

                    createdAppointment = appointment;
                    // The returned appointment gets the booking's site, which later calendar,
                    // photo and confirmation steps read from createdAppointment.
                    createdAppointment.site = booking.site;

                    boolean skipSmsMessage = false;

                    CreateAppointmentResponseHandlerResponse appointmentResponse = (CreateAppointmentResponseHandlerResponse) response;

                    // Response code 1207 shows the server's message as a warning and selects the
                    // confirmation text without the SMS note.
                    if (appointmentResponse.ResponseCode == 1207) {
                        skipSmsMessage = true;
                        DialogUtil.showWarning(BookingConfirmationActivity.this, appointmentResponse.ResponseMessage);
                    }

                    updateUiWithCreatedAppointment(skipSmsMessage);

                    FixITCoreApplication app = FixITCoreApplication.getApp();

                    // Elapsed booking time in whole seconds for the tracker event. For example,
                    // 90500 ms since bookingStarted gives 90. The absolute value keeps a clock
                    // going backwards from yielding a negative count.
                    int timeInSec = (int)Math.abs(new Date().getTime() - booking.bookingStarted.getTime()) / 1000;

                    app.getTracker().send(new HitBuilders.EventBuilder(
                            getString(R.string.eventCategoryBooking),
                            getString(R.string.eventBookingConfirmed))
                            .setLabel(getString(R.string.eventBookingLabelTimeUsed))
                            .setValue(timeInSec)
                            .build());
                }

                @Override
                public void onFailure(Throwable error) {
                    if (isFinishing())
                        return;

                    if (error instanceof RestClientException) {
                        RestClientException e = (RestClientException)error;

                        // For error codes 1707 or 1708, all of the site's products are reloaded in
                        // the background. Products missing from that result are removed from the
                        // booking, and the list is rebuilt. If the reload fails, the list is
                        // rebuilt unchanged. The error dialog below is shown either way, without
                        // waiting for the reload.
                        if (e.getErrorCode() == 1707 || e.getErrorCode() == 1708) {
                            ProductRestClient.getAllProducts(booking.getSiteID(), new GetAllProductsResponseHandler() {
                                @Override
                                public void onStart() {
                                    showProgressDialog(BookingConfirmationActivity.this, "Laster...");
                                }

                                @Override
                                public void onSuccess(ArrayList<Campaign> campaigns, ArrayList<Product> products, Recommendation recommendation, ArrayList<Product> recommended) {
                                    super.onSuccess(campaigns, products, recommendation, recommended);

                                    booking.removeMissingProducts(campaigns, products, recommended);
                                    loadConfirmationItems();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    loadConfirmationItems();
                                }
                            });
                        }

                        DialogUtil.showError(BookingConfirmationActivity.this, (RestClientException)error);
                    }
                    else {
                        DialogUtil.showError(BookingConfirmationActivity.this, error);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    if (!isFinishing()) {
                        actionButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Switches the screen to confirmation mode. The done text mentions a message only if the site
     * sends SMS or email confirmations and skipSmsMessage is false. It hides the submit button and
     * comment editor, shows a close button, and rebuilds the list, which now has no comment rows
     * once createdAppointment is set. The extra actions appear only when the created appointment
     * has an ID.
     */
    protected void updateUiWithCreatedAppointment(boolean skipSmsMessage) {
        String confirmationText = (booking.site.isSendSmsConfirmation() || booking.site.isSendEmailConfirmation()) && !skipSmsMessage ?
            getString(R.string.booking_confirmation_done_text) :
            getString(R.string.booking_confirmation_done_no_sms_text);

        // Set first so that any back navigation from here on leads to showCreatedAppointment.
        hasCreatedAppointment = true;

        TextView titleTextView = (TextView) findViewById(R.id.title_bar_title);
        titleTextView.setText(R.string.booking_confirmation_done_title);

        text.setText(confirmationText);

        actionButton.setVisibility(View.GONE);

        View commentContainer = findViewById(R.id.booking_confirmation_comment_container);
        commentContainer.setVisibility(View.GONE);

        Button closeButton = (Button) findViewById(R.id.booking_confirmation_close_button);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.INSTANCE.send(ActionAnalyticType.booking_confirmed_view_close, "", null);
                        onBackPressed();
                    }
                });

        loadConfirmationItems();

        if (createdAppointment != null && createdAppointment.getAppointmentID() != null) {
            // A booking that had an appointment ID before saving is an edit, so its existing
            // calendar entry is updated behind the calendar permission check.
            if (!TextUtils.isEmpty(booking.getAppointmentID())) {
                BookingConfirmationActivityPermissionsDispatcher.updateCalendarWithPermissionCheck(this);
            }

            Button photoButton = (Button) findViewById(R.id.booking_confirmation_photo_button);
            photoButton.setVisibility(View.VISIBLE);
            photoButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.INSTANCE.send(ActionAnalyticType.booking_confirmed_view_takePicture, "", null);

                    Intent intent = new Intent(BookingConfirmationActivity.this, AppointmentPhotoActivity.class);
                    intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPhotoActivity.EXTRA_APPOINTMENT", createdAppointment);
                    intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPhotoActivity.EXTRA_CURRENT_IMAGE", 0);
                    startActivityForResult(intent, ADD_PHOTO_REQUEST_CODE);
                }
            });

            calendarButton.setVisibility(View.VISIBLE);

            // The calendar button stays disabled if a calendar write already succeeded.
            calendarButton.setEnabled(!hasAlreadyAddedCalendar);
            calendarButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.INSTANCE.send(ActionAnalyticType.booking_confirmed_view_addToCalendar, "", null);
                    BookingConfirmationActivityPermissionsDispatcher.addToCalendarWithPermissionCheck(BookingConfirmationActivity.this);
                }
            });

            // The product offer appears only when the booking has no products, a product lookup in
            // onCreate found some, and the site allows collect-at-store. Tapping it turns the
            // booking into a products-only edit of the created appointment and opens the product
            // intro screen. A later createAppointment run then takes the onlyProductsEdit path.
            if (booking.getTotalProductAmount() == 0 && hasProducts && booking.site.isCollectAtStoreEnabled()) {
                Button productButton = (Button) findViewById(R.id.booking_confirmation_product_button);
                productButton.setVisibility(View.VISIBLE);
                productButton.setOnClickListener(v -> {
                    booking.setAppointmentID(createdAppointment.getAppointmentID());
                    booking.onlyProductsEdit = true;

                    Intent intent = new Intent(BookingConfirmationActivity.this, ProductIntroActivity.class);
                    intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
                    startActivity(intent);
                });
            }
        }
    }

    /**
     * Stores whether updating the calendar entry succeeded and enables the calendar button only if
     * it did not.
     */
    void updateCalendar() {
        hasAlreadyAddedCalendar = createdAppointment.updateToCalendar(this);

        calendarButton.setEnabled(!hasAlreadyAddedCalendar);
    }

    /**
     * Forwarding to the generated dispatcher is what lets the annotated calendar methods run after
     * the user answers the permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BookingConfirmationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs once calendar write access is granted. It first tries updateToCalendar and stops if
     * that succeeds. Otherwise it reads the device calendars. With none, it hands off to the
     * calendar app's insert intent. With one, it writes to that calendar directly. With several,
     * it asks the user to pick one, pre-selecting the last choice.
     */
    @NeedsPermission(Manifest.permission.WRITE_CALENDAR)
    void addToCalendar() {
        hasAlreadyAddedCalendar = createdAppointment.updateToCalendar(this);

        calendarButton.setEnabled(!hasAlreadyAddedCalendar);

        if (hasAlreadyAddedCalendar) {
            Toast.makeText(this, "Lagt i kalender", Toast.LENGTH_SHORT).show();
        }
        else {
            CalendarAccessor getter = CalendarAccessor.Get.instance(getContentResolver());
            Map<Long, String> calendars = getter.getCalendars();

            if (calendars == null || calendars.size() == 0) {
                startActivityForResult(createdAppointment.getCalendarIntent(), ADD_CALENDAR_EVENT_REQUEST_CODE);
            }
            else if (calendars.size() == 1) {
                // The loop just takes the single key; the starting value is overwritten because
                // the map holds exactly one entry here.
                long calendarID = 1;

                for (Long key : calendars.keySet()) {
                    calendarID = key;
                }

                if (createdAppointment.addToCalendar(this, calendarID)) {
                    Toast.makeText(this, "Lagt i kalender", Toast.LENGTH_SHORT).show();
                    calendarButton.setEnabled(false);
                }
                else {
                    Toast.makeText(this, "Kunne ikke legge i valgt kalender", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // The last chosen calendar ID is kept in app settings under "CalendarID", with -1
                // when none has been saved.
                long previousCalendarID = FixITCoreApplication.getSettings().getLong("CalendarID", -1);

                // Put the previously chosen calendar first
                if (previousCalendarID >= 0) {
                    // Reorders the map so that the previous calendar comes first. For example,
                    // calendars 3, 5 and 7 with previous choice 5 become 5, 3, 7. If the saved ID
                    // is no longer present, the order stays the same apart from being copied.
                    Map<Long, String> sortedList = new LinkedHashMap<>();
                    for (Long key : calendars.keySet()) {
                        if (key == previousCalendarID) {
                            sortedList.put(previousCalendarID, calendars.get(previousCalendarID));
                        }
                    }

                    for (Long key : calendars.keySet()) {
                        if (key != previousCalendarID) {
                            sortedList.put(key, calendars.get(key));
                        }
                    }

                    calendars = sortedList;
                }

                // Names and IDs are copied in the same iteration order of the map, so index n of
                // calendarNames belongs to index n of calendarIDs.
                final String[] calendarNames = new String[calendars.values().size()];
                int i = 0;
                for (String calendar : calendars.values()) {
                    calendarNames[i] = calendar;
                    i++;
                }

                final Long[] calendarIDs = new Long[calendars.keySet().size()];

                int selectedIndex = 0;
                int index = 0;

                // selectedIndex is the position of the previous calendar, which is 0 after the
                // reordering above, or 0 by default when it is absent.
                for (Long calendarID : calendars.keySet()) {
                    if (calendarID == previousCalendarID) {
                        selectedIndex = index;
                    }

                    calendarIDs[index] = calendarID;
                    index++;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Velg kalender");
                // Selecting a row only moves the check mark; the choice is read when OK is
                // pressed.
                builder.setSingleChoiceItems(calendarNames, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do-nothing
                    }
                });

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The checked position of the dialog list maps back to a calendar ID
                        // through calendarIDs. That ID is saved as the new default before the
                        // write is attempted.
                        ListView lw = ((AlertDialog)dialog).getListView();
                        int pos = lw.getCheckedItemPosition();
                        long selectedCalendarID = calendarIDs[pos];

                        FixITCoreApplication.getSettings().edit().putLong("CalendarID", selectedCalendarID).commit();

                        if (createdAppointment.addToCalendar(BookingConfirmationActivity.this, selectedCalendarID)) {
                            Toast.makeText(BookingConfirmationActivity.this, "Lagt i kalender", Toast.LENGTH_SHORT).show();
                            calendarButton.setEnabled(false);
                        }
                        else {
                            Toast.makeText(BookingConfirmationActivity.this, "Kunne ikke legge i valgt kalender", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shown before the system prompt when a rationale is needed. OK continues to the permission
     * request and the negative button cancels it.
     */
    @OnShowRationale(Manifest.permission.WRITE_CALENDAR)
    void showRationaleForCalendar(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("Appen trenger tillatelse for \u00e5 legge timen i kalenderen.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("Ikke tillat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Runs when the user refuses the calendar permission this time.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_CALENDAR)
    void showDeniedForCalendar() {
        Toast.makeText(this, "Appen fikk ikke tilgang til kalender", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs when the permission was refused with "don't ask again", so the system no longer shows
     * the prompt.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_CALENDAR)
    void showNeverAskForCalendar() {
        Toast.makeText(this, "Appen har ikke tilgang til kalender", Toast.LENGTH_SHORT).show();
    }
}
