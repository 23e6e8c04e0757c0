/*
 * Drives the home screen. onCreate sends analytics, inflates the layout, and hooks the app bar so
 * the toolbar copies of the customer image, salon title and change-salon icon appear only when the
 * bar is collapsed; it then handles any push payload in the launch intent. Every onResume calls
 * refreshData, which parses the clipboard, authorizes with BelvoTo or loads the card counters, may
 * divert to registration, and otherwise loads the customer, the sites and push registration. The
 * init methods fill the about, news, visits, action and recently-bought sections from network
 * callbacks. Counters land in FixITCoreApplication's badge lists and in commonCounter, which the
 * app bar listener reads for the toolbar badge.
 */
package no.welralor.fixit.activity

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.android.volley.VolleyError
import com.belvoto.BelvoTo
import com.belvoto.data.model.MerchCounter
import com.belvoto.utils.ViewUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider
import com.google.android.gms.analytics.HitBuilders
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Picasso
import com.viewpagerindicator.CirclePageIndicator

import cz.intik.overflowindicator.SimpleSnapHelper

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_main_new.*

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.appointment.AppointmentListActivity
import no.welralor.fixit.activity.booking.AbstractBookingActivity
import no.welralor.fixit.activity.booking.BookingMenuActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.bookingnew.widgets.ILoaderUI
import no.welralor.fixit.activity.employee.EmployeePagerActivity
import no.welralor.fixit.activity.more.OpenHoursActivity
import no.welralor.fixit.activity.more.SiteMoreInfoActivity
import no.welralor.fixit.activity.product.ProductMainActivity
import no.welralor.fixit.activity.profile.ProfileChainActivity
import no.welralor.fixit.activity.profile.ProfileMenuActivity
import no.welralor.fixit.activity.register.RegisterChainActivity
import no.welralor.fixit.activity.register.RegisterConfirmationActivity
import no.welralor.fixit.activity.verification.VerificationConfirmationActivity
import no.welralor.fixit.activity.verification.VerificationIntroActivity
import no.welralor.fixit.gcm.FirebaseMessagingService
import no.welralor.fixit.listener.AppBarStateChangeListener
import no.welralor.fixit.model.GsonSingleton
import no.welralor.fixit.model.vo.Chain
import no.welralor.fixit.model.vo.Customer
import no.welralor.fixit.model.vo.Employee
import no.welralor.fixit.model.vo.News
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.model.webservice.ChainRestClient
import no.welralor.fixit.model.webservice.CustomerRestClient
import no.welralor.fixit.model.webservice.NewsRestClient
import no.welralor.fixit.model.webservice.SiteRestClient
import no.welralor.fixit.model.webservice.VerificationRestClient
import no.welralor.fixit.model.webservice.handler.GetChainByChainIdResponseHandler
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler
import no.welralor.fixit.model.webservice.handler.GetCustomersByMobileInChainResponseHandler
import no.welralor.fixit.model.webservice.handler.GetNewsResponseHandler
import no.welralor.fixit.model.webservice.handler.RegisterMobileResponseHandler
import no.welralor.fixit.model.webservice.handler.SalonsResponseHandler
import no.welralor.fixit.modelnew.Action
import no.welralor.fixit.modelnew.GiftcardNotification
import no.welralor.fixit.modelnew.RecentlyBought
import no.welralor.fixit.modelnew.response.ActionResponse
import no.welralor.fixit.modelnew.response.RecentlyBoughtResponse
import no.welralor.fixit.network.Network
import no.welralor.fixit.util.AboutWorkersFeedAdapter
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.ActionFeedAdapter
import no.welralor.fixit.util.ContextUtils
import no.welralor.fixit.util.CustomOverflowPagerIndicator
import no.welralor.fixit.util.DialogUtil
import no.welralor.fixit.util.NewsFeedAdapter
import no.welralor.fixit.util.OtherSitesFeedAdapter
import no.welralor.fixit.util.RecentlyBoughtAdapter
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.isEmailValid
import no.welralor.fixit.util.isShow
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.widget.BottomNavigationView
import no.welralor.fixit.widget.NewGiftcardDialog

/**
 * Landing page after app launch.
 */
class MainActivity : AppCompatActivity(), ILoaderUI {
    private var mCustomerImageView: ImageView? = null
    /**
     * The toolbar copies are dereferenced with !! inside the app bar listener, so they must be
     * assigned before the bar reports its first state change; onCreate assigns them right after it
     * registers the listener.
     */
    private var mCustomerToolbarImageView: ImageView? = null
    private var mAppBar: AppBarLayout? = null
    /**
     * Public view references filled by findViewById in onCreate; they stay null until
     * setContentView has run.
     */
    var mBackgroundToolbarImageView: ImageView? = null
    var mSalonTitle: TextView? = null
    var mSalonToolbarTitle: TextView? = null
    var mChangeSalonImageView: ImageView? = null
    var mChangeSalonToolbarImageView: ImageView? = null
    var mSalonLogoImageView: ImageView? = null
    var mFavoriteSite: Site? = null
    /**
     * Customer last loaded by initVisitsFeed. refreshData keeps its loaded customer in
     * FixITCoreApplication instead of this field.
     */
    private var customer: Customer? = null
    /**
     * The chosen site ID as a string. initVisitsFeed sets it from favouriteSiteID, or to "" when
     * that is null, and initRecentlyBoughtFeed reads it. Being lateinit, it throws
     * UninitializedPropertyAccessException if read before its first assignment.
     */
    lateinit var favoriteSite: String
    /**
     * Becomes true once the page indicator and snap helper are attached to the action feed list,
     * so later setUpActionViews calls only swap the adapter and do not attach them again.
     */
    private var flingListenerSet = false

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The exit hint shown by the first back press, kept so the second press can cancel it before
     * leaving.
     */
    private var toast: Toast? = null
    /**
     * Passed to the bottom navigation by initBottomNavigation. Nothing in this class writes it, so
     * it is false until it is assigned from outside.
     */
    internal var hasSalons: Boolean = false

    /**
     * Time in milliseconds of the back press that last showed the exit hint. The initial 0 means
     * the first press always shows the hint.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Sum of the chain-level gift card counts from the latest successful getCounters response,
     * reset to 0 on each such response. The app bar listener shows the toolbar change-salon badge
     * only while this is above 0.
     */
    private var commonCounter: Int = 0

    internal var siteId: String? = null
    internal var employeeId: String? = null
    /**
     * Read from the registration-confirmed extra of the launching intent or of a new intent. Only
     * onNewIntent also counts a completed registration when it is true.
     */
    private var justFinishedRegistration = false

    /**
     * Class name taken from the extraStartActivityClassName extra when the intent's message type
     * matches none of the push types. It is lateinit, so it stays unset unless such an intent
     * carried that extra.
     */
    lateinit var autostartProfileMenuListItemWithClassName: String

