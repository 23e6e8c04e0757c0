/*
 * Lets the customer choose favourite treatments at their favourite site from an expandable list
 * grouped by category. onCreate builds the toolbar and the list. When a favourite site is set, it
 * also fetches the sites to read that site's show-price flag, and then loads its treatments
 * whether that fetch succeeds or fails. loadTreatments can narrow the treatments to the favourite
 * employee, regroups them into categories, and checks those already marked favourite, plus, once,
 * those already bought. On save, setValuesInCustomerObject writes the checked IDs back onto the
 * customer, and loadNextStep sends them through the inherited updateCustomer.
 */
package no.welralor.fixit.activity.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetEmployeeTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.CheckableRelativeLayout;
import no.welralor.fixit.widget.TreatmentCategoryListAdapter;

public class ProfileTreatmentActivity extends AbstractProfileActivity
{
	protected ExpandableListView listView;
	protected TreatmentCategoryListAdapter listAdapter;

	protected ArrayList<Treatment> treatments = new ArrayList<Treatment>();
	protected ArrayList<Treatment.Category> categories = new ArrayList<Treatment.Category>();

	/**
	 * Index of the one open group, or -1 when none is open. It lets expanding one group close the
	 * previously open one.
	 */
	protected int expandedGroup = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without a customer the screen gets no layout, no listeners and no loads.
		if (customer == null) return;

		setContentView(R.layout.list_expandable);

		Toolbar toolbar = ViewUtilKt.initToolbar((Toolbar)findViewById(com.belvoto.R.id.toolbar), this,
				true, false, false, true,
				getTitle().toString(), null, "Neste");
		toolbar.setNavigationOnClickListener(v -> onBackPressed());

