/*
 * Lets the user choose how the products in the current booking are ordered: as a standalone
 * pick-up reservation, added to an upcoming treatment appointment at the same site, or carried
 * into the treatment booking flow. onCreate wires a radio group whose selection sets the info
 * message and the button label, then fetches the user's appointments to decide whether the
 * appointment option is shown. The action button calls loadNextStep, which either sends a REST
 * request (createAppointment or updateAppointment) or starts the next booking screen. A successful
 * request goes through onCreatedAppointment, which sets hasCreatedAppointment, so that both the
 * button and the back key then clear the booking and return to MainActivity.
 */
package no.welralor.fixit.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.booking.AbstractBookingActivity;
import no.welralor.fixit.activity.booking.BookingConfirmationActivity;
import no.welralor.fixit.activity.booking.BookingSiteActivity;
import no.welralor.fixit.activity.booking.BookingTreatmentActivity;
import no.welralor.fixit.gcm.FirebaseMessagingService;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.handler.CreateProductReservationResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetAppointmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.DialogUtil;

public class ProductConfirmationActivity extends AbstractBookingActivity {

	/**
	 * Set only by onCreatedAppointment; once true, loadNextStep and onBackPressed leave for
	 * MainActivity instead of ordering again or going back a step.
	 */
	protected boolean hasCreatedAppointment = false;
	/**
	 * Filled by the appointments request in onCreate when a future treatment appointment at the
	 * booking's site exists; the appointment option is made visible only when this is non-null, so
	 * updateAppointment can rely on it.
	 */
	protected Appointment firstFutureAppointment = null;
	/**
	 * The appointment holding the products after a successful order: the new reservation returned
	 * to createAppointment, or firstFutureAppointment after updateAppointment; its ID is passed to
	 * MainActivity on leaving.
	 */
	protected Appointment createdAppointment;
	