    companion object {

        /**
         * Intent extra keys read in the fallback branch of processPushFromIntent. Each key is
         * prefixed with this class's full name so it does not clash with other extras.
         */
        val extraCurrentTab = "no.welralor.fixit.activity.MainActivity.extraCurrentTab"
        val extraStartActivityClassName =
            "no.welralor.fixit.activity.MainActivity.extraStartActivityClassName"

        val tabProfile = "profile"

        /**
         * Starts this activity as the root of a fresh task, because NEW_TASK together with
         * CLEAR_TASK drops every activity already in that task. The same Intent is returned after
         * startActivity has been called with it.
         */
        fun start(context: Context): Intent {
            val i = Intent(context, MainActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(i)
            return i
        }
    }

    /**
     * Shows and hides the shared loader overlay for ILoaderUI callers. The lookup returns null
     * when the layout has no loaderView or setContentView has not run yet, and then nothing
     * happens.
     */
    override fun showLoader() {
        val loaderView = findViewById<View>(R.id.loaderView)
        if (loaderView != null) {
            loaderView.visibility = View.VISIBLE
        }
    }

    override fun hideLoader() {
        val loaderView = findViewById<View>(R.id.loaderView)
        if (loaderView != null) {
            loaderView.visibility = View.GONE
        }
    }

    /**
     * The order matters: analytics first, then the layout, then the views and the app bar
     * listener, and only then is the intent read. processPushFromIntent may open dialogs or scroll
     * views of this layout, so the layout must already be set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = Firebase.analytics

        // The analytics and tracker calls sit in a try block, so a failure there is logged and
        // does not stop the screen from being set up.
        try {
            analytics.send(ActionAnalyticType.registration_home_view_load, null, null)
            // The chain ID is sent as custom dimension 1 on the screen view hit.
            FixITCoreApplication.getApp().getTracker().send(
                HitBuilders.ScreenViewBuilder().setCustomDimension(
                    1, FixITCoreApplication.getChainID().toString()
                ).build()
            )
            ContextUtils.getActivity(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This must come before every findViewById call and synthetic view access below, which
        // return null or throw until the layout is set.
        setContentView(R.layout.activity_main_new)

        val bottomNavigation: BottomNavigationView = findViewById(R.id.bottom_navigation)
        bottomNavigation.setAppCompatActivity(this)

        mAppBar = findViewById(R.id.app_bar)
        // The listener is registered before the toolbar views are looked up. Its callback runs
        // only later, when the bar reports a state.
        mAppBar!!.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout,
                newState: State
            ) {
                // The collapsed state shows the toolbar copies. The change-salon icon appears only
                // when FixITCoreApplication.shouldShowSalonChange is true, and its badge only when
                // commonCounter is above 0: a count of 3 shows the badge and 0 hides it.
                if (newState == State.COLLAPSED) {
                    mCustomerToolbarImageView!!.visibility = View.VISIBLE
                    mSalonToolbarTitle!!.visibility = View.VISIBLE
                    if (FixITCoreApplication.shouldShowSalonChange) {
                        mChangeSalonToolbarImageView!!.visibility = View.VISIBLE
                        if (commonCounter > 0 ) {
                            findViewById<TextView>(R.id.change_salon_badge_toolbar).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.change_salon_badge_toolbar).visibility = View.GONE
                        }
                    } else {
                        mChangeSalonToolbarImageView!!.visibility = View.GONE
                        findViewById<TextView>(R.id.change_salon_badge_toolbar).visibility = View.GONE
                    }
                } else if (newState == State.IDLE) {
                    mCustomerToolbarImageView!!.visibility = View.GONE
                    mSalonToolbarTitle!!.visibility = View.GONE
                    mChangeSalonToolbarImageView!!.visibility = View.GONE
                    findViewById<TextView>(R.id.change_salon_badge_toolbar).visibility = View.GONE
                } else {
                    mCustomerToolbarImageView!!.visibility = View.GONE
                    mSalonToolbarTitle!!.visibility = View.GONE
                    mChangeSalonToolbarImageView!!.visibility = View.GONE
                    findViewById<TextView>(R.id.change_salon_badge_toolbar).visibility = View.GONE
                }
            }
        })

        mBackgroundToolbarImageView = findViewById(R.id.background_image)

        mCustomerImageView = findViewById(R.id.customer_image_view)
        mCustomerToolbarImageView = findViewById(R.id.customer_image_view_toolbar)
        mSalonTitle = findViewById(R.id.salon_title_text_view)
        mSalonToolbarTitle = findViewById(R.id.salon_title_text_view_toolbar)
        mChangeSalonImageView = findViewById(R.id.change_salon_image_view)
        mChangeSalonToolbarImageView = findViewById(R.id.change_salon_image_view_toolbar)
        mSalonLogoImageView = findViewById(R.id.salon_logo_image_view)

        // In onCreate the registration flag is only stored; the completed-registration count is
        // incremented only in onNewIntent.
        justFinishedRegistration = getIntent().getBooleanExtra(RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED, false)

        // Exceptions raised here, such as a non-numeric MessageType or ChainId extra failing
        // toInt, are logged so the activity still opens.
        try {
            processPushFromIntent(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The flag is cleared before the delay is posted, and the dialog appears 3000 ms later.
        // showOneTimeDialog checks isFinishing and isDestroyed because the activity may be gone by
        // then.
        if (FixITCoreApplication.isShowTutorial()) {
            FixITCoreApplication.setShowTutorial(false)
            // Handler() without arguments binds to the calling thread's looper, here the main
            // thread, so the dialog is built on the UI thread.
            Handler().postDelayed({
                showOneTimeDialog()
            }, 3000)

        }

        // Hands this activity, as an ILoaderUI, to BookingFlowNavigator.
        BookingFlowNavigator.bindLoaderView(this)
    }

    /**
     * One tutorial page, stored as resource IDs: a string for the title, a string for the text and
     * a drawable for the image. Each defaults to 0.
     */
    class TutorPagerItem(@JvmField var title: Int = 0, @JvmField var text: Int = 0, @JvmField var image: Int = 0)

    /**
     * Shows the four-page tutorial in a dialog. The circle indicator follows the pager, and the
     * close button's listener receives the dialog through a Ref holder.
     */
    fun showOneTimeDialog() {
        if (isFinishing || isDestroyed) return
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.tutorial_dialog, null)
        builder.setView(dialogView);

        val pager = dialogView.findViewById<ViewPager>(R.id.tutorialPager)
        val indicator = dialogView.findViewById<CirclePageIndicator>(R.id.pager_indicator1)
        val closeButton = dialogView.findViewById<ImageButton>(R.id.button_close_intro)

        val data = ArrayList<TutorPagerItem>()
        data.add(TutorPagerItem(R.string.tutorial_title1, R.string.tutorial_text1, R.drawable.tutorial_android_1))
        data.add(TutorPagerItem(R.string.tutorial_title2, R.string.tutorial_text2, R.drawable.tutorial_android_2))
        data.add(TutorPagerItem(R.string.tutorial_title3, R.string.tutorial_text3, R.drawable.tutorial_android_3))
        data.add(TutorPagerItem(R.string.tutorial_title4, R.string.tutorial_text4, R.drawable.tutorial_android_4))
        pager.adapter = AbstractIntroActivity.TutorPagerAdapter(this, data)
        /**
         * With clipChildren off, pages may draw outside the pager's bounds.
         */
        pager.clipChildren = false
        indicator.setViewPager(pager)
        var oneTimeDialog: AlertDialog? = null
        oneTimeDialog = builder?.create()
        oneTimeDialog?.show()

        /**
         * The dialog is wrapped in the Ref.ObjectRef after create() and show(), so the holder
         * already points at the dialog on screen when the listener is built.
         */
        closeButton.setSafeClickListener(OneTimeDialogClickListener(Ref.ObjectRef<AlertDialog>().apply { element = oneTimeDialog }))

    }