		titleBarButtonRight = (TextView)toolbar.findViewById(R.id.actionButtonRight);
		titleBarButtonRight.setText(getString(R.string.profile_save_button));
		titleBarButtonRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveButtonClicked();
			}
		});

		View headerView = getLayoutInflater().inflate(R.layout.list_header, listView, false);
		header = (TextView)headerView.findViewById(R.id.list_header_text);
		// This header text stays visible only when the customer has no favourite site, because
		// nothing else is loaded in that case.
		header.setText(getString(R.string.profile_treatment_no_site_header));

		listView = (ExpandableListView)findViewById(R.id.list_view);
		listView.addHeaderView(headerView, null, false);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{
				// Keeps a single group open. For example, with group 1 open, expanding group 3
				// first collapses group 1, which fires the collapse listener and resets the index
				// to -1. This line then records 3.
				if (expandedGroup >= 0)
				{
					listView.collapseGroup(expandedGroup);
				}

				expandedGroup = groupPosition;
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			@Override
			public void onGroupCollapse(int groupPosition)
			{
				expandedGroup = -1;

				// Resets the adapter's showingDescription so that no treatment description stays
				// open once its group closes.
				listAdapter.showingDescription.clear();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				isChanged = true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Only children that carry a treatment ID can be toggled and mark the profile as
				// changed. Returning false leaves the list's default click handling in place.
				if (categories.get(groupPosition).treatments.get(childPosition).getTreatmentID() != null)
				{
					((CheckableRelativeLayout)v.findViewById(R.id.treatment_list_item_content_container)).toggle();

					listAdapter.notifyDataSetChanged();

					isChanged = true;
				}

				return false;
			}
		});

		// The adapter gets the same categories list instance that loadTreatments later clears and
		// refills. This subclass shows the info button for every treatment.
		listAdapter = new TreatmentCategoryListAdapter(this, categories, false) {
			@Override
			public boolean shouldShowInfoButtonForItem(Treatment treatment) {
				return true;
			}
		};

		listView.setAdapter(listAdapter);

		//load the favourite site, then the employee's treatments
		if (customer.getFavouriteSiteID() != null)
		{
			// A favourite site exists, so the no-site header is hidden before anything is loaded.
			header.setVisibility(View.GONE);
			SiteRestClient.getSites(new GetSitesResponseHandler()
			{
				@Override
				public void onStart()
				{
					showProgressDialog(ProfileTreatmentActivity.this, "Henter salong...");
				}

				//this is the method that will be called when a call succeeds
				@Override
				public void onSuccess(ArrayList<Site> sites)
				{
					// The response can arrive after the user has left the screen. In that case
					// nothing more is loaded.
					if (isFinishing())
					{
						return;
					}

					//find the site in memory without another trip to the server
					Site site = Site.siteWithSiteID(customer.getFavouriteSiteID(), sites);
					// If the favourite site is not in the returned list, showPrice keeps the
					// adapter's existing value.
					if (site != null)
					{
						listAdapter.showPrice = site.isShowPrice();
					}

					loadTreatments();
				}

				//this is the method that will be called when a call fails
				@Override
				public void onFailure(Throwable e)
				{
					if (isFinishing())
					{
						return;
					}

					// A failed site fetch still loads the treatments, just without the site's
					// price setting.
					loadTreatments();
				}
			});
		}
	}

	protected void loadTreatments()
	{
		SiteRestClient.getEmployeeTreatments(customer.getFavouriteSiteID(), customer.getCustomerID(), new GetEmployeeTreatmentsResponseHandler()
		{
			@Override
			public void onStart()
			{
				// Cancelling the progress dialog while treatments load closes the screen.
				showProgressDialog(ProfileTreatmentActivity.this, "Henter behandlinger...")
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
			}

			//this is the method that will be called when a call succeeds
			@Override
			public void onSuccess(ArrayList<Treatment> treatments)
			{
				if (isFinishing())
				{
					return;
				}

				// With no favourite employee, all of the site's treatments are listed. Otherwise
				// only that employee's treatments are listed.
				if (customer.getFavouriteEmployeeID() == null)
				{
					ProfileTreatmentActivity.this.treatments.addAll(treatments);
				}
				else
				{
					ArrayList<Treatment> employeeTreatments = Treatment.treatmentsForEmployeeWithID(customer.getFavouriteEmployeeID(), treatments);
					ProfileTreatmentActivity.this.treatments.addAll(employeeTreatments);
				}

				ArrayList<Treatment> preselectedTreatments = new ArrayList<Treatment>();
				// Bought treatments are preselected only when the customer's flag asks for it and
				// the adapter has nothing selected yet. Clearing the flag stops later loads from
				// preselecting again.
				if ((customer.shouldPreselectBoughtTreatments) && (listAdapter.getSelectedTreatmentIDs().size() == 0))
				{
					//when the first batch of treatments is loaded the customer should preselect is set to false
					customer.shouldPreselectBoughtTreatments = false;

					//preselect bought treatments
					for (Treatment treatment : ProfileTreatmentActivity.this.treatments)
					{
						if (treatment.isHasBought())
						{
							preselectedTreatments.add(treatment);
						}
					}
				}

				// Refilled in place rather than reassigned, because this is the list instance
				// handed to the adapter in onCreate.
				categories.clear();
				categories.addAll(Treatment.sortTreatments(ProfileTreatmentActivity.this.treatments));
				for (int i = 0; i < categories.size(); i++)
				{
					Treatment.Category category = categories.get(i);

					for (int ii = 0; ii < category.treatments.size(); ii++)
					{
						Treatment treatment = category.treatments.get(ii);
						// Every child gets an explicit state. Favourites and preselected bought
						// treatments are checked, and all others are unchecked.
						if (customer.hasFavouriteTreatmentID(treatment.getTreatmentID()) || preselectedTreatments.contains(treatment))
						{
							Log.i("fixit", "checking: g:" + i + " " + category.name + ",t:" + ii + " " + treatment.getName());

							category.check(ii, true);
						}
						else
						{
							category.check(ii, false);
						}
					}
				}

				listAdapter.notifyDataSetChanged();
			}

			//this is the method that will be called when a call fails
			@Override
			public void onFailure(Throwable e)
			{
				if (isFinishing())
				{
					return;
				}

				// The error dialog's button closes the screen, because the list cannot be shown
				// without treatments.
				DialogUtil.showError(ProfileTreatmentActivity.this, e, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
			}
		});
	}

	@Override
	public void setValuesInCustomerObject()
	{
		Log.i("fixit", "done");

		// Passes the adapter's selected IDs together with the loaded treatments to
		// Treatment.treatmentsIDsContainedInArray, and stores the result as the customer's
		// favourites.
		customer.setFavouriteTreatmentIDs(Treatment.treatmentsIDsContainedInArray(listAdapter.getSelectedTreatmentIDs(), treatments));
	}

	@Override
	public void loadNextStep()
	{
 		// Saving goes through the inherited updateCustomer, which shows this progress text.
 		updateCustomer("Lagrer favorittbehandlinger...");
	}
}
