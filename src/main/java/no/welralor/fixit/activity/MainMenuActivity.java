/*
 * Builds the main menu and, on every resume, refreshes customer-specific state from the web
 * services to update the bonus box, the three menu buttons and their badges. onResume compares the
 * application's chain ID with the static currentChainID and clears cached product lists when the
 * chain changes. Only for a registered user, it then fetches the customer; that callback triggers
 * the conditions and customer-program checks, the product and site lookups and the recommended
 * treatments. Appointments and the chain logo load alongside. Each product-related callback ends
 * in updateProductsButton, which recomputes the button from whatever campaignProducts,
 * recommendedProducts, recentProducts and isProductsEnabled hold at that moment.
 */
package no.welralor.fixit.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.appointment.AppointmentListActivity;
import no.welralor.fixit.activity.booking.BookingMenuActivity;
import no.welralor.fixit.activity.product.ProductIntroActivity;
import no.welralor.fixit.activity.profile.CustomerProgramActivity;
import no.welralor.fixit.activity.profile.ProfileChainActivity;
import no.welralor.fixit.activity.register.RegisterConditionsActivity;
import no.welralor.fixit.activity.verification.VerificationIntroActivity;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Chain;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.CustomerProgram;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.ChainRestClient;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetAppConditionsTextResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetAppointmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetChainByChainIdResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerProgramsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.widget.FixedAspectRatioFrameLayout;
import no.welralor.fixit.widget.StoredImageView;

public class MainMenuActivity extends FixITCoreActivity {

	// Static current fields
	protected static int currentChainID;
	/**
	 * Static, so the value outlives individual activity instances; compared with each fetched
	 * customer's ID so the conditions and customer-program checks run once per distinct customer
	 * rather than on every resume. It starts as null, so the first customer always counts as new.
	 * currentChainID starts at 0, so the first nonzero chain ID seen counts as a chain change.
	 */
	protected static String currentCustomerID;

	// Variables
	protected Customer customer;
	/**
	 * Products from getProducts for the preferred site; null until loaded, after a failed request,
	 * or after a chain change.
	 */
	protected ArrayList<Product> campaignProducts;
	/**
	 * Filled together with recentProducts by getRecommendedProducts, which is only requested after
	 * getProducts succeeds; both are nulled on its failure.
	 */
	protected ArrayList<Product> recommendedProducts;
	protected ArrayList<Product> recentProducts;
	/**
	 * True only when the preferred site is found in the site list and allows collect at store; it
	 * gates campaign products but not recent or recommended ones.
	 */
	protected boolean isProductsEnabled;

	/* **********************************************************************
	 * Constructor
	 *********************************************************************** */

	public MainMenuActivity() {
		super();
	}	

	/* **********************************************************************
	 * Lifecycle
	 *********************************************************************** */

	// Override
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, which would otherwise return
		// null.
		setContentView(R.layout.mainmenu);

