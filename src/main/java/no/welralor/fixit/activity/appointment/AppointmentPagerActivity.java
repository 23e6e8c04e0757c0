/*
 * Shows a customer's appointments as swipeable pages and routes each page's actions to the screens
 * and REST calls they need: editing, cancelling, moving the pickup deadline, rating, photo
 * editing, sharing and product details. The pages read from the static appointments list, and
 * anything that updates that list calls notifyDataSetChanged so every page is rebuilt. The
 * selected page is held in selectedPosition, which is set from the intent in onCreate, updated on
 * each swipe, may be replaced by a result from the points screen, and is applied again in
 * onResume. Screens started for a result report back through onActivityResult, where the request
 * codes decide what gets refreshed.
 */
package no.welralor.fixit.activity.appointment;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.belvoto.R;

import java.io.File;
import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.activity.AbstractPagerActivity;
import no.welralor.fixit.activity.booking.BookingMenuActivity;
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator;
import no.welralor.fixit.activity.product.ProductDetailActivity;
import no.welralor.fixit.activity.product.ProductIntroActivity;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetEmployeeTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetProductDetailsResponseHandler;
import no.welralor.fixit.model.webservice.handler.MovePickupDeadlineResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.StoredImageLoader;

/**
 * Receives the page fragments' callbacks through AppointmentPagerItemDelegate, so the fragments
 * never start activities or call the REST clients themselves.
 */
public class AppointmentPagerActivity extends AbstractPagerActivity implements AppointmentReceiptFragment.AppointmentPagerItemDelegate {

	/**
	 * onActivityResult uses these request codes to tell apart the photo editor, the rating screen,
	 * the share chooser and the points screen.
	 */
	public static final int EDIT_IMAGES_REQUEST_CODE = 3;
	public static final int RATE_APPOINTMENT_REQUEST_CODE = 4;
	public static final int SHARE_PHOTO_TO_OTHER_APP_REQUEST_CODE = 5;
	public static final int CHANGE_SELECTED_APPOINTMENT_REQUEST_CODE = 2;
	
	public static final String EXTRA_CUSTOMER = "no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_CUSTOMER";
	public static final String EXTRA_SITES = "no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_SITES";
	public static final String EXTRA_SELECTED_APPOINTMENT_ID = "no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_SELECTED_APPOINTMENT_ID";
	public static final String EXTRA_SHARING_APPOINTMENT = "no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_SHARING_APPOINTMENT";
	public static final String EXTRA_SHOW_RATING = "no.welralor.fixit.activity.appointment.AppointmentPagerActivity.EXTRA_SHOW_RATING";
	
	/**
	 * Static and shared, so the caller fills it before starting this activity, and showBonus hands
	 * the same list to AppointmentPointsActivity.
	 */
	public static ArrayList<Appointment> appointments = new ArrayList<Appointment>();
	
	protected ArrayList<Site> sites = new ArrayList<Site>();
	protected Customer customer;
	protected TextView toolbarTitleText;
	
	/**
	 * Each page is a receipt fragment, or a photo fragment while showingBackViews is true, built
	 * for the appointment at that index.
	 */
	class AppointmentPagerFragmentAdapter extends FragmentStatePagerAdapter {
		public AppointmentPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			if (object instanceof AppointmentPhotoViewFragment) {
				((AppointmentPhotoViewFragment)object).reloadImages();
			} else if (object instanceof AppointmentReceiptFragment) {
				((AppointmentReceiptFragment)object).reloadImages();
				((AppointmentReceiptFragment)object).reloadRating();
			}

			// Returning POSITION_NONE for every page makes notifyDataSetChanged throw away and
			// rebuild all pages, so edits to the shared list appear. Images and rating are
			// reloaded on the old fragment first, in case it is kept on screen until then.
			return POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position) {
			Appointment appointment = (Appointment)appointments.get(position);
			// Sites are looked up lazily by site ID from the list passed in the intent and cached
			// on the appointment. showMap and the cancellation dialog depend on this field being
			// set.
			if (appointment.site == null) {
				appointment.site = Site.siteWithSiteID(appointment.getSiteID(), sites);
			}
			if (showingBackViews)
				return AppointmentPhotoViewFragment.newInstance(appointment);
			else
				return AppointmentReceiptFragment.newInstance(appointment);
		}

