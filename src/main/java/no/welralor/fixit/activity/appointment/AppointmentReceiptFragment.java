/*
 * Renders one appointment as a card: a before/after photo area, a rating strip, a bonus summary, a
 * list header with date, site and status, action buttons, and a list of the appointment's items.
 * newInstance stores the appointment in the fragment arguments and onCreate reads it back, so
 * onCreateView can build every view from it, branching on whether the appointment is past
 * (history) or upcoming and whether it has treatments. Every user action is forwarded to the
 * hosting activity through the AppointmentPagerItemDelegate, which is set in onActivityCreated and
 * cleared in onDestroy. reloadRating may fetch the rating details from the server and then run
 * again to draw them, and reloadImages lets the host refresh the stored photos.
 */
package no.welralor.fixit.activity.appointment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.handler.GetRatingResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedProductsResponseHandler;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.widget.AppointmentItemListAdapter;
import no.welralor.fixit.widget.StoredImageView;

public class AppointmentReceiptFragment
        extends Fragment {
    /**
     * Packs the appointment as a Parcelable under the key "appointment", the same key onCreate
     * reads. Because the value travels in the arguments Bundle, the appointment is restored when
     * the system recreates the fragment.
     */
    public static AppointmentReceiptFragment newInstance(Appointment appointment) {

        Bundle arguments = new Bundle();
        arguments.putParcelable("appointment", appointment);

        AppointmentReceiptFragment fragment = new AppointmentReceiptFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    /**
     * Null before onActivityCreated and after onDestroy; the click handlers and rating callbacks
     * call it without a null check.
     */
    protected AppointmentPagerItemDelegate delegate;
    protected Appointment appointment;
    /**
     * Filled in onCreateView from the appointment's grouped items. For history appointments that
     * are not cancelled, a SUM row is appended to it, and the same list is handed to the list
     * adapter.
     */
    ArrayList<Appointment.Item> appointmentItems = null;
    /**
     * Assigned only when the appointment has treatments and is not cancelled, so it stays null
     * otherwise.
     */
    StoredImageView afterImage;
    StoredImageView beforeImage;
    /**
     * Assigned in onCreateView just before the first reloadRating call, because reloadRating reads
     * it on every path.
     */
    View ratingLayoutContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; a fragment created without them has no Bundle
        // to read.
        this.appointment = getArguments().getParcelable("appointment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hosting activity must implement AppointmentPagerItemDelegate, or this cast throws
        // ClassCastException.
        this.delegate = (AppointmentPagerItemDelegate) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the reference stops the fragment from holding on to the activity after it is
        // destroyed.
        this.delegate = null;
    }

/**
 * Can be called by the host at any time. The null checks cover cards with no photo area and calls
 * made before onCreateView has run.
 */
public void reloadImages() {
    if (afterImage != null) {
        afterImage.reloadImage();
    }
    if (beforeImage != null) {

        beforeImage.reloadImage();
    }
}
    /**
     * Decides among three outcomes: hide the strip, start a rating fetch, or draw the rating. When
     * the appointment has a rating but its details are not loaded, the fetch callback stores the
     * details and calls this method again. On that second call appointmentRating is non-null, so
     * it takes the drawing branch and does not fetch again.
     */
    public void reloadRating() {
        if (appointment == null || !appointment.getHistory()) {
            ratingLayoutContainer.setVisibility(View.GONE);
            return;
        }

        // Fetches only when a rating exists and its details have not been loaded yet. If the
        // server returns null, nothing is stored and the strip keeps its current visibility.
        if (appointment.getRating() > 0 && appointment.appointmentRating == null) {
            AppointmentRestClient.getRating(appointment, new GetRatingResponseHandler() {
                @Override
                public void onSuccess(Appointment.Rating appointmentRating) {
                    super.onSuccess(appointmentRating);

                    if (appointmentRating != null) {
                        appointment.appointmentRating = appointmentRating;
                        // Recursion stops here because appointmentRating is now set.
                        reloadRating();
                    }
                }
            });
        } else {
            RatingBar ratingBar = (RatingBar) ratingLayoutContainer.findViewById(R.id.appointment_pager_item_rating_bar);
            TextView ratingTitle = (TextView) ratingLayoutContainer.findViewById(R.id.appointment_pager_item_rating_title);
            ImageView ratingIcon = (ImageView) ratingLayoutContainer.findViewById(R.id.appointment_pager_item_rating_icon);

            // An existing rating is shown as read-only stars. The message icon appears only when
            // the stored rating has non-empty answer text.
            if (appointment.getRating() > 0) {
                if (appointment.appointmentRating != null && !TextUtils.isEmpty(appointment.appointmentRating.getAnswer())) {
                    ratingIcon.setVisibility(View.VISIBLE);
                    ratingIcon.setImageResource(R.drawable.message);
                } else {
                    ratingIcon.setVisibility(View.GONE);
                }

                ratingLayoutContainer.setVisibility(View.VISIBLE);

                ratingBar.setRating(appointment.getRating());
                ratingBar.setVisibility(View.VISIBLE);
                // The title is cleared and hidden, so the stars are the only thing shown in the
                // strip.
                ratingTitle.setText(" ");
                ratingTitle.setVisibility(View.GONE);
                // Tapping an existing rating opens the rating screen with a suggested value of 0.
                ratingLayoutContainer.setOnClickListener((View v) -> delegate.showRating(appointment, 0));
                ratingBar.setIsIndicator(true);
            } else if (appointment.isCanRate()) {
                ratingLayoutContainer.setBackgroundResource(R.drawable.button_rating);
                ratingIcon.setVisibility(View.VISIBLE);
                ratingIcon.setImageResource(R.drawable.ratingstar);

                ratingLayoutContainer.setVisibility(View.VISIBLE);

                ratingBar.setRating(0);
                ratingBar.setVisibility(View.GONE);
                ratingTitle.setText(R.string.appointment_detail_rating_before);
                ratingTitle.setVisibility(View.VISIBLE);
                ratingBar.setIsIndicator(true);
                // A value the user picks on the bar is passed on as the suggested rating.
                ratingBar.setOnRatingBarChangeListener((RatingBar ratingBar1, float rating, boolean fromUser) -> {
                    if (fromUser) {
                        delegate.showRating(appointment, rating);
                    }
                });
                ratingLayoutContainer.setOnClickListener((View v) -> delegate.showRating(appointment, 0));
            } else {
                // Neither rated nor rateable, so the rating strip is hidden.
                ratingLayoutContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds the card in a fixed order: normalise the status, set up the photo area, draw the
     * rating, load the items, fill the list header, then take the history or upcoming branch.
     * After that it requests product recommendations, adjusts button layouts, shows or hides the
     * status label, and attaches the adapter last. The status variable can be cleared in several
     * branches, and only what survives them is shown in the header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(R.layout.appointment_pager_item_front, container, false);

        // format for the date and time label of the appointment
        SimpleDateFormat showOnCardDateTimeFormat = DateUtil.getDateShortLowerCaseFormat("dd.MM.yyyy 'kl' HH:mm");


        // photoContainer holds the before and after photos; tapping it flips the card
        View photoContainer = rootView.findViewById(R.id.appointment_pager_item_photo_container);
        // Tapping the photo area asks the host to flip the card.
        photoContainer.setOnClickListener(view -> didTap());

        // a simple header for the photoContainer
        TextView photoHeading = (TextView) rootView.findViewById(R.id.appointment_pager_item_photo_header);

        // button for the photo taken before treatment
        View photoBeforeButton = rootView.findViewById(R.id.appointment_pager_item_photo_before_button);
        // button for the photo taken after treatment
        View photoAfterButton = rootView.findViewById(R.id.appointment_pager_item_photo_after_button);
        // A button for cancelling an upcoming appointment (or booking)
        Button cancelButton = (Button) rootView.findViewById(R.id.appointment_pager_item_cancel_button);
        // A button for editing an upcoming appointment (or booking)
        Button editButton = (Button) rootView.findViewById(R.id.appointment_pager_item_edit_button);
        // a button for adding or changing products
        Button productsButton = (Button) rootView.findViewById(R.id.appointment_pager_item_products_button);

        // A text explaining the status of an appointment; null when empty
        String status = appointment.getStatusText();
        // An empty status is turned into null, so later code needs only one emptiness check.
        if (TextUtils.isEmpty(status)) {
            status = null;
        }

        // Treatment appointments may show photos; product-only orders never do.
        if (appointment.hasTreatments()) {
            // Appointments with treatments show the photo container unless cancelled (status 5)
            if (appointment.getStatus() == Appointment.STATUS_TREATMENT_CANCELLED) {
                // A cancelled treatment has no photos to take or show.
                photoContainer.setVisibility(View.GONE);
            } else {
                photoContainer.setVisibility(View.VISIBLE);

                // selected state tells whether the before photo can be taken
                photoBeforeButton.setSelected(appointment.canPhotoBeforeImage());
                // selected state tells whether the after photo can be taken
                photoAfterButton.setSelected(appointment.canPhotoAfterImage());

                // afterImage and beforeImage show the stored photos inside the photo buttons
                afterImage = (StoredImageView) photoAfterButton.findViewById(R.id.appointment_pager_item_photo_after_button_photo_image);
                // Clearing the spinner's indeterminate drawable means no loading animation is
                // drawn while the photo loads.
                afterImage.getLoadingSpinner().setIndeterminateDrawable(null);
                // When a photo loads, the label turns white with a black shadow so it stays
                // readable on top of the image. When there is no photo, the label goes back to its
                // plain grey colour.
                afterImage.setStoredImageViewListener(new StoredImageView.StoredImageViewListener() {
                    @Override
                    public void onImageUpdated(Bitmap image) {
                        if (photoAfterButton != null) {
                            TextView photoAfterLabel = (TextView) photoAfterButton
                                    .findViewById(R.id.appointment_pager_item_photo_after_button_photo_label);

                            if (photoAfterLabel != null) {
                                if (image != null) {
                                    photoAfterLabel.setTextColor(Color.WHITE);
                                    photoAfterLabel.setShadowLayer(1, 1, 1, Color.BLACK);
                                } else {
                                    photoAfterLabel.setTextColor(0xFF646464);
                                }

                            }
                        }

                    }
                });
                // the after image belongs to the appointment itself
                afterImage.setImageOwner(appointment);

                // The before photo is wired the same way as the after photo, only with its own
                // label and image owner.
                beforeImage = (StoredImageView) photoBeforeButton.findViewById(R.id.appointment_pager_item_photo_before_button_photo_image);
                beforeImage.getLoadingSpinner().setIndeterminateDrawable(null);
                beforeImage.setStoredImageViewListener(new StoredImageView.StoredImageViewListener() {
                    @Override
                    public void onImageUpdated(Bitmap image) {
                        if (photoBeforeButton != null) {
                            TextView photoBeforeLabel = (TextView) photoBeforeButton
                                    .findViewById(R.id.appointment_pager_item_photo_before_button_photo_label);

                            if (photoBeforeLabel != null) {
                                if (image != null) {
                                    photoBeforeLabel.setTextColor(Color.WHITE);
                                    photoBeforeLabel.setShadowLayer(1, 1, 1, Color.BLACK);
                                } else {
                                    photoBeforeLabel.setTextColor(0xFF646464);
                                }

                            }
                        }

                    }
                });
                // the before image uses the visit's own image owner
                beforeImage.setImageOwner(appointment.getTimebokBesokImageOwner());

                editButton.setText(R.string.appointment_detail_edit_button_treatments);
                // A treatment card that shows photos never shows the status label.
                status = null;

            }
        } else {
            photoContainer.setVisibility(View.GONE);

            // A ready product order gets its pickup deadline appended, formatted with the "d. MMM
            // yyyy" pattern, after ". Hentefrist: ".
            if (!TextUtils.isEmpty(status) && appointment.getStatus() == Appointment.STATUS_PRODUCT_READY) {
                status = status + ". Hentefrist: " + DateUtil.getDateShort("d. MMM yyyy", appointment.getPickUpDeadline());
            }

            editButton.setText(R.string.appointment_detail_edit_button_products);
        }

        // Must be assigned before reloadRating runs on the next lines.
        ratingLayoutContainer = rootView.findViewById(R.id.appointment_pager_item_rating_layout_container);
        View bonusLayoutContainer = rootView.findViewById(R.id.appointment_pager_item_bonus_layout_container);

        View employeeContainer = rootView.findViewById(R.id.appointment_pager_item_employee_container);
        View cancelContainer = rootView.findViewById(R.id.appointment_pager_item_cancel_container);

        reloadRating();

        // items of the appointment, grouped for display
        appointmentItems = appointment.getGroupedItems(false);


        ListView bookingList = (ListView) rootView.findViewById(R.id.appointment_pager_item_list);
        // Only bonus rows and product rows react to taps; any other row is ignored.
        // getItemAtPosition is called on the list itself, so the header row is already counted in
        // the position.
        bookingList.setOnItemClickListener((basev, view, position, id) -> {
            Appointment.Item item = (Appointment.Item) basev.getItemAtPosition(position);
            // bonus items open the bonus screen
            if (item.isBonus) {
                delegate.showBonus(appointment);
                // product items open their details
            } else if (item.isProduct()) {
                delegate.showItemDetails(appointment, item);
            }
        });

        View bookingHeader = inflater.inflate(R.layout.appointment_pager_item_booking_list_header, bookingList, false);
        // The header is added as not selectable, so tapping it never reaches the item click
        // listener. It is added before setAdapter is called at the end of this method, which older
        // platform versions require.
        bookingList.addHeaderView(bookingHeader, null, false);

        ImageButton bookingHeaderMapButton = (ImageButton) bookingHeader
                .findViewById(R.id.appointment_pager_item_booking_list_header_map_button);
        // Heading of the booking list header
        TextView bookingHeaderHeading = (TextView) bookingHeader
                .findViewById(R.id.appointment_pager_item_booking_list_header_title);

        // A label for the short status of the booking
        TextView bookingHeaderStatus = (TextView) bookingHeader
                .findViewById(R.id.appointment_pager_item_booking_list_header_title_status);
        // A text showing the date, site and employee of the appointment
        TextView bookingHeaderValue = (TextView) bookingHeader
                .findViewById(R.id.appointment_pager_item_booking_list_header_value);

        // A human friendly formatted date of the appointment
        String statusValue = showOnCardDateTimeFormat.format(appointment.getDate());
        // append the site name when the appointment has a site
        if (appointment.site != null) {
            statusValue += "\n" + appointment.site.getName();
        }
        // append the employee's name when the appointment is locked on an employee
        if (appointment.isLockedOnEmployee() && !TextUtils.isEmpty(appointment.getEmployeeFirstName())) {
            statusValue += " hos " + appointment.getEmployeeFirstName();
        }
        // Past appointment: a receipt with bonus, employee and photo-sharing text, but no cancel
        // controls or map.
        if (appointment.getHistory()) {
            bonusLayoutContainer.setVisibility(View.VISIBLE);

            photoHeading.setText("Del f\u00f8r/etter bilde\nmed dine venner!");
            bookingHeaderMapButton.setVisibility(View.INVISIBLE);

            cancelContainer.setVisibility(View.GONE);

            // A cancelled visit gets the cancelled header and hides the employee thanks.
            if (appointment.getStatus() == Appointment.STATUS_TREATMENT_CANCELLED
                    || appointment.getStatus() == Appointment.STATUS_PRODUCT_CANCELLED) {
                bookingHeaderHeading.setText(getString(R.string.appointment_detail_receipt_cancelled_header));
                employeeContainer.setVisibility(View.GONE);
            } else {
                bookingHeaderHeading.setText(getString(R.string.appointment_detail_receipt_header));
                employeeContainer.setVisibility(View.VISIBLE);
            }

            // add a sum row unless the appointment was cancelled
            if (!(appointment.getStatus() == Appointment.STATUS_TREATMENT_CANCELLED || appointment.getStatus() == Appointment.STATUS_PRODUCT_CANCELLED)) {
                Appointment.Item sumItem = new Appointment.Item();
                sumItem.type = 2;
                sumItem.setName("SUM");
                sumItem.setPrice(appointment.getPrice());
                sumItem.isSum = true;
                appointmentItems.add(sumItem);
            }

            // Display the bonus earned and used on this appointment
            if (appointment.getBonusEarned() > 0) {
                TextView bonusHeadingText = (TextView) rootView.findViewById(R.id.appointment_pager_item_bonus_label);
                TextView bonusEarnedText = (TextView) rootView.findViewById(R.id.appointment_pager_item_bonus_text);

                View bonusContainer = rootView.findViewById(R.id.appointment_pager_item_bonus_container);

                TextView bonusSummaryText = (TextView) rootView.findViewById(R.id.appointment_pager_item_bonus_summary_text);
                bonusSummaryText.setText(
                        appointment.getBonusEarned() + " opptjent   " + appointment.getBonusUsed() + " benyttet"
                );

                bonusContainer.setVisibility(View.VISIBLE);

                bonusHeadingText.setText(getString(R.string.bonus_points_earned));
                bonusEarnedText.setText(appointment.getBonusEarned() + "");
                bonusLayoutContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.showBonus(appointment);
                    }
                });
            } else {
                bonusLayoutContainer.setVisibility(View.GONE);
            }

            StoredImageView employeeImageView = (StoredImageView) rootView
                    .findViewById(R.id.appointment_pager_item_employee_image);
            TextView employeeText = (TextView) rootView
                    .findViewById(R.id.appointment_pager_item_employee_thanks);
            TextView employeeTextLabel = (TextView) rootView
                    .findViewById(R.id.appointment_pager_item_employee);

            employeeText.setText(getString(R.string.appointment_detail_employee_header) + " ");

            // When the appointment is locked on an employee, an Employee built from the
            // appointment's ID and first name supplies the image. Otherwise a Site with only its
            // ID supplies the image and the name label is hidden.
            if (appointment.isLockedOnEmployee()) {
                Employee employee = new Employee();
                employee.setFirstName(appointment.getEmployeeFirstName());
                employee.setEmployeeID(appointment.getEmployeeID());

                employeeImageView.setImageOwner(employee);

                employeeTextLabel.setText(getString(R.string.appointment_detail_employee_text, appointment.getEmployeeFirstName()) + " ");
            } else {
                Site site = new Site();
                site.setSiteID(appointment.getSiteID());

                employeeImageView.setImageOwner(site);

                employeeTextLabel.setVisibility(View.GONE);
            }
            // History receipts never show the status label.
            status = null;
        } else {
            // Upcoming appointment: there is no bonus or employee area, the cancel area is shown,
            // and the header depends on whether it is a treatment or a product order.
            bonusLayoutContainer.setVisibility(View.GONE);
            photoHeading.setText("Ta et f\u00f8r-bilde og del med dine venner etter behandlingen");

            cancelContainer.setVisibility(View.VISIBLE);

            employeeContainer.setVisibility(View.GONE);

            if (appointment.hasTreatments()) {
                bookingHeaderHeading.setText(R.string.appointment_detail_receipt_upcoming_treatment_header);
            } else {
                bookingHeaderHeading.setText(R.string.appointment_detail_receipt_upcoming_product_header);
            }
            // show the map button if the site has a map
            if (appointment.site != null && appointment.site.hasMap()) {
                bookingHeaderMapButton.setVisibility(View.VISIBLE);
                bookingHeaderMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.showMap(appointment);
                    }
                });
                // otherwise hide it
            } else {
                bookingHeaderMapButton.setVisibility(View.INVISIBLE);
            }

            // Passing true asks the host to open booking editing with product selection.
            productsButton.setOnClickListener(view -> delegate.editBooking(appointment, true));

            // hide both buttons until the checks below allow them
            cancelButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);

            // changes are allowed for product orders, sites with a phone number, or before the cancellation deadline
            if (appointment.site != null) {
                // hours before the appointment when changes are no longer allowed
                int hoursBeforeWashToModify = appointment.site.getCancellationConfig();

                // deadline for changes
                Calendar cal = DateUtil.getCalendar();
                cal.setTime(appointment.getDate());
                cal.add(Calendar.HOUR_OF_DAY, -hoursBeforeWashToModify);
                // Changes are allowed for a product-only order, when the site has a non-empty
                // phone number, or when the deadline is still in the future.
                if (!appointment.hasTreatments()
                        || (appointment.site.getPhone() != null && appointment.site.getPhone().length() > 0)
                        || cal.after(DateUtil.getCalendar())) {
                    cancelButton.setVisibility(View.VISIBLE);
                    // If the pickup can be moved, the edit button becomes a move button. Otherwise
                    // it opens booking editing without product selection.
                    if (appointment.canMovePickup()) {
                        editButton.setText(R.string.appointment_detail_edit_button_move);
                        editButton.setOnClickListener(view -> delegate.moveBooking(appointment));
                    } else {
                        editButton.setOnClickListener(view -> delegate.editBooking(appointment, false));
                    }
                    // A product order whose pickup cannot be moved gets only the cancel button.
                    editButton.setVisibility(!appointment.hasTreatments() && !appointment.canMovePickup() ? View.GONE : View.VISIBLE);

                    cancelButton.setOnClickListener(view -> delegate.showCancel(appointment));
                }
            }
        }

        // Recommendations are requested only for upcoming treatment appointments at sites with
        // collect-at-store enabled. The result arrives after this method has returned.
        if (!appointment.getHistory() && appointment.site != null && appointment.site.isCollectAtStoreEnabled() && appointment.hasTreatments()) {
            ProductRestClient.getRecommendedProducts(appointment.getSiteID(), FixITCoreApplication.getCustomerID(), new GetRecommendedProductsResponseHandler() {
                // show progress while the recommendations load
                @Override
                public void onStart() {
                    // The cancel listener does nothing, so cancelling the dialog does not stop the
                    // request.
                    showProgressDialog(getActivity(), "Henter anbefalinger...").setOnCancelListener(dialogInterface -> {
                    });
                }
                @Override
                public void onSuccess(ArrayList<Product> recommendedProducts, Recommendation recommendation, ArrayList<Product> recentlyBoughtProducts) {
                    // The products button is shown only when there is at least one recommendation.
                    // It reads "Endre produkter" when the appointment already has other items and
                    // "Legg til produkter" otherwise.
                    if (recommendedProducts != null && recommendedProducts.size() > 0) {
                        productsButton.setVisibility(View.VISIBLE);
                        if (appointmentItems != null && appointment.other != null && appointment.other.size() > 0) {
                            productsButton.setText("Endre produkter");
                        } else {
                            productsButton.setText("Legg til produkter");
                        }
                    } else {
                        productsButton.setVisibility(View.GONE);
                    }

                }

                // errors are ignored
                @Override
                public void onFailure(Throwable error) {
                }

            });
        }

        // When only one button is visible, give it the products button's layout
        if (editButton.getVisibility() == View.GONE) {
            cancelButton.setLayoutParams(productsButton.getLayoutParams());
        }
        else if (cancelButton.getVisibility() == View.GONE) {
            editButton.setLayoutParams(productsButton.getLayoutParams());
        }

        // A status-string has been set, show the status-label, change label and add background colors
        if (!TextUtils.isEmpty(status)) {
            bookingHeaderStatus.setText(status);
            bookingHeaderStatus.setBackgroundResource(appointment.getStatusBackgroundResource());
            bookingHeaderStatus.setVisibility(View.VISIBLE);

        } else {
            // there is no status for appointment, hide things.
            bookingHeaderStatus.setVisibility(View.GONE);
        }

        // Apply the value-string to the value label, ie. "04.12.2012 kl 13:53".
        bookingHeaderValue.setText(statusValue);

        // Setup the list of appointment items to display:
        AppointmentItemListAdapter appointmentListAdapter = new AppointmentItemListAdapter(getActivity(), appointmentItems) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View listView = super.getView(position, convertView, parent);
                TextView mainText = (TextView) listView.findViewById(R.id.list_item_main_text);
                if (mainText != null) {
                    mainText.setTextColor(getItem(position).isProduct()
                            ? getResources().getColor(R.color.lilla)
                            : Color.BLACK);
                }
                View infoButton = listView.findViewById(R.id.list_item_infobutton);
                if (infoButton != null) {
                    infoButton.setVisibility(View.GONE);
                }

                View separatorView = listView.findViewById(R.id.list_item_separator);
                if (separatorView != null) {
                    if (getItem(position).isSum) {
                        separatorView.setVisibility(View.VISIBLE);
                        separatorView.setBackgroundColor(0xFF4A4A4A);

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) separatorView.getLayoutParams();
                        int sideMargin = (int) getResources().getDimension(R.dimen.appointment_detail_item_margin);

                        layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
                    } else {
                        separatorView.setVisibility(View.GONE);
                    }
                }

                return listView;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the ListView ask isEnabled for each row.
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Matches the click listener: only bonus and product rows are enabled.
                Appointment.Item item = getItem(position);

                return item.isBonus || item.isProduct();
            }
        };
        appointmentListAdapter.isHistory = appointment.getHistory();

        bookingList.setAdapter(appointmentListAdapter);


        return rootView;
    }

    protected void didTap() {
        delegate.flip();
    }

    /**
     * Contract the hosting activity must implement. In this fragment, flip, showMap, moveBooking,
     * editBooking, showBonus, showItemDetails, showCancel and showRating are called from user
     * actions.
     */
    public static interface AppointmentPagerItemDelegate {
        void           flip();
        int            getCurrentImage();
        void           showMap               (Appointment appointment);
        void           moveBooking           (Appointment appointment);
        void           editBooking           (Appointment appointment, boolean selectProducts);
        void           showBonus             (Appointment appointment);
        void           showItemDetails       (Appointment appointment, Appointment.Item item);
        void           showCancel            (Appointment appointment);
        /**
         * This fragment passes 0 when the rating strip is tapped, and the value the user picked
         * when it comes from the rating bar.
         */
        void           showRating            (Appointment appointment, float suggestedValue);
        void           showDialog            (String message);
        void           showPhotoEdit         (Appointment appointment, int image);
        void           switchCurrentImage    (Appointment appointment, int image);
        void           shareOnOther          (Appointment appointment, File imageFile);
    }
}
