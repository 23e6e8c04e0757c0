/*
 * Handles the site list for the main screen. It picks the customer's favourite site by integer id,
 * stores it on the activity and in application state, and may offer a gift card from an opened
 * link. It then fills the header images, titles, salon change controls and feeds. The other sites
 * are passed to the about section. One Picasso instance is built lazily and shared across calls
 * through a file-level variable.
 */
package no.welralor.fixit.activity

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.model.vo.Customer
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.model.webservice.SiteRestClient
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.widget.NewGiftcardDialog

/**
 * Built on first use by picassoFor and reused after that; it is built from the application
 * context, not the activity.
 */
private var sharedPicasso: Picasso? = null

private fun picassoFor(context: Context): Picasso =
        sharedPicasso ?: Picasso.Builder(context.applicationContext).build().also { sharedPicasso = it }

internal class RefreshSitesHandler(private val mainActivity: MainActivity, private val customer: Customer) : GetSitesResponseHandler() {

    override fun onSuccess(sites: ArrayList<Site>) {
        // Needs at least two sites, so a single site gives false.
        mainActivity.hasSalons = sites.size > 1
        // The customer's string id is set first; if it is empty, the matching site's id fills it
        // below.
        mainActivity.favoriteSite = customer.favouriteSiteID ?: ""
        FixITCoreApplication.favouriteSiteIDInt = customer.FavouriteSiteInt
        val aboutSites = ArrayList<Site>()
        for (site in sites) {
            // With no match, mFavoriteSite keeps its earlier value and every site goes to
            // aboutSites; with several matches, the last one wins.
            if (site.siteIdInt == FixITCoreApplication.favouriteSiteIDInt) {
                if (mainActivity.favoriteSite.isEmpty()) {
                    mainActivity.favoriteSite = site.siteID ?: ""
                }
                mainActivity.mFavoriteSite = site
                FixITCoreApplication.currSalonName = site.name
                FixITCoreApplication.setCurrSite(site)
                // Offer a gift card from an opened link, once per gift card hash
                val urlDataParser = FixITCoreApplication.urlDataParser
                if (urlDataParser != null) {
                    val chainId = urlDataParser.chainId
                    if (chainId != null && urlDataParser.urlValid) {
                        val giftcardHashes = FixITCoreApplication.getGiftcardHashes()
                        val giftcardHash = urlDataParser.giftcardHash
                        if (giftcardHash != null && !giftcardHashes.contains(giftcardHash)) {
                            // The hash is saved before the chain check, so a hash already seen
                            // never prompts again, even when its dialog was skipped because the
                            // chain matched the current site.
                            giftcardHashes.add(giftcardHash)
                            FixITCoreApplication.setGiftcardHashes(giftcardHashes)
                            if (FixITCoreApplication.currSite?.siteID != chainId) {
                                NewGiftcardDialog(mainActivity, urlDataParser.userName ?: "", urlDataParser.chainName ?: "",
                                        ProfileChainOpener(mainActivity, chainId)).show()
                                // Clearing urlValid makes later calls skip this link.
                                urlDataParser.urlValid = false
                            }
                        }
                    }
                }

                SiteRestClient.addToMySalons(site.siteIdInt, EmptySalonsHandler())
            } else {
                aboutSites.add(site)
            }
        }
        mainActivity.checkAdditionalyFavSite(200)
        mainActivity.initAbout(mainActivity.mFavoriteSite, aboutSites)
        val picasso = picassoFor(mainActivity)
        picasso.load(mainActivity.mFavoriteSite?.imageUrl).into(mainActivity.mBackgroundToolbarImageView)
        picasso.load(customer.imageUrl).placeholder(R.drawable.hm_avatar).into(mainActivity.findViewById<ImageView>(R.id.customer_image_view))
        picasso.load(customer.imageUrl).placeholder(R.drawable.hm_avatar).into(mainActivity.findViewById<ImageView>(R.id.customer_image_view_toolbar))
        val salonLogoUrl = mainActivity.mFavoriteSite?.logoImageUrl
        picasso
                .load(if (salonLogoUrl != null && salonLogoUrl.startsWith("//")) "http:$salonLogoUrl" else salonLogoUrl)
                .into(mainActivity.mSalonLogoImageView)
        val salonName = mainActivity.mFavoriteSite?.name ?: ""
        mainActivity.mSalonTitle!!.text = salonName
        mainActivity.mSalonToolbarTitle!!.text = salonName
        // True for any non-empty list, a lower bar than hasSalons, so with one site the change
        // controls stay while hasSalons is false.
        FixITCoreApplication.shouldShowSalonChange = sites.size > 0
        if (FixITCoreApplication.shouldShowSalonChange) {
            mainActivity.mChangeSalonImageView!!.visibility = View.VISIBLE
        } else {
            mainActivity.mChangeSalonToolbarImageView!!.visibility = View.GONE
            mainActivity.mChangeSalonImageView!!.visibility = View.GONE
            mainActivity.findViewById<TextView>(R.id.change_salon_badge_toolbar).visibility = View.GONE
            mainActivity.findViewById<TextView>(R.id.change_salon_badge).visibility = View.GONE
        }
        // Click listeners are attached in both branches, even to views just hidden.
        mainActivity.mChangeSalonImageView!!.setSafeClickListener(ViewSwitchChainZero(mainActivity))
        mainActivity.mChangeSalonToolbarImageView!!.setSafeClickListener(ViewSwitchChainZeroAlt(mainActivity))
        mainActivity.initBottomNavigation(FixITCoreApplication.shouldShowSalonChange)
        mainActivity.initVisitsFeed()
        // Errors from initActionFeed are caught and printed so initNewsFeed still runs.
        try {
            mainActivity.initActionFeed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mainActivity.initNewsFeed()
    }
}
