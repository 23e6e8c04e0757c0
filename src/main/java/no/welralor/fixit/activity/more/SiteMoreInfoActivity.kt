/*
 * Shows a detail screen for one site, with its logo, description, staff, phone, today's opening
 * hours and map and social links, and starts bookings from it. The site comes from the launching
 * intent through start, and initAbout binds every view from it. initAbout also fills two booking
 * objects that the staff list and the book button pass on. loadSites instead fetches the customer
 * and then all sites, finds the favourite, and runs initAbout again. A separate call to the salon
 * list decides whether the add button is shown.
 */
package no.welralor.fixit.activity.more

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_site_more_info.*
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.employee.EmployeePagerActivity
import no.welralor.fixit.model.vo.Booking
import no.welralor.fixit.model.vo.ChainN
import no.welralor.fixit.model.vo.Customer
import no.welralor.fixit.model.vo.Employee
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.model.webservice.CustomerRestClient
import no.welralor.fixit.model.webservice.SiteRestClient
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler
import no.welralor.fixit.model.webservice.handler.GetMyChainsResponseHandler
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler
import no.welralor.fixit.model.webservice.handler.SalonsResponseHandler
import no.welralor.fixit.util.AboutWorkersFeedAdapter
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener
import org.joda.time.DateTime

class SiteMoreInfoActivity : AppCompatActivity() {

    /**
     * Holds the site whose details are shown. initAbout reads its id, price flag and cancellation
     * settings, so it must point at the same site as initAbout's site argument.
     */
    var favoriteSite: Site? = null

    private var shouldShowSalonChange: Boolean = false

