/*
 * Draws a bottom tab bar with four tabs, a booking button and a gift-card badge, and turns taps
 * into screen launches. Each button's click goes through sendClickEvent to the current
 * OnItemClickListener. By default that listener is the one bindListener installs, which starts the
 * screen for the tapped item. The host calls one of the select methods to highlight its own tab,
 * which also sets currentSelectedItem so that tapping that tab again does nothing. The badge
 * follows a shared gift-card count stream, subscribed at construction, dropped on detach and taken
 * up again on reattach.
 */
package no.welralor.fixit.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.MainActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.giftcard.GiftCardsActivity
import no.welralor.fixit.activity.profile.ProfileMenuActivity
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.setSafeClickListener

class BottomNavigationView : FrameLayout{
    private var mButtonHome: RelativeLayout? = null
    private var mButtonGiftcard: RelativeLayout? = null
    private var mButtonProducts: RelativeLayout? = null
    private var mButtonMore: RelativeLayout? = null
    private var mButtonBestillTime: ImageView? = null

    /**
     * The highlighted tab container; setSelected moves it here and keeps the old one in
     * mPreviousSelectedItem.
     */
    private var mCurrentSelectedItem: RelativeLayout? = null
    private var mPreviousSelectedItem: RelativeLayout? = null

    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Disposes the live badge subscription; null means none is active, which onAttachedToWindow
     * uses to decide whether to subscribe again.
     */
    private var disposeGcCounter: (() -> Unit)? = null

    var hasSalons : Boolean = false
    var shouldShowSalonChange : Boolean = false
    /**
     * Compared with each tapped item in bindListener; a tap on the item stored here is ignored.
     */
    var currentSelectedItem: Item = Item.HOME
    private var activity: AppCompatActivity? = null

    companion object {}

    enum class Item {
        HOME,
        GIFTCARD,
        PRODUCTS,
        MORE,
        BESTILL_TIME
    }

    interface OnItemClickListener {
        fun onItemClick(item: Item)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    /**
     * Replaces the navigation listener that init installs through bindListener, so after this call
     * taps only reach the given listener.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    fun setAppCompatActivity(activity: AppCompatActivity?) {
        this.activity = activity
    }

    fun selectHome() {
        currentSelectedItem = Item.HOME
        // On the very first selection mCurrentSelectedItem is null, so it is seeded with the
        // target button. setSelected then sees this button as the previous item too, clears its
        // children and selects them again, instead of failing on a null previous item.
        mCurrentSelectedItem = mCurrentSelectedItem ?: mButtonHome
        setSelected(mButtonHome)
    }

    fun selectGiftcard() {
        currentSelectedItem = Item.GIFTCARD
        mCurrentSelectedItem = mCurrentSelectedItem ?: mButtonGiftcard
        setSelected(mButtonGiftcard)
    }

    fun selectProcucts() {
        currentSelectedItem = Item.PRODUCTS
        mCurrentSelectedItem = mCurrentSelectedItem ?: mButtonProducts
        setSelected(mButtonProducts)
    }

    fun selectMore() {
        currentSelectedItem = Item.MORE
        mCurrentSelectedItem = mCurrentSelectedItem ?: mButtonMore
        setSelected(mButtonMore)
    }

    private fun init(context: Context) {
        // The layout must contain every id looked up below; initListeners uses !! on these buttons
        // and throws if one is missing.
        LayoutInflater.from(context).inflate(R.layout.bottom_navigation, this, true)
        mButtonHome = findViewById(R.id.button_home)
        mButtonGiftcard = findViewById(R.id.button_giftcard)
        mButtonProducts = findViewById(R.id.button_products)
        mButtonMore = findViewById(R.id.button_more)
        mButtonBestillTime = findViewById(R.id.button_bestill_time)

        initListeners()

        refreshGCCounter()
    }

    fun refreshGCCounter() {
        val gcBadge : TextView = findViewById(R.id.gcBadge)

        // A count of 0 or less leaves the badge hidden; for example 3 shows the badge with "3".
        val subscription = FixITCoreApplication.currentSalonCardsCounter.observable.subscribe { giftCardsCount ->
            gcBadge.visibility = GONE
            if(giftCardsCount > 0) {
                gcBadge.visibility = VISIBLE
                gcBadge.text = giftCardsCount.toString()
            }
        }
        // The old subscription is disposed only after the new one exists, so a repeated call
        // leaves exactly one subscription alive.
        disposeGcCounter?.invoke()
        disposeGcCounter = { subscription.dispose() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init has already subscribed, so the first attach does nothing; only an attach after a
        // detach, which set the disposer to null, subscribes again.
        if (disposeGcCounter == null) {
            refreshGCCounter()
        }
    }

    override fun onDetachedFromWindow() {
        disposeGcCounter?.invoke()
        disposeGcCounter = null
        super.onDetachedFromWindow()
    }

    private fun initListeners() {
        mButtonHome!!.setSafeClickListener {
            sendClickEvent(Item.HOME)
        }

        mButtonGiftcard!!.setSafeClickListener {
            sendClickEvent(Item.GIFTCARD)
        }

        mButtonProducts!!.setSafeClickListener {
            sendClickEvent(Item.PRODUCTS)
        }

        mButtonMore!!.setSafeClickListener {
            sendClickEvent(Item.MORE)
        }

        mButtonBestillTime!!.setSafeClickListener {
            sendClickEvent(Item.BESTILL_TIME)
        }

        bindListener()
    }

    private fun bindListener() {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Item) {
                // Tapping the tab the host marked as current starts nothing, so the same screen is
                // not stacked again.
                if(item == currentSelectedItem) {
                    return
                }

                when(item) {
                    Item.HOME -> {
                        val intent = Intent(context, MainActivity::class.java)
                        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is
                        // brought forward and the activities above it are finished, instead of a
                        // new instance being created.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        context.startActivity(intent)
                    }
                    Item.GIFTCARD -> {
                        GiftCardsActivity.start(
                            context,
                            GiftCardsActivity.BUY_TAB,
                            "Buy gift card from main menu"
                        )
                    }
                    Item.PRODUCTS -> {
                        // Passes the activity given to setAppCompatActivity, which is still null
                        // if that was never called.
                        BookingFlowNavigator.openProductsActivity(activity)
                    }
                    Item.MORE -> {
                        val intent = Intent(context, ProfileMenuActivity::class.java)
                        intent.putExtra("extra back nav", false)
                        context.startActivity(intent)
                    }
                    Item.BESTILL_TIME -> {
                        analytics.send(ActionAnalyticType.booking_home_menu_plus, "Book from plus button")
                        BookingFlowNavigator.openTreatmentActivity(activity,false)
                    }

                    else -> {
                        throw IllegalArgumentException("No such item type exists!")
                    }
                }
            }
        })
    }

    private fun setSelected(item: RelativeLayout?) {
        mPreviousSelectedItem = mCurrentSelectedItem
        mCurrentSelectedItem = item

        // Clears the selected state on every child of the old container, then sets it on every
        // child of the new one. When both are the same view, it ends up selected.
        for (i in 0 until mPreviousSelectedItem!!.childCount) {
            mPreviousSelectedItem!!.getChildAt(i).isSelected = false
        }

        for (i in 0 until mCurrentSelectedItem!!.childCount) {
            mCurrentSelectedItem!!.getChildAt(i).isSelected = true
        }
    }

    private fun sendClickEvent(item: Item) {
        if (null != mOnItemClickListener) {
            mOnItemClickListener!!.onItemClick(item)
        }
    }
}
