/*
 * Shows the signed-in customer's profile menu: a header card plus a list of entries that each open
 * a detail screen. Every resume runs a chain of calls in order: sites are fetched, then saved
 * payment cards, then the customer, and only once sites and customer are both held can
 * createMenuList fetch the "my page" data and rebuild the list. The menu can be rebuilt several
 * times per resume, after the customer arrives, after the customer programs call returns and after
 * any customer update, and each rebuild replaces the whole list. Detail screens that can change
 * the customer return it through onActivityResult, which triggers another rebuild.
 */
package no.welralor.fixit.activity.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvoto.BelvoTo;
import com.belvoto.data.model.SavedCard;
import com.squareup.picasso.Picasso;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.AboutActivity;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.appointment.AppointmentListActivity;
import no.welralor.fixit.activity.verification.VerificationIntroActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.CustomerProgram;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.model.vo.MyPageData;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetCustomerPageResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerProgramsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetEmployeeTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.BottomNavigationView;
import no.welralor.fixit.widget.ProfileMenuListAdapter;
import no.welralor.fixit.widget.ProfileMenuListAdapter.ProfileMenuListItem;

import retrofit2.Response;

public class ProfileMenuActivity extends AppCompatActivity {

    /**
     * Read in createMenuList; when the extra is absent, or the intent has no extras at all, the
     * toolbar treats the screen as back navigation.
     */
    public static final String EXTRA_FROM_BACK_NAV = "extra back nav";
	
	/**
	 * Used for every item flagged as a customer update, so onActivityResult can tell those results
	 * apart.
	 */
	public static final int UPDATE_CUSTOMER_REQUEST_CODE = 1;
	
	/*
	 * Data
	 */	
	protected ArrayList<ProfileMenuListItem> listItems = new ArrayList<ProfileMenuListItem>();
	/**
	 * createMenuList does nothing until both customer and sites are set; customerPrograms may stay
	 * null, which only hides the program entry.
	 */
	protected Customer customer;
	protected ArrayList<Site> sites;	
	protected ArrayList<CustomerProgram> customerPrograms;
	
	/*
	 * UI
	 */
	protected ProfileMenuListAdapter listAdapter;
	protected ListView listView;

	//Menu detail values
	String siteValue = "";
	/**
	 * Overwritten by the favourite employee name from the page data on every rebuild, so the value
	 * from the site lookup is only a fallback.
	 */
	String employeeValue = "";
	Site currentSite = null;
	/**
	 * Both counts come from the page data; a count of zero leaves the matching menu entry without
	 * a value, e.g. 0 treatments shows nothing, 3 shows "3".
	 */
	int treatmentCount = 0;
	int mySalonCount = 0;
	/**
	 * Number of saved cards as text, set by initSavedCards; null shows the payment card entry
	 * without a count.
	 */
	String cards = null;

	/**
	 * Built lazily on the first image load and shut down in onDestroy.
	 */
	private Picasso picasso = null;
	
	/*
	 * Implementation
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_profile_menu);

		BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		bottomNavigation.setAppCompatActivity(this);
	
		listView = (ListView) findViewById(R.id.list_view);
		
		// The adapter keeps this same list instance, which is why rebuilds clear and refill
		// listItems instead of assigning a new list.
		listAdapter = new ProfileMenuListAdapter(this, listItems);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
				ProfileMenuListItem item = (ProfileMenuListItem) parent.getItemAtPosition(position);
				ProfileMenuActivity.this.startActivityForProfileMenuListItem(item);
			}
		});

		// The bottom navigation is found again here, so this works only after setContentView has
		// run.
		initBottomNavigation(FixITCoreApplication.shouldShowSalonChange);
	}

	private void initBottomNavigation(Boolean hasSalons) {
		BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		bottomNavigation.setHasSalons(hasSalons);
		bottomNavigation.selectMore();
	}

	/**
	 * Matches by the fully qualified class name and starts only the first match; if the list has
	 * not been built yet, nothing happens.
	 */
	public void startProfileMenuListItemWithClassName(String className) {
		for (ProfileMenuListItem item : listItems) {
			if (item.activity.getName().equals(className)) {
				startActivityForProfileMenuListItem(item);
				break;
			}
		}
	}
	
