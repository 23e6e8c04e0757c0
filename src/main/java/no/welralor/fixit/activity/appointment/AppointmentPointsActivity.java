/*
 * Shows a customer's bonus-point history as a list of completed appointments, under a header with
 * the current bonus balance and the earliest batch of points that expires within six months. The
 * appointments arrive through the static appointments field, which a caller fills before starting
 * the screen; the customer and an optional customer program come as intent extras. onCreate sets
 * up the toolbar and row clicks, then fetches all sites, and only once they arrive does
 * loadAppointments filter the list and build the header, because each appointment's expiry depends
 * on its site's bonus lifetime. Tapping a row either returns the chosen appointment ID to the
 * caller or opens a pager over the same appointments.
 */
package no.welralor.fixit.activity.appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.profile.CustomerProgramConditionsActivity;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.CustomerProgram;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.AppointmentPointsListAdapter;

public class AppointmentPointsActivity extends FixITCoreActivity {
    public static final String EXTRA_CUSTOMER_PROGRAM = "no.welralor.fixit.activity.appointment.AppointmentPointsActivity.EXTRA_CUSTOMER_PROGRAM";
    public static final String EXTRA_CUSTOMER = "no.welralor.fixit.activity.appointment.AppointmentPointsActivity.EXTRA_CUSTOMER";
    /**
     * When this boolean extra is true, tapping a row finishes this screen with RESULT_OK and the
     * appointment ID instead of opening the pager; it defaults to false when absent.
     */
    public static final String EXTRA_RETURN_APPOINTMENT_ID = "no.welralor.fixit.activity.appointment.AppointmentPointsActivity.EXTRA_RETURN_APPOINTMENT_ID";

    protected CustomerProgram customerProgram;
    protected Customer customer;
    /**
     * Starts empty and is replaced by the fetched list in onSuccess; the same list is later passed
     * to the pager, so a row tapped before the fetch succeeds sends an empty site list.
     */
    protected ArrayList<Site> sites = new ArrayList<>();

    protected ListView listView;

    protected AppointmentPointsListAdapter listAdapter;

