/*
 * Shows the "more" screen, filled in from the customer's favourite site. On each resume it fetches
 * the customer and then, inside that success callback, the full site list. From these it picks the
 * favourite site and sets up the toolbar, the menu list, the contact rows and the bottom
 * navigation. The favoriteSite field carries the chosen site from that loading step to the menu's
 * opening-hours action. The change-salon badge is summed from application-wide notices each time
 * the screen resumes.
 */
package no.welralor.fixit.activity.more

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_more.*
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.booking.BookingMenuActivity
import no.welralor.fixit.activity.employee.EmployeeListActivity
import no.welralor.fixit.activity.news.NewsListActivity
import no.welralor.fixit.activity.product.ProductMainActivity
import no.welralor.fixit.activity.profile.ProfileChainActivity
import no.welralor.fixit.activity.profile.ProfileMenuActivity
import no.welralor.fixit.model.vo.Customer
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.model.webservice.CustomerRestClient
import no.welralor.fixit.model.webservice.NewsRestClient
import no.welralor.fixit.model.webservice.SiteRestClient
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler
import no.welralor.fixit.model.webservice.handler.GetNewsResponseHandler
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.widget.BottomNavigationView
import no.welralor.fixit.widget.MoreMenuAdapter

class MoreActivity : AppCompatActivity() {