    /**
     * Runs at the start of each refreshData call. The parser's giftcardHash, which refreshData
     * reads right after, holds whatever state this parse left behind.
     */
    private fun checkGcDialog() {
        try {
            // The URL is marked valid before parsing and invalid if anything throws. An empty
            // clipboard makes clipText null, and toString() then passes "null" to the parser.
            FixITCoreApplication.urlDataParser.urlValid = true

            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Each ?. yields null when there is no clip or its first item has no text.
            val clipText = clipboard.primaryClip?.getItemAt(0)?.text

            FixITCoreApplication.urlDataParser.parseUrl(clipText.toString())
        } catch (ex: Exception) {
            ex.printStackTrace()
            FixITCoreApplication.urlDataParser?.urlValid = false
        }
    }

    /**
     * Called when this instance receives a new intent instead of being recreated. Values are read
     * from the intent argument, because getIntent() still returns the original intent here.
     */
    override fun onNewIntent(intent: Intent) {

        Log.i("fixit", "MainActivity.onNewIntent")

        super.onNewIntent(intent)

        justFinishedRegistration = intent.getBooleanExtra(RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED, false)

        // One completed registration is counted for each intent that carries the confirmed flag.
        if (justFinishedRegistration) {
            FixITCoreApplication.incrementCompletedRegistrations()
        }

        //Check if activity is started by a push notification
        try {
            processPushFromIntent(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Data is refreshed every time the screen comes back, and the loader overlay is hidden each
     * time.
     */
    public override fun onResume() {
        super.onResume()

        refreshData()

        hideLoader()

    }

    /**
     * On each resume it runs, in order: the clipboard gift card check, BelvoTo authorization or
     * the counter fetch, a possible diversion into registration (which returns early), then the
     * customer request and push registration. The customer and site requests are asynchronous, so
     * the method returns before their handlers run.
     */
    fun refreshData() {

        checkGcDialog()

        Log.i("fixit", "MainActivity.onResume")

        val task = FirebaseMessaging.getInstance().getToken()
        Log.e(this.javaClass.getSimpleName(), "Token: $task")

        // If already authorized, counters are fetched at once. If authCount is 0, it is set to 1
        // and login starts immediately; success sets the authorized flag, resets authCount to 0
        // and fetches counters, while failure goes to DcAuthReset. Any other authCount retries
        // after 10000 ms with AuthSuccessAction and DcAuthDenied. A blank customer ID skips login
        // on both paths.
        if (FixITCoreApplication.isDCAuthorized) {
            getCounters()
        } else {
            if (FixITCoreApplication.authCount == 0) {

                FixITCoreApplication.authCount = 1

                if (FixITCoreApplication.getCustomerID().trim().isNotEmpty()) {
                    BelvoTo.loginBelvoTo(
                        FixITCoreApplication.getRequestTicket(),
                        FixITCoreApplication.getCustomerID().trim(),
                        FixITCoreApplication.getInstallationUUID(),
                        {
                            FixITCoreApplication.isDCAuthorized = true
                            FixITCoreApplication.authCount = 0
                            getCounters()
                        },
                        DcAuthReset
                    )

                }
            } else {
                Handler().postDelayed({
                    if (FixITCoreApplication.getCustomerID().trim().isNotEmpty()) {
                        BelvoTo.loginBelvoTo(
                            FixITCoreApplication.getRequestTicket(),
                            FixITCoreApplication.getCustomerID().trim(),
                            FixITCoreApplication.getInstallationUUID(),
                            AuthSuccessAction(this),
                            DcAuthDenied
                        )

                    }
                }, 10000)

            }

        }

        // The set of gift card hashes already handled. It is read from FixITCoreApplication and
        // written back through setGiftcardHashes after a new hash is added.
        var giftCardHashes = FixITCoreApplication.getGiftcardHashes()

        var giftCardHashe = FixITCoreApplication.urlDataParser.giftcardHash

        // Each gift card hash is acted on once. For a user who is not registered yet it is saved to
        // the stored set before registration (this one alone) starts, so the next onResume, which
        // parses the clipboard again, finds it already present and skips it. A registered customer
        // is offered the gift card by RefreshSitesHandler once the sites are back.
        if (giftCardHashe != null && !FixITCoreApplication.isRegistered()) {
            if (!giftCardHashes.contains(giftCardHashe)) {
                giftCardHashes.add(giftCardHashe)

                FixITCoreApplication.setGiftcardHashes(giftCardHashes)

                // With a network, SMS registration starts and the method returns, skipping the
                // customer load. Without one, the no-internet dialog is shown and the method goes
                // on to the checks below.
                if (FixITCoreApplication.getCustomerID() != null) {
                    if (isInternetOn()) {
                        VerificationIntroActivity.startRegistrationFromSms(this)
                        return
                    } else {
                        showNoInternetDialog()
                    }
                }
            }
        }

        // When VerificationIntroActivity.startRegistration returns true, the method stops here.
        // Only otherwise are the customer loaded and push registration attempted.
        if (VerificationIntroActivity.startRegistration(this)) {
            return
        } else {
            // On success the customer becomes the current one. A non-empty email that fails
            // isEmailValid is set to null, so the next check treats it as missing: "abc" becomes
            // null and showAddEmail runs. Sites are then fetched with the loaded customer whatever
            // that check decided.
            CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(), object : GetCustomerResponseHandler() {
                override fun onSuccess(customer: Customer) {
                    FixITCoreApplication.setCurrCustomer(customer)

                    if (!FixITCoreApplication.currCustomer.email.isNullOrEmpty() && !FixITCoreApplication.currCustomer.email.isEmailValid())
                        FixITCoreApplication.currCustomer.email = null

                    if (FixITCoreApplication.currCustomer.email.isNullOrEmpty() || FixITCoreApplication.currCustomer.getFirstName()
                            .isNullOrEmpty() || FixITCoreApplication.currCustomer.getLastName().isNullOrEmpty()) {
                        showAddEmail()
                    }

                    SiteRestClient.getSites(RefreshSitesHandler(this@MainActivity, customer))
                }

                // The HTTP status is null when the error has no network response.
                // checkAdditionalyFavSite treats null like any status other than 404 or 503.
                override fun onErrorResponse(error: VolleyError?) {
                    super.onErrorResponse(error)
                    checkAdditionalyFavSite(error?.networkResponse?.statusCode)
                }
            })

            // Runs right after the customer request is queued, without waiting for its result.
            registerMobile()
        }



    }
    /**
     * Built from the shared no_data_dialog layout with fixed Norwegian text. isShow(this) gates
     * only show(); the retry listener is attached either way, with the dialog in a Ref holder.
     */
    private fun showNoInternetDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.no_data_dialog, null)
        builder.setView(dialogView)
        val description = dialogView.findViewById<TextView>(R.id.description)
        val btn = dialogView.findViewById<Button>(R.id.actionBtn)

        description.text = " Internett ser ut til å være frakoblet. Koble til WiFi eller slå på mobildata for å bruke Fixit-appen."
        btn.text = "Prøv igjen"
        var oneTimeDialog: AlertDialog? = null
        oneTimeDialog = builder?.create()
        oneTimeDialog?.setOnCancelListener(DialogInterface.OnCancelListener { println("dialog canceled") })
        oneTimeDialog?.setTitle("Ingen internett-tilkobling")
        if (isShow(this)) {
            oneTimeDialog?.show()
        }

        btn.setSafeClickListener(NoInternetRetryClickListener(Ref.ObjectRef<AlertDialog>().apply { element = oneTimeDialog }, this))
    }

