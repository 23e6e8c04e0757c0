/*
 * Lists sites or, for one chosen site, that site's employees, in a single ListView. EXTRA_SITE_ID
 * decides which list appears: without it the site adapter is shown, and tapping a site starts
 * another instance of this activity carrying that site's ID; with it the employee adapter is
 * shown, and tapping an employee opens EmployeePagerActivity. Both adapters wrap the sites and
 * employees fields, so onResume refreshes them by refilling those lists in place from
 * SiteRestClient. Back presses go to the parent activity when this one is embedded in one.
 */
package no.welralor.fixit.activity.employee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.EmployeeListAdapter;
import no.welralor.fixit.widget.SiteListAdapter;

public class EmployeeListActivity extends AppCompatActivity {
    /**
     * Intent extra holding the site whose employees are listed; when it is absent the activity
     * starts in site-picking mode.
     */
    public static final String EXTRA_SITE_ID = "no.welralor.fixit.activity.employee.EmployeeListActivity.EXTRA_SITE_ID";

    protected ArrayList<Site> sites = new ArrayList<Site>();
    protected ArrayList<Employee> employees = new ArrayList<Employee>();
    protected SiteListAdapter siteListAdapter;
    protected EmployeeListAdapter employeeListAdapter;
    protected ListView listView;
    /**
     * Null while the user picks a site; set from the intent, or by onSuccess when the service
     * returns exactly one site.
     */
    protected String siteID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.list);

        Toolbar bar = findViewById(R.id.toolbar);
        Toolbar toolbar = ViewUtilKt.initToolbar(bar, this, true, false, false, false, getTitle().toString(), null, null);

        toolbar.setNavigationOnClickListener(v -> EmployeeListActivity.this.onBackPressed());

        siteID = getIntent().getStringExtra(EXTRA_SITE_ID);

        this.listView = (ListView) findViewById(R.id.list_view);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // In site mode the rows are Site objects, so a tap opens this same activity again,
                // now in employee mode for that site.
                if (siteID == null) {
                    Site site = (Site) adapterView.getItemAtPosition(position);
                    Intent intent = new Intent(EmployeeListActivity.this, EmployeeListActivity.class);
                    intent.putExtra(EmployeeListActivity.EXTRA_SITE_ID, site.getSiteID());
                    EmployeeListActivity.this.startActivity(intent);
                }
                else {

                    Intent intent = new Intent(EmployeeListActivity.this, EmployeePagerActivity.class);
                    intent.putExtra(EmployeePagerActivity.EXTRA_SELECTED_POSITION, position);
                    // The whole employee list goes along with the tapped position, so the pager
                    // can move across every employee of the site and start at the tapped one.
                    intent.putParcelableArrayListExtra(EmployeePagerActivity.EXTRA_EMPLOYEES, employees);
                    intent.putExtra(EmployeePagerActivity.EXTRA_TITLE, EmployeeListActivity.this.getTitle());

                    EmployeeListActivity.this.startActivity(intent);
                }
            }
        });

        // The adapters keep references to these lists, which is why the refresh code clears and
        // refills them rather than assigning new lists.
        this.employeeListAdapter = new EmployeeListAdapter(this, R.layout.list_item_large, R.id.list_item_main_text, this.employees);

        this.siteListAdapter = new SiteListAdapter(this, R.layout.list_item_large, R.id.list_item_main_text, this.sites);
        this.siteListAdapter.iconResourceId = R.drawable.icon_employees;

        if (siteID == null)
            this.listView.setAdapter(this.siteListAdapter);
        else
            this.listView.setAdapter(this.employeeListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from a pushed screen reloads sites and employees.
        SiteRestClient.getSites(new GetSitesResponseHandler() {


            @Override
            public void onStart() {
                this.showProgressDialog(EmployeeListActivity.this,"Henter ansatte...");
            }

            @Override
            public void onSuccess(ArrayList<Site> sites) {
                // The response can arrive after the activity has started finishing; its lists and
                // views are then left alone.
                if (EmployeeListActivity.this.isFinishing()) {
                    return;
                }

                EmployeeListActivity.this.sites.clear();
                EmployeeListActivity.this.sites.addAll(sites);
                // When this activity has no parent or the parent is not a MainActivity, the cast
                // or call throws and the exception is swallowed, so the site update only reaches a
                // MainActivity host.
                try {
                    ((MainActivity) EmployeeListActivity.this.getParent()).updateSites(EmployeeListActivity.this.sites);
                } catch (Exception ex) {
                }

                EmployeeListActivity.this.siteListAdapter.notifyDataSetChanged();

                // With one site there is nothing to choose: for example a response holding only
                // site A sets siteID to A's ID and swaps in the employee adapter, skipping the
                // site list.
                if (EmployeeListActivity.this.sites.size() == 1) {
                    EmployeeListActivity.this.siteID = EmployeeListActivity.this.sites.get(0).getSiteID();
                    EmployeeListActivity.this.listView.setAdapter(EmployeeListActivity.this.employeeListAdapter);
                }

                // The employee list is refilled only when a site with the current siteID is found
                // in the response; otherwise it keeps its old contents.
                Site site = Site.siteWithSiteID (siteID, sites);
                if (site != null)
                {
                    EmployeeListActivity.this.employees.clear();
                    EmployeeListActivity.this.employees.addAll(site.getEmployees());
                    EmployeeListActivity.this.employeeListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DialogUtil.showError(EmployeeListActivity.this, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // When embedded, the parent handles back so the whole container is navigated, not just
        // this child.
        Activity par = this.getParent();
        if (par != null)
            par.onBackPressed();
        else
            super.onBackPressed();
    }
}