    /**
     * Holds the site whose ID matched the customer's favourite on the last load; the opening-hours
     * menu item reads it. It stays null until a match is found.
     */
    private var favoriteSite: Site? = null
    /**
     * Starts from the launch extra but is overwritten once sites load: more than one site gives
     * true, one site gives false. The final value is handed to the bottom navigation.
     */
    private var shouldShowSalonChange: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)

        // Defaults to false when the extra is absent.
        shouldShowSalonChange = intent.getBooleanExtra(EXTRA_SHOULD_SHOW_SALON_CHANGE, false)
    }

    override fun onResume() {
        super.onResume()

        //load favorite site
        loadSites()

        // Adds up cardsCount over every entry in FixITCoreApplication.salonsBage; for example,
        // entries of 2 and 3 show the badge as "5". An empty collection gives 0, which hides the
        // badge.
        var totalCardCount = 0
        for (notice in FixITCoreApplication.salonsBage) {
            totalCardCount += notice.cardsCount
        }
        // GONE rather than INVISIBLE, so a hidden badge takes no layout space.
        if (totalCardCount > 0) {
            changeSalonBadge.text = totalCardCount.toString()
            changeSalonBadge.visibility = View.VISIBLE
        } else {
            changeSalonBadge.visibility = View.GONE
        }
    }

    private fun loadSites() {
        // Sites are requested only after the customer request succeeds, because matching needs the
        // customer's favouriteSiteID.
        CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(), object : GetCustomerResponseHandler() {
            override fun onSuccess(customer: Customer) {
                SiteRestClient.getSites(object : GetSitesResponseHandler() {
                    override fun onSuccess(sites: ArrayList<Site>) {
                        val favoriteSiteID = customer.favouriteSiteID
                        // Stored application-wide; the employees menu item later sends this value
                        // as its site extra.
                        FixITCoreApplication.favouriteSiteIDInt = customer.FavouriteSiteInt

                        // Every site is checked, so if several IDs match, the last one wins. With
                        // no match the field keeps whatever it held before.
                        for (site in sites) {
                            if (site.siteID == favoriteSiteID) {
                                favoriteSite = site
                            }
                        }

                        // The menu, contact rows and news badge are set up only when a favourite
                        // site exists.
                        favoriteSite?.let {
                            initMoreMenu(it, sites)
                        }

                        //setup toolbar
                        Picasso.get()
                                .load(customer.imageUrl)
                                .into(customerImageViewToolbar)

                        // Tapping the customer's picture opens the profile menu.
                        customerImageViewToolbar.setOnClickListener {
                            openProfileActivity()
                        }

                        val logoUrl = favoriteSite?.logoImageUrl?.let {
                            if (it.startsWith("//")) "http:$it" else it
                        }
                        // Falls back to an empty title when no favourite site was found.
                        val siteName = favoriteSite?.name ?: ""
                        salonTitleTextViewToolbar.text = siteName

                        // For example, three sites show the change-salon icon and a single site
                        // hides it.
                        shouldShowSalonChange = sites.size > 1
                        if (shouldShowSalonChange) {
                            changeSalonImageViewToolbar.visibility = View.VISIBLE
                        } else {
                            changeSalonImageViewToolbar.visibility = View.GONE
                        }
                        // Opens the chain screen with chain ID 0.
                        changeSalonImageViewToolbar.setSafeClickListener {
                            switchChain(0)
                        }

                        //setup bottom navigation
                        initBottomNavigation()
                    }
                })
            }
        })
    }

    /**
     * Builds the menu list and the contact rows for one site. It then starts a news request whose
     * result only updates the menu's news badge.
     */
    internal fun initMoreMenu(favoriteSite: Site, allSites: List<Site>) {
        // The adapter gets the favourite and all sites; its click callback sends each menu type to
        // a screen.
        val adapter = MoreMenuAdapter(favoriteSite, allSites, object : MoreMenuAdapter.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MoreMenuAdapter.MenuItemType) {
                when (menuItem) {
                    MoreMenuAdapter.MenuItemType.NEWS -> {
                        val intent = Intent(this@MoreActivity, NewsListActivity::class.java)
                        startActivity(intent)
                    }
                    MoreMenuAdapter.MenuItemType.EMPLOYEES -> {
                        val intent = Intent(this@MoreActivity, EmployeeListActivity::class.java)
                        // The key is a literal string, so it must match the one
                        // EmployeeListActivity reads (as a String).
                        intent.putExtra("no.welralor.fixit.activity.employee.EmployeeListActivity.EXTRA_SITE_ID", FixITCoreApplication.favouriteSiteIDInt.toString())
                        startActivity(intent)
                    }
                    // Name and hours come from the field, not the parameter; either may be null
                    // and is passed on as is.
                    MoreMenuAdapter.MenuItemType.OPENING_HOURS -> OpenHoursActivity.start(this@MoreActivity, this@MoreActivity.favoriteSite?.getName(), this@MoreActivity.favoriteSite?.getOpeningHours())
                    MoreMenuAdapter.MenuItemType.ABOUT_US -> {}
                }
            }
        })
        // A vertical, non-reversed list.
        menuRecyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        menuRecyclerView.setAdapter(adapter)

        //setup contacts
        //phone
        val phoneNumber = favoriteSite.phone
        // Inserts the phone number into the phone_pattern string resource.
        val phoneTitle = getString(R.string.phone_pattern, phoneNumber)
        phoneTextView.text = phoneTitle
        // The contacts block is shown only once a favourite site is known.
        contactsHolder.visibility = View.VISIBLE
        phoneHolder.setSafeClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            intent.data = Uri.parse("tel:$phoneNumber")
            startActivity(intent)
        }

        //location
        locationHolder.setSafeClickListener {
            // The 0,0 centre plus a "lat,lng (label)" query drops a labelled pin, for example
            // "geo:0,0?q=59.91,10.75 (Name)". Converting to Float keeps about seven significant
            // digits.
            // Nothing opens if either coordinate is null or not numeric.
            val latitude = favoriteSite.mapLatitude?.toFloatOrNull() ?: return@setSafeClickListener
            val longitude = favoriteSite.mapLongitude?.toFloatOrNull() ?: return@setSafeClickListener
            // Float values are turned into text by Float's toString, so 59.91f appears as "59.91".
            val uri = "geo:0,0?q=" + latitude + "," + longitude + " (" + favoriteSite.name + ")"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(intent)
        }

        //facebook
        facebookHolder.setSafeClickListener {
            // Any analytics exception is swallowed, so the Facebook link still opens.
            try {
                analytics.send(ActionAnalyticType.general_home_otherSalon_facebook, null, favoriteSite.siteID)
            } catch (e: java.lang.Exception) { }
            val url = favoriteSite.facebookUrl
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        //load news
        NewsRestClient.getNews(object : GetNewsResponseHandler() {
            override fun onResponse(response: GetNewsResponseHandler.Response?) {
                // A null response or a null news list counts as 0, and the badge is updated only
                // for a positive count.
                val newsCount = response?.News?.size ?: 0
                if (newsCount > 0) {
                    adapter.updateNewsBadge(newsCount)
                }
            }
        })
    }

    private fun initBottomNavigation() {
        bottomNavigation.selectMore()
        // Runs after shouldShowSalonChange has been set from the site count, so the navigation
        // gets the loaded value.
        bottomNavigation.shouldShowSalonChange = shouldShowSalonChange
    }

    private fun openProductsActivity() {
        val intent = Intent(this, ProductMainActivity::class.java)
        startActivity(intent)
    }

    /**
     * Triggered by tapping the customer image in the toolbar.
     */
    internal fun openProfileActivity() {
        val intent = Intent(this, ProfileMenuActivity::class.java)
        startActivity(intent)
    }

    private fun openTreatmentActivity(isNew: Boolean) {
        val intent = Intent(this, BookingMenuActivity::class.java)
        // The boolean is sent under a literal key, which must match the key the booking screen
        // reads.
        intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", isNew)
        startActivity(intent)
    }

    /**
     * Opens ProfileChainActivity, passing chainId as the auto-switch extra.
     */
    internal fun switchChain(chainId: Int) {
        val intent = Intent()
        intent.setClass(this, ProfileChainActivity::class.java)
        intent.putExtra("no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_AUTOSWITCH_CHAIN_ID", chainId)
        startActivity(intent)
    }

    companion object {
        private const val EXTRA_SHOULD_SHOW_SALON_CHANGE = "no.welralor.fixit.activity.EXTRA_SHOULD_SHOW_SALON_CHANGE"

        /**
         * NEW_TASK together with CLEAR_TASK clears the existing task, so this screen becomes its
         * root. NEW_TASK also lets a non-activity context start it.
         */
        fun start(context: Context, shouldShowChangeSalon: Boolean) {
            val intent = Intent(context, MoreActivity::class.java)
            intent.putExtra(EXTRA_SHOULD_SHOW_SALON_CHANGE, shouldShowChangeSalon)

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }
}