    /**
     * Returns true when ConnectivityManager reports an active network. If the service cannot be
     * cast, as? yields null and the result is false.
     */
    fun isInternetOn(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val network = connectivityManager?.activeNetwork
        return network != null
    }

    /**
     * Shows at most one dialog, checked in this order. No active network shows the no-internet
     * dialog. Status 404 or 503 shows a non-cancelable service-unavailable dialog whose button
     * goes to FacebookProfileClickListener. Otherwise, if there is no current site or its site ID
     * is 0, a non-cancelable choose-salon dialog leads to ProfileChainClickListener. With a
     * network, status 500 and a current site with ID 12, nothing is shown.
     */
    fun checkAdditionalyFavSite(statusCode: Int?) {
        if (!isInternetOn()) {
            showNoInternetDialog()
            return
        }
        if (statusCode == 404 || statusCode == 503) {
            val builder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.no_data_dialog, null)
            builder.setView(dialogView)
            val description = dialogView.findViewById<TextView>(R.id.description)
            val btn = dialogView.findViewById<Button>(R.id.actionBtn)

            description.text =
                "Fixit Timebestilling er for øyeblikket ikke tilgjengelig. Vi beklager ulempene dette fører til og ber deg prøve på nytt senere."
            btn.text = "Mer info på Fixit sin Facebook-side"
            var oneTimeDialog: AlertDialog? = null
            oneTimeDialog = builder?.create()
            oneTimeDialog?.setOnCancelListener(DialogInterface.OnCancelListener { println("dialog canceled") })
            oneTimeDialog?.setTitle("Beklager, noe er galt på vår side")


            if (isShow(this)) {
                oneTimeDialog?.show()
            }
            // These are set after show() and still apply to the showing dialog, so neither the
            // back key nor an outside tap closes it.
            oneTimeDialog?.setCancelable(false)
            oneTimeDialog?.setCanceledOnTouchOutside(false)

            btn.setSafeClickListener(FacebookProfileClickListener(Ref.ObjectRef<AlertDialog?>().apply { element = oneTimeDialog }, this))

            return
        }

        // The null check comes first so getSiteIdInt is never called on a missing site.
        if (FixITCoreApplication.currSite == null || FixITCoreApplication.currSite.getSiteIdInt() == 0) {
            val builder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.no_data_dialog, null)
            builder.setView(dialogView);
            val description = dialogView.findViewById<TextView>(R.id.description)
            val btn = dialogView.findViewById<Button>(R.id.actionBtn)

            description.text =
                "Vennligst gå til Mine salonger og velg en salong fra listen eller legg til ny."
            btn.text = "Gå til Mine salonger"
            var oneTimeDialog: AlertDialog? = null
            oneTimeDialog = builder?.create()
            oneTimeDialog?.setOnCancelListener(DialogInterface.OnCancelListener { println("dialog canceled") })
            oneTimeDialog?.setTitle("Velg salong")
            if (isShow(this)) {
                oneTimeDialog?.show()
            }

            oneTimeDialog?.setCancelable(false)
            oneTimeDialog?.setCanceledOnTouchOutside(false)

