/*
 * Booking step that lists the site's employees in a single-choice list and writes the chosen one
 * back to the shared booking. Employees who can perform all of the booking's treatments, led by a
 * no-preference entry, go in a selectable section, and the rest go in a disabled section that is
 * added only when it has entries. The booking's current employee is checked on create. Pressing
 * Done or back runs the inherited onBackPressed, which calls setValuesInBookingObject and returns
 * the booking as the result, since loadNextStep does nothing here.
 */
package no.welralor.fixit.activity.booking;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.util.analytics;
import no.welralor.fixit.widget.EmployeeListAdapter;
import no.welralor.fixit.widget.SeparatedListAdapter;

/**
 * Booking step displaying a list of employees for the selected site.
 *
 */
public class BookingEmployeeActivity extends AbstractBookingActivity {
    /**
     * When the launching intent sets this to true, the chosen employee is also stored as the
     * customer's favourite.
     */
    public final static String EXTRA_FOR_FAVORITE = "extra_for_favorite";
    protected ListView listView;
    private SeparatedListAdapter sAdapter;
    protected EmployeeListAdapter enabledEmployeesListAdapter;
    protected EmployeeListAdapter disabledEmployeesListAdapter;

    /**
     * Index 0 always holds the no-preference placeholder added in onCreate, so real employees
     * start at index 1.
     */
    protected ArrayList<Employee> enabledEmployees = new ArrayList<Employee>();
    protected ArrayList<Employee> disabledEmployees = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list);

        setCustomTitle(R.layout.title_bar_green_next_button);

        Toolbar toolbar = ViewUtilKt.initToolbar((Toolbar) findViewById(com.belvoto.R.id.toolbar), this, true, false, false, true, getTitle().toString(), null, "");
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        TextView textView = toolbar.findViewById(R.id.actionButtonRight);
        textView.setText(getString(R.string.booking_employee_done_button));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.INSTANCE.send(ActionAnalyticType.booking_selectEmployee_header_done, "", null);
                // Going through onBackPressed instead of finish saves the selection and sets the
                // result with the updated booking.
                onBackPressed();
            }
        });


        listView = (ListView) findViewById(R.id.list_view);
        listView.setCacheColorHint(0);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Add option to select no employee preference.
        Employee noPreference = new Employee();
        // setValuesInBookingObject keeps only items with a non-null employee ID, so if this
        // placeholder carries none, choosing it clears any employee choice.
        noPreference.defaultListTitle = getString(R.string.generic_no_preference);
        enabledEmployees.add(noPreference);

        // Needs booking.site to be non-null; the base onCreate has already run
        // createBookingObjectIfNeeded, which gives a newly created booking a site.
        for (Employee employee: booking.site.getEmployees() ) {
            if (booking.employeeIDHasAllTreatments(employee.getEmployeeID()))
                enabledEmployees.add(employee);
            else
                disabledEmployees.add(employee);
        }

        enabledEmployeesListAdapter = new EmployeeListAdapter(this, enabledEmployees);

        String sectionHeaderTitle = null;
        // The singular header is used only when exactly one treatment is booked; no treatments or
        // several give the plural one.
        if (booking.hasTreatments() && booking.getTreatmentIDs().size() == 1)
            sectionHeaderTitle = getString(R.string.booking_employee_enabled_list_singular_header);
        else
            sectionHeaderTitle = getString(R.string.booking_employee_enabled_list_header);

        sAdapter = new SeparatedListAdapter(this, R.layout.employee_list_section_header);
        sAdapter.addSection(sectionHeaderTitle, enabledEmployeesListAdapter);

        if ( disabledEmployees != null && !disabledEmployees.isEmpty() ) {
            disabledEmployeesListAdapter = new EmployeeListAdapter(this, disabledEmployees, false);
            disabledEmployeesListAdapter.setEnabled(false);
            sectionHeaderTitle = getString(R.string.booking_employee_disabled_list_header);
            sAdapter.addSection(sectionHeaderTitle, disabledEmployeesListAdapter);
        }

        listView.setAdapter(sAdapter);

        // Set the selected Employee ID.
        if ( enabledEmployees != null && enabledEmployees.size() > 0 ) {
            // Example: an employee found at index 2 of enabledEmployees becomes row 3, because the
            // section header takes row 0; a missing ID (-1) falls back to index 0, the
            // no-preference entry, at row 1.
            int selectedEmployeeIndex = Employee.indexOfEmployeeWithEmployeeID(booking.getSelectedEmployeeID(), enabledEmployees);
            selectedEmployeeIndex = ( selectedEmployeeIndex != -1 ) ? selectedEmployeeIndex : 0;
            selectedEmployeeIndex ++; // Skip the section header row.
            listView.setItemChecked(selectedEmployeeIndex, true);
        }
    }

    @Override
    public void loadNextStep() {
    }

    @Override
    public void setValuesInBookingObject() {

        // The array can hold unchecked positions with a false value, so each value is tested below
        // instead of trusting every key.
        SparseBooleanArray arr = listView.getCheckedItemPositions();
        if ( arr == null )
            return;

        ArrayList<String> employeeIDs = new ArrayList<>();
        for ( int i = 0; i < arr.size(); i++ ) {
            int key = arr.keyAt(i);

            if ( arr.valueAt(i) ) {
                try {
                    // A row whose item is not an Employee, or is null, throws here and is skipped
                    // by the catch.
                    Employee emp = (Employee)listView.getItemAtPosition(key);
                    if ( emp.getEmployeeID() != null )
                        employeeIDs.add(emp.getEmployeeID());
                } catch (Exception ex) {
                    continue;
                }
            }
        }

        if ( employeeIDs.size() > 0 ) {
            booking.setEmployeeIDs(employeeIDs);
            booking.setLockedOnEmployee(true);

            // With a single-choice list, the first collected ID is the only one, and it becomes
            // the favourite.
            if (getIntent().getBooleanExtra(EXTRA_FOR_FAVORITE, false) == true) {
                booking.customer.setFavouriteEmployeeID(employeeIDs.get(0));
            }
        }
        else {
            /*
             * If no employee IDs has been selected, erase the possible
             * former selected employee IDs.
             */
            booking.setEmployeeIDs(null);
            // An empty selection also unlocks the booking and clears the customer's favourite,
            // whether or not this step was opened for choosing a favourite.
            booking.setLockedOnEmployee(false);
            booking.customer.setFavouriteEmployeeID(null);
        }
    }
}