    /**
     * Filled in initAbout and passed to EmployeePagerActivity and to BookingFlowNavigator. It
     * stays empty until a non-null site has been bound.
     */
    val booking: Booking = Booking()
    /**
     * Filled in initAbout alongside booking, using the network entity types built there.
     */
    val newBooking: no.welralor.fixit.network.entity.Booking = no.welralor.fixit.network.entity.Booking()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_more_info)
        // Reads the Site that start stored under the same key. If it is missing, favoriteSite is
        // null and initAbout binds nothing.
        favoriteSite = intent.getParcelableExtra(EXTRA_SITE_NAME)
        initAbout(favoriteSite, ArrayList<Site>())
        initToolbar(findViewById<Toolbar>(com.belvoto.R.id.toolbar), this, true, false, false, false, "Gavekort", null, null)
                ?.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Makes two nested requests: the customer first, then all sites. Only when both succeed is the
     * screen rebound with the customer's favourite site.
     */
    private fun loadSites() {
        CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(), object : GetCustomerResponseHandler() {

            override fun onSuccess(customer: Customer) {
                // call rest service and get sites
                SiteRestClient.getSites(object : GetSitesResponseHandler() {
                    override fun onSuccess(sites: ArrayList<Site>) {
                        // find favourite site in returned sites to get the right site object
                        val favouriteSiteID = customer.favouriteSiteID
                        // Stores the customer's favourite as a global value before the list is
                        // scanned.
                        FixITCoreApplication.favouriteSiteIDInt = customer.FavouriteSiteInt

                        val otherSites = ArrayList<Site>()
                        // Splits the sites into the favourite and the rest. If no id matches,
                        // favoriteSite keeps its earlier value, so initAbout may still bind the
                        // old site or do nothing.
                        for (site in sites) {
                            if (site.siteID == favouriteSiteID) {
                                favoriteSite = site // found the site
                            } else {
                                otherSites.add(site)
                            }
                        }

                        initAbout(favoriteSite, otherSites)
                    }
                })
            }
        })
    }

    /**
     * Binds the whole screen for site. When site is null it returns without touching any view.
     * Each call sets the click listeners again and sends a new request to the salon list.
     */
    internal fun initAbout(site: Site?, otherSites: ArrayList<Site>) {
        if (site != null) {
            val firstName = FixITCoreApplication.currCustomer.firstName
            val lastName = FixITCoreApplication.currCustomer.lastName
            val phone = FixITCoreApplication.currCustomer.mobile
            val favouriteTreatmentIDs = FixITCoreApplication.currCustomer.favouriteTreatmentIDs
            val customerID = FixITCoreApplication.getCustomerID()
            val favouriteEmployeeID = FixITCoreApplication.currCustomer.favouriteEmployeeID

            // Builds the network customer from the global current customer, not from anything in
            // the site.
            val customer = no.welralor.fixit.network.entity.Customer(
                    customerID = customerID,
                    firstName = firstName,
                    lastName = lastName,
                    mobile = phone,
                    favouriteEmployee = favouriteEmployeeID,
                    favouriteTreatments = favouriteTreatmentIDs)

            // These values come from the favoriteSite field rather than the site parameter. The
            // two match on both calling paths, because loadSites assigns the field before it calls
            // initAbout.
            val cancellationConfig = favoriteSite?.cancellationConfig
            val siteID = favoriteSite?.siteID
            val showPrice: Boolean? = favoriteSite?.isShowPrice
            val site2 = no.welralor.fixit.network.entity.Site(
                    showPrice = showPrice,
                    cancelationHoursConfig = cancellationConfig,
                    siteID = siteID)


            newBooking.customerID = FixITCoreApplication.getCustomerID()
            newBooking.bookingStarted = DateTime.now()
            newBooking.siteID = site2.siteID
            newBooking.site = site2
            newBooking.customer = customer

            booking.customerID = FixITCoreApplication.getCustomerID()
            booking.siteID = favoriteSite?.siteID
            booking.bookingStarted = Date()
            booking.site = site
            booking.customer = FixITCoreApplication.currCustomer

            if (site.imageUrl == null) {
                logoAboutIv.setImageBitmap(null)
            } else {
                Picasso.get().load(site.imageUrl).into(logoAboutIv)
            }
            aboutCompanyTv.text = site.description
            setSafeClickListener(moreAboutBtn) {
                // Three lines is the collapsed state. Expanding to 20 lines also hides the button,
                // so from then on only a tap on the text can collapse it again.
                if (aboutCompanyTv.maxLines == 3) {
                    aboutCompanyTv.maxLines = 20
                    moreAboutBtn.visibility = View.GONE
                } else {
                    aboutCompanyTv.maxLines = 3
                }
            }
            // Collapses the text and brings the expand button back. This undoes the expanded state
            // set by moreAboutBtn.
            setSafeClickListener(aboutCompanyTv) {
                aboutCompanyTv.maxLines = 3
                moreAboutBtn.visibility = View.VISIBLE
            }

            aboutWorkersFeed.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // A tap on a staff member opens the pager at that position. The full list, the
            // activity title and the prepared booking are passed along, so the pager can book from
            // there.
            val workersFeedAdapter = AboutWorkersFeedAdapter(site.employees, object : AboutWorkersFeedAdapter.ItemClickListener {
                override fun onItemEmployeeClick(employees: ArrayList<Employee>, currentEmployee: Employee, position: Int) {
                    val intent = Intent(this@SiteMoreInfoActivity, EmployeePagerActivity::class.java)
                    intent.putExtra("no.welralor.fixit.activity.employee.EmployeePagerActivity.EXTRA_SELECTED_POSITION", position)
                    intent.putParcelableArrayListExtra("no.welralor.fixit.activity.employee.EmployeePagerActivity.EXTRA_EMPLOYEES", employees)
                    intent.putExtra("no.welralor.fixit.activity.employee.EmployeePagerActivity.EXTRA_TITLE", title)
                    intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking)
                    // Stored globally before the next screen starts, so that screen can read the
                    // salon name.
                    FixITCoreApplication.currSalonName = site.name
                    startActivity(intent)
                    analytics.send(
                            ActionAnalyticType.booking_home_depEmployee_bookAppointment,
                            null,
                            currentEmployee.employeeID)
                }
            })
            aboutWorkersFeed.adapter = workersFeedAdapter
            val phoneNumber = site.phone
            phoneTextView.text = getString(R.string.phone_pattern, phoneNumber)
            contactsHolder.visibility = View.VISIBLE
            val openingHours = site.openingHours
            // Calendar weekday (Sunday = 1) mapped to Monday = 1 ... Sunday = 7
            val calendar = Calendar.getInstance()
            var day = calendar.get(Calendar.DAY_OF_WEEK)
            // For example, Saturday (7) becomes 6 and Sunday (1) becomes 7, which matches the day
            // numbers used in opening hours.
            day = if (day != Calendar.SUNDAY) day - 1 else 7

            // Uses the first opening-hours entry whose days include today. If no entry matches,
            // the run block shows a fixed fallback text instead of times.
            val openingHoursVO = openingHours.firstOrNull { it.days.contains(day) }
            openingHoursVO?.let {
                val openingTime = it.fromTime
                val closingTime = it.toTime

                val now = Calendar.getInstance()
                val openingCal = Calendar.getInstance()
                val closingCal = Calendar.getInstance()

                // The current time is formatted and then parsed again with "HH:mm", so all three
                // values fall on the same base date. The comparison therefore uses only the time
                // of day.
                val dateFormat = SimpleDateFormat("HH:mm")
                val nowText = dateFormat.format(Calendar.getInstance().time)
                now.time = dateFormat.parse(nowText)

                val openingDate = dateFormat.parse(openingTime)
                openingCal.time = openingDate

                val closingDate = dateFormat.parse(closingTime)
                closingCal.time = closingDate
                // Both bounds are strict. With hours 09:00–17:00, a time of 09:30 takes the first
                // branch, while exactly 09:00 or 17:00 takes the second.
                if (now.time.after(openingCal.time) && now.time.before(closingCal.time)) {
                    val text = "Åpen nå\n" + getString(R.string.working_hours_pattern, openingTime, closingTime)
                    workingHoursTextView.text = text
                } else {
                    val text = "Stengt nå\n" + getString(R.string.working_hours_pattern, openingTime, closingTime)
                    workingHoursTextView.text = text
                }
            } ?: run {
                workingHoursTextView.text = "Etter avtale"
            }

            timeHolder.visibility = View.VISIBLE
            setSafeClickListener(phoneHolder) {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call.
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:" + phoneNumber)
                startActivity(callIntent)
            }
            setSafeClickListener(locationHolder) {
                // Nothing opens if either coordinate is null or not numeric. The
                // geo:0,0?q=lat,lng (label) form drops a pin at the coordinates with the site name
                // as its label.
                val latitude = site.mapLatitude?.toFloatOrNull() ?: return@setSafeClickListener
                val longitude = site.mapLongitude?.toFloatOrNull() ?: return@setSafeClickListener
                val uriString = "geo:0,0?q=${latitude},${longitude} (${site.name})"
                val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
                startActivity(mapIntent)
            }
            // Opens the full opening-hours list for the site held in the field.
            setSafeClickListener(timeHolder) {
                OpenHoursActivity.start(this, favoriteSite?.name, favoriteSite?.openingHours)
            }

            setSafeClickListener(facebookHolder) {
                // Any exception from the analytics call is ignored, so the link still opens.
                try {
                    analytics.send(ActionAnalyticType.general_home_otherSalon_facebook, null, site.siteID)
                } catch (e: Exception) {
                }
                val facebookUrl = site.facebookUrl
                val facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
                startActivity(facebookIntent)
            }
            titleTv.text = site.name
            descTv.text = ""
            setSafeClickListener(bookBtn) {
                FixITCoreApplication.currSalonName = site.name
                BookingFlowNavigator.startFlowWithBooking(this, booking)
            }
            addSiteBtn.visibility = View.GONE

            // Captured by the callback below. It becomes true when the site's id appears in any
            // site of any returned chain.
            var isAdded = false

            // The add button stays hidden until this response arrives. Then it shows only when the
            // site is not already among the user's salons. A null chain list counts as not added.
            SiteRestClient.getMySalons(object : GetMyChainsResponseHandler() {
                override fun onSuccess(chains: ArrayList<ChainN>?) {
                    super.onSuccess(chains)

                    chains
                            ?.forEach { chainN ->
                                chainN.chainSites?.forEach { site2 ->
                                    if (site2.siteID == site.siteID) {
                                        isAdded = true
                                    }
                                }
                            }

                    addSiteBtn.visibility = if (isAdded) View.GONE else View.VISIBLE
                }
            })

            setSafeClickListener(addSiteBtn) {
                // Adds the site by its integer id. On success the button is hidden, which matches
                // the state the salon-list check would give.
                SiteRestClient.addToMySalons(site.siteIdInt, object : SalonsResponseHandler() {
                    override fun onStart() {
                        showProgressDialog(this@SiteMoreInfoActivity, null)
                    }

                    override fun onSuccess(response: Response) {
                        println("addToMySalons onSuccess")
                        addSiteBtn.visibility = View.GONE
                    }
                })
            }
        }
    }

    companion object {
        private val EXTRA_SITE_NAME = "EXTRA_SITE_NAME"

        /**
         * Stores the Site itself under EXTRA_SITE_NAME; onCreate reads it back with the same key.
         */
        fun start(context: Context, siteName: Site) {
            val intent = Intent(context, SiteMoreInfoActivity::class.java)
            intent.putExtra(EXTRA_SITE_NAME, siteName)
            context.startActivity(intent)
        }
    }
}