    /**
     * Shared static input: loadAppointments reads it, and the click handler hands the very same
     * reference to AppointmentPagerActivity.appointments, so it must be filled before the site
     * fetch completes.
     */
    public static ArrayList<Appointment> appointments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list);

        customer = getIntent().getParcelableExtra(EXTRA_CUSTOMER);
        customerProgram = getIntent().getParcelableExtra(EXTRA_CUSTOMER_PROGRAM);

        // Without a customer program the toolbar gets no right-hand action; with one, the fourth
        // flag is true and the right button is labelled to open the program conditions screen.
        if (customerProgram == null) {
            Toolbar toolbar = ViewUtilKt.initToolbar(findViewById(com.belvoto.R.id.toolbar), this, true, false, false, false, getTitle().toString(), null, null);
            toolbar.setNavigationOnClickListener(backView -> onBackPressed());
        } else {
            Toolbar toolbar = ViewUtilKt.initToolbar(findViewById(com.belvoto.R.id.toolbar), this, true, false, false, true, getTitle().toString(), null, null);

            toolbar.setNavigationOnClickListener(backView -> onBackPressed());

            final TextView rightButton = (TextView) toolbar.findViewById(R.id.actionButtonRight);

            rightButton.setText(getString(R.string.customer_program_conditions_button));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customerProgram != null) {
                        Intent intent = new Intent(AppointmentPointsActivity.this, CustomerProgramConditionsActivity.class);
                        intent.putExtra("no.welralor.fixit.activity.profile.CustomerProgramConditionsActivity.EXTRA_CUSTOMER_PROGRAM", customerProgram);
                        startActivity(intent);
                    }
                }
            });
        }

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is added with null data, so getItemAtPosition returns null for the
                // header row and the null check below ignores taps on it.
                Appointment appointment = (Appointment)parent.getItemAtPosition(position);
                if(appointment!=null) {

                    if (AppointmentPointsActivity.this.getIntent().getBooleanExtra(EXTRA_RETURN_APPOINTMENT_ID, false)) {
                        // The launching intent is reused as the result, so the caller gets back
                        // its own extras plus the selected appointment ID.
                        Intent intent = AppointmentPointsActivity.this.getIntent();
                        intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_SELECTED_APPOINTMENT_ID", appointment.getAppointmentID());
                        AppointmentPointsActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(AppointmentPointsActivity.this, AppointmentPagerActivity.class);
                        intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_SELECTED_APPOINTMENT_ID", appointment.getAppointmentID());
                        // Hands the unfiltered static list to the pager, not the completed-only
                        // list the adapter shows.
                        AppointmentPagerActivity.appointments = appointments;
                        intent.putParcelableArrayListExtra("no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_SITES", sites);
                        intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_CUSTOMER", customer);
                        startActivity(intent);
                    }
                }
            }
        });

        // Sites are required for bonus calculation
        SiteRestClient.getSites(new GetSitesResponseHandler() {
            @Override
            public void onStart() {
                // Cancelling the progress dialog closes the screen, since the list cannot be built
                // without sites.
                showProgressDialog(AppointmentPointsActivity.this, "Laster...").setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppointmentPointsActivity.this.finish();
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<Site> siteArrayList) {

                // Stops if the screen is already closing, for example after the progress dialog
                // was cancelled, so no header or adapter is attached to a finishing activity.
                if (isFinishing())
                    return;

                sites = siteArrayList;

                loadAppointments();
            }

            @Override
            public void onFailure(Throwable throwable) {
                DialogUtil.showError(AppointmentPointsActivity.this, throwable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        AppointmentPointsActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void initWindowFeature() {
    }

    protected void loadAppointments() {
        // Truncates the current time to midnight, so every comparison below is against the start
        // of today.
        final Calendar calendar = DateUtil.getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        final Date today = calendar.getTime();

        // Moves the same calendar forward six months to mark the end of the expiry window; for
        // example, an appointment at a site with a bonus lifetime of 24 months, done 20 months
        // ago, expires about 4 months from today and falls inside the window.
        calendar.add(Calendar.MONTH, 6);

        final Date sixMonthsInTheFuture = calendar.getTime();

        // Keep only successfully completed appointments
        ArrayList<Appointment> appointments = new ArrayList<>();

        int pointsToExpire = 0;
        Date expiryDate = null;

        // Reads the static list; the local list of the same name collects only the successfully
        // completed appointments that the adapter will show.
        for (Appointment appointment : AppointmentPointsActivity.appointments) {
            if (appointment.isSuccessfullyCompleted()) {
                appointments.add(appointment);

                Site site = Site.siteWithSiteID(appointment.getSiteID(), sites);
                // A missing site or a bonus lifetime of 0 is treated as points that never expire,
                // so such appointments can never feed the expiry label.
                if (site != null && site.getBonusLifeTime() != 0) {
                    calendar.setTime(appointment.getDate());
                    calendar.add(Calendar.MONTH, site.getBonusLifeTime());
                    Date expiryDateCandidate = calendar.getTime();

                    // Keeps the single earliest expiry that is strictly after today, strictly
                    // before the six-month mark and has points left; the strict before means a
                    // later appointment with the same expiry date never replaces the first.
                    // Example: A expires in 4 months with 50 points left and B in 2 months with 30
                    // left, so B wins and the header shows 30.
                    if (expiryDateCandidate.after(today) && expiryDateCandidate.before(sixMonthsInTheFuture) &&
                            appointment.getPointsLeft() > 0 &&
                            (expiryDate == null || expiryDateCandidate.before(expiryDate))) {
                        // Takes only this one appointment's remaining points; points from other
                        // appointments expiring on the same date are not added.
                        pointsToExpire = appointment.getPointsLeft();
                        expiryDate = expiryDateCandidate;
                    }
                }
            }
        }

        //custom header view with the points summary
        View headerView = getLayoutInflater().inflate(R.layout.appointment_points_list_header, listView, false);

        //add total points label
        TextView sumView = (TextView)headerView.findViewById(R.id.appointment_points_list_header_sum);
        // The balance comes from the customer extra, not from summing the list, so the customer
        // extra must be present or this line throws.
        sumView.setText("" + customer.getBonusBalance());

        // Not selectable and carrying null data, which is what lets the row click handler skip the
        // header.
        listView.addHeaderView(headerView, null, false);

        //add points to expire label
        View expiryContainer = headerView.findViewById(R.id.appointment_points_list_header_expiry_container);

        // Zero means nothing expires within the six-month window, so the whole expiry block is
        // hidden rather than showing 0.
        if (pointsToExpire > 0) {
            expiryContainer.setVisibility(View.VISIBLE);

            TextView expiryDateView = (TextView)headerView.findViewById(R.id.appointment_points_list_header_expiry_date);
            expiryDateView.setText(getString(R.string.appointment_points_expiring_date, DateUtil.getDateShort("dd.MM.yyyy", expiryDate)));

            TextView expiryView = (TextView)headerView.findViewById(R.id.appointment_points_list_header_expiry_points);
            expiryView.setText("" + pointsToExpire);
        } else {
            expiryContainer.setVisibility(View.GONE);
        }

        // The adapter gets only the completed appointments collected above.
        listAdapter = new AppointmentPointsListAdapter(this, appointments);

        listView.setAdapter(listAdapter);
    }
}
