/*
 * Shows a donation campaign inside the booking flow and lets the user pick one of three preset
 * amounts or type a custom amount, then stores that choice on the booking before opening the
 * booking summary. The booking and campaign arrive as intent extras; onCreate reads them, and
 * initializerViews then wires the preset buttons, the text field and the floating button. The
 * preset buttons and the custom field exclude each other: selecting a button empties the field,
 * and a positive typed amount deselects the buttons. Each change refreshes the floating button's
 * badge. Leaving through back or the toolbar returns the booking to the caller as RESULT_OK.
 */
package no.welralor.fixit.activity.bookingnew.donations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.bookingnew.summary.BookingSummaryActivity
import no.welralor.fixit.activity.bookingnew.widgets.BadgeFabLayout
import no.welralor.fixit.databinding.ActivityDonationBinding
import no.welralor.fixit.model.vo.DonationCampaignItem
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.DonationCampaign
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.util.startCircularReveal

class DonationActivity : BaseActivity() {

    companion object {
        const val DONATION_CAMPAIGN = "donation campaign"

        /**
         * Passes the booking and campaign as serializable extras under the keys onCreate reads,
         * and starts for a result with the booking-flow request code so the caller gets the
         * booking back; with a null context nothing is started.
         */
        fun start(context: BaseActivity?, booking: Booking?, donationCampaign: DonationCampaign) {
            val intent = Intent(context, DonationActivity::class.java)
                .apply {
                    putExtra("extra booking", booking)
                    putExtra("donation campaign", donationCampaign)
                }
            context?.startActivityForResult(intent, BookingFlowNavigator.REQUEST_CODE_BOOKING)
        }
    }

    /**
     * Preset amounts; entries 0, 1 and 2 are bound to the left, center and right buttons, and each
     * amount is also the key used to match a previous donation back to its button.
     */
    private val donationOptions = listOf(10, 25, 50)
    /**
     * Maps a preset amount to its button, so getCurrentDonationAmount can read the chosen amount
     * back from the key.
     */
    private val donationBtnDict = HashMap<Int, Button>()
    /**
     * Index into donationOptions of a button to preselect; -1 is outside 0 until 3, so no button
     * starts selected.
     */
    private val defaultDonationOptionIndex = -1

    /**
     * Kept so onDestroy can detach the same watcher from the custom field.
     */
    private var textWatcher: TextWatcher? = null

    private var booking: Booking? = null
    private var donationCampaign: DonationCampaign? = null

    // region <Internal things>
    override fun onBackPressed() {
        // Hands the current booking, including any donation already stored on it, back to the
        // starting activity.
        val result = Intent()
        result.putExtra("extra booking", booking)
        setResult(Activity.RESULT_OK, result)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced only on versions before Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        bind<ActivityDonationBinding>(R.layout.activity_donation)
        initToolbar(
            findViewById<View>(R.id.toolbar) as? Toolbar,
            this,
            true,
            false,
            false,
            false,
            getString(R.string.donation_campaign_title),
            null
        )
            ?.apply {
                // The toolbar's up button does the same as onBackPressed: it returns the booking
                // as RESULT_OK and finishes.
                setNavigationOnClickListener {
                    val result = Intent()
                    result.putExtra("extra booking", booking)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                }
            }

        // Both extras may be missing; without a campaign, initializerViews goes straight on to the
        // summary.
        val booking = intent.getSerializableExtra("extra booking") as? Booking
        donationCampaign =
            intent.getSerializableExtra("donation campaign") as? DonationCampaign
        this.booking = booking

        initializerViews()

        // Add fun (optional)
        findViewById<FrameLayout>(R.id.mainContentHolder)?.apply { startCircularReveal(this@apply, false) }
    }

    override fun onDestroy() {
        textWatcher?.let { findViewById<EditText>(R.id.customDonationField)?.removeTextChangedListener(it) }
        super.onDestroy()
    }
    // endregion

    // region <Methods>


    private fun getCustomDonationAmount(): Int {
        val text = findViewById<EditText>(R.id.customDonationField)
            ?.text
            ?.toString()

        // Empty or non-numeric text gives 0, e.g. "" or "abc" gives 0 and "40" gives 40; a
        // negative number comes back as is and callers treat it as no custom amount.
        return text?.toIntOrNull() ?: 0
    }

