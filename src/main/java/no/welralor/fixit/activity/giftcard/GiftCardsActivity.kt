/*
 * Shows the gift-card screen: three pages (buy, sent, received) in a ViewPager fed by TabsAdapter,
 * opening on the tab named in the intent extra. If the app is not yet authorized, onCreate logs
 * into BelvoTo when a customer ID exists and loads data only after that succeeds. initializeData
 * subscribes the badge counter and asks the server whether gift cards are active, then shows
 * either the pager or a panel with a dial-the-salon link. The counter subscription's dispose
 * action is kept in counterRelease, replaced on each subscribe and run in onDestroy.
 */
package no.welralor.fixit.activity.giftcard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.belvoto.BelvoTo
import com.google.android.material.tabs.TabLayout

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.model.webservice.SiteRestClient
import no.welralor.fixit.model.webservice.handler.GetGCStatusResponseHandler
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.widget.BottomNavigationView

class GiftCardsActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key read in onCreate to pick the starting page; its value should be one of
         * the tab constants below.
         */
        val EXTRA_CURRENT_TAB = "no.welralor.fixit.activity.MainActivity.extraCurrentTab"
        val BUY_TAB = 0
        val SEND_TAB = 1
        val RECEIVED_TAB = 2

        /**
         * Stores the analytics label globally, starts the activity itself and returns the same
         * intent; CLEAR_TOP removes activities above an existing instance in the task, and
         * NEW_TASK lets this work from a non-activity context.
         */
        fun start(context: Context, tab: Int, analyticLabel: String = "Buy gift card from action card"): Intent {
            FixITCoreApplication.analyticLabel = analyticLabel
            val intent = Intent(context, GiftCardsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_CURRENT_TAB, tab)
            context.startActivity(intent)
            return intent
        }
    }

    lateinit var tabsAdapter: TabsAdapter
    internal val NUM_TABS = 3
    private var counterRelease: (() -> Unit)? = null

    override fun onDestroy() {
        // Ends the counter subscription so the observable stops touching this activity's views
        // after destruction.
        counterRelease?.invoke()
        counterRelease = null
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        println("sout $this")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_cards)

        val adapter = TabsAdapter(this, supportFragmentManager)
        findViewById<ViewPager>(R.id.pager).adapter = adapter

        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.pager))


        val tabStrip = findViewById<View>(R.id.tabs) as TabLayout
        val tabsCount = tabStrip.tabCount
        // Pull the first and last tab one pixel toward their neighbour
        for (i in 0 until tabsCount) {
            // Child 0 of the TabLayout is the strip holding the tab views, so index i selects the
            // i-th tab inside it.
            val tab = tabStrip.getChildAt(0) as ViewGroup
            val tabChildAt = tab.getChildAt(i)
            val margin = tabChildAt.layoutParams as ViewGroup.MarginLayoutParams
            when {
                i == 0 -> margin.setMargins(0, 0, -1, 0)
                // The fixed 2 matches the last tab only while there are three tabs; the middle tab
                // keeps its margins.
                i==2 -> margin.setMargins(-1, 0, 0, 0)
            }

            tabChildAt.requestLayout()
        }

        // Falls back to BUY_TAB (0) when the extra is absent.
        val tabIndex = intent.getIntExtra(EXTRA_CURRENT_TAB, 0)
        findViewById<ViewPager>(R.id.pager).setCurrentItem(tabIndex, false)

        // With a blank customer ID the login is skipped and initializeData never runs, so the
        // layout stays in its initial state.
        if (!FixITCoreApplication.isDCAuthorized) {
            val customerId = FixITCoreApplication.getCustomerID().trim()
            if (customerId.isNotEmpty()) {
                // initializeData runs only from the success callback; on failure the flag stays
                // false, so the next onCreate tries the login again.
                BelvoTo.loginBelvoTo(FixITCoreApplication.getRequestTicket(), FixITCoreApplication.getCustomerID(), FixITCoreApplication.getInstallationUUID(), {
                    FixITCoreApplication.isDCAuthorized = true
                    initializeData()
                }, {
                    FixITCoreApplication.isDCAuthorized = false
                    println("error auth gc")

                })
            }
        } else {
            initializeData()
        }

        findViewById<BottomNavigationView>(R.id.bottom).selectGiftcard()
        initToolbar(findViewById<Toolbar>(R.id.toolbar), this, false, true, false, false, "Gavekort", null, null)

        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.locText)?.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom).setAppCompatActivity(this)
    }

    private fun initializeData() {
        // The badge is subscribed before the status request, so the count shows whatever the
        // server replies.
        initCounter()
        SiteRestClient.getGCStatus(object : GetGCStatusResponseHandler() {
            override fun onSuccess(response: GetGCStatusResponseHandler.Response?) {
                super.onSuccess(response)
                response?.let {
                    // A null flag and a false flag both take the else branch and show the
                    // no-service panel.
                    if (it.GiftcardActive == true) {
                        findViewById<View>(R.id.noGcServiceView)?.visibility = View.GONE
                        findViewById<ViewPager>(R.id.pager)?.visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.tabContent)?.visibility = View.VISIBLE
                    }else{
                        val phone = FixITCoreApplication.currSite?.phone
                        // phone_pattern formats the site phone for display; the same raw value
                        // builds the dial URI below.
                        val noGcPhone = getString(R.string.phone_pattern, phone)
                        findViewById<TextView>(R.id.phoneTextView1)?.text = noGcPhone
                        findViewById<TextView>(R.id.middleTitle1).text = "${FixITCoreApplication.currSalonName} tilbyr p.t. ikke kjøp av digitale gavekort. Vennligst ta kontakt med salongen for kjøp av gavekort."
                        findViewById<View>(R.id.noGcServiceView)?.visibility = View.VISIBLE
                        findViewById<ViewPager>(R.id.pager)?.visibility = View.GONE
                        findViewById<FrameLayout>(R.id.tabContent)?.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.phoneHolder1)?.let {
                            it.setSafeClickListener {
                                // ACTION_DIAL opens the dialer with the number filled in without
                                // placing the call, so no call permission is needed.
                                val i = Intent(Intent.ACTION_DIAL)
                                i.data = Uri.parse("tel:" + phone)
                                startActivity(i)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun initCounter() {
        val sub = FixITCoreApplication.currentSalonCardsCounter.observable
                .subscribe {
                    findViewById<TextView>(R.id.gcTabBadge).visibility = View.GONE
                    if (it > 0) {
                        findViewById<TextView>(R.id.gcTabBadge).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.gcTabBadge).text = it.toString()
                    }
                }
        // Releases any earlier subscription before storing the new one, so repeated calls leave a
        // single active subscriber.
        counterRelease?.invoke()
        counterRelease = { sub.dispose() }
    }
}
