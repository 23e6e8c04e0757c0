/*
 * Lets the user choose how the products in a booking are ordered: as a standalone pickup
 * reservation, added to a future treatment appointment they already have, or carried on through
 * the booking flow. onCreate loads the Booking from the intent into the view model and wires a
 * radio group whose selection sets the order message and button label. It also fetches the
 * customer's appointments in the background, and a matching one reveals the appointment option.
 * The action button calls loadNextStep, which dispatches on the checked option to
 * createAppointment, updateAppointment or the next booking screen. A successful order sets
 * hasCreatedAppointment, after which both the button and the back press lead to MainActivity.
 */
package no.welralor.fixit.activity.bookingnew.products

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import java.util.Date
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.MainActivity
import no.welralor.fixit.activity.bookingnew.summary.BookingSummaryActivity
import no.welralor.fixit.activity.bookingnew.treatments.TreatmentActivity
import no.welralor.fixit.gcm.FirebaseMessagingService
import no.welralor.fixit.network.entity.AddProductsToBookingReq
import no.welralor.fixit.network.entity.Appointment
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.GetCampaignsOrProductsReq
import no.welralor.fixit.network.entity.ProductReservationRequest
import no.welralor.fixit.network.entity.SimpleProductBooking
import no.welralor.fixit.network.usecases.AddProductsToBookingUseCase
import no.welralor.fixit.network.usecases.CreateProductReservationUseCase
import no.welralor.fixit.network.usecases.GetAppointmentsUseCase
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.DialogUtil
import no.welralor.fixit.util.executeAndThen
import no.welralor.fixit.util.setSafeClickListener

class ProductConfirmationActivity : BaseActivity() {

    /**
     * Created on first access in onCreate; it holds the current booking and the three use cases
     * that the network calls below run through.
     */
    private val viewModel: ProductConfirmationViewModel by lazy {
        ProductConfirmationViewModel(GetAppointmentsUseCase(), AddProductsToBookingUseCase(),
                CreateProductReservationUseCase())
    }

    var text: TextView? = null
    var cancellationReminder: TextView? = null
    var actionButton: Button? = null
    var radioGroup: RadioGroup? = null
    /**
     * Set only by onCreatedAppointment and never reset, so once true loadNextStep and
     * onBackPressed stop ordering and leave the screen instead.
     */
    private var hasCreatedAppointment: Boolean = false
    /**
     * The appointment the products ended up on: the response's appointment for a reservation, or
     * firstFutureAppointment for an update. Its ID is passed to MainActivity on back press.
     */
    private var createdAppointment: Appointment? = null
    /**
     * Null until the appointment fetch succeeds. Because the loop overwrites it on every match, it
     * holds the last matching appointment in response order.
     */
    private var firstFutureAppointment: Appointment? = null

