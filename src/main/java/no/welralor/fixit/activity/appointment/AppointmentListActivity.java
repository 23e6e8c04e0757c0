/*
 * Lists the logged-in customer's appointments in an upcoming and a history section, and shows a
 * footer with bonus points and customer program. Loading is a chain: onCreate calls loadCustomer,
 * whose success calls loadCustomerProgram, whose success calls loadSites, whose success calls
 * loadAppointments. Each step starts only when the one before it succeeds. Tapping an appointment
 * opens AppointmentPagerActivity, which receives the full list through a static field. The footer
 * leads to the points screen or to program selection, and the selection result replaces the
 * customer and refreshes the footer. An appointment ID passed in the intent opens that appointment
 * directly once the list has loaded.
 */
package no.welralor.fixit.activity.appointment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.profile.CustomerProgramActivity;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.CustomerProgram;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetAppointmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerProgramsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.AppointmentListAdapter;
import no.welralor.fixit.widget.SeparatedListAdapter;

public class AppointmentListActivity extends FixITCoreActivity {

	public static final String	EXTRA_APPOINTMENT_ID		= "no.welralor.fixit.activity.appointment.AppointmentListActivity.EXTRA_APPOINTMENT_ID";
	public static final String	EXTRA_SHOULD_OPEN_BONUS		= "no.welralor.fixit.activity.appointment.AppointmentListActivity.EXTRA_SHOULD_OPEN_BONUS";
	public static final int		UPDATE_CUSTOMER_REQUEST_CODE = 1;

	protected ListView				listView;
	protected SeparatedListAdapter	listAdapter;
	protected String				appointmentId;

	/**
	 * Filled by loadAppointments with all upcoming appointments followed by all historical ones;
	 * this is the order the pager and points screens receive.
	 */
	protected ArrayList<Appointment>	appointments				= new ArrayList<Appointment>();
	protected ArrayList<Appointment>	futureAppointments			= new ArrayList<Appointment>();
	protected ArrayList<Appointment>	historicalAppointments		= new ArrayList<Appointment>();
	protected ArrayList<Site>			sites						= new ArrayList<Site>();

	protected Customer					customer;
	protected CustomerProgram			selectedCustomerProgram		= null;
	protected ArrayList<CustomerProgram> customerPrograms			= new ArrayList<CustomerProgram>();

	protected AppointmentListAdapter	futureListAdapter,
	historicalListAdapter;

	protected void showPagerAtAppointment(String appointmentID) {
		this.showPagerAtAppointment(appointmentID, false);
	}

	protected void showPagerAtAppointment(String appointmentID, boolean showRating) {
		// Before appointments have loaded there is nothing to page through, so taps and deep links
		// do nothing.
		if (appointments == null || appointments.size() <= 0) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, AppointmentPagerActivity.class);
		intent.putExtra(AppointmentPagerActivity.EXTRA_SELECTED_APPOINTMENT_ID, appointmentID);
		// Handed over through a static field instead of the intent, so the pager works on this
		// same list object.
		AppointmentPagerActivity.appointments = appointments;
		intent.putParcelableArrayListExtra(AppointmentPagerActivity.EXTRA_SITES, sites);
		intent.putExtra(AppointmentPagerActivity.EXTRA_CUSTOMER, customer);
		intent.putExtra(AppointmentPagerActivity.EXTRA_SHOW_RATING, showRating);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Inflate the view
        super.onCreate(bundle);
		setContentView(R.layout.appointment_list);

		// enable ActionBar Items
		Toolbar toolbar = findViewById(com.belvoto.R.id.toolbar);
		Toolbar newToolbar = ViewUtilKt.initToolbar(toolbar,this,true,false,false,false,getTitle().toString(),null,null);
		if(newToolbar != null) {
			newToolbar.setNavigationOnClickListener(v -> {
				onBackPressed();
			});
		}

