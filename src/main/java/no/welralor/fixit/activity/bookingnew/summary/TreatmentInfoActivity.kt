/*
 * Shows details for one treatment passed as a serializable intent extra. onCreate reads the
 * treatment and a show-price flag, and closes at once when no treatment arrived. Otherwise it
 * titles the toolbar with the treatment name and renders the description, duration and a bought
 * note as HTML in one text view. start passes only the treatment, so the flag there defaults to
 * false.
 */
package no.welralor.fixit.activity.bookingnew.summary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.util.initToolbar

class TreatmentInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var treatment: Treatment? = null

        if (intent.hasExtra(EXTRA_TREATMENT)) {
            // An extra of any other type is treated the same as a missing one.
            intent.getSerializableExtra(EXTRA_TREATMENT).let {
                if (it is Treatment) {
                    treatment = it
                }
            }
        }

        val showPrice = intent.getBooleanExtra(EXTRA_SHOW_PRICE, false)

        // Finishing before setContentView means no layout is inflated for a screen that closes
        // straight away.
        if (treatment == null) {
            finish()
            return
        }

        setContentView(R.layout.booking_treatment_info)

        val toolbar = findViewById<Toolbar>(com.belvoto.R.id.toolbar)
        toolbar.initToolbar(
            this,
            true,
            false,
            false,
            false,
            treatment!!.name ?: "",
            null,
            null
        )
        findViewById<TextView>(R.id.booking_treatment_info_text).let {

            var text = ""

            // When this returns null, the description paragraph is left out entirely.
            treatment!!.getDescriptionWithPrice(showPrice, "<br/>")?.let {
                text += "<p>$it</p>"
            }

            // For a description "Cut" lasting 30 minutes and not bought, the markup becomes
            // "<p>Cut</p><p>p1 30 p2<br/></p>", with p1 and p2 being the string resources.
            text += "<p>${getString(R.string.treatment_details_text_p1)} ${treatment!!.minutes} ${getString(R.string.treatment_details_text_p2)}<br/>"
            if (treatment!!.hasBought) {
                text += "${getString(R.string.treatment_details_text_p3)}<br/>"
            }

            text += "</p>"

            it.text = Html.fromHtml(text)
        }
    }

    companion object {

        val EXTRA_SHOW_PRICE = "no.welralor.fixit.activity.booking.BookingTreatmentInfoActivity"

        const val EXTRA_BOOKING = "extra booking"
        const val EXTRA_TREATMENT = "extra treatment"

        var ADD_CALENDAR_EVENT_REQUEST_CODE: Int = 23
        var ADD_PHOTO_REQUEST_CODE: Int = 24

        /**
         * With a null context the intent is built but nothing is started.
         */
        fun start(context: Context?, treatment: Treatment?) {
            val intent = Intent(context, TreatmentInfoActivity::class.java)
            intent.putExtra(EXTRA_TREATMENT, treatment)
            context?.startActivity(intent)
        }
    }

}