		@Override
		public int getCount() {
			return appointments.size();
		}
	}

	protected AppointmentPagerFragmentAdapter pagerAdapter;
	protected boolean showingBackViews = false;
	protected int currentImage = 2; // which photo was shown when switching views
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtilKt.initToolbar(
					findViewById(R.id.toolbar), this, true, false, false, false, getTitle().toString(), null, null )
				.setNavigationOnClickListener(v -> onBackPressed());
		toolbarTitleText = findViewById(R.id.title);
		pageIndicator.setVisibility(View.GONE);
		slider.setVisibility(View.VISIBLE);
		customer = getIntent().getParcelableExtra(EXTRA_CUSTOMER);
		ArrayList<Site> passedSites = getIntent().getParcelableArrayListExtra(EXTRA_SITES);
		if (passedSites != null) {
			sites.addAll(passedSites);
		}
		int selectedPosition = 0;
		Appointment selectedAppointment = null;
		// The loop does not stop on a match, so if an ID appears twice the last match wins. If
		// nothing matches, page 0 is selected and selectedAppointment stays null, so no rating
		// screen opens.
		if (appointments != null) {
			String appointmentID = getIntent().getStringExtra(EXTRA_SELECTED_APPOINTMENT_ID);
			
			int i = 0;
			for (Appointment a : appointments) {
				if (a.getAppointmentID().equals(appointmentID)) {
					selectedPosition = i;
					selectedAppointment = a;
				}
				i++;
			}
		}
		// The appointment being shared is restored here because the share chooser's result can
		// arrive after the activity has been recreated.
		if (savedInstanceState != null) {
			sharingAppointment = savedInstanceState.getParcelable(EXTRA_SHARING_APPOINTMENT);
		}
		
		getPagerAdapter().notifyDataSetChanged();
		
		// With an empty list, 0 < 0 is false, so no page is selected and no title is set.
		if (selectedPosition < appointments.size()) {
			viewPager.setCurrentItem(selectedPosition);
			this.onDidSelectPage(selectedPosition);
		}
		boolean showRating = getIntent().getBooleanExtra(EXTRA_SHOW_RATING, false);
		// Only on a fresh start, so rotating the screen does not open the rating screen a second
		// time.
		if (savedInstanceState == null && showRating && selectedAppointment != null && selectedAppointment.isCanRate()) {
			showRating(selectedAppointment, 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_SHARING_APPOINTMENT, sharingAppointment);
	}
	
	@Override
	public void initWindowFeature() {
	}
	
	@Override
	public void onBackPressed() {
		if (showingBackViews)
			flip();
		else
			super.onBackPressed();
	}

	@Override
	public int getCurrentImage() {
		Log.i("fixit", "activity get current image " + currentImage);
		return currentImage;
	}
	
	/**
	 * Returns false when it starts the target, and true when the cancellation window has passed
	 * and the call-the-salon dialog is shown instead. If a booking is given, the new booking flow
	 * is started with that booking's treatment IDs and employee, and the intent is not used.
	 */
	protected boolean startActivityOrShowCallSiteDialogIfTooLate(
			final Appointment appointment, 
			final Intent intent,
			final Booking booking) {
		final Site site = appointment.site;
		if (appointment.canCancel()) {
			if (booking == null)
				startActivity(intent);
			else
				BookingFlowNavigator.INSTANCE
						.startFlowWithBooking(this, booking,
								booking.getTreatmentIDs().toArray(new String[]{}),
								booking.getSelectedEmployeeID(), null);
			return false;
		} else {
			String str = "Ved avbestilling eller endring mindre enn ";
			// The dialog names the cancellation window in hours, singular for 1: a config of 1
			// gives "en time", and a config of 3 gives "3 timer".
			if (appointment.site.getCancellationConfig() == 1)
				str += "en time";
			else
				str += appointment.site.getCancellationConfig() + " timer";
			str += " f" + "\u00f8" + "r avtale m" + "\u00e5" + " du ringe direkte til salongen. Salongens telefonnummer er: " + appointment.site.getPhone();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setMessage(str)
				.setCancelable(false)
				.setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("Ring salongen", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						try {
							String uri = "tel:" + site.getPhone();
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse(uri));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							// If no app can handle the dial intent, the salon's number is shown in
							// a plain dialog so the user can still call.
							DialogUtil.showDialog(AppointmentPagerActivity.this, getString(no.welralor.fixit.R.string.site_phonenumber_popup, site.getPhone()), null);
						}
					}
				})
			;
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}
	}

	@Override
	public void moveBooking(final Appointment appointment) {
		AppointmentRestClient.movePickupDeadline(appointment, new MovePickupDeadlineResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(AppointmentPagerActivity.this, "Flytter hentefrist...");
			}
			@Override
			public void onSuccess(Appointment updatedAppointment) {
				super.onSuccess(updatedAppointment);
				// Every entry with the same appointment ID is replaced by the server's copy, since
				// the pages read from this list when they are rebuilt.
				int i = 0;
				for (Appointment a : appointments) {
					if (a.getAppointmentID().equals(updatedAppointment.getAppointmentID())) {
						appointments.set(i, updatedAppointment);
					}
					i++;
				}

				// reload the pages so the updated appointment is shown
				getPagerAdapter().notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				DialogUtil.showError(AppointmentPagerActivity.this, error);
			}
		});
	}
	
	@Override
	public void editBooking(final Appointment appointment, final boolean startAtProducts) {
		final Booking booking = appointment.getBooking();
		// If the booking already has products, the product booking step is skipped when the flow
		// restarts.
		if (booking.getTotalProductAmount() > 0)
			booking.skipProductBookingStep = true;
		Intent intent = new Intent();
		// When the booking has treatments and the caller did not ask to start at products, the
		// full edit goes through the cancellation-window check. Otherwise only the products are
		// edited, with no window check.
		if (appointment.hasTreatments() && !startAtProducts) {
			intent.setClass(this, BookingMenuActivity.class);
			intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);

			startActivityOrShowCallSiteDialogIfTooLate(appointment, intent, booking);
		} else {
			booking.onlyProductsEdit = true;
			intent.setClass(this, ProductIntroActivity.class);
			if (booking.hasTreatments()) {
				// The booking holds only treatment IDs, so the site's employee treatments are
				// fetched to turn those IDs into Treatment objects before any booking flow starts.
				SiteRestClient.getEmployeeTreatments(booking.getSiteID(), new GetEmployeeTreatmentsResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(AppointmentPagerActivity.this, "Laster...");
					}

					@Override
					public void onSuccess(ArrayList<Treatment> treatments) {
						super.onSuccess(treatments);
						booking.treatments = Treatment.treatmentsWithTreatmentIDs(booking.getTreatmentIDs(), treatments);
						// Booking flow version 1 opens the product intro screen with the booking
						// as an extra. Any other version goes through BookingFlowNavigator.
						if (FixITCoreApplication.currCustomer.getBookingFlowVersion() == 1) {
							intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
							startActivity(intent);
						} else {
							if (startAtProducts) {
								BookingFlowNavigator.INSTANCE.startProductEditFlow(AppointmentPagerActivity.this, booking);
							} else {
								BookingFlowNavigator.INSTANCE
										.startFlowWithBooking(AppointmentPagerActivity.this, booking,
												booking.getTreatmentIDs().toArray(new String[]{}),
												booking.getSelectedEmployeeID(), null);
							}
						}
					}
				});
			} else {
				// With no treatments there is nothing to fetch, so the products-only flow starts
				// at once, chosen by flow version as in the callback above.
				if (FixITCoreApplication.currCustomer.getBookingFlowVersion() == 1) {
					intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
					startActivity(intent);
				} else {
					BookingFlowNavigator.INSTANCE.startProductEditFlow(this, booking);
				}
			}
		}
	}
	
	@Override
	public void showPhotoEdit(Appointment appointment, int startImage) {
		Intent intent = new Intent(this, AppointmentPhotoActivity.class);
		intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPhotoActivity.EXTRA_APPOINTMENT", appointment);
		intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPhotoActivity.EXTRA_CURRENT_IMAGE", startImage);
		startActivityForResult(intent, EDIT_IMAGES_REQUEST_CODE);
	}

	
	@Override
	public void showCancel(Appointment appointment) {
		Intent intent = new Intent();
		intent.setClass(this, AppointmentCancelActivity.class);
		intent.putExtra("no.welralor.fixit.model.vo.Appointment.EXTRA_APPOINTMENT", appointment);
		startActivityOrShowCallSiteDialogIfTooLate(appointment, intent, null);
	}
	
	@Override
	public void showMap(Appointment appointment) {
		if (appointment.site != null)
			appointment.site.startMapActivity(this);
	}
	
	// Sharing functionality
	
	private Intent createChooser(Intent originalIntent) {
		// adds callback for when sharing occur
		Intent receiverIntent = new Intent(this, PhotoShareBroadcastReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every share.
		// Mutable, so that the chooser can fill in the chosen component (an immutable one ignores it).
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		// return new chooser with the callback
		return Intent.createChooser(originalIntent, "Del bilde", pendingIntent.getIntentSender());
	}
	
	@Override
	public void shareOnOther(Appointment appointment, File file) {
		FixITCoreApplication.setPhotoSharePackageName(null); // reset before
		// Stored so onActivityResult knows which appointment to report once the chooser returns.
		sharingAppointment = appointment;

		Uri photoUri = FixITCoreApplication.getUriFromFile(this, file);
		
		// The chooser's callback reports which app the user actually shares to
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
		Intent chooser = createChooser(shareIntent);
		startActivityForResult(chooser,  SHARE_PHOTO_TO_OTHER_APP_REQUEST_CODE);
	}
	
	/**
	 * Set in shareOnOther, saved in onSaveInstanceState and read in onActivityResult to register
	 * the share.
	 */
	Appointment sharingAppointment;
	
	@Override
	public void showBonus(Appointment appointment) {
		Intent intent = new Intent();
		intent.setClass(this, AppointmentPointsActivity.class);
		intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPointsActivity.EXTRA_CUSTOMER", customer);
		AppointmentPointsActivity.appointments = appointments; // passed statically instead of through the intent
		intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPointsActivity.EXTRA_RETURN_APPOINTMENT_ID", true);
		startActivityForResult(intent, CHANGE_SELECTED_APPOINTMENT_REQUEST_CODE);
	}
	
	@Override
	public void switchCurrentImage(Appointment appointment, int currentImage) {
		// Stores the photo index a fragment reports, so getCurrentImage can give it to the next
		// fragment that is built.
		this.currentImage = currentImage;
		Log.i("fixit", "activity switch current image " + this.currentImage);
	}
	
	
	@Override
	public void showRating(Appointment appointment, float rating) {
		Intent intent = new Intent();
		intent.setClass(this, AppointmentRatingActivity.class);
		intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentRatingActivity.EXTRA_APPOINTMENT", appointment);
		startActivityForResult(intent, RATE_APPOINTMENT_REQUEST_CODE);
	}

	@Override
	public void showItemDetails(Appointment appointment, Appointment.Item i) {
		ProductRestClient.getProductDetails(i.getID(), appointment.getSiteID(), new GetProductDetailsResponseHandler() {
			@Override
			public void onSuccess(Product p) {
				super.onSuccess(p);
				if (p != null) {
					Intent intent = new Intent();
					intent.setClass(AppointmentPagerActivity.this, ProductDetailActivity.class);
					intent.putExtra("no.welralor.fixit.activity.product.ProductDetailActivity.EXTRA_PRODUCT", p);
					intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true);
					startActivity(intent);
				}
			}
		});
	}
		
	@Override
	public void flip() {
		// The photo view for the current page is put over the pager's container, and the
		// transaction is added to the back stack so Back removes it.
		AppointmentPhotoViewFragment fragment = AppointmentPhotoViewFragment.newInstance(appointments.get(viewPager.getCurrentItem()));
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.addToBackStack(null);
		trans.replace(R.id.scroll_container, fragment);
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		trans.commit();
		logUsedMemory("flip");
	}

	@Override
	public void showDialog(String msg) {
		DialogUtil.showDialog(this, msg, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This check is outside the RESULT_OK check because success is judged by whether the
		// chooser callback recorded a package name, not by the result code.
		if (requestCode == SHARE_PHOTO_TO_OTHER_APP_REQUEST_CODE) {
			String packageName = FixITCoreApplication.getPhotoSharePackageName();
			
			if (packageName != null && sharingAppointment != null) { // if user actually shares
				// register the share
				int placeID = 0;
				// Two specific package names are mapped to place IDs 1 and 2, and any other target
				// app is registered as 0.
				if ("com.facebook.katana".equals(packageName)) {
					placeID = 1;
				} else if ("com.twitter.android".equals(packageName)) {
					placeID = 2;
				}
				AppointmentRestClient.registerSharing(sharingAppointment, placeID, "", new RestResponseHandler<RestResponseHandler.DefaultResponse>() {
					@Override
					public void onSuccess(RestResponseHandler.DefaultResponse result) {
						Log.i("fixit","save share success");
					}					
				});
			}
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == RATE_APPOINTMENT_REQUEST_CODE) {
				// Only the rating and whether the appointment can still be rated are copied onto
				// each list entry with the same ID. The pages are rebuilt even if no appointment
				// came back.
				Appointment appointment = data.getParcelableExtra("no.welralor.fixit.activity.appointment.AppointmentRatingActivity.EXTRA_APPOINTMENT");
				if (appointment != null) {
					for (Appointment a : appointments) {
						if (a.getAppointmentID().equals(appointment.getAppointmentID())) {
							a.setRating(appointment.getRating());
							a.setCanRate(appointment.isCanRate());
						}
					}
				}
				getPagerAdapter().notifyDataSetChanged();
			} else if (requestCode == EDIT_IMAGES_REQUEST_CODE) {
				getPagerAdapter().notifyDataSetChanged();
			} else if (requestCode == CHANGE_SELECTED_APPOINTMENT_REQUEST_CODE) {
				// An ID the list does not contain leaves the previous selection in place. A found
				// position is not shown here; onResume shows it, since it runs after
				// onActivityResult.
				String selectedAppointmentID = data.getStringExtra(EXTRA_SELECTED_APPOINTMENT_ID);
				if (selectedAppointmentID != null) {
					int selectedPosition = -1;
					int i = 0;
					for (Appointment a : appointments) {
						if (a.getAppointmentID().equals(selectedAppointmentID)) {
							selectedPosition = i;
						}
						i++;
					}						
					if (selectedPosition >= 0) {
						this.selectedPosition = selectedPosition;
					}
				}
			}
		}
	}
	
	/**
	 * The page to show when the activity resumes. It is kept up to date by onDidSelectPage.
	 */
	int selectedPosition = 0;
	
	@Override
	protected void onPause() {
		logUsedMemory("before onPause");
		// The image cache is cleared and garbage collection requested when the activity leaves the
		// screen, so the pages' images use less memory in the background.
		StoredImageLoader.clearCache();
		System.gc();
		logUsedMemory("after onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		logUsedMemory("before onResume");
		StoredImageLoader.clearCache();
		// Keeps two pages on each side of the current one alive, so nearby pages do not reload
		// their images when swiped to.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(selectedPosition);
		this.onDidSelectPage(selectedPosition);
		logUsedMemory("after onResume");
	}
	
	@Override
	protected void onDidSelectPage(int position) {
		// Stored before the range check, so a position past the end is still saved, but the title
		// is only set for a valid index. Both the custom title and the toolbar text get the date
		// in "d. MMM yyyy" format.
		this.selectedPosition = position;
		if (position < appointments.size()) {
			Appointment a = appointments.get(position);
			setCustomTitle(DateUtil.getDateShortLowerCase("d. MMM yyyy", a.getDate()));
			toolbarTitleText.setText(DateUtil.getDateShortLowerCase("d. MMM yyyy", a.getDate()));
		}
	}
	
	@Override
	protected PagerAdapter getPagerAdapter() {
		// Built once and reused, so onCreate, the callbacks and onActivityResult all notify the
		// same adapter the pager uses.
		if (pagerAdapter == null)
			pagerAdapter = new AppointmentPagerFragmentAdapter(getSupportFragmentManager());
		return pagerAdapter;
	}
}