		// Read only on first creation and removed from the intent, so the deep link to an
		// appointment fires one time.
		if (bundle == null) {
			appointmentId = getIntent().getStringExtra(EXTRA_APPOINTMENT_ID);
			getIntent().removeExtra(EXTRA_APPOINTMENT_ID);
		}

		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = parent.getItemAtPosition(position);
				// Section headers from SeparatedListAdapter are not Appointment objects, so only
				// appointment rows open the pager.
				if (object instanceof Appointment) {
					Appointment appointment = (Appointment) object;
					showPagerAtAppointment(appointment.getAppointmentID());
				}
			}

		});

		listAdapter = new SeparatedListAdapter(this, R.layout.list_section_header);
		listView.setAdapter(listAdapter);

		loadCustomer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including before the customer has loaded; with customer null the
		// points area is hidden.
		updateBonusText();
	}

	protected void loadCustomer() {
		showProgress(listView);

		CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(),false, new GetCustomerResponseHandler() {
			@Override
			public void onSuccess(Customer customer1) {
				if(isFinishing()) {
					return;
				}
				customer = customer1;
				// When the server reports a different mobile number, loading stops here. OK resets
				// settings and stores the server's number before closing; cancel just closes.
				if(FixITCoreApplication.isMobileChanged(customer)) {
					String title = getString(R.string.profile_error_mobile_changed_on_server_title);
					String message = getString(R.string.profile_error_mobile_changed_on_server, FixITCoreApplication.getRequestMobile(), customer.getMobile());

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppointmentListActivity.this);
					alertDialogBuilder.setMessage(message).setTitle(title)
							.setCancelable(false)
							.setPositiveButton(getString(R.string.profile_error_mobile_changed_on_server_ok_button),
									(dialog, id) -> {
										FixITCoreApplication.resetSettings();
										FixITCoreApplication.setRequestMobile(customer.getMobile());
										dialog.cancel();
										finish();
									}).setNegativeButton(getString(R.string.profile_error_mobile_changed_on_server_cancel_button),
											(dialog, id) -> {
												dialog.cancel();
												finish();
											});

							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();

							// show it
					alertDialog.show();

					return;
				}
				// The footer click handler is attached only once a customer is known.
				RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.appointment_list_bonus_footer_container);
				footerLayout.setOnClickListener(v -> clickedBonusFooter());
				loadCustomerProgram();
			}

			@Override
			public void onFailure(Throwable e) {
				DialogUtil.showError(AppointmentListActivity.this, e, (dialog, which) -> {
					dialog.cancel();
					finish();
				});
			}
		});
	}

	protected void clickedBonusFooter() {
		if (customer != null && customer.hasCustomerProgram()) {
			Intent intent = new Intent();
			intent.setClass(AppointmentListActivity.this, AppointmentPointsActivity.class);
			intent.putExtra(AppointmentPointsActivity.EXTRA_CUSTOMER, customer);
			AppointmentPointsActivity.appointments = appointments;
			intent.putExtra(AppointmentPointsActivity.EXTRA_CUSTOMER_PROGRAM, selectedCustomerProgram);
			startActivity(intent);
		} else if (customerPrograms != null && customerPrograms.size() > 0) {
			Intent intent = new Intent();
			intent.setClass(AppointmentListActivity.this, CustomerProgramActivity.class);
			intent.putExtra(Customer.EXTRA_CUSTOMER, customer);
			intent.putExtra(CustomerProgramActivity.EXTRA_CUSTOMER_PROGRAMS, customerPrograms);
			startActivityForResult(intent, UPDATE_CUSTOMER_REQUEST_CODE);
		}
	}

	protected void loadCustomerProgram() {
		// Only onSuccess is overridden here, so loadSites and the rest of the chain run only after
		// programs load successfully.
		CustomerRestClient.getCustomerPrograms(new GetCustomerProgramsResponseHandler() {

			@Override
			public void onSuccess(ArrayList<CustomerProgram> customerPrograms) {
				AppointmentListActivity.this.customerPrograms = customerPrograms;
				updateBonusText();
				loadSites();
			}

		});
	}

	protected void updateBonusText() {
		TextView customerProgramText = (TextView) findViewById(R.id.appointment_list_customer_program_text);
		Button customerProgramButton = (Button) findViewById(R.id.appointment_list_customer_program_button);
		customerProgramText.setVisibility(View.VISIBLE);
		customerProgramButton.setVisibility(View.GONE);

		View pointsFooterView = findViewById(R.id.appointment_list_bonus_container);
		// Points are shown when the balance is nonzero or the customer has a program; a balance of
		// 0 with no program hides them.
		if (customer != null && (customer.getBonusBalance() != 0 || customer.hasCustomerProgram())) {
			TextView pointsTextView = (TextView) findViewById(R.id.appointment_list_bonus_text);
			pointsTextView.setText(customer.getBonusBalance() + "");
			pointsFooterView.setVisibility(View.VISIBLE);
		} else {
			pointsFooterView.setVisibility(View.GONE);
		}

		if (customerPrograms != null && customerPrograms.size() > 0) {
			if (customer != null && customer.hasCustomerProgram()) {
				// Looks up the customer's own program among the loaded ones; the result is also
				// what the points screen receives.
				selectedCustomerProgram = CustomerProgram.customerProgramWithCustomerProgramID(customer.getCustomerProgramID(),
						customerPrograms);
				String customerProgramName = null;
				if (selectedCustomerProgram != null) {
					if (selectedCustomerProgram.isUseCategoryAsDisplayName()) {
						customerProgramName = customer.getCustomerCategoryName();
					} else {
						customerProgramName = selectedCustomerProgram.getName();
					}
				}
				// Falls back to a fixed label when there is no matching program or its chosen name
				// is null or empty.
				if (customerProgramName == null || "".equals(customerProgramName)) {
					customerProgramName = "Fordelsprogram";
				}
				customerProgramText.setText(customerProgramName);
			} else {
				// Programs exist but the customer has none, so a button offering to join replaces
				// the name; it leads to CustomerProgramActivity through clickedBonusFooter.
				customerProgramText.setVisibility(View.GONE);
				customerProgramButton.setVisibility(View.VISIBLE);
				customerProgramButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickedBonusFooter();
					}
				});
			}
		} else {
			customerProgramText.setText(null);
			customerProgramText.setVisibility(View.GONE);
		}

		// The footer disappears only when the program text, the join button and the points area
		// are all hidden.
		if (customerProgramText.getVisibility() == View.GONE
				&& customerProgramButton.getVisibility() == View.GONE
				&& pointsFooterView.getVisibility() == View.GONE) {
			findViewById(R.id.appointment_list_footer).setVisibility(View.GONE);
		} else {
			findViewById(R.id.appointment_list_footer).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called after appointments load, so the points screen gets the loaded list and selected
	 * program. The extra is removed so it opens only once, and any exception is just printed.
	 */
	private void initBonusAction() {
		try {
			boolean shouldOpenBonus = getIntent().getBooleanExtra(EXTRA_SHOULD_OPEN_BONUS, false);
			if (shouldOpenBonus) {
				getIntent().removeExtra(EXTRA_SHOULD_OPEN_BONUS);
				Intent intent = new Intent();
				intent.setClass(AppointmentListActivity.this, AppointmentPointsActivity.class);
				intent.putExtra(AppointmentPointsActivity.EXTRA_CUSTOMER, customer);
				AppointmentPointsActivity.appointments = appointments;
				intent.putExtra(AppointmentPointsActivity.EXTRA_CUSTOMER_PROGRAM, selectedCustomerProgram);
				startActivity(intent);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	protected void loadSites() {
		SiteRestClient.getSites(new GetSitesResponseHandler() {

			@Override
			public void onSuccess(ArrayList<Site> sites) {
				if(isFinishing()) {
					return;
				}
				AppointmentListActivity.this.sites = sites;
				loadAppointments();
			}

			@Override
			public void onFailure(Throwable e) {
				DialogUtil.showError(AppointmentListActivity.this, e, (dialog, which) -> {
					dialog.cancel();
					finish();
				});
			}

		});
	}

	protected void loadAppointments() {
		AppointmentRestClient.getAppointments(1, 999, new GetAppointmentsResponseHandler() {

			@Override
			public void onSuccess(ArrayList<Appointment> appointments1) {
				if(isFinishing()) {
					return;
				}
				for (Appointment appointment : appointments1) {
					// Appointments that come back without a site get one matched by ID from the
					// sites loaded earlier; no match leaves it null.
					if (appointment.site == null) {
						appointment.site = Site.siteWithSiteID(appointment.getSiteID(), sites);
					}
					if (appointment.getHistory()) {
						historicalAppointments.add(appointment);
					} else {
						futureAppointments.add(appointment);
					}
				}
				appointments.addAll(futureAppointments);
				appointments.addAll(historicalAppointments);

				// The empty view names the current salon when there are no appointments of either
				// kind.
				if (futureAppointments.isEmpty() && historicalAppointments.isEmpty()){
					findViewById(R.id.noMineBesok).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.title_empty_mine_besok)).setText("Du har ingen besøk hos\n"+FixITCoreApplication.currSalonName);
				} else {
					findViewById(R.id.noMineBesok).setVisibility(View.GONE);
				}

				if (futureAppointments.size() > 0) {
					// Each section adapter is created and added at most once per activity.
					if(futureListAdapter == null) {
						futureListAdapter = new AppointmentListAdapter(AppointmentListActivity.this, futureAppointments);
						listAdapter.addSection("Kommende bestillinger", futureListAdapter);
					}
				}
				if (historicalAppointments.size() > 0) {
					if(historicalListAdapter == null) {
						historicalListAdapter = new AppointmentListAdapter(AppointmentListActivity.this, historicalAppointments);
						listAdapter.addSection("Historikk", historicalListAdapter);
					}
				}

				// Remember the first historical appointment as the last read one for this chain
				if(historicalAppointments.size() > 0) {
					// The key ends with the chain ID, so each chain stores its own value; commit
					// writes the setting synchronously.
					Appointment lastReadAppointment = historicalAppointments.get(0);
					FixITCoreApplication.getSettings().edit().putString("LastReadAppointmentID_" +
							FixITCoreApplication.getChainID(), lastReadAppointment.getAppointmentID()).commit();
				}

				listAdapter.notifyDataSetChanged();

				// Opens the deep-linked appointment with rating shown, then clears the ID so a
				// later reload does not open it again.
				if (appointmentId != null && (!appointments.isEmpty())) {
					showPagerAtAppointment(appointmentId, true);
					appointmentId = null;
				}
				initBonusAction();
			}

			@Override
			public void onFailure(Throwable e) {
				DialogUtil.showError(AppointmentListActivity.this, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure and passes whether the list is empty along with
				// the empty text.
				hideProgress(appointments.isEmpty(), "Ingen besøk");
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from program selection updates the customer; a null customer in the
		// result leaves the current one in place.
		if (resultCode == RESULT_OK && requestCode == UPDATE_CUSTOMER_REQUEST_CODE) {
			Customer customerResult = (Customer) data.getParcelableExtra(Customer.EXTRA_CUSTOMER);
			if (customerResult != null) {
				customer = customerResult;
				updateBonusText();
			}
		}
	}

	@Override
	public void initWindowFeature(){
	}


}
