/*
 * Shows one site's name and its list of opening hours, both received as intent extras. The start
 * method puts the name and an ArrayList of Site.OpeningHour into the Intent under private keys.
 * onCreate reads them back, shows the name, and gives the list to OpenHoursAdapter inside a
 * vertical RecyclerView. The back button acts like the system back action.
 */
package no.welralor.fixit.activity.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_open_hours.*
import no.welralor.fixit.R
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.widget.OpenHoursAdapter

class OpenHoursActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_hours)

        backButton.setSafeClickListener {
            onBackPressed()
        }

        // If the extras or the name are missing, the title text is set to null and shows as empty.
        salonTitleTextView.text = intent.extras?.getString(EXTRA_SITE_NAME)

        // The adapter receives null when the opening-hours extra is missing.
        val adapter = OpenHoursAdapter(intent.extras?.getParcelableArrayList<Site.OpeningHour>(EXTRA_OPENING_HOURS))
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        openHoursRecyclerView.layoutManager = linearLayoutManager
        openHoursRecyclerView.adapter = adapter
    }

    companion object {
        private const val EXTRA_SITE_NAME = "EXTRA_SITE_NAME"
        private const val EXTRA_OPENING_HOURS = "EXTRA_OPENING_HOURS"

        /**
         * Both arguments may be null; they are stored as given and read back as null.
         */
        fun start(context: Context, siteName: String?, openingHours: ArrayList<Site.OpeningHour>?) {
            val intent = Intent(context, OpenHoursActivity::class.java).apply {
                putExtra(EXTRA_SITE_NAME, siteName)
                putExtra(EXTRA_OPENING_HOURS, openingHours)
            }
            context.startActivity(intent)
        }
    }
}