	protected void startActivityForProfileMenuListItem(ProfileMenuListItem item) {
		
		// Items without a target class are ignored.
		if (item.activity != null) {
			Intent intent = new Intent();
			intent.setClass(ProfileMenuActivity.this, item.activity);		
			// Customer-update items get the current customer and are started for a result, so
			// changes made there come back to onActivityResult.
			if (item.isCustomerUpdate) {
				intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", customer);
				if (item.activity == CustomerProgramActivity.class) {
					intent.putParcelableArrayListExtra("no.welralor.fixit.activity.profile.CustomerProgramActivity.EXTRA_CUSTOMER_PROGRAMS", customerPrograms);
				}
				startActivityForResult(intent, UPDATE_CUSTOMER_REQUEST_CODE);
			} else {
				//If the user logouts we must reset settings
				if (item.activity.equals(VerificationIntroActivity.class)) {
					FixITCoreApplication.resetSettings();
				}
				startActivity(intent);
			}
		}
	}	
	
	@Override
    protected void onResume() {
    	super.onResume();
		// Loading proceeds only when startRegistration returns false; running the whole chain on
		// each resume means returning from a detail screen refetches everything.
		if (!VerificationIntroActivity.startRegistration(this)) {
			loadSites();
		}
    }
    
    @Override
    protected void onPause() {		
    	// The parent cast throws when the parent is null or not a MainActivity, and that case is
    	// swallowed so pausing never fails.
    	super.onPause();
		
		//Avoid auto starting the same activity more than once.
		try
		{
			((MainActivity) getParent()).autostartProfileMenuListItemWithClassName = null;
		}
		catch (Exception ex)
		{
			//Ignore
		}
	}

