/*
 * Pages through a list of employees, one EmployeeFragment per page, starting at a chosen position.
 * onCreate takes the employees, title, start position and an optional booking from the launching
 * intent; EmployeeListActivity supplies the first three. The inner adapter reads the employees
 * field directly for its page count and pages, and hands every fragment the same booking. On each
 * page change the toolbar title becomes that employee's first name.
 */
package no.welralor.fixit.activity.employee;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.belvoto.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import no.welralor.fixit.activity.AbstractPagerActivity;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.util.ViewUtilKt;

public class EmployeePagerActivity extends AbstractPagerActivity {
    public static final String EXTRA_SELECTED_POSITION = "no.welralor.fixit.activity.employee.EmployeePagerActivity.EXTRA_SELECTED_POSITION";
    public static final String EXTRA_EMPLOYEES = "no.welralor.fixit.activity.employee.EmployeePagerActivity.EXTRA_EMPLOYEES";
    public static final String EXTRA_TITLE = "no.welralor.fixit.activity.employee.EmployeePagerActivity.EXTRA_TITLE";

    protected ArrayList<Employee> employees = new ArrayList<Employee>();
    protected EmployeePagerAdapter pagerAdapter;
    protected TextView toolbarTitle;

    private Booking booking = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without the employees extra, the missing data is recorded in Crashlytics as a non-fatal
        // exception and the activity goes on with an empty list, which gives zero pages.
        ArrayList<Employee> employeesArr = getIntent().getParcelableArrayListExtra(EmployeePagerActivity.EXTRA_EMPLOYEES);
        if (employeesArr != null) {
            employees.clear();
            employees.addAll(employeesArr);

        } else {
            try {
                throw new RuntimeException("no employeesIds in EployeePagerActivity");

            } catch (Exception ex) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(ex);
            }
        }

        // The employees are copied in before the superclass setup runs, so the list is already
        // complete during that setup.
        super.onCreate(savedInstanceState);

        this.setCustomTitle(getIntent().getStringExtra(EmployeePagerActivity.EXTRA_TITLE));

        this.getPagerAdapter().notifyDataSetChanged();

        // Defaults to the first page when no position was passed.
        int position = this.getIntent().getIntExtra(EmployeePagerActivity.EXTRA_SELECTED_POSITION, 0);
        // Stays null when launched from EmployeeListActivity, which does not put this key in the
        // intent.
        booking = getIntent().getParcelableExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING");

        this.viewPager.setCurrentItem(position);


        // The initial title comes from the employee at the selected position, when that position
        // lies within employees.
        Toolbar bar = findViewById(R.id.toolbar);
        ViewUtilKt
                .initToolbar(bar, this, true, false, false, false, position < employees.size() ? employees.get(position).getFirstName() : "", null, null)
                .setNavigationOnClickListener(v -> EmployeePagerActivity.this.onBackPressed());
    }

    @Override
    protected void onDidSelectPage(int index) {
        // The index comes from the pager, whose page count is employees.size(), so it falls within
        // the list.
        Employee employee = employees.get(index);
        this.toolbarTitle = this.findViewById(R.id.title);
        this.toolbarTitle.setText(employee.getFirstName());
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        // Created once and reused, so every caller sees the same adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new EmployeePagerAdapter(this.getSupportFragmentManager());
        }
        return pagerAdapter;
    }

    @Override
    public void initWindowFeature() {
    }

    class EmployeePagerAdapter extends FragmentPagerAdapter {
        public EmployeePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh fragment for the employee at this page, passing the booking read in
         * onCreate.
         */
        public Fragment getItem(int pos) {
            Employee employee = EmployeePagerActivity.this.employees.get(pos);
            return EmployeeFragment.Companion.newInstance(employee,booking);
        }

        public int getCount() {
            return EmployeePagerActivity.this.employees.size();
        }
    }
}
