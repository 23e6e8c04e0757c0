/*
 * Lets the user pick treatments for a booking from an expandable, categorized list and then go on
 * to choosing a time. Each onResume starts a chain of requests: employee treatments, then
 * recommended, then popular. Each success (and also a recommended failure) starts the next
 * request. Every response goes through updateTreatments, which merges it with earlier results kept
 * in fields, refills the categories list that the adapter shares, and restores check marks from
 * the booking's treatment IDs. Selection changes are written back into the booking by
 * setValuesInBookingObject, which updateTotalTimeValue calls before it refreshes the count, the
 * estimated time and the next button.
 */
package no.welralor.fixit.activity.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.profile.ProfileTreatmentActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetEmployeeTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetPopularTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedTreatmentsResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.analytics;
import no.welralor.fixit.widget.CheckableRelativeLayout;
import no.welralor.fixit.widget.TreatmentCategoryListAdapter;

public class BookingTreatmentActivity extends AbstractBookingActivity {

    /**
     * The adapter is given this same list instance, so updateTreatments refills it in place with
     * clear and addAll rather than assigning a new list.
     */
    protected ArrayList<Treatment.Category> categories = new ArrayList<Treatment.Category>();

    protected ExpandableListView expandableListView;
    protected TreatmentCategoryListAdapter expandableListAdapter;

    protected TextView totalTimeTextView;
    protected TextView treatmentCountTextView;

    /**
     * Index of the one expanded group, or -1 when none is open; the expand and collapse listeners
     * keep it current.
     */
    protected int expandedGroup = -1;

    /**
     * Together with the two lists and the recommendation below, this holds results merged across
     * the request chain; a field is only replaced by a later non-empty value, so one source's
     * update never wipes another's.
     */
    protected ArrayList<Treatment> recommendedTreatments;

    protected ArrayList<Treatment> popularTreatments;
    protected ArrayList<Treatment> employeeTreatments;
    protected Recommendation recommendation;