	protected void createMenuList() {
		// Both values come from separate asynchronous calls, so early calls return quietly and a
		// later call builds the menu.
		if (sites == null || customer == null) {
			return;
		}

		//Find current site and employee based on data available
		currentSite = Site.siteWithSiteID(customer.getFavouriteSiteID(), sites);
		// When the favourite site is missing from the loaded sites, siteValue and employeeValue
		// keep their previous values.
		if (currentSite != null) {
			siteValue = currentSite.getName();

			Employee employee = currentSite.getEmployeeWithID(customer.getFavouriteEmployeeID());
			if (employee != null) {
				employeeValue = employee.getFirstName();
			}
		}

		Bundle extras = getIntent().getExtras();
		// True when there are no extras, or when EXTRA_FROM_BACK_NAV is missing or true; false
		// only when the extra is explicitly false.
		Boolean isBackNavigation = !(extras != null) || extras.getBoolean(EXTRA_FROM_BACK_NAV, true);
		// The site name is shown only when the favourite site is found among the loaded sites.
		Toolbar toolbar = ViewUtilKt.initToolbar(findViewById(com.belvoto.R.id.toolbar), this,
				isBackNavigation, false, false,
				false, getTitle().toString(), currentSite != null ? currentSite.getName() : null, null);
		toolbar.setNavigationOnClickListener(
				v -> onBackPressed()
		);
		
		// Captured by the page callback, so each rebuild fills its own list before swapping it
		// into listItems.
		ArrayList<ProfileMenuListItem> items = new ArrayList<ProfileMenuListItem>();
		
		//get mypage data and display
		CustomerRestClient.getCustomerPage(customer, new GetCustomerPageResponseHandler() {
			
			@Override
			public void onSuccess(MyPageData data) {
				super.onSuccess(data);
				
				System.out.println("data---");
				System.out.println(data);
				
				try {
					// Header views live in the adapter; any failure here, such as a view not yet
					// inflated, is printed and the menu items are still added below.
					listAdapter.cartTitleTv.setText(data.getVisitText());
					employeeValue = data.getFavEmployeeName();
					treatmentCount = data.getFavTreatmentCount();
					mySalonCount = data.getMySalonsCount();
					
					// A light tinted background marks a future appointment; otherwise the card
					// turns grey.
					if(data.getHasFutureAppointment()){
						listAdapter.cartLayout.setBackgroundColor(Color.parseColor("#E5EFF0"));
					}else{
						//grey bg
						listAdapter.cartLayout.setBackgroundColor(Color.parseColor("#EEF1F3"));
					}
					
					listAdapter.profileNameTv.setText(MessageFormat.format("{0} {1}", customer.getFirstName(), customer.getLastName()));
					listAdapter.profileMobTv.setText(customer.getMobile());
					
					String imgUrl = customer.getImageUrl();
					// With no image URL the default avatar is set explicitly, so a previously
					// loaded photo does not stay in the reused view.
					if(imgUrl!=null) {
						if (picasso == null) {
							picasso = new Picasso.Builder(ProfileMenuActivity.this).build();
						}
						picasso.load(imgUrl).into(listAdapter.profileIcon);
					} else {
						// A deleted photo also leaves the header when the menu resumes.
						listAdapter.profileIcon.setImageResource(R.drawable.ui_avatar);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				items.add(new ProfileMenuListItem(ProfileContactInfoActivity.class, getString(R.string.profile_menu_option_contact), true));		
				items.add(new ProfileMenuListItem(AppointmentListActivity.class, getString(R.string.appointment_list_title), true));					
				// Shows the employee name from the page data, which can replace the value found
				// from the favourite site.
				items.add(new ProfileMenuListItem(ProfileEmployeeActivity.class, getString(R.string.profile_menu_option_employee), true, employeeValue));
				
				String treatmentsValue = null;
				
				if(treatmentCount>0)
					treatmentsValue = String.valueOf(treatmentCount);
				
				items.add(new ProfileMenuListItem(ProfileTreatmentActivity.class,getString(R.string.profile_menu_option_treatment), true, treatmentsValue));
					
				// Set when any loaded program allows sign-up; with null programs it stays false.
				boolean hasSignedUpForProgram = false;
				if (customerPrograms != null) {
					for (CustomerProgram customerProgram : customerPrograms) {
						if (customerProgram.isAllowSignUp()) {
							hasSignedUpForProgram = true;
							break;
						}
					}			
				}
				// The program entry appears only then, labelled with the bonus balance, e.g. a
				// balance of 120 shows "120 poeng".
				if ((customer != null && customer.hasCustomerProgram()) || hasSignedUpForProgram) {
					items.add(new ProfileMenuListItem(CustomerProgramActivity.class, getString(R.string.profile_menu_option_customer_program), true, customer.getBonusBalance()+" poeng"));
				}
				
				items.add(new ProfileMenuListItem(GDPRActivity.class,"Personvern og mine samtykker", false));
				
				// The chain entry always appears; only its value depends on the count, e.g. 2
				// salons shows "2", 0 shows nothing.
				if (mySalonCount> 0) 
					items.add(new ProfileMenuListItem(ProfileChainActivity.class,getString(R.string.profile_menu_option_chain), true, String.valueOf(mySalonCount)));	
				else
					items.add(new ProfileMenuListItem(ProfileChainActivity.class,getString(R.string.profile_menu_option_chain), true, null));
				
				items.add(new ProfileMenuListItem(MyPaymentCardsActivity.class, "Betalingskort",true,cards));
				items.add(new ProfileMenuListItem(AboutActivity.class, getString(R.string.profile_menu_option_about), false));	
				items.add(new ProfileMenuListItem(VerificationIntroActivity.class, getString(R.string.profile_menu_option_logout), false));	

				// Swapping in the finished list at once avoids showing a half-built menu while the
				// items are added.
				listItems.clear();		
				listItems.addAll(items);	
				listAdapter.notifyDataSetChanged();
			}
		});
	}


	private void initSavedCards() {
		BelvoTo.getUserApi().getSavedCards().subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<Response<ArrayList<SavedCard>>>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onSuccess(Response<ArrayList<SavedCard>> response) {
						// A null response, null body or empty list all clear the count, so the
						// entry shows no value.
						if (response != null && response.body() != null && response.body().size() > 0) {
							cards = String.valueOf(response.body().size());
						} else {
							cards = null;
						}
						// The customer is loaded whether or not the card request succeeds; a
						// failure keeps the previous card count.
						loadCustomer();
					}

					@Override
					public void onError(Throwable throwable) {
						loadCustomer();
					}
				});
	}
	