	protected Button actionButton;
	protected RadioGroup radioGroup;
	protected TextView text;
	protected TextView cancellationReminder;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.product_confirmation );
		TextView title = (TextView) findViewById( R.id.title_bar_title );
		TextView subtitle = (TextView) findViewById( R.id.title_bar_desc );
		
		title.setText( R.string.product_confirmation_title );
		subtitle.setText( FixITCoreApplication.currSalonName );
		
		this.text = (TextView) findViewById( R.id.product_confirmation_text );
		this.cancellationReminder = (TextView) findViewById( R.id.product_confirmation_cancellation_reminder_label );
		this.actionButton = (Button) findViewById( R.id.product_confirmation_button );
		
		this.radioGroup = (RadioGroup) findViewById( R.id.product_confirmation_radio_group );
		final RadioButton reservationRadio = (RadioButton) findViewById( R.id.product_confirmation_radio_reservation );
		final RadioButton bookingRadio = (RadioButton) findViewById( R.id.product_confirmation_radio_booking );
		final RadioButton appointmentRadio = (RadioButton) findViewById( R.id.product_confirmation_radio_appointment );
		final TextView orderMessage = (TextView) findViewById( R.id.product_confirmation_ordermessage );
		
		// INVISIBLE rather than GONE keeps the option's space in the layout while the appointments
		// request is pending, so the group does not shift when the option appears.
		appointmentRadio.setVisibility( View.INVISIBLE );
		
		// The listener is attached before the initial check() call below so that the default
		// selection also fills the order message and the button label.
		this.radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId ) {
				String message = null;
				
				if ( checkedId == R.id.product_confirmation_radio_reservation ) {
					// The formatting arguments come from the site: pick-up minutes, site name and
					// grace days, in the order the string resource expects.
					String time = ProductConfirmationActivity.this.getString( 
						R.string.product_confirmation_info_reservation,
						ProductConfirmationActivity.this.booking.site.getProductReservationPickUpMinutes(),
						ProductConfirmationActivity.this.booking.site.getName(), 
						ProductConfirmationActivity.this.booking.site.getProductReservationGraceDays() );
					message = time;
					
				} else if ( checkedId == R.id.product_confirmation_radio_booking ) {
					String msgText;
					// The wording differs depending on whether treatments are already in the
					// booking, matching the relabelled radio button set further down.
					if ( ProductConfirmationActivity.this.booking.hasTreatments() ) {
						msgText = ProductConfirmationActivity.this.getString( R.string.product_confirmation_info_current_booking );
					} else {
						msgText = ProductConfirmationActivity.this.getString( R.string.product_confirmation_info_booking );
					}
					
					message = msgText;
				} else if ( checkedId == R.id.product_confirmation_radio_appointment ) {
					// If no matching appointment was found, message stays null and the order
					// message below is cleared.
					if ( ProductConfirmationActivity.this.firstFutureAppointment != null ) {
						String msgText = ProductConfirmationActivity.this.getString( R.string.product_confirmation_info_appointment,
							DateUtil.getDateShortLowerCase( "d MMM 'kl' HH.mm", ProductConfirmationActivity.this.firstFutureAppointment.getDate() ),
							ProductConfirmationActivity.this.booking.site.getName() );	
						message = msgText;
					}
				}
				
				orderMessage.setText( message );
				
				// Only the booking option continues to another screen in loadNextStep, so it gets
				// its own label; the other two options send the order directly.
				if ( checkedId == R.id.product_confirmation_radio_booking ) {
					ProductConfirmationActivity.this.actionButton.setText( "Neste" );
				} else {
					ProductConfirmationActivity.this.actionButton.setText( "Bestill" );
				}
			}
		} );
		
		// Preselects the booking option when treatments are already chosen, otherwise the
		// standalone reservation; either check fires the listener above.
		if ( this.booking.hasTreatments() ) {
			// there are treatments in the booking, change radioButton
			bookingRadio.setText( R.string.product_confirmation_radio_current_booking );
			this.radioGroup.check( R.id.product_confirmation_radio_booking );
		} else {
			this.radioGroup.check( R.id.product_confirmation_radio_reservation );
		}
		
		String whoText = this.getString( R.string.booking_confirmation_who_text, booking.site.getName(), booking.site.getPhone() );
		this.cancellationReminder.setText( whoText );
		
		this.actionButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ProductConfirmationActivity.this.loadNextStep();
			}
		} );
		// Posting the focus request defers it until after onCreate has returned and the button is
		// part of the shown layout.
		this.actionButton.post( new Runnable() {
			@Override
			public void run() {
				ProductConfirmationActivity.this.actionButton.requestFocus();
			}
		} );
		
		// Loads the user's appointments to find one the products can be added to; the progress
		// dialog opened in onStart covers the request.
		AppointmentRestClient.getAppointments( 1, 10, new GetAppointmentsResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				this.showProgressDialog( ProductConfirmationActivity.this, "Laster..." );
			}
			
			@Override
			public void onSuccess( ArrayList<Appointment> results ) {
				// Results arriving after the activity started finishing are ignored so no views of
				// a closing screen are touched.
				if ( ProductConfirmationActivity.this.isFinishing() ) { return; }
				
				if ( results.isEmpty() == false ) {
					// Look for a future treatment appointment at this site that the products can be added to
					for ( Appointment app : results ) {
						boolean isAvailable = app.isFutureTreatmentAppointment( ProductConfirmationActivity.this.booking.getSiteID() );
						if ( isAvailable ) {
							ProductConfirmationActivity.this.firstFutureAppointment = app;
						}
					}
					
					// The appointment option only becomes visible, and so selectable, once a
					// matching appointment exists.
					if ( ProductConfirmationActivity.this.firstFutureAppointment != null ) {
						appointmentRadio.setVisibility( View.VISIBLE );
					}
				}
			}
		} );
	}
	
	@Override
	public void onBackPressed() {		
		// Before an order is placed, back behaves normally; after it, the finished booking is
		// discarded and MainActivity is brought to the top.
		if ( this.hasCreatedAppointment ) {
			
			// Clear the current booking
			FixITCoreApplication.currentBooking = null;
			
			// we create a new MainActivity, this simulates the push notification handler
			Intent intent = new Intent( this, MainActivity.class );
			// CLEAR_TOP with SINGLE_TOP removes the booking screens above an existing MainActivity
			// and delivers the intent to it instead of creating a second instance.
			intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			// The notification extras are added only when an appointment object is known, pointing
			// MainActivity at that appointment and the current chain.
			if ( this.createdAppointment != null ) {
				intent.putExtra( FirebaseMessagingService.EXTRA_NOTIFICATION_TYPE, FirebaseMessagingService.MESSAGE_TYPE_APPOINTMENT );
				intent.putExtra( FirebaseMessagingService.EXTRA_NOTIFICATION_APPOINTMENT_ID, this.createdAppointment.getAppointmentID() );
				intent.putExtra( FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_ID, FixITCoreApplication.getChainID() );
			}
			this.startActivity( intent );
			
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Adds the booking's products to firstFutureAppointment; reached from loadNextStep only when
	 * the appointment option is checked, which can happen only after that field was set.
	 */
	protected void updateAppointment() {
		// Disabled for the duration of the request so a second tap cannot send it twice; onFinish
		// re-enables it.
		this.actionButton.setEnabled( false );
		
		ProductRestClient.addProductsToBooking( 
			this.firstFutureAppointment.getAppointmentID(), 
			this.booking.getProducts(), 
			new RestResponseHandler<RestResponseHandler.DefaultResponse>() {
				@Override
				public void onStart() {
					this.showProgressDialog( ProductConfirmationActivity.this, "Oppdaterer bestilling..." ).setCancelable( false );
				}
				
				@Override
				public void onSuccess( RestResponseHandler.DefaultResponse result ) {
					if ( ProductConfirmationActivity.this.isFinishing() ) { return; }
					
					// The existing appointment becomes the created one, so the pick-up message
					// uses its date and back navigation uses its ID.
					ProductConfirmationActivity.this.createdAppointment = firstFutureAppointment;
					String message = "Du kan hente varen hos " + ProductConfirmationActivity.this.booking.site.getName()
						+ " den " + DateUtil.getDateShort( "dd.MM.yyyy 'kl' HH.mm", ProductConfirmationActivity.this.createdAppointment.getDate() );
					ProductConfirmationActivity.this.onCreatedAppointment( message );
				}
				
				@Override
				public void onFailure( Throwable e ) {
					if ( ProductConfirmationActivity.this.isFinishing() ) { return; }
					DialogUtil.showError( ProductConfirmationActivity.this, e );
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// The button is touched only while the activity is still showing.
					if ( ProductConfirmationActivity.this.isFinishing() == false ) {
						ProductConfirmationActivity.this.actionButton.setEnabled( true );
					}
				}
			}
		);
	}
	
	/**
	 * Creates a new reservation for the booking's products at the booking's site, independent of
	 * any treatment appointment.
	 */
	protected void createAppointment() {
		this.actionButton.setEnabled( false );
		
		ProductRestClient.createProductReservation( booking.getProducts(), booking.getSiteID(), new CreateProductReservationResponseHandler() {
			@Override
			public void onStart() {
				this.showProgressDialog( ProductConfirmationActivity.this, "Bestiller..." ).setCancelable( false );
			}
			
			@Override
			public void onSuccess( Appointment appointment ) {
				if ( ProductConfirmationActivity.this.isFinishing() ) { return; }
				ProductConfirmationActivity.this.createdAppointment = appointment;
				
				// A site without pick-up text yields an empty message rather than null.
				String textToDisplay = ( ProductConfirmationActivity.this.booking.site.getProductReservationPickUpText() != null )
					? ProductConfirmationActivity.this.booking.site.getProductReservationPickUpText() : "";
				ProductConfirmationActivity.this.onCreatedAppointment( textToDisplay );
			}
			
			@Override
			public void onFailure( Throwable e ) {
				if ( ProductConfirmationActivity.this.isFinishing() ) { return; }
				DialogUtil.showError( ProductConfirmationActivity.this, e );
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if ( ProductConfirmationActivity.this.isFinishing() == false ) {
					ProductConfirmationActivity.this.actionButton.setEnabled( true );
				}
			}
		} );
	}
	
	/**
	 * Switches the screen into its confirmation state after either order request succeeds, showing
	 * the given message.
	 */
	protected void onCreatedAppointment( String message ) {
		this.hasCreatedAppointment = true;
		
		// The header appears and the choice controls disappear, so the order cannot be chosen or
		// placed again from this screen.
		this.findViewById( R.id.product_confirmation_header ).setVisibility( View.VISIBLE );
		this.findViewById( R.id.product_confirmation_ordermessage ).setVisibility( View.GONE );
		this.findViewById( R.id.product_confirmation_radio_group ).setVisibility( View.GONE );
		
		this.text.setText( message );
		this.text.setVisibility( View.VISIBLE );
		this.text.setGravity( Gravity.CENTER_HORIZONTAL );
		
		// Set reminder text from salon as text for secondary label
		String reminderText = this.booking.site.getReminderInfoText();
		// The site name and phone text set in onCreate stays unless the site has a non-empty
		// reminder text.
		if ( reminderText != null && reminderText.length() > 0 ) {
			this.cancellationReminder.setText( reminderText );
		}
		
		// The same button now acts as close, because loadNextStep checks hasCreatedAppointment
		// first.
		this.actionButton.setText( this.getString( R.string.booking_confirmation_close_button ) );
	}
	
	

	/**
	 * Nothing is written into the booking object from this screen.
	 */
	@Override
	public void setValuesInBookingObject() {
		
	}

	@Override
	public void initWindowFeature() {
	}
	
	@Override
	public void loadNextStep() {
		// Once ordered, the button leaves the screen only through the same path as the back key.
		if ( this.hasCreatedAppointment ) {
			// The appointment has been created, so let's leave
			this.onBackPressed();
		} else {
			// The branches match the radio options: reservation and appointment send a request
			// here, while the booking option hands over to another activity.
			if ( this.radioGroup.getCheckedRadioButtonId() == R.id.product_confirmation_radio_reservation ) {
				// a new appointment will be created, just for the product reservation
				this.createAppointment();
				
			} else if ( this.radioGroup.getCheckedRadioButtonId() == R.id.product_confirmation_radio_appointment ) {
				// The product has to be added to the current appointment
				this.updateAppointment();			
			} else {
				// the product will be added to an existing booking (coming or new)
				Intent intent = new Intent();
				
				// A booking with treatments and a chosen date is complete enough to jump straight
				// to its confirmation; otherwise the user is sent to the first missing step.
				if ( this.booking.hasTreatments() && this.booking.getDate() != null ) {
					intent.setClass( this, BookingConfirmationActivity.class );
				} else {
					// the products are already chosen, so the product step is skipped in the rest of the booking flow
					this.booking.skipProductBookingStep = true;
					
					// Without a site the user must pick one before treatments can be chosen.
					if ( this.booking.getSiteID() == null ) {
						// The user wants to add products to a booking, but has no salon selected
						intent.setClass( this, BookingSiteActivity.class );
					} else {
						// The user wants to add products to a booking, but has no treatments selected yet
						intent.setClass( this, BookingTreatmentActivity.class );
					}
				}
				
				// The booking travels as an intent extra to the next screen, started with request
				// code 1.
				intent.putExtra( "no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", this.booking );
				this.startActivityForResult( intent, 1 );
			}
		}
	}
}