    @Override
    public void initWindowFeature() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking_treatment_categorized);

        View backButton = findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.title_bar_title);
        TextView descText = (TextView) findViewById(R.id.title_bar_desc);
        titleText.setText(R.string.booking_treatment_title);
        descText.setText(FixITCoreApplication.currSalonName);

        totalTimeTextView = (TextView) findViewById(R.id.booking_treatment_categorized_time);
        treatmentCountTextView = (TextView) findViewById(R.id.booking_treatment_categorized_count);

        titleBarButtonRight = (Button) findViewById(R.id.title_bar_button_right);
        titleBarButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.INSTANCE.send(ActionAnalyticType.booking_treatments_header_next, "", null);
                saveButtonClicked();
            }
        });

        expandableListView = (ExpandableListView) findViewById(R.id.list_view);
        expandableListView.setItemsCanFocus(false);
        expandableListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The adapter renders the shared categories list and gets the site's price flag; the
        // override shows the info button on every treatment row.
        expandableListAdapter = new TreatmentCategoryListAdapter(this, categories, booking.site.isShowPrice()) {
            @Override
            public boolean shouldShowInfoButtonForItem(Treatment treatment) {
                return true;
            }
        };
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing the previously open group keeps at most one group expanded; its
                // collapse listener sets the field to -1 before the next line stores the new
                // group.
                if (BookingTreatmentActivity.this.expandedGroup >= 0) {
                    expandableListView.collapseGroup(BookingTreatmentActivity.this.expandedGroup);
                }
                BookingTreatmentActivity.this.expandedGroup = groupPosition;
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                BookingTreatmentActivity.this.expandedGroup = -1;
                // Clears the adapter's showingDescription entries whenever a group closes.
                expandableListAdapter.showingDescription.clear();
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Treatment.Category treatmentCategory = categories.get(groupPosition);
                // A category with a recommendation has one extra child row before its treatments,
                // so the child position is shifted back; for example, childPosition 3 in such a
                // category reads treatments.get(2).
                int extraCount = treatmentCategory.recommendation != null ? 1 : 0;
                Treatment treatment = treatmentCategory.treatments.get(childPosition - extraCount);
                // Only rows with a treatment ID are selectable; a row without one opens the
                // customer's profile treatment screen, whose result is handled in
                // onActivityResult.
                if (treatment.getTreatmentID() != null) {
                    CheckableRelativeLayout treatmentContent = (CheckableRelativeLayout) v.findViewById(R.id.treatment_list_item_content_container);
                    if (treatmentContent != null) {
                        treatmentContent.toggle();
                        if (treatmentContent.isChecked()) {
                            analytics.INSTANCE.send(ActionAnalyticType.booking_treatments_list_select, "", treatment.getTreatmentID());
                        } else {
                            analytics.INSTANCE.send(ActionAnalyticType.booking_treatments_list_unselect, "", treatment.getTreatmentID());
                        }
                    }
                    // After a toggle the list is redrawn, and updateTotalTimeValue copies the new
                    // selection into the booking and refreshes the totals.
                    expandableListAdapter.notifyDataSetChanged();
                    updateTotalTimeValue();
                } else {
                    Intent intent = new Intent(BookingTreatmentActivity.this, ProfileTreatmentActivity.class);
                    Customer customer = booking.customer;
                    intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", customer);
                    startActivityForResult(intent, UPDATE_CUSTOMER_REQUEST_CODE);
                }
                // Returns false, so the click is not reported as handled.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume closes the tracked group and reloads the whole chain, so the list is
        // rebuilt from fresh data and the booking's current selection.
        expandableListView.collapseGroup(expandedGroup);
        expandedGroup = -1;

        loadEmployeeTreatments();
    }

    public static final int UPDATE_CUSTOMER_REQUEST_CODE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned customer replaces booking.customer only on RESULT_OK for this request code; a
        // missing customer extra leaves the booking unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_CUSTOMER_REQUEST_CODE:
                    Customer customer = (Customer) data.getParcelableExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER");
                    if (customer != null) {
                        booking.customer = customer;
                    }
                    break;
            }
        }
    }

    /**
     * Syncs the booking from the adapter first, then counts entries and sums minutes; a null entry
     * is counted but adds no time. For example, 30 and 45 minute treatments plus a null give a
     * count of 3 and 75 minutes.
     */
    protected void updateTotalTimeValue() {
        setValuesInBookingObject();
        int timeSum = 0;
        int treatmentSum = 0;
        synchronized (booking.treatments) {
            if (booking.treatments != null) {
                for (Treatment treatment : booking.treatments) {
                    treatmentSum++;
                    if (treatment != null) {
                        timeSum += treatment.getMinutes();
                    }
                }
            }
        }
        // Without a count view the time view shows only the formatted time; with one it uses the
        // est_time string.
        if (treatmentCountTextView != null) {
            treatmentCountTextView.setText(treatmentSum + "");
            totalTimeTextView.setText(getString(R.string.booking_treatment_est_time, DateUtil.formatMinutesAsHours(timeSum)));
        } else {
            totalTimeTextView.setText(DateUtil.formatMinutesAsHours(timeSum));
        }
        // The header next button is enabled only while the booking has treatments.
        titleBarButtonRight.setEnabled(booking.hasTreatments());
    }

    protected void loadEmployeeTreatments() {
        // First request in the chain. Cancelling its progress dialog or confirming its error
        // dialog finishes the activity. The isFinishing check skips list updates once the activity
        // is closing.
        SiteRestClient.getEmployeeTreatments(booking.getSiteID(), new GetEmployeeTreatmentsResponseHandler() {
            @Override
            public void onStart() {
                showProgressDialog(BookingTreatmentActivity.this, "Henter behandlinger...").setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BookingTreatmentActivity.this.finish();
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<Treatment> treatments) {
                if (isFinishing()) {
                    return;
                }

                // Passes the list only as employee treatments, then starts the recommended
                // request.
                updateTreatments(treatments, null, null, null);
                loadRecommendedTreatments();
            }

            @Override
            public void onFailure(Throwable error) {
                DialogUtil.showError(BookingTreatmentActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        BookingTreatmentActivity.this.finish();
                    }
                });
            }
        });
    }

    protected void loadRecommendedTreatments() {
        // Uses the booking's site and customer. Both success and failure continue to the popular
        // request, so popular treatments load either way.
        SiteRestClient.getRecommendedTreatments(booking.getSiteID(), booking.getCustomerID(), new GetRecommendedTreatmentsResponseHandler() {
            @Override
            public void onStart() {
                showProgressDialog(BookingTreatmentActivity.this, "Henter anbefalte behandlinger...").setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BookingTreatmentActivity.this.finish();
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<Treatment> treatments, Recommendation recommendation) {
                if (isFinishing()) {
                    return;
                }
                updateTreatments(null, null, treatments, recommendation);
                loadPopularTreatments();
            }

            @Override
            public void onFailure(Throwable error) {
                loadPopularTreatments();
            }
        });
    }

    protected void loadPopularTreatments() {
        // Last request in the chain; a failure is ignored, and the list stays as built from the
        // earlier results.
        SiteRestClient.getPopularTreatments(booking.getSiteID(), new GetPopularTreatmentsResponseHandler() {
            @Override
            public void onStart() {
                showProgressDialog(BookingTreatmentActivity.this, "Henter populære behandlinger...").setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BookingTreatmentActivity.this.finish();
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<Treatment> treatments) {
                if (isFinishing()) {
                    return;
                }
                updateTreatments(null, treatments, null, null);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Each caller passes only its own source and nulls for the rest. When an employee is selected,
     * every incoming list is first narrowed to that employee's treatments.
     */
    protected void updateTreatments(ArrayList<Treatment> employeeTreatments, ArrayList<Treatment> popularTreatments, ArrayList<Treatment> recommendedTreatments, Recommendation recommendation) {
        String employeeID = booking.getSelectedEmployeeID();
        if (employeeID != null) {
            employeeTreatments = Treatment.treatmentsForEmployeeWithID(employeeID, employeeTreatments);
            popularTreatments = Treatment.treatmentsForEmployeeWithID(employeeID, popularTreatments);
            recommendedTreatments = Treatment.treatmentsForEmployeeWithID(employeeID, recommendedTreatments);
        }

        // Each recommended treatment shown is recorded as viewed through the application class.
        if (recommendedTreatments != null && recommendedTreatments.size() > 0) {
            for (Treatment treatment : recommendedTreatments) {
                FixITCoreApplication.setRecommendedTreatmentViewed(treatment);
            }
        }

        // Only non-empty lists replace the stored fields, so a null or empty argument keeps what
        // an earlier response delivered.
        if (employeeTreatments != null && employeeTreatments.size() > 0) {
            this.employeeTreatments = employeeTreatments;
        }
        if (popularTreatments != null && popularTreatments.size() > 0) {
            this.popularTreatments = popularTreatments;
        }
        if (recommendedTreatments != null && recommendedTreatments.size() > 0) {
            this.recommendedTreatments = recommendedTreatments;
        }
        if (recommendation != null) {
            this.recommendation = recommendation;
        }

        // Favourites are the stored employee treatments whose IDs are in the customer's favourite
        // IDs; sortTreatments then builds the categories from all stored sources and the site's
        // extra texts.
        ArrayList<Treatment> favouriteTreatments = Treatment.treatmentsWithTreatmentIDs(booking.customer.getFavouriteTreatmentIDs(), this.employeeTreatments);
        ArrayList<Treatment.Category> categories = Treatment.sortTreatments(this.employeeTreatments, favouriteTreatments, this.popularTreatments, this.recommendedTreatments, this.recommendation, booking.site.getExtraTextTreatments());
        this.categories.clear();
        this.categories.addAll(categories);

        // The first favourite, recommended or popular category is chosen for expansion; for
        // categories [plain, popular, favourite] that is index 1.
        int indexToExpand = -1;
        for (int i = 0; i < categories.size(); ++i) {
            Treatment.Category category = categories.get(i);
            Recommendation categoryRecommendation = category.recommendation;
            // Check positions are shifted by one when the category has a recommendation row,
            // matching the offset used in onChildClick.
            int extraCount = categoryRecommendation != null ? 1 : 0;

            if ((category.favouriteCategory && indexToExpand == -1) || (category.recommendedCategory && indexToExpand == -1) || (category.popularCategory && indexToExpand == -1)) {
                indexToExpand = i;
            }

            for (int j = 0; j < category.treatments.size(); ++j) {
                int k = j + extraCount;
                Treatment treatment = category.treatments.get(j);
                // Check state is rebuilt from the booking's treatment IDs, so earlier selections
                // survive each reload.
                if (booking.hasTreatmentID(treatment.getTreatmentID())) {
                    Log.i("fixit", "checking: g:" + i + " " + category.name + ",treatment:" + k + " " + treatment.getName());
                    category.check(k, true);
                } else {
                    category.check(k, false);
                }
            }
        }
        expandableListAdapter.notifyDataSetChanged();

        // The group is expanded only if it is not already open; expanding it fires onGroupExpand,
        // which collapses any other group.
        if (indexToExpand >= 0 && !expandableListView.isGroupExpanded(indexToExpand)) {
            expandableListView.expandGroup(indexToExpand);
        }

        // Runs only when this call received employee treatments as an argument; the indexes are
        // positions within that flat employee list.
        if (employeeTreatments != null && employeeTreatments.size() > 0) {
            List<Integer> indexes = Treatment.indexesOfTreatmentsWithTreatmentIDs(booking.getTreatmentIDs(), employeeTreatments);
            for (Integer index : indexes) {
                expandableListView.setItemChecked(index, true);
            }
        }

        // Recomputes the totals, which also writes the adapter's selection back into the booking.
        updateTotalTimeValue();
    }

    @Override
    public void loadNextStep() {
        // These are the selected employees able to perform every chosen treatment; an empty result
        // means no one can do the whole set.
        List<String> employeeIDs = booking.getSelectedEmployeeIDsWhoHasAllTreatments();
        if (!booking.hasTreatments()) {
            DialogUtil.showWarning(this, getString(R.string.booking_error_no_treatments));
        } else if (employeeIDs.isEmpty()) {
            // The dialog can only be closed with its buttons. When the site has a phone number, a
            // call button is added if an activity handles ACTION_DIAL; otherwise the number is
            // appended to the message.
            String msg = getString(R.string.booking_error_no_employee_for_treatments);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton("OK", DialogUtil.cancelListener);

            if (booking.site != null && !TextUtils.isEmpty(booking.site.getPhone())) {
                boolean hasDialer;
                String url = "tel:" + booking.site.getPhone();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only decides whether a dialer exists; the resolved app names are just logged.
                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    hasDialer = true;
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
                        CharSequence appName = info.loadLabel(getPackageManager());
                        Log.i("fixit", "name: " + appName.toString());
                    }
                } else {
                    hasDialer = false;
                }

                if (!hasDialer) {
                    builder.setMessage(msg + " TLF " + booking.site.getPhone());
                } else {
                    builder.setPositiveButton("Ring salongen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // If the dial intent cannot be started, the site's phone number is
                            // shown in a dialog instead.
                            try {
                                startActivity(intent);
                            } catch (Exception ex) {
                                DialogUtil.showDialog(BookingTreatmentActivity.this, getString(R.string.site_phonenumber_popup, booking.site.getPhone()), null);
                            }
                        }
                    });
                }
            }
            AlertDialog siteDialog = builder.create();
            siteDialog.show();
        } else {
            // When the date can be changed, the booking is passed to BookingTimeActivity with
            // request code 1; otherwise the static BookingTimeActivity.loadNextStep takes over.
            if (booking.canChangeDate()) {
                Intent intent = new Intent();
                intent.setClass(this, BookingTimeActivity.class);
                intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
                startActivityForResult(intent, 1);
            } else {
                BookingTimeActivity.loadNextStep(this);
            }
        }
    }

    /**
     * Copies the adapter's selected treatments and IDs into the booking; updateTotalTimeValue
     * calls this, so the booking matches the list after each toggle and reload.
     */
    @Override
    public void setValuesInBookingObject() {
        booking.treatments = expandableListAdapter.getSelectedTreatments();
        booking.setTreatmentIDs(expandableListAdapter.getSelectedTreatmentIDs());
    }
}