	protected void loadSites() {
		SiteRestClient.getSites(new GetSitesResponseHandler() {
			@Override
			public void onSuccess(ArrayList<Site> sitesRet) {

				// Results arriving after the activity started finishing are dropped, and the chain
				// stops here.
				if (isFinishing()) {
					return;
				}

				// Stored before the customer is loaded, since the favourite site checks in
				// loadCustomer look up sites in this list.
				sites = sitesRet;
				initSavedCards();
			}
			@Override
			public void onFailure(Throwable e) {
				DialogUtil.showError(ProfileMenuActivity.this, e);
				// On failure the error is shown and the parent tab host is switched to its first
				// tab; if the parent is not a TabActivity the exception is ignored.
				try {
					((TabActivity) ProfileMenuActivity.this.getParent()).getTabHost().setCurrentTab(0);
				} catch (Exception ex) {}
			}
		});
	}

	protected void loadCustomer() {
		CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(), false, new GetCustomerResponseHandler() {
			@Override
			public void onSuccess(Customer customerRet) {
				
				if (isFinishing()) {
					return;
				}
				
				customer = customerRet;
				
				// When the mobile number differs, a non-cancellable dialog is shown and the
				// favourite checks are skipped; the menu is still built below.
				if (FixITCoreApplication.isMobileChanged(customer)) {
					String title = getString(R.string.profile_error_mobile_changed_on_server_title);
					String message = getString(R.string.profile_error_mobile_changed_on_server, FixITCoreApplication.getRequestMobile(), customer.getMobile());
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ProfileMenuActivity.this);
		    		builder.setMessage(message)
		    		  .setTitle(title)
		    	       .setCancelable(false)
		    	       .setPositiveButton(getString(R.string.profile_error_mobile_changed_on_server_ok_button), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	        	   // Confirming clears the settings and keeps the server's mobile
		    	        	   // number for the next request; both buttons then switch to the
		    	        	   // first tab.
		    	        	   FixITCoreApplication.resetSettings();
		    	        	   FixITCoreApplication.setRequestMobile(customer.getMobile());
		    	               dialog.cancel();
		    	               try {
		    	            	   ((TabActivity) ProfileMenuActivity.this.getParent()).getTabHost().setCurrentTab(0);
		    	               } catch (Exception e) {}
		    	           }
		    	       })		    	       
		    	       .setNegativeButton(getString(R.string.profile_error_mobile_changed_on_server_cancel_button), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {		    	        	  
		    	               dialog.cancel();
		    	               try {
		    	            	   ((TabActivity) ProfileMenuActivity.this.getParent()).getTabHost().setCurrentTab(0);
		    	               } catch (Exception e) {}
		    	           }
		    	       });		    	       
		            AlertDialog alert = builder.create();
		    		alert.show();
				} else {
					String message = null;
					
					// Favourites are checked only when a favourite site is set; a missing site
					// clears both the site and the employee, while a missing employee clears only
					// the employee.
					if (customer.getFavouriteSiteID() != null) {
						Site site = Site.siteWithSiteID(customer.getFavouriteSiteID(), sites);
						if (site == null) {
							message = getString(R.string.profile_error_favourite_site_deleted);
							customer.setFavouriteSiteID(null);
							customer.setFavouriteEmployeeID(null);
						} else if (customer.getFavouriteEmployeeID() != null && site.getEmployeeWithID(customer.getFavouriteEmployeeID()) == null) {
							message = getString(R.string.profile_error_favourite_employee_deleted);
							customer.setFavouriteEmployeeID(null);
						}
					
						if (message != null) {
							// The cleared favourites are sent to the server and the menu is
							// rebuilt with the returned customer; the dialog is shown at once
							// without waiting for the update.
							CustomerRestClient.updateCustomer(customer, new UpdateCustomerResponseHandler() {
								@Override
								public void onSuccess(Customer customer) {
									ProfileMenuActivity.this.customer = customer;
									createMenuList();
								}
							});
							DialogUtil.showDialog(ProfileMenuActivity.this, message, "Informasjon");
						} else if (customer.getFavouriteTreatmentIDs() != null && customer.getFavouriteTreatmentIDs().size() != 0) {
							loadTreatments();
						}
					}
				}

                // Builds the menu right away; it is built again when the programs call returns,
                // whether it succeeds or fails, so the program entry can appear.
                createMenuList();
                
                CustomerRestClient.getCustomerPrograms(new GetCustomerProgramsResponseHandler() {
        			@Override
        			public void onSuccess(ArrayList<CustomerProgram> customerPrograms) {
        				ProfileMenuActivity.this.customerPrograms = customerPrograms;
        				createMenuList();
        			}
        			@Override
        			public void onFailure(Throwable e) {
        				createMenuList();
        			}
        		});
                
				try {
					// A pending autostart request from MainActivity opens its matching item once
					// and is then cleared; because the list is filled asynchronously, no item may
					// match yet.
					MainActivity ma = (MainActivity) getParent();
					if (ma != null && ma.autostartProfileMenuListItemWithClassName != null) {				
						startProfileMenuListItemWithClassName(ma.autostartProfileMenuListItemWithClassName);
						ma.autostartProfileMenuListItemWithClassName = null;
					}
				} catch (Exception e) {
					Log.e("fixit", "error autostarting profile menu list item", e);
				}
			}
			@Override
			public void onFailure(Throwable e) {
				DialogUtil.showError(ProfileMenuActivity.this, e);
				try {
					((TabActivity) ProfileMenuActivity.this.getParent()).getTabHost().setCurrentTab(0);
				} catch (Exception ex) {}
			}
		});
	}

	protected void loadTreatments() {
		// Treatments are fetched for the favourite site and narrowed to the favourite employee
		// when one is set.
		SiteRestClient.getEmployeeTreatments(customer.getFavouriteSiteID(), new GetEmployeeTreatmentsResponseHandler() {
			@Override
			public void onSuccess(ArrayList<Treatment> treatments) {	
				if (isFinishing()) {
					return;
				}
				
				if (customer.getFavouriteEmployeeID() != null) {
					treatments = Treatment.treatmentsForEmployeeWithID(customer.getFavouriteEmployeeID(), treatments);
				}
				
				ArrayList<Treatment> favouriteTreatments = Treatment.treatmentsWithTreatmentIDs(customer.getFavouriteTreatmentIDs(), treatments);
				
				// A size mismatch means some favourite treatment IDs were not found, e.g. 3
				// favourites with only 2 found shows the dialog once.
				if (favouriteTreatments != null && customer.getFavouriteTreatmentIDs() != null && favouriteTreatments.size() != customer.getFavouriteTreatmentIDs().size()) {
					//Some favourite treatments no longer exist, inform the user
					String message = getString(R.string.profile_error_favourite_treatment_deleted);
					DialogUtil.showDialog(ProfileMenuActivity.this, message, "Informasjon");
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 switch(requestCode) {
	  case(UPDATE_CUSTOMER_REQUEST_CODE) : {
	   // Only a successful result carrying a customer replaces the held customer; a cancelled
	   // result leaves the menu as it is.
	   if (resultCode == Activity.RESULT_OK) {
		   
		// Extract the updated customer from result extras
		Customer c = data.getParcelableExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER");
		if (c != null) {
			customer = c;
			createMenuList();
		}
	   }
	   break;
	  }
	 }
	}

	@Override
	protected void onDestroy() {
		// Shuts down the instance this activity built and clears the field, so a later image load
		// builds a new one.
		if (picasso != null) {
			picasso.shutdown();
			picasso = null;
		}
		super.onDestroy();
	}

	private long lastBackPressTime = 0;
	private Toast toast = null;
	@Override
	public void onBackPressed() {
		Activity parent = getParent();
		// Inside a tab host the parent handles back presses, so this screen is not finished on its
		// own.
		if (parent != null) {
			parent.onBackPressed();
		} else {
				super.onBackPressed();
		}
	}
}
