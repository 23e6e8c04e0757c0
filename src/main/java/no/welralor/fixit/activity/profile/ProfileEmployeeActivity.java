/*
 * Lets the user pick a favourite employee at their favourite site, as one step of the profile
 * editing in AbstractProfileActivity. onCreate builds a single-choice list under a header row and,
 * when the customer has a favourite site, fetches the sites and lists a "no preference" entry
 * followed by that site's employees, checking the current favourite. setValuesInCustomerObject
 * copies the checked row back into the customer and sets isChanged, and loadNextStep saves through
 * updateCustomer.
 */
package no.welralor.fixit.activity.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.EmployeeListAdapter;

public class ProfileEmployeeActivity extends AbstractProfileActivity
{
    protected ListView listView;
    protected EmployeeListAdapter listAdapter;
    protected ArrayList<Employee> employees = new ArrayList<Employee>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a customer nothing is built, not even the layout.
        if (customer == null) {
            return;
        }

        setContentView(R.layout.list);
        Toolbar mainToolbar = findViewById(com.belvoto.R.id.toolbar);
        Toolbar toolbar = ViewUtilKt.initToolbar(mainToolbar, this, true, false, false, true, getTitle().toString(), null, "Neste");
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        titleBarButtonRight = toolbar.findViewById(R.id.actionButtonRight);
        titleBarButtonRight.setText(getString(R.string.profile_save_button));
        titleBarButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonClicked();
            }
        });

        View headerView = getLayoutInflater().inflate(R.layout.list_header, listView, false);
        header = (TextView)headerView.findViewById(R.id.list_header_text);
        // This message stays visible only when the customer has no favourite site; it is hidden
        // below otherwise.
        header.setText(getString(R.string.profile_employee_no_site_header));

        listView = (ListView)findViewById(R.id.list_view);
        // The header is not selectable and shifts every employee row by one position.
        listView.addHeaderView(headerView, null, false);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listAdapter = new EmployeeListAdapter(this, employees);
        listView.setAdapter(listAdapter);

        // Without a favourite site no request is made and the list shows only the header message.
        if (customer.getFavouriteSiteID() != null) {
            header.setVisibility(View.GONE);

            SiteRestClient.getSites(new GetSitesResponseHandler() {
                @Override
                public void onStart() {
                    showProgressDialog(ProfileEmployeeActivity.this, "Henter ansatte...").setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
                }

                @Override
                public void onSuccess(ArrayList<Site> sites) {
                    if (isFinishing()) {
                        return;
                    }

                    // This entry carries only a list title; if its employee ID is null, choosing
                    // it clears the favourite in setValuesInCustomerObject.
                    Employee defaultEmployee = new Employee();
                    defaultEmployee.defaultListTitle = getString(R.string.generic_no_preference);

                    employees.clear();
                    employees.add(defaultEmployee);

                    Site site = Site.siteWithSiteID(customer.getFavouriteSiteID(), sites);

                    if (site != null) {
                        employees.addAll(site.getEmployees());
                    }

                    listAdapter.notifyDataSetChanged();

                    if (employees != null) {
                        if (employees.size() > 0) {
                            // A favourite not found (-1) falls back to the no-preference entry.
                            // Example: favourite at employees index 3 is checked at row 4 after
                            // the header offset.
                            int favEmployeeIdx = Employee.indexOfEmployeeWithEmployeeID(customer.getFavouriteEmployeeID(), employees);

                            if (favEmployeeIdx == -1) {
                                favEmployeeIdx = 0;
                            }

                            // Offset by one for the list header view
                            int rowIdx = favEmployeeIdx + 1;
                            listView.setItemChecked(rowIdx, true);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    DialogUtil.showError(ProfileEmployeeActivity.this, e, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // A failed fetch closes the screen after the error is dismissed.
                            dialog.cancel();
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setValuesInCustomerObject()
    {
        // Takes the last checked position; the header row has null data, so it yields no employee,
        // and cast failures are swallowed.
        SparseBooleanArray indexes = listView.getCheckedItemPositions();

        if (indexes == null) {
            return;
        }

        int msMax = indexes.size();
        Employee selectedItem = null;

        for (int i = 0; i < msMax; i++) {
            int index = indexes.keyAt(i);
            boolean checked = indexes.valueAt(i);
            if (checked) {
                try {
                    selectedItem = (Employee)listView.getItemAtPosition(index);
                } catch (Exception e) {}
            }
        }

        // isChanged is set only on a real change: favourite "E1" and selection "E2" set it, while
        // choosing a row without an ID when the favourite is already null leaves it untouched.
        if (selectedItem != null && selectedItem.getEmployeeID() != null) {
            if (customer.getFavouriteEmployeeID() == null || !customer.getFavouriteEmployeeID().equals(selectedItem.getEmployeeID())) {
                isChanged = true;
            }

            customer.setFavouriteEmployeeID(selectedItem.getEmployeeID());
        } else {
            if (customer.getFavouriteEmployeeID() != null) {
                isChanged = true;
            }

            customer.setFavouriteEmployeeID(null);
        }
    }

    @Override
    public void loadNextStep()
    {
        // Saves the customer through the parent's updateCustomer, showing the given progress
        // message.
        updateCustomer("Lagrer favorittansatt...");
    }
}