		// Chain switch
		ImageButton chainSwitchButton = (ImageButton) findViewById(R.id.mainmenu_chainswitch_button);
		chainSwitchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainMenuActivity.this, ProfileChainActivity.class);
				// The extra hides editing on the chain screen, so it is opened only for switching
				// chains.
				intent.putExtra("no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_HIDE_EDITING", true);
				startActivity(intent);
			}
		});

		// Info button
		ImageButton infoButton = (ImageButton) findViewById(R.id.mainmenu_info_button);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainMenuActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		
		// Booking button
		findViewById(R.id.mainmenu_booking_button).setOnClickListener(buttonClickListener);
		
		// Products button
		findViewById(R.id.mainmenu_products_button).setOnClickListener(buttonClickListener);
		
		// Appointment button
		findViewById(R.id.mainmenu_appointment_button).setOnClickListener(buttonClickListener);

		// Logo
		FixedAspectRatioFrameLayout containerView = (FixedAspectRatioFrameLayout) findViewById(R.id.mainmenu_branding_container);
		// Fixes the branding container's shape, so the logo area does not change size depending on
		// the image that loads.
		containerView.setAspectRatio(1.882353f);
	}

	/**
	 * Fetches the chain for currentChainID and hands it to the view as image owner; the error
	 * drawable makes the bundled logo appear when the image cannot be shown. Called on every
	 * resume of a registered user.
	 */
	protected void reloadLogo() {
		final StoredImageView logo = (StoredImageView) findViewById(R.id.mainmenu_branding);
		logo.setResizeType(StoredImageView.ResizeType.DYNAMIC_HEIGHT);
		logo.setErrorDrawable(R.drawable.fixitlogo);

		// Get chain from API
		ChainRestClient.getChainByChainID(currentChainID, new GetChainByChainIdResponseHandler() {
			@Override
			public void onSuccess(Chain chain) {
				super.onSuccess(chain);
				logo.setImageOwner(chain);
			}
		});
	}

	// Override
	@Override
	protected void onResume() {
		super.onResume();
		
		// Update chain ID and reset products if the chain changed
		boolean didChangeChain = false;
		// A chain ID of 0 is never adopted. Example: current 3, new 5 counts as a change; new 0 or
		// new 3 does not.
		int newChainID = FixITCoreApplication.getChainID();
		if (newChainID != 0 && newChainID != currentChainID)
			didChangeChain = true;
		if (didChangeChain) {
			currentChainID = newChainID;

			// Reset products
			this.campaignProducts = null;
			this.recentProducts = null;
			this.recommendedProducts = null;
			this.isProductsEnabled = false;
			updateProductsButton();
		}

		// Only load if customer is logged in
		while (FixITCoreApplication.isRegistered()) {

			// Get customer
			final boolean chainChanged = didChangeChain;
			CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(), false, new GetCustomerResponseHandler() {
				@Override
				public void onSuccess(Customer customer) {
					// Responses that arrive after the activity has started finishing are ignored.
					if (isFinishing() == true)
						return;
					MainMenuActivity.this.customer = customer;

					// Update bonus
					View bonusContainerView = findViewById(R.id.mainmenu_bonus_container);
					// A zero balance hides the whole bonus container instead of showing 0.
					if (MainMenuActivity.this.customer.getBonusBalance() != 0) {
						bonusContainerView.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.mainmenu_bonus_text)).setText("" + MainMenuActivity.this.customer.getBonusBalance());
					} else {
						bonusContainerView.setVisibility(View.GONE);
					}

					// Runs only when the customer differs from the one last handled.
					if (MainMenuActivity.currentCustomerID == null || !MainMenuActivity.currentCustomerID.equals(MainMenuActivity.this.customer.getCustomerID())) {
						MainMenuActivity.currentCustomerID = MainMenuActivity.this.customer.getCustomerID();

						// Check if customer has conditions date
						loadAppConditions(MainMenuActivity.this.customer);

						// Check if customer has customer program
						if (MainMenuActivity.this.customer.hasCustomerProgram()) {
							Log.i("fixit", "customer has customerprogram");
							// A customer who already has a program is recorded as decided, so
							// later checks never show the teaser. Undecided customers get
							// loadCustomerPrograms only when this resume also changed the chain.
							FixITCoreApplication.setDecidedOnCustomerProgram(true);
						} else {
							if (!FixITCoreApplication.isDecidedOnCustomerProgram()) {
								Log.i("fixit", "customer is not decided on customerprogram");

								// Only if the chain has been changed
								if (chainChanged) loadCustomerPrograms(MainMenuActivity.this.customer);
							} else {
								Log.i("fixit", "customer has decided NO on customerprogram");
							}
						}

					}

					// Load products in current chain
					if (MainMenuActivity.this.customer != null) {
						if (MainMenuActivity.this.customer.getPreferredSiteID() != null) {
							// Requests are chained: getRecommendedProducts is issued only from
							// getProducts' onSuccess. Both handlers call updateProductsButton in
							// onFinish, so the button refreshes after a failure and twice after
							// full success.
							ProductRestClient.getProducts(MainMenuActivity.this.customer.getPreferredSiteID(), new GetProductsResponseHandler() {
								@Override
								public void onSuccess(ArrayList<Product> products) {
									MainMenuActivity.this.campaignProducts = products;
									
									// Recommended and recent products come back from one call and
									// are stored together.
									ProductRestClient.getRecommendedProducts(MainMenuActivity.this.customer.getPreferredSiteID(),
											MainMenuActivity.this.customer.getCustomerID(),
											new GetRecommendedProductsResponseHandler() {
										@Override
										public void onSuccess(ArrayList<Product> recommendedProducts,
												Recommendation recommendation, ArrayList<Product> recentProducts) {
											MainMenuActivity.this.recentProducts = recentProducts;
											MainMenuActivity.this.recommendedProducts = recommendedProducts;
										}

										@Override
										public void onFailure(Throwable error) {
											super.onFailure(error);
											// Nulling on failure keeps lists from an earlier load
											// from enabling the products button.
											MainMenuActivity.this.recentProducts = null;
											MainMenuActivity.this.recommendedProducts = null;
										}

										@Override
										public void onFinish() {
											super.onFinish();
											updateProductsButton();
										}
									});
								}

								@Override
								public void onFailure(Throwable error) {
									super.onFailure(error);
									MainMenuActivity.this.campaignProducts = null;
								}

								@Override
								public void onFinish() {
									super.onFinish();
									updateProductsButton();
								}
							});
							
							// Check if preferred site is available for collect at store orders
							SiteRestClient.getSites(new GetSitesResponseHandler() {
								@Override
								public void onSuccess(ArrayList<Site> sites) {
									super.onSuccess(sites);
									// Looks up the preferred site in the full site list; a missing
									// site or disabled collect at store turns campaign products
									// off.
									Site preferredSite = Site.siteWithSiteID(
											MainMenuActivity.this.customer.getPreferredSiteID(), sites);
									if (preferredSite != null && preferredSite.isCollectAtStoreEnabled())
										MainMenuActivity.this.isProductsEnabled = true;
									else
										MainMenuActivity.this.isProductsEnabled = false;
								}

								@Override
								public void onFailure(Throwable e) {
									super.onFailure(e);
									// Treated like a site without collect at store, so campaign
									// products alone cannot enable the button.
									MainMenuActivity.this.isProductsEnabled = false;
								}

								@Override
								public void onFinish() {
									super.onFinish();
									updateProductsButton();
								}
							});

						}
					}

					// Load recommended treatments at preferred site
					SiteRestClient.getRecommendedTreatments(MainMenuActivity.this.customer.getPreferredSiteID(),
							MainMenuActivity.this.customer.getCustomerID(), new GetRecommendedTreatmentsResponseHandler() {
						@Override
						public void onSuccess(ArrayList<Treatment> recommendedTreatments, Recommendation recommendation) {
							// The booking badge counts recommended treatments not yet marked
							// viewed. Example: 4 recommended with 1 viewed shows "3"; a null list
							// gives 0 and hides the badge.
							super.onSuccess(recommendedTreatments, recommendation);
							
							// Calculate unviewed treatments
							int unviewedTreatmentCount = 0;
							if (recommendedTreatments != null) {
								for (Treatment treatment : recommendedTreatments) {
									if (!FixITCoreApplication.isRecommendedTreatmentViewed(treatment))
										unviewedTreatmentCount++;
								}
							}

							TextView textView = (TextView) findViewById(R.id.mainmenu_booking_badge);
							if (unviewedTreatmentCount > 0) {
								textView.setText("" + unviewedTreatmentCount);
								textView.setVisibility(View.VISIBLE);
							} else {
								// Text is cleared as well as hidden, so no old count stays behind
								// in the badge view.
								textView.setText(null);
								textView.setVisibility(View.GONE);
							}
						}
					});
				}
			});

			// Get all appointments
			AppointmentRestClient.getAppointments(1, 999, new GetAppointmentsResponseHandler() {
				@Override
				public void onSuccess(ArrayList<Appointment> appointments) {
					// Same finishing guard as the customer callback; the appointment badge is not
					// touched once the activity is closing.
					if (isFinishing() == true)
						return;

					// Check last read ID
					int unreadCount = 0;
					// The last-read marker is stored per chain ID under the key
					// "LastReadAppointmentID_" plus that ID.
					String lastReadAppointmentID = FixITCoreApplication.getSettings()
							.getString("LastReadAppointmentID_" + FixITCoreApplication.getChainID(), null);
					// Counts history appointments in list order until the last-read ID is met.
					// Example: history A, B, C with last read B gives 1 (A only). If the ID is
					// never found, every history entry is counted; with no stored ID the count
					// stays 0.
					if (lastReadAppointmentID != null && appointments != null && appointments.size() > 0) {
						for (Appointment appointment : appointments) {
							if (appointment.getHistory()) {
								if (lastReadAppointmentID.equals(appointment.getAppointmentID())) {
									break;
								} else {
									unreadCount++;
								}
							}
						}
					}

					// Update view
					TextView textView = (TextView) findViewById(R.id.mainmenu_appointment_badge);
					if (unreadCount > 0) {
						textView.setText("" + unreadCount);
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setText(null);
						textView.setVisibility(View.GONE);
					}
				}
			});

			// Reload logo image
			reloadLogo();

			break;
		}
	}
	
	/**
	 * When this activity is embedded in a parent activity, back is forwarded to the parent so the
	 * host decides what back does.
	 */
	@Override
	public void onBackPressed() {
		// Let the parent activity handle back if there is one
		if (getParent() != null)
			getParent().onBackPressed();
		else
			super.onBackPressed();
	}
	
	/* **********************************************************************
	 * UI Callbacks
	 *********************************************************************** */
	/*
	 * Onclick for making clicks work on entire view
	 */
	public View.OnClickListener buttonClickListener = new View.OnClickListener() {
		// Shared by the booking, products and appointment buttons and dispatched on the view ID.
		// If startRegistration returns true, the registration flow takes over and no menu screen
		// opens.
		public void onClick(View view) {
			
			// Open the registration if necessary
			if (VerificationIntroActivity.startRegistration(MainMenuActivity.this))
				return;
			
			// Start appropriate activity
			if (view.getId() == R.id.mainmenu_booking_button) {
				Intent bookingIntent = new Intent(MainMenuActivity.this, BookingMenuActivity.class);
				// The booking menu is flagged to start a new booking.
				bookingIntent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true);
				
				startActivity(bookingIntent);
			} else if (view.getId() == R.id.mainmenu_products_button) {
				
				// Open products or news
				if (shouldShowProducts()) {
					// Products open only when shouldShowProducts is true; otherwise the parent,
					// which must be a MainActivity, is asked to open news.
					Intent productIntent = new Intent(MainMenuActivity.this, ProductIntroActivity.class);
					productIntent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true);
					
					startActivity(productIntent);
				} else {
					((MainActivity) getParent()).openNews();
				}
				
			} else if (view.getId() == R.id.mainmenu_appointment_button) {
				// Opens the appointment list.
				Intent appointmentIntent = new Intent(MainMenuActivity.this, AppointmentListActivity.class);
				startActivity(appointmentIntent);
			}
		}
	};

	/* **********************************************************************
	 * Controllers
	 *********************************************************************** */
	protected void loadAppConditions(final Customer customer) {
		// Fetches the current conditions text; the date is read from the handler's response
		// object. When that date is missing or differs from the stored accepted date, the
		// conditions screen opens with the customer, date and text, and is told to finish after
		// acceptance.
		Log.i("fixit", "MainMenuActivity.loadAppConditions");

		// Check conditions date
		SiteRestClient.getAppConditionsText(new GetAppConditionsTextResponseHandler() {
			@Override
			public void onSuccess(String conditionsText) {
				if (isFinishing() == true)
					return;
				String conditionsDate = ((GetAppConditionsTextResponseHandler.Response) response).DateString;
				if (conditionsDate == null || !conditionsDate.equals(FixITCoreApplication.getAppConditionsDate())) {
					Intent intent = new Intent();
					intent.setClass(MainMenuActivity.this, RegisterConditionsActivity.class);
					intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", customer);
					intent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_FINISH_AFTER_ACCEPT", true);
					intent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_CONDITIONS_DATE", conditionsDate);
					intent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_CONDITIONS_TEXT", conditionsText);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fetches the chain's customer programs and opens the program screen for the customer if at
	 * least one program both shows a teaser and allows sign-up; an empty or null list only logs.
	 * Launched with request code 0.
	 */
	protected void loadCustomerPrograms(final Customer customer) {
		Log.i("fixit", "MainMenuActivity.loadAppConditions");

		// Check customer programs
		CustomerRestClient.getCustomerPrograms(new GetCustomerProgramsResponseHandler() {
			@Override
			public void onSuccess(ArrayList<CustomerProgram> customerPrograms) {
				if (!isFinishing() && customerPrograms != null && customerPrograms.size() > 0) {
					Log.i("fixit", "chain has customerprograms");
					boolean showTeaser = false;
					for (CustomerProgram customerProgram : customerPrograms) {
						if (customerProgram.isShowTeaser() && customerProgram.isAllowSignUp()) {
							showTeaser = true;
							break;
						}
					}

					if (showTeaser) {
						Intent intent = new Intent();
						intent.setClass(MainMenuActivity.this, CustomerProgramActivity.class);
						intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", customer);
						startActivityForResult(intent, 0);
					}
				} else {
					Log.i("fixit", "chain has no customerprograms");
				}
			}
		});
	}
	
	/* **********************************************************************
	 * Product features
	 *********************************************************************** */
	protected boolean shouldShowProducts() {
		/* Only show product order button if
		 * 	Campaign products are available to order
		 *  Or if recommended products or old orders are available
		 */
		
		// Check if campaign products are available
		boolean hasCampaignProducts = (campaignProducts != null && campaignProducts.size() > 0);
		
		// Check if recent products or recommended products are available
		boolean hasOldOrders = (recentProducts != null && recentProducts.size() > 0);
		// Each list counts only when it is non-null and non-empty.
		boolean hasRecommendedProducts = (recommendedProducts != null && recommendedProducts.size() > 0);
		
		// Campaign products need isProductsEnabled; recent or recommended products suffice on
		// their own. Example: enabled false, 5 campaign, 0 recent, 2 recommended gives true;
		// enabled false with only campaign products gives false.
		return (isProductsEnabled && hasCampaignProducts) || hasOldOrders || hasRecommendedProducts;
	}
	
	/**
	 * Switches the products button between product mode, with a styled two-line label and an
	 * unviewed-count badge, and news mode, with a bold news label and no badge. Needs the views
	 * from onCreate.
	 */
	protected void updateProductsButton() {
		TextView productsText = (TextView) findViewById(R.id.mainmenu_products_button_text);
		TextView badge = (TextView) findViewById(R.id.mainmenu_products_badge);
		
		// Only show product function if products exist for current site
		if (shouldShowProducts()) {
			productsText.setTypeface(null, Typeface.NORMAL);
			// Sizes come from dimension resources in pixels, as AbsoluteSizeSpan expects, so the
			// title and subtitle sizes are set independently.
			int buttonTextSize = getResources().getDimensionPixelSize(R.dimen.main_menu_button_text_size);
			int buttonSubtextSize = getResources().getDimensionPixelSize(R.dimen.main_menu_button_sub_text_size);
			String buttonText = getString(R.string.mainmenu_products_button);
			String buttonSubtext = getString(R.string.mainmenu_products_button_sub);
			
			SpannableString buttonTextSpannable = new SpannableString(buttonText);
			// The title spans are bold at the main size, the subtitle's normal at the smaller
			// size; TextUtils.concat joins them with a newline and keeps the spans.
			buttonTextSpannable.setSpan(new AbsoluteSizeSpan(buttonTextSize), 0, buttonText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			buttonTextSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, buttonText.length(), 0);
			
			SpannableString buttonSubtextSpannable = new SpannableString(buttonSubtext);
			buttonSubtextSpannable.setSpan(new AbsoluteSizeSpan(buttonSubtextSize), 0, buttonSubtext.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			buttonSubtextSpannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, buttonSubtext.length(), 0);
			
			productsText.setText(TextUtils.concat(buttonTextSpannable, "\n", buttonSubtextSpannable));
			
			// Calculate unviewed products
			int unviewedProductCount = 0;
			// The badge adds unviewed campaign and unviewed recommended products; recent products
			// are not counted. Example: 3 campaign with 1 viewed plus 2 unviewed recommended shows
			// "4".
			if (campaignProducts != null) {
				for (Product campaignProduct : campaignProducts) {
					if (!FixITCoreApplication.isCampaignProductViewed(campaignProduct))
						unviewedProductCount++;
				}
			}
			if (recommendedProducts != null) {
				for (Product recommendedProduct : recommendedProducts) {
					if (!FixITCoreApplication.isRecommendedProductViewed(recommendedProduct))
						unviewedProductCount++;
				}
			}
			if (unviewedProductCount > 0) {
				badge.setText("" + unviewedProductCount);
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setText(null);
				badge.setVisibility(View.GONE);
			}
		} else {
			// News mode: the plain typeface style is bold here, since no spans set it.
			productsText.setTypeface(null, Typeface.BOLD);
			productsText.setText(getString(R.string.mainmenu_news_button));
			badge.setText(null);
			badge.setVisibility(View.GONE);
		}
	}

}