    companion object {

        const val EXTRA_BOOKING = "extra booking"
        const val REQUEST_CODE = 237

        /**
         * The booking travels as a Serializable extra because onCreate reads it back with
         * getSerializableExtra.
         */
        fun start(context: BaseActivity?, booking: Booking?) {
            val i = Intent(context, ProductConfirmationActivity::class.java)
            i.putExtra(EXTRA_BOOKING, booking)
            context?.startActivityForResult(i, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_confirmation)

        // A missing extra or a value that is not a Booking leaves booking null; later reads use
        // safe calls, so the screen still shows, with empty site details.
        if (intent.hasExtra(EXTRA_BOOKING)) {
            viewModel.booking = intent.getSerializableExtra(EXTRA_BOOKING) as? Booking
        } else {
            viewModel.booking = null
        }

        val titleTextVew = findViewById<TextView>(R.id.title_bar_title)
        val descTextVew = findViewById<TextView>(R.id.title_bar_desc)
        titleTextVew.setText(R.string.product_confirmation_title)
        descTextVew.text = FixITCoreApplication.currSalonName

        text = findViewById(R.id.product_confirmation_text)
        cancellationReminder = findViewById(R.id.product_confirmation_cancellation_reminder_label)
        actionButton = findViewById(R.id.product_confirmation_button)
        radioGroup = findViewById(R.id.product_confirmation_radio_group)
        val radioBooking = findViewById<RadioButton>(R.id.product_confirmation_radio_booking)
        val radioAppointment = findViewById<RadioButton>(R.id.product_confirmation_radio_appointment)
        val ordermessage = findViewById<TextView>(R.id.product_confirmation_ordermessage)
        // INVISIBLE keeps the button's layout space while hiding it until the fetch finds a future
        // appointment at this booking's site.
        radioAppointment.visibility = View.INVISIBLE

        // Registered before the default check below, so that check fires the listener and fills
        // the message and label for the initial choice.
        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            var ordermsg: String? = null
            if (checkedId == R.id.product_confirmation_radio_reservation) {
                ordermsg = getString(R.string.product_confirmation_info_reservation,
                        viewModel.booking?.site?.productReservationPickUpMinutes,  viewModel.booking?.site?.name,
                        viewModel.booking?.site?.productReservationGraceDays)
            } else if (checkedId == R.id.product_confirmation_radio_booking) {
                ordermsg = if (viewModel.booking?.hasTreatments() == true)
                    getString(R.string.product_confirmation_info_current_booking)
                else
                    getString(R.string.product_confirmation_info_booking)

            } else if (checkedId == R.id.product_confirmation_radio_appointment && firstFutureAppointment != null) {
                ordermsg = getString(R.string.product_confirmation_info_appointment,
                        DateUtil.getDateShortLowerCase("d MMM 'kl' HH.mm", Date(firstFutureAppointment?.date?.millis ?: 0L)),
                        viewModel.booking?.site?.name)
            }
            ordermessage.text = ordermsg
            // The booking option leads to another screen rather than placing an order, so only it
            // gets a different label.
            actionButton?.text = if (checkedId == R.id.product_confirmation_radio_booking) "Neste" else "Bestill"
        }

        // Bookings with treatments default to adding the products to the current booking; all
        // others default to a pickup reservation.
        if (viewModel.booking?.hasTreatments() == true) {
            radioBooking.setText(R.string.product_confirmation_radio_current_booking)
            radioGroup?.check(R.id.product_confirmation_radio_booking)
        }
        else
            radioGroup?.check(R.id.product_confirmation_radio_reservation)

        val cancellationText = getString(R.string.booking_confirmation_who_text, viewModel.booking?.site?.name,
                viewModel.booking?.site?.phone)

        cancellationReminder?.text = cancellationText

        actionButton?.setSafeClickListener {
            loadNextStep()
        }

        actionButton?.post { actionButton?.requestFocus() }

        // A non-null response with code 200 is scanned for appointments; other codes show the
        // server message, a null response is ignored and a failure is only printed.
        executeAndThen(viewModel.getAppointmentsUseCase, GetCampaignsOrProductsReq(customerID = FixITCoreApplication.getCustomerID()),
                onSuccess = { resp ->
                    if (resp != null) {
                        if (resp.code == 200)  {
                            resp.bookings?.forEach { app ->
                                if (app.isFutureTreatmentAppointment(viewModel.booking?.siteID ?: "")) {
                                    firstFutureAppointment = app
                                }
                                // Checked inside the loop, so the option appears at the first
                                // match and is never hidden again.
                                if (firstFutureAppointment != null)
                                    radioAppointment.visibility = View.VISIBLE
                            }
                        } else
                            DialogUtil.showError(this@ProductConfirmationActivity, resp.message)
                    }
                },
                onFailure = { it -> println(it) } )
    }