            btn.setSafeClickListener(ProfileChainClickListener(Ref.ObjectRef<AlertDialog?>().apply { element = oneTimeDialog }, this))
        }
    }

    /**
     * Asks the user to complete their profile. Unlike the two dialogs in checkAdditionalyFavSite,
     * this one stays cancelable; its button is handled by AddEmailClickListener.
     */
    fun showAddEmail() {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.no_data_dialog, null)
        builder.setView(dialogView)
        val description = dialogView.findViewById<TextView>(R.id.description)
        val btn = dialogView.findViewById<Button>(R.id.actionBtn)

        description.text =
            "Din profil mangler nødvendige opplysninger som du må registrere for å bruke Fixit-appen videre."
        btn.text = "Rediger profil"
        var oneTimeDialog: AlertDialog? = null
        oneTimeDialog = builder?.create()
        oneTimeDialog?.setOnCancelListener(DialogInterface.OnCancelListener { println("dialog canceled") })
        oneTimeDialog?.setTitle("Rediger profilen din")
        if (isShow(this)) {
            oneTimeDialog?.show()
        }
        btn.setSafeClickListener(AddEmailClickListener(Ref.ObjectRef<AlertDialog>().apply { element = oneTimeDialog }, this))
    }


    /**
     * Fills the about section for the given site. The other-sites title and list are shown or
     * hidden first, so they update even when site is null and the rest is skipped. Then the logo,
     * the description with its expand toggle, the employees, the phone number, today's opening
     * hours and the contact taps are set up.
     */
    internal fun initAbout(site: Site?, otherSites: java.util.ArrayList<Site>) {
        if (otherSites.isNullOrEmpty()) {
            anotherSitesTv.visibility = View.GONE
            anotherSitesFeed.visibility = View.GONE
        } else {
            anotherSitesTv.visibility = View.VISIBLE
            anotherSitesFeed.visibility = View.VISIBLE
        }

        if (site == null) return
        val url = site?.getImageUrl()
        if (url != null) {
            Picasso.get().load(site.getImageUrl()).into(logoAboutIv)
        } else {
            logoAboutIv.setImageBitmap(null)
        }
        aboutCompanyTv.text = site.getDescription()
        // If the description is at 3 lines it expands to 20 and the button hides. Tapping the text
        // later collapses it to 3 and brings the button back.
        moreAboutBtn.setSafeClickListener {
            if (aboutCompanyTv.maxLines == 3) {
                aboutCompanyTv.maxLines = 20
                moreAboutBtn.visibility = View.GONE
            } else {
                aboutCompanyTv.maxLines = 3
            }

        }
        aboutCompanyTv.setSafeClickListener {
            aboutCompanyTv.maxLines = 3
            moreAboutBtn.visibility = View.VISIBLE
        }
        aboutWorkersFeed.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Tapping an employee logs analytics with the employee ID and opens EmployeePagerActivity
        // at that position, with the whole list and this activity's title.
        aboutWorkersFeed.adapter = AboutWorkersFeedAdapter(site.employees,
            object : AboutWorkersFeedAdapter.ItemClickListener {
                override fun onItemEmployeeClick(
                    list: ArrayList<Employee>,
                    current: Employee,
                    position: Int
                ) {
                    analytics.send(ActionAnalyticType.booking_home_employee_bookAppointment, null, current.employeeID)
                    val intent = Intent(this@MainActivity, EmployeePagerActivity::class.java)
                    intent.putExtra(EmployeePagerActivity.EXTRA_SELECTED_POSITION, position);
                    intent.putParcelableArrayListExtra(EmployeePagerActivity.EXTRA_EMPLOYEES, list);
                    intent.putExtra(EmployeePagerActivity.EXTRA_TITLE, getTitle());
                    startActivity(intent)
                }
            })
        phoneTextView.text = getString(R.string.phone_pattern, site.getPhone())
        contactsHolder.visibility = View.VISIBLE

        // Becomes true once an opening-hours entry covers today; this decides between the hours
        // text and the fixed fallback text below.
        var hour = false

        val calD = Calendar.getInstance()

        var mDayInt = calD.get(Calendar.DAY_OF_WEEK)

        // Calendar counts Sunday as 1; map the days to Monday = 1 ... Sunday = 7
        when (mDayInt) {
            Calendar.SUNDAY -> {
                mDayInt = 7
            }
            else -> {
                mDayInt -= 1
            }
        }

        // Only the first entry whose days include today is used; the labeled break stops the loop
        // there.
        opening@ for (openingHour in site.openingHours) {

            val j = openingHour.days.firstOrNull {
                it == mDayInt
            }

            if (j != null) {
                val fromTime = openingHour.fromTime
                val toTime = openingHour.toTime

                val now = Calendar.getInstance()
                // Formatting now as HH:mm and parsing it back drops the date and seconds, so now,
                // from and to all fall on the same default date and compare by time of day only.
                // With hours 09:00 to 17:00, 12:30 gives the open text, while exactly 09:00 is not
                // after the start and gives the closed text.
                now.time = SimpleDateFormat("HH:mm").parse(SimpleDateFormat("HH:mm").format(Calendar.getInstance().time))
                val fromTimeCal = Calendar.getInstance()
                fromTimeCal.time = SimpleDateFormat("HH:mm").parse(fromTime)
                val toTimeCal = Calendar.getInstance()
                toTimeCal.time = SimpleDateFormat("HH:mm").parse(toTime)
                hour = true

                if (now.time.after(fromTimeCal.time) && now.time.before(toTimeCal.time)) {
                    workingHoursTextView.text =
                        "Åpen nå\n" + getString(R.string.working_hours_pattern, fromTime, toTime)
                } else {
                    workingHoursTextView.text =
                        "Stengt nå\n" + getString(R.string.working_hours_pattern, fromTime, toTime)
                }
                break@opening
            }
        }
        // Both branches make the hours row visible; only the text differs.
        if (!hour) {
            workingHoursTextView.text = "Etter avtale"
            timeHolder.visibility = View.VISIBLE
        } else timeHolder.visibility = View.VISIBLE

        // Each contact row gets its own listener object, carrying the site data it needs and this
        // activity.
        phoneHolder.setSafeClickListener(DialPhoneClickListener(site.getPhone(), this))

        locationHolder.setSafeClickListener(ShowSiteOnMapClickListener(site, this))

        timeHolder.setSafeClickListener {
            OpenHoursActivity.start(this@MainActivity, site.name, site.openingHours)
        }
        facebookHolder.setSafeClickListener(OpenSiteFacebookClickListener(site, this))

        // A tap reported through onItemSiteMoreClick logs analytics, stores the salon name in
        // FixITCoreApplication and opens booking for that salon. onItemSiteBookClick opens
        // SiteMoreInfoActivity instead. Both use !! on current, so the adapter must pass a
        // non-null site.
        anotherSitesFeed.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        anotherSitesFeed.adapter = OtherSitesFeedAdapter(otherSites,
            object : OtherSitesFeedAdapter.ItemClickListener {
                override fun onItemSiteMoreClick(list: java.util.ArrayList<Site>?, current: Site?, position: Int) {
                    analytics.send(ActionAnalyticType.booking_home_departments_bookAppointment, objectId = "Book in other salon")
                    FixITCoreApplication.currSalonName = current!!.name
                    BookingFlowNavigator.openOtherSalon(this@MainActivity, current)
                }

                override fun onItemSiteBookClick(
                    list: java.util.ArrayList<Site>?,
                    current: Site?,
                    position: Int
                ) {
                    SiteMoreInfoActivity.start(this@MainActivity, current!!)
                }
            })
    }


    /**
     * Requests the first page (0) of news. The holder is hidden when the list is null or empty,
     * and no view is touched once the activity is finishing.
     */
    internal fun initNewsFeed() {
        NewsRestClient.getNews(0,
            object : GetNewsResponseHandler() {
                override fun onSuccess(res: java.util.ArrayList<News>) {
                    if (isFinishing) return

                    // hide news feed(if there is nos news)
                    newsFeedHolder?.visibility = if (res.isNullOrEmpty()) View.GONE else View.VISIBLE

                    newsFeed?.layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
                    newsFeed?.adapter = NewsFeedAdapter(res, NewsItemClickListener(this@MainActivity))
                }

                override fun onFailure(t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    /**
     * Rebuilds the gift card counters. Merchant IDs have the form chain_site, and a site part of
     * "0" marks a chain-level entry. The badge lists are emptied first, the request runs on the IO
     * scheduler and the result is handled on the main thread. Errors are only logged, which leaves
     * the badge lists empty.
     */
    fun getCounters() {
        FixITCoreApplication.salonsBage = ArrayList<MerchCounter>()
        FixITCoreApplication.chainsBadge = ArrayList<MerchCounter>()

            BelvoTo.userApi.getCounters()
                .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        val badge = findViewById<BottomNavigationView>(R.id.bottom_navigation).findViewById<TextView>(R.id.gcBadge)
                        val banner = findViewById<RelativeLayout>(R.id.banneGC)
                        // Both views are hidden first and shown again only when a counter below
                        // matches the current salon or chain.
                        badge.visibility = View.GONE
                        banner.visibility = View.GONE

                        val myCounters = response.body() ?: arrayListOf()


                        // Chain-level entries become a MerchCounter holding just the chain part:
                        // "12_0" with 4 cards gives ("12", 4).
                        val chains = myCounters.filter {
                            it.merchantId?.substringAfter('_') == "0"
                        }.map {
                            MerchCounter(
                                it.merchantId?.substringBefore("_"),
                                it.cardsCount
                            )
                        }
                        FixITCoreApplication.chainsBadge = chains
                        // The current salon's merchant ID: chain 12 with favourite site 34 gives
                        // "12_34".
                        val currSalonIDStr = FixITCoreApplication.getChainID()
                            .toString() + "_" + FixITCoreApplication.favouriteSiteIDInt
                            .toString()

                        // Reset so the value stays 0 when no counter below matches.
                        FixITCoreApplication.currentSalonCardsCounter.setValue(0)

                        // An exact match for the current salon sets the counter, badge and banner.
                        // Any other entry whose site part is not "0" is kept as a salon badge.
                        // When it also splits into two parts, a GiftcardNotification for that
                        // chain and site is added: "12_56" gives (12, 56). A null merchant ID also
                        // lands in the salon list, since null is not "0", but the split check
                        // skips it.
                        for (counter in myCounters) {
                            if (counter.merchantId == currSalonIDStr) {
                                FixITCoreApplication.currentSalonCardsCounter
                                    .setValue(counter.cardsCount)
                                badge.setText(counter.cardsCount.toString())
                                badge.visibility = View.VISIBLE
                                banner.visibility = View.VISIBLE
                                banner.setSafeClickListener {
                                    BuyGiftCardClickListenerOne(this@MainActivity)(it)
                                }
                            } else if (counter.merchantId?.substringAfter('_') != "0") {
                                FixITCoreApplication.salonsBage.add(counter)

                                val str = counter.merchantId?.split("_")
                                if (str != null && str.size > 1) {
                                    FixITCoreApplication.addGiftcardNotification(
                                        GiftcardNotification(
                                            str[0].toInt(), str[1].toInt(), false
                                        )
                                    )
                                }
                            }
                        }
                        // Chain counts are summed into commonCounter. A chain equal to the current
                        // chain also sets the counter, badge and banner, overriding any salon
                        // match above. Each chain is then fetched and added to myChains from its
                        // own callback, so myChains fills after this handler returns. Entries
                        // without an ID are counted but not fetched.
                        commonCounter = 0
                        FixITCoreApplication.myChains = java.util.ArrayList<Chain>()
                        FixITCoreApplication.chainsBadge.forEach {
                            commonCounter += it.cardsCount
                            if (it.merchantId?.toInt() == FixITCoreApplication.getChainID()) {
                                FixITCoreApplication.currentSalonCardsCounter
                                    .setValue(it.cardsCount)
                                badge.setText(it.cardsCount.toString())
                                badge.visibility = View.VISIBLE
                                banner.visibility = View.VISIBLE
                                banner.setSafeClickListener {
                                    BuyGiftCardClickListenerTwo(this@MainActivity)(it)
                                }
                            }
                            val merchantId = it.merchantId ?: return@forEach

                            ChainRestClient.getChainByChainID(
                                merchantId.toInt(),
                                object : GetChainByChainIdResponseHandler() {
                                    override fun onSuccess(chain: Chain) {
                                        super.onSuccess(chain)
                                        FixITCoreApplication.myChains.add(chain)
                                    }
                                })
                        }

                        // Salon-level counts are summed, and addToMySalons is called for each site
                        // ID. Sites are refreshed through CountersSitesHandler only when at least
                        // one salon counter exists.
                        var siteCounter = 0
                        FixITCoreApplication.salonsBage.forEach {

                            siteCounter += it.cardsCount

                            val str = it.merchantId?.split("_")
                            if (str != null && str.size > 1) {
                                val siteId = str[1].toInt()
                                SiteRestClient.addToMySalons(
                                    siteId,
                                    object : SalonsResponseHandler() {})
                            }
                        }

                        if (FixITCoreApplication.salonsBage.isNotEmpty()) {
                            SiteRestClient.getSites(CountersSitesHandler())
                        }

                        // The main badge shows chain plus salon cards, while the toolbar badge's
                        // text shows chain cards only: counts of 2 and 3 give "5" and "2". The
                        // toolbar badge's visibility is left to the app bar listener, except that
                        // both badges are hidden when the total is 0.
                        if (commonCounter + siteCounter > 0) {
                            findViewById<TextView>(R.id.change_salon_badge).text =
                                (commonCounter + siteCounter).toString()
                            findViewById<TextView>(R.id.change_salon_badge_toolbar).text =
                                (commonCounter).toString()
                            findViewById<TextView>(R.id.change_salon_badge).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.change_salon_badge).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.change_salon_badge_toolbar).visibility =
                                View.GONE
                        }
                    }
                },
                    { e -> e.printStackTrace() }
                )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only REGISTRATION_REQUEST_CODE together with CANCEL_REGISTRATION closes this screen;
        // other results are ignored.
        if (resultCode == VerificationIntroActivity.CANCEL_REGISTRATION && requestCode == VerificationIntroActivity.REGISTRATION_REQUEST_CODE) {
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Push registration is sent only when a customer ID exists, the chain is not yet registered on
     * the server, and a push registration ID is stored.
     */
    private fun registerMobile() {
        if (FixITCoreApplication.getCustomerID().isEmpty() ||
            FixITCoreApplication.isPushRegisteredForChainOnServer() ||
            FixITCoreApplication.getPushRegistrationID().isNullOrEmpty()) return

        VerificationRestClient.registerMobile(RegisterMobileResponseHandler())
    }

    /**
     * Copies hasSalons into the bottom navigation and marks the home tab as selected.
     */
    internal fun initBottomNavigation(shouldShowSalonChange: Boolean) {
        val bottomNavigation: BottomNavigationView = findViewById(R.id.bottom_navigation)
        bottomNavigation.hasSalons = hasSalons
        bottomNavigation.selectHome()
    }

    /**
     * Reloads the customer, keeps it in customer, and sets favoriteSite before
     * initRecentlyBoughtFeed reads it. The visits feed for that site is requested through
     * VisitResponseListener.
     */
    internal fun initVisitsFeed() {
        CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(), object : GetCustomerResponseHandler() {
            override fun onSuccess(cust: Customer) {
                customer = cust
                favoriteSite = cust.favouriteSiteID ?: ""

                initRecentlyBoughtFeed()

                Network.getInstance()?.getVisitsFeed(VisitResponseListener(this@MainActivity), favoriteSite)

                initRecentlyBoughtFeed()
            }
        })
    }

    /**
     * Fetches the actions for the favourite site, then checks for received external gift cards at
     * the current salon (chain_site, as in getCounters). setUpActionViews drops the gift card
     * balance action when there are none. A failed card request counts as having no cards, and an
     * action request that fails or errors hides the whole action section.
     */
    internal fun initActionFeed() {
        Network.getInstance()?.getActionsFeed(object : Network.OnResponseListener {
            override fun onResponse(response: okhttp3.Response?) {
                response?.body?.also {
                    // The body is parsed on the callback's thread; setUpActionViews moves to the
                    // UI thread itself.
                    val actionResponse = GsonSingleton.instance.fromJson(it.string(), ActionResponse::class.java)

                    //check if contains giftcard card, if yes, show this action in actions container
                    val currSalonIDStr = FixITCoreApplication.getChainID().toString() + "_" + FixITCoreApplication.favouriteSiteIDInt.toString()
                    BelvoTo.giftCardApi.myExternalGiftCards(currSalonIDStr)
                        .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                        .subscribe(
                            { resp ->
                                if (resp.isSuccessful && resp.body() != null) {
                                    val cards = ViewUtils.getReceivedItemsForAdapter(this@MainActivity, resp.body()!!)
                                    setUpActionViews(actionResponse, cards.size > 0)
                                } else {
                                    setUpActionViews(actionResponse, false)
                                }
                            },
                            { e ->
                                setUpActionViews(actionResponse, false)
                            }
                        )



                }
            }

            override fun onError(response: okhttp3.Response?) {
                runOnUiThread { actionFeedHolder.visibility = View.GONE }
            }

            override fun onFailure(e: IOException?) {
                runOnUiThread { actionFeedHolder.visibility = View.GONE }
            }
        }, FixITCoreApplication.favouriteSiteIDInt)
    }

    /**
     * Gift card balance actions are kept only when isHaveCards is true: a balance action plus one
     * other, with no cards, leaves a list of one. An empty list hides the section. Otherwise the
     * adapter gets the screen metrics, and the counter text starts at page 1 of the list size and
     * then follows the selected page plus one.
     */
    fun setUpActionViews(actionResponse: ActionResponse, isHaveCards: Boolean) {
        runOnUiThread {
            val list = arrayListOf<Action>()
            actionResponse.actions.forEach {action ->
                if (action.itemType == Action.ActionItemType.GIFTCARD_BALANCE && !isHaveCards) {

                } else {
                    list.add(action)
                }
            }
            if (list.size > 0) {

                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                val adapter = ActionFeedAdapter(
                    list,
                    metrics,
                    ActionItemClickListener(this@MainActivity, list)
                )
                actionFeedRecyclerView.adapter = adapter
                // Attached only on the first call; later calls just replace the adapter.
                if (!flingListenerSet) {
                    viewPagerIndicator.attachToRecyclerView(actionFeedRecyclerView)
                    SimpleSnapHelper(viewPagerIndicator).attachToRecyclerView(actionFeedRecyclerView)
                    flingListenerSet = true
                }
                var positionText = getString(R.string.action_feed_pattern, 1, list.size)
                actionFeedCounter.text = positionText
                viewPagerIndicator.setListener(object : CustomOverflowPagerIndicator.PageSelectedListener {
                    override fun onPageSelected(position: Int) {
                        positionText = getString(R.string.action_feed_pattern, position + 1, list.size)
                        actionFeedCounter.text = positionText
                    }

                })
                viewPagerIndicator.onPageSelected(0)
            } else {
                runOnUiThread { actionFeedHolder.visibility = View.GONE }
            }
        }
    }

    /**
     * Requests recently bought items for favoriteSite, which must already be set. One
     * selectedItems list is passed both to the adapter's checked listener and to the order
     * button's listener, so both work on the same selection. An empty result or any failure hides
     * the section.
     */
    private fun initRecentlyBoughtFeed() {
        Network.getInstance()?.getRecentlyBoughtFeed(object : Network.OnResponseListener {
            override fun onResponse(response: okhttp3.Response?) {
                response?.body?.also {
                    val recntlyBoughtResponse = GsonSingleton.instance.fromJson(it.string(), RecentlyBoughtResponse::class.java)
                    if (recntlyBoughtResponse.recentlyBoughts.size > 0) {
                        runOnUiThread {
                            val selectedItems = arrayListOf<RecentlyBought>()
                            val adapter = RecentlyBoughtAdapter(
                                RecentlyBoughtCheckedListener(
                                    selectedItems, this@MainActivity
                                ),
                                recntlyBoughtResponse.recentlyBoughts
                            )

                            recentlyBoughtFeedBestill.setSafeClickListener(
                                BookRecentlyBoughtClickListener(
                                    this@MainActivity, selectedItems)
                            )

                            recentlyBoughtFeed.layoutManager = LinearLayoutManager(
                                this@MainActivity,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )
                            recentlyBoughtFeed.adapter = adapter
                        }
                    } else {
                        runOnUiThread { recentlyBoughtFeedHolder.visibility = View.GONE }
                    }
                }
            }

            override fun onError(response: okhttp3.Response?) {
                runOnUiThread { recentlyBoughtFeedHolder.visibility = View.GONE }
            }

            override fun onFailure(e: IOException?) {
                runOnUiThread { recentlyBoughtFeedHolder.visibility = View.GONE }
            }
        }, favoriteSite)
    }

    /**
     * Opens the appointment list. A null appointment ID is put into the extra as null.
     */
    fun openAppointment(appointmentID: String?) {
        val intent = Intent()
        intent.setClass(this@MainActivity, AppointmentListActivity::class.java)
        intent.putExtra(AppointmentListActivity.EXTRA_APPOINTMENT_ID, appointmentID)
        startActivity(intent)
    }

    fun openMineBesok() {
        val intent = Intent()
        intent.setClass(this@MainActivity, AppointmentListActivity::class.java)
        startActivity(intent)
    }

    /**
     * After 2000 ms the scroll view scrolls down by 2000 px and then smoothly scrolls to the news
     * section.
     */
    fun openNews() {
        mainContentScroll.postDelayed({
            mainContentScroll.smoothScrollBy(0, 2000);
            scrollToView(newsFeedHolder)
        }, 2000)

    }

    /**
     * Converts the target's drawing rect into the scroll view's coordinates, then scrolls so the
     * target's top edge lines up with the top of the scroll view.
     */
    fun scrollToView(argTarget: LinearLayout): Unit {
        val vRect = Rect()
        argTarget.getDrawingRect(vRect)
        (mainContentScroll as NestedScrollView).offsetDescendantRectToMyCoords(argTarget, vRect)
        mainContentScroll.smoothScrollTo(0, vRect.top)
    }

    /**
     * Opens the chain profile screen and asks it to switch to chainID automatically.
     */
    fun switchChain(chainID: Int) {
        val intent = Intent()
        intent.setClass(this@MainActivity, ProfileChainActivity::class.java)
        intent.putExtra(ProfileChainActivity.EXTRA_AUTOSWITCH_CHAIN_ID, chainID)
        startActivity(intent)
    }

    private fun openProductsActivity() {
        startActivity(Intent(this, ProductMainActivity::class.java))
    }

    private fun openTreatmentActivity(finishCaller: Boolean) {
        BookingFlowNavigator.openTreatmentActivity(this, true)
    }
    /**
     * Opens booking with the employee and site preselected; EXTRA_NEW is set to false.
     */
    private fun openPreselectedTreatmentActivity(employeeId: String?, siteId: String?) {
        val intent = Intent(this, BookingMenuActivity::class.java)
        intent.putExtra(AbstractBookingActivity.EXTRA_NEW, false)
        intent.putExtra(AbstractBookingActivity.EXTRA_EMPLOYEE_ID, employeeId)
        intent.putExtra(AbstractBookingActivity.EXTRA_SITE_ID, siteId)
        startActivity(intent)
    }

    private fun openProfileActivity() {
        startActivity(Intent(this, ProfileMenuActivity::class.java))
    }

    /**
     * Needs both extras and an action, otherwise it returns early. An action containing
     * "firebase", in any letter case, marks an FCM intent whose type and IDs are read as int or
     * string extras under FirebaseMessagingService keys. Other intents carry MessageType, ChainId
     * and AppointmentId, parsed from their string form. A missing MessageType gives null and falls
     * through to the last branch; a non-numeric one throws from toInt.
     */
    private fun processPushFromIntent(intent: Intent?) {

        if (intent == null || intent.getExtras() == null || intent.action == null) {
            Log.i("fixit", "MainActivity.processPushFromIntent no intent")
            return
        }
        val isFromFCM = intent?.action?.contains("firebase", true) ?: false

        Log.i("fixit", "MainActivity.processPushFromIntent")

        val messageType : Int?

        if (isFromFCM) messageType =
            intent.getIntExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_TYPE, 0)
        else
            messageType =
            intent.extras?.get("MessageType")?.toString()?.toInt()

        // News: a sender chain that is non-zero and not the current one goes through
        // ChainPushNewsHandler once the user's salons load; otherwise the view scrolls to the news
        // section. With current chain 5, a push from chain 7 uses the handler, while 0 or 5 opens
        // news.
        when (messageType) {
            FirebaseMessagingService.MESSAGE_TYPE_NEWS -> {

                var fromChainID: Int = FixITCoreApplication.getChainID()
                if (isFromFCM) {
                    fromChainID = intent.getIntExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_ID, FixITCoreApplication.getChainID())
                } else {
                    val str = intent.extras?.get("ChainId")?.toString()
                    if (str != null)
                        fromChainID = str.toInt()
                }

                if (fromChainID != 0 && fromChainID != FixITCoreApplication.getChainID()) {
                    System.out.println("currentChainID "+FixITCoreApplication.getChainID())
                    System.out.println("chainID "+fromChainID)
                    SiteRestClient.getMySalons(ChainPushNewsHandler(fromChainID, this))
                } else {
                    openNews()
                }
            }
            // Appointment: the same chain check as for news, with the appointment ID, which may be
            // null, passed to ChainPushHandler or straight to openAppointment.
            FirebaseMessagingService.MESSAGE_TYPE_APPOINTMENT -> {
                var appointmentID : String? = null
                if (isFromFCM) {
                    appointmentID = intent.getStringExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_APPOINTMENT_ID)
                } else {
                    var str = intent.extras?.get("AppointmentId")
                    if (str != null) appointmentID = str.toString()
                }

                var fromChainID: Int = FixITCoreApplication.getChainID()
                if (isFromFCM) {
                    fromChainID = intent.getIntExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_ID, FixITCoreApplication.getChainID())
                } else {
                    val str = intent.extras?.get("ChainId")?.toString()
                    if (str != null)
                        fromChainID = str.toInt()
                }

                if (fromChainID != 0 && fromChainID != FixITCoreApplication.getChainID()) {
                    System.out.println("currentChainID "+FixITCoreApplication.getChainID())
                    System.out.println("chainID "+fromChainID)
                    SiteRestClient.getMySalons(ChainPushHandler(fromChainID, this, appointmentID))
                } else {
                    openAppointment(appointmentID)
                }

            }
            FirebaseMessagingService.MESSAGE_TYPE_ALERT -> {

                val alert = intent.getStringExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_ALERT)

                // The alert text is shown only when present.
                if (alert != null) DialogUtil.showDialog(this, alert, null)
            }
            // Gift card: returns without a dialog when the nickname or the chain name is missing.
            // Pressing OK opens ProfileChainActivity to switch to that chain (0 if the extra is
            // missing) and to that site.
            FirebaseMessagingService.MESSAGE_TYPE_GC -> {

                val nickName = intent.getStringExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_USER_NAME) ?: return
                val chainName = intent.getStringExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_NAME) ?: return

                val siteId = intent.getStringExtra(FirebaseMessagingService.EXTRA_NOTICICATION_SITE_ID)
                val chainId = intent.getIntExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_ID, 0)

                // With no current site the left side is null, so the dialog shows unless the push
                // also lacks a site ID.
                if (FixITCoreApplication.currSite?.siteID != siteId) {
                    NewGiftcardDialog(this, nickName, chainName, object : NewGiftcardDialog.OnClickListener {
                        override fun onOkButtonClick() {
                            val intent = Intent(this@MainActivity, ProfileChainActivity::class.java)
                            intent.putExtra(ProfileChainActivity.EXTRA_AUTOSWITCH_CHAIN_ID, chainId)
                            intent.putExtra(ProfileChainActivity.EXTRA_AUTOSWITCH_SITE_ID, siteId)
                            startActivity(intent)
                        }
                    }).show()
                }
            }
            else -> {

                // For a non-push type, only the class name extra is kept, in
                // autostartProfileMenuListItemWithClassName.
                if (null != intent.getStringExtra(extraCurrentTab)) {
                    val currentTab = intent.getStringExtra(extraCurrentTab);
                    val className = intent.getStringExtra(extraStartActivityClassName)
                    if (className != null) {
                        autostartProfileMenuListItemWithClassName = className
                    }
                }
            }
        }


        Log.i("fixit", "MainActivity.onNewIntent end")
    }

    /**
     * Switching to chain 0 opens chain registration instead. Otherwise the customers for the
     * site's chain are fetched by mobile behind a progress dialog, and cancelling that dialog
     * finishes this activity. If no customer matches the stored customer ID for that chain,
     * verification starts with the found customers, the chain and the site. If one does, its
     * favourite site is set and the customer is updated through SwitchSalonUpdateHandler, which
     * receives onSuccess.
     */
    fun switchSalon(site: Site?, onSuccess: ()->Unit) {
        if (site == null) return

        System.out.println("switch to site " + site)

        val selectedChainID = site.chainID
        if (selectedChainID == 0) {
            Log.i("fixit", "selected add chain")
            // add chain
            startActivity(Intent(this, RegisterChainActivity::class.java))
            return
        }

        CustomerRestClient.getCustomersByMobileInChain(selectedChainID, object : GetCustomersByMobileInChainResponseHandler() {
            override fun onStart() {
                val dialog = showProgressDialog(this@MainActivity, "Henter kundeprofil...")
                dialog.setOnCancelListener {
                    finish()
                }
            }

            override fun onSuccess(existingCustomers: ArrayList<Customer>) {

                if (isFinishing) return

                val customerInChain = Customer.customerWithCustomerID(
                    FixITCoreApplication.getCustomerID(selectedChainID),
                    existingCustomers
                )
                if (customerInChain == null || site.chainID != selectedChainID) {
                    // start verification
                    val intent = Intent()
                    intent.setClass(
                        this@MainActivity,
                        VerificationConfirmationActivity::class.java
                    )
                    intent.putExtra(
                        VerificationConfirmationActivity.EXTRA_CUSTOMERS,
                        existingCustomers
                    )
                    intent.putExtra(
                        VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION,
                        true
                    )
                    intent.putExtra(
                        VerificationConfirmationActivity.EXTRA_CHAIN_ID,
                        selectedChainID
                    )
                    intent.putExtra(
                        VerificationConfirmationActivity.EXTRA_SITE_ID,
                        site.siteID
                    )
                    startActivity(intent)
                    // This screen finishes right after starting verification, so it is not left
                    // behind that flow.
                    finish()
                    return
                }

                // set favorite site
                customerInChain.favouriteSiteID = site.siteID
                CustomerRestClient.updateCustomer(
                    customerInChain, SwitchSalonUpdateHandler(this@MainActivity, selectedChainID, customerInChain, onSuccess))
            }

            override fun onFailure(throwable: Throwable) {
                // Shows the error; the dialog's button cancels it.
                DialogUtil.showError(this@MainActivity, throwable) { dialog, id -> dialog.cancel() }
            }
        })
    }

    fun updateNewsBadge(news: ArrayList<News>?) {

        Log.i("fixit", "MainActivity.updateNewsBadge")
    }

    /**
     * A press more than 4000 ms after the last hint shows the hint again, while a press within
     * 4000 ms cancels the hint and leaves. With the hint shown at 10000 ms, a press at 12500 exits
     * and a press at 15000 shows the hint again.
     */
    override fun onBackPressed() {

        if (this.lastBackPressTime < System.currentTimeMillis() - 4000) {
            toast = Toast.makeText(
                this,
                "Trykk tilbake én gang til for å avslutte",
                Toast.LENGTH_LONG
            )
            toast?.show()
            this.lastBackPressTime = System.currentTimeMillis()
        } else {
            if (toast != null) {
                toast?.cancel()
            }
            super.onBackPressed()
        }

    }

    fun updateSites(sites: ArrayList<Site>) {

        return
    }

}