    /**
     * Returns nullable if no donation
     */
    @Suppress("SimplifyBooleanWithConstants")
    private fun getCurrentDonationAmount(): Int? {
        // A positive custom amount takes priority over any selected button.
        var donationAmount: Int? = this.getCustomDonationAmount()
        if (donationAmount != null && donationAmount > 0) {
            return donationAmount
        } else {
            donationAmount = null
        }
        // Otherwise the amount is the key of the first selected preset button, e.g. 25 when the
        // center button is selected, and null when none is.
        val selectedBtns = this.donationBtnDict.filter { it.value.isSelected }
        if (selectedBtns.any()) {
            // Return donation amount
            val btn = selectedBtns.values.first()
            donationAmount = selectedBtns.filter { it.value == btn }.keys.first()
        } else {
            donationAmount = null
        }
        return donationAmount
    }

    /**
     * Without a view, the custom donation field's window token is used to close the soft keyboard.
     */
    private fun hideKeyboard(view: View? = null) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.apply { hideSoftInputFromWindow((view ?: findViewById<EditText>(R.id.customDonationField)).windowToken, 0) }
    }

    /**
     * optOut true removes this campaign's donation without adding one; killActivity true leaves
     * the booking's donations untouched, opens the summary and closes this screen.
     */
    private fun continueBooking(optOut: Boolean? = null, killActivity: Boolean = false) {
        // Add donations, if any
        if (!killActivity) {
            // The old item, keyed by the trimmed campaign id, is removed first, so choosing no
            // amount clears an earlier donation and a new amount replaces it instead of adding a
            // second one.
            donationCampaign?.ktxId?.trim()?.let {
                booking?.donationCampaignItems?.remove(it)
                getCurrentDonationAmount()?.let { donationAmount ->
                    if (optOut != true) {
                        // Add item
                        booking?.donationCampaignItems?.put(
                            it,
                            DonationCampaignItem(donationCampaign!!, donationAmount)
                        )
                    }
                }
            }
        }
        // Start next activity
        BookingSummaryActivity.start(this, booking)
        // Without killActivity this screen stays on the back stack, so coming back from the
        // summary returns here and onActivityResult picks up the updated booking.
        if (killActivity) {
            finish()
        }
    }

    /**
     * Passing false only resets selection and style; it neither empties the custom field nor
     * touches the other buttons.
     */
    private fun clearDonationOptionButtons() {
        // Clear all options
        this.donationBtnDict.values.forEach { updateDonationButtonSelectorState(it, false) }
    }

    private fun clearCustomDonationAmount() {
        findViewById<EditText>(R.id.customDonationField)?.text?.clear()
        findViewById<EditText>(R.id.customDonationField)?.clearFocus()
    }

    private fun updateDonationButtonSelectorState(btn: Button, isSelected: Boolean) {
        // This flag is what getCurrentDonationAmount reads; the background and text color only
        // reflect it.
        btn.isSelected = isSelected

        btn.background =
            ContextCompat
                .getDrawable(
                    this,
                    if (isSelected) R.drawable.button_donation_selected else R.drawable.button_donation
                )

        btn.setTextColor(
            ContextCompat.getColor(
                this,
                if (isSelected) R.color.white else R.color.donation_pink
            )
        )
        // Selecting a button deselects every other selected button and empties the custom field;
        // the recursive calls pass false, so they go no deeper. Emptying the field fires
        // afterTextChanged, which sees 0 and leaves the buttons as they are.
        if (isSelected) {
            this.donationBtnDict.values.filter { it.isSelected && btn.id != it.id }.forEach {
                updateDonationButtonSelectorState(it, false)
            }
            this.clearCustomDonationAmount()
        }
    }

    private fun initializerViews() {

        donationBtnDict[this.donationOptions[0]] =
            findViewById<Button>(R.id.donationBtnLeft)
        donationBtnDict[this.donationOptions[1]] =
            findViewById<Button>(R.id.donationBtnCenter)
        donationBtnDict[this.donationOptions[2]] =
            findViewById<Button>(R.id.donationBtnRight)

        donationBtnDict.forEach {
            // Labels show the amount with a "kr" suffix, e.g. "25 kr".
            it.value.text = "${it.key} kr"
            it.value.setOnClickListener { btn: View ->
                if (btn is Button) {
                    // A click toggles the button, so tapping a selected button deselects it and
                    // leaves no preset chosen.
                    this.updateDonationButtonSelectorState(btn, btn.isSelected.not())
                    this.hideKeyboard()
                    this.updateFabQuantity()
                }
            }
            // This check runs once for each entry, but with the index at -1 it never applies.
            if (this.defaultDonationOptionIndex >= 0 && this.defaultDonationOptionIndex < this.donationOptions.count()) {
                donationBtnDict[this.donationOptions[this.defaultDonationOptionIndex]]?.apply {
                    this@DonationActivity.updateDonationButtonSelectorState(
                        this,
                        true
                    )
                    this@DonationActivity.updateFabQuantity()
                }
            }
        }

        findViewById<EditText>(R.id.customDonationField).addTextChangedListener(object :
            TextWatcher {
            // Only a positive typed amount clears the preset buttons; emptying the field keeps any
            // selection. The badge is refreshed on every edit.
            override fun afterTextChanged(s: Editable?) {
                // Clear donation opts if necessary.
                if (this@DonationActivity.getCustomDonationAmount() > 0) {
                    this@DonationActivity.clearDonationOptionButtons()
                }
                this@DonationActivity.updateFabQuantity()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }.apply { textWatcher = this })

        // POPULATE WITH DATA.
        if (donationCampaign == null) {
            // With no campaign there is nothing to show, so the booking goes on to the summary
            // unchanged and this screen finishes.
            this.continueBooking(killActivity = true)
        } else {
            donationCampaign?.apply {
                imageUrl?.let {
                    Picasso.get().load(it).into(findViewById<ImageView>(R.id.donationImage))
                }
                findViewById<TextView>(R.id.donationTitle).text = title
                findViewById<TextView>(R.id.donationDescription).movementMethod =
                    ScrollingMovementMethod()
                // The {firstname} and {salonname} placeholders are replaced with the customer's
                // first name and the site's name, or with empty text when either is missing.
                findViewById<TextView>(R.id.donationDescription).text =
                    description?.replace(
                        "{firstname}",
                        booking?.customer?.firstName ?: ""
                    )
                        ?.replace("{salonname}", booking?.site?.name ?: "")

                // Look for previous donation, if any
                booking?.donationCampaignItems?.values
                    ?.firstOrNull { it?.donationCampaign?.ktxId?.trim() == this.ktxId?.trim() }?.apply {
                        // A donation already on the booking for this campaign is restored: an
                        // amount that matches a preset, e.g. 50, selects that button, and any
                        // other amount, e.g. 40, is written into the custom field, whose watcher
                        // then deselects the buttons and updates the badge.
                        this@DonationActivity.donationBtnDict[this.amount]?.let {
                            this@DonationActivity.updateDonationButtonSelectorState(it, true)
                        } ?: run {
                            findViewById<EditText>(R.id.customDonationField)?.setText(this.amount.toString())
                        }
                    }
            }
        }

        findViewById<BadgeFabLayout>(R.id.fab).setEnabled()
        // Continuing adds the current amount, if there is one, because optOut is false.
        findViewById<BadgeFabLayout>(R.id.fab).fabBtn?.setSafeClickListener {
            this.continueBooking(false)
        }
    }

    /**
     * The result of the activity is a Booking-object.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val mContext = this

        when (requestCode) {
            // Only results for the booking-flow request code are handled; a returned booking
            // replaces the current one, while null data or a missing extra keeps the existing
            // booking.
            BookingFlowNavigator.REQUEST_CODE_BOOKING -> {
                // Returning from previous screen with modifed booking-object.
                val mBooking =
                    if (data != null && data.hasExtra("extra booking"))
                        data.getSerializableExtra("extra booking") as? Booking
                    else null

                if (mBooking != null) {
                    mContext.booking = mBooking
                }
            }

            else -> {
            }
        }
    }

    private fun updateFabQuantity() {
        // The badge shows 1 when any donation amount is chosen and 0 otherwise.
        findViewById<BadgeFabLayout>(R.id.fab)
            .setQuantity(if (this.getCurrentDonationAmount() != null) 1 else 0, true)
    }
    // endregion
}