    override fun onBackPressed() {
        // After an order, back press clears the current booking and returns to MainActivity with
        // CLEAR_TOP and SINGLE_TOP, which reuses an existing MainActivity instance instead of
        // stacking a new one.
        if (hasCreatedAppointment) {
            FixITCoreApplication.currentBooking = null
            val callIntent = Intent(this, MainActivity::class.java)
            callIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // The extras use the keys of an appointment notification, with the created
            // appointment's ID and the chain ID; a reservation whose response had no appointment
            // sends none.
            if (createdAppointment != null) {
                callIntent.putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_TYPE, FirebaseMessagingService.MESSAGE_TYPE_APPOINTMENT)
                callIntent.putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_APPOINTMENT_ID, createdAppointment?.appointmentID)
                callIntent.putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_ID, FixITCoreApplication.getChainID())
            }
            startActivity(callIntent)
        } else {
            super.onBackPressed()
        }
    }

    private fun updateAppointment() {
        // Disabled while the request runs to stop a second submission; both callbacks enable it
        // again.
        actionButton?.isEnabled = false

        // Reachable only through the appointment option, which is shown only once
        // firstFutureAppointment is set, so its ID is normally present here.
        executeAndThen(viewModel.addProductsToBookingUseCase,  AddProductsToBookingReq(SimpleProductBooking.fromBooking(viewModel.booking),
                firstFutureAppointment?.appointmentID),
                onSuccess = { resp ->
                    actionButton?.isEnabled = true

                    if (resp != null) {
                        // Both 200 and 1200 count as success; any other code shows the server
                        // message and leaves the choice screen in place.
                        if (resp.code == 200 || resp.code == 1200) {

                            createdAppointment = firstFutureAppointment

                            // The pickup text is built here from the site name and that
                            // appointment's date, in the pattern dd.MM.yyyy 'kl' HH.mm.
                            onCreatedAppointment("Du kan hente varen hos " + viewModel.booking?.site?.name +
                                    " den " + DateUtil.getDateShort("dd.MM.yyyy 'kl' HH.mm", Date(createdAppointment?.date?.millis ?: 0L)))

                        } else
                            DialogUtil.showError(this@ProductConfirmationActivity, resp.message)
                    }
                },
                onFailure = {
                    it -> System.out.println(it)
                    actionButton?.isEnabled = true
                    DialogUtil.showError(this@ProductConfirmationActivity, it)
                } )
    }

    private fun createAppointment() {
        actionButton?.isEnabled = false

        // Null shop items are filtered out first, and a missing siteID is sent as an empty string.
        executeAndThen(viewModel.createProductReservationUseCase, ProductReservationRequest(viewModel.booking?.shopItems?.filterNotNull(), FixITCoreApplication.getCustomerID(), viewModel.booking?.siteID ?: ""),
                onSuccess = { resp ->
                    actionButton?.isEnabled = true

                    if (resp != null) {
                        if (resp.code == 200 || resp.code == 1200) {

                            // May be null if the response carries no appointment; the confirmation
                            // is still shown.
                            createdAppointment = resp.appointment

                            // Uses the site's own pickup text, which is empty when the site has
                            // none.
                            onCreatedAppointment(viewModel.booking?.site?.productReservationPickUpText ?: "")

                        } else
                            DialogUtil.showError(this@ProductConfirmationActivity, resp.message)
                    }
                },
                onFailure = { it ->
                    actionButton?.isEnabled = true
                    System.out.println(it)
                    DialogUtil.showError(this@ProductConfirmationActivity, it) })
    }

    /**
     * Switches the screen to its confirmation state: the choice controls are hidden, the success
     * text is centred, and the site's reminder text replaces the cancellation text only when it is
     * non-empty. Relabelling the button as close matches loadNextStep, which now only leaves the
     * screen.
     */
    private fun onCreatedAppointment(successText: String) {
        hasCreatedAppointment = true
        findViewById<View>(R.id.product_confirmation_header).visibility = View.VISIBLE

        findViewById<View>(R.id.product_confirmation_ordermessage).visibility = View.GONE
        findViewById<View>(R.id.product_confirmation_radio_group).visibility = View.GONE

        text?.text = successText
        text?.visibility = View.VISIBLE
        text?.gravity = Gravity.CENTER_HORIZONTAL

        val message = viewModel.booking?.site?.reminderInfoText
        message?.let {
            if (message.isNotEmpty()) {
                cancellationReminder?.text = message
            }
        }

        actionButton?.text = getString(R.string.booking_confirmation_close_button)
    }

    /**
     * Before any order this dispatches on the checked option: reservation creates a new
     * reservation, appointment adds to the existing appointment, and anything else, including no
     * selection, continues the booking flow.
     */
    fun loadNextStep() {
        if (hasCreatedAppointment) {
            onBackPressed()
        } else {
            if (radioGroup?.checkedRadioButtonId == R.id.product_confirmation_radio_reservation)
                createAppointment()
            else if (radioGroup?.checkedRadioButtonId == R.id.product_confirmation_radio_appointment)
                updateAppointment()
            else {
                // a booking with treatments and a chosen time goes straight to the summary
                if (viewModel.booking?.hasTreatments() == true && viewModel.booking?.date != null)
                    BookingSummaryActivity.start(this@ProductConfirmationActivity, viewModel.booking)
                else
                    TreatmentActivity.start(this, viewModel.booking)
            }
        }
    }
}
