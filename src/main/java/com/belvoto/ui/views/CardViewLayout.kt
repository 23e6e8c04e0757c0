/*
 * Renders one gift card offer and lets the user choose a price and a quantity, then shows the
 * per-card fee and the order total. The hosting code fills it through setCurrency, setAmount,
 * setPriceLocked and setDetailes. setCurrency should run first, because the prefix it stores is
 * stripped from the price text every time that text is parsed. A price can come from the seek bar,
 * from typed text or from a row of nomination buttons, and each of these ends up in priceValue.
 * The watcher on priceValue checks the range, moves the seek bar back to match and recalculates
 * the totals. Merchant details arrive through an asynchronous Rx request, which is disposed when
 * the view leaves the window.
 */
package com.belvoto.ui.views

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.MerchantAdditionalInfoEntity
import com.belvoto.data.model.Usage
import com.belvoto.ui.views.expandablelayout.ExpandableRelativeLayout
import com.belvoto.utils.PriceHelper
import com.belvoto.utils.ViewUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider
import io.reactivex.disposables.Disposable

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Response

/**
 * Vertical LinearLayout that inflates card_view into itself and exposes the child views as public
 * fields. Those fields stay null until onFinishInflate binds them.
 */
class CardViewLayout : LinearLayout {

    var btnBuy: Button? = null
    var cardName: TextView? = null
    var cardPriceCurrency: TextView? = null
    var mainPriceCurrency: TextView? = null
    var storeV: TextView? = null
    var seekPrice: SeekBar? = null
    var cardPrice: TextView? = null
    var cardImage: ImageView? = null
    var bgImage: LinearLayout? = null
    var textlength = 0
    var priceValue: EditText? = null
    var priceOptional: EditText? = null
    /**
     * Number of cards ordered. The plus and minus buttons keep it between 1 and 99. Typing into
     * quantityValue does not change it; only the buttons and setCurrQuantity do.
     */
    private var currQuantity: Int = 0
    var quantityValue: EditText? = null
    var feeValue: TextView? = null
    var totalValue: TextView? = null
    var plusBtn: Button? = null
    var minusBtn: Button? = null
    var moreStoreBtn: RelativeLayout? = null
    var feeCurrency: TextView? = null
    var feeCurrencyLabel: TextView? = null
    var totalCurrency: TextView? = null
    var validL: TextView? = null
    var validV: TextView? = null
    var validDuringV: TextView? = null
    var lockedPrice: FrameLayout? = null
    var fixedPrice: LinearLayout? = null
    var rangePrice: RelativeLayout? = null
    var expandableDetail: ExpandableRelativeLayout? = null
    var expandableTerms: ExpandableRelativeLayout? = null
    /**
     * Currency formatter, together with dfs below. Only the flexible-price branch of
     * setPriceLocked assigns them.
     */
    private var df: DecimalFormat? = null
    private lateinit var mContext: Context
    private var dfs: DecimalFormatSymbols? = null
    /**
     * Price bounds. They default to 100 and 10000 and are replaced by an offer's rangeStart and
     * rangeEnd when those are set. The seek bar mapping and the buy-button check both read them.
     */
    var min: Long = 0
    var max: Long = 0
    /**
     * Last price that parsed successfully. calcSumm keeps using it while the price text cannot be
     * parsed.
     */
    private var currPrice: Long = 0
    /**
     * Delivery fee per card, taken from the offer in setAmount and multiplied by currQuantity in
     * calcSumm.
     */
    var fee: Long = 0
    var seekMin: TextView? = null
    var seekMax: TextView? = null
    var description: TextView? = null
    var feeDescription: TextView? = null
    var btnDetail: RelativeLayout? = null
    var btnTerms: RelativeLayout? = null
    var storeImage: ImageView? = null
    /**
     * The currency followed by a space. It is prepended to a locked price and removed again before
     * any price text is parsed to a Long.
     */
    var prefix = ""
    private var currentOffer: GiftCardOfferEntity? = null
    /**
     * Offer id sent with a purchase. setDetailes sets it from the card, and a nomination click
     * replaces it. Whichever of the two runs last decides the value.
     */
    private var currentOfferId: Long? = 0
    /**
     * Pending merchant-details request. It is disposed before a new one starts and when the view
     * is detached.
     */
    private var detailsRequest: Disposable? = null
    var htmlText: WebView? = null
    var priceLabelValue: TextView? = null
    var priceHintValue: TextView? = null
    var fixedContainer: LinearLayout? = null
    private var listFixed: List<Button>? = ArrayList()
    var mainScroll: ScrollView? = null
    var termsIcon: ImageView? = null
    var detailIcon: ImageView? = null
    var priceValueHolder: RelativeLayout? = null
    var feeModule: RelativeLayout? = null
    var totalModule: RelativeLayout? = null
    private var cardDecim: TextView? = null


    /**
     * Both constructors inflate card_view with this view as root and reset quantity, bounds,
     * prefix and offer id to the same defaults.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        mContext = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.card_view, this, true)
        orientation = VERTICAL
        currQuantity = 1
        min = 100
        max = 10000
        prefix = ""
        currentOfferId = 0
        listFixed = ArrayList()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        mContext = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.card_view, this, true)
        orientation = VERTICAL
        currQuantity = 1
        min = 100
        max = 10000
        prefix = ""
        currentOfferId = 0
        listFixed = ArrayList()
    }

    fun getDf(): DecimalFormat? {
        return df
    }

    fun setDf(df: DecimalFormat?) {
        this.df = df
    }

    fun getDfs(): DecimalFormatSymbols? {
        return dfs
    }

    fun setDfs(dfs: DecimalFormatSymbols?) {
        this.dfs = dfs
    }

    fun getCardDecim(): TextView? {
        return cardDecim
    }

    fun setCardDecim(cardDecim: TextView?) {
        this.cardDecim = cardDecim
    }

    fun getCurrQuantity(): Int {
        return currQuantity
    }

    fun setCurrQuantity(currQuantity: Int) {
        this.currQuantity = currQuantity
    }

    /**
     * Called once the view has been inflated from XML. It binds every child field and then wires
     * the quantity buttons, the seek bar and the two text watchers. All of them write through
     * priceValue or quantityValue, so their watchers keep the totals current.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        priceValueHolder = findViewById(R.id.priceValueHolder)
        cardName = findViewById(R.id.cardName)
        cardImage = findViewById(R.id.cardImage)
        bgImage = findViewById(R.id.bgImage)
        btnBuy = findViewById(R.id.btnBuy)
        btnDetail = findViewById(R.id.detailBtn)
        btnTerms = findViewById(R.id.termsBtn)
        moreStoreBtn = findViewById(R.id.moreStoreBtn)
        storeImage = findViewById(R.id.storeImage)
        cardPrice = findViewById(R.id.cardPrice)
        validV = findViewById(R.id.validV)
        validL = findViewById(R.id.validL)
        validDuringV = findViewById(R.id.validDuringV)
        storeV = findViewById(R.id.storeV)
        description = findViewById(R.id.description)
        cardPriceCurrency = findViewById(R.id.cardPriceCurrency)
        mainPriceCurrency = findViewById(R.id.mainPriceCurrency)
        feeCurrency = findViewById(R.id.feeCurrency)
        feeCurrencyLabel = findViewById(R.id.feeCurrencyLabel)
        totalCurrency = findViewById(R.id.totalCurrency)
        seekMin = findViewById(R.id.seekMin)
        seekMax = findViewById(R.id.seekMax)
        feeValue = findViewById(R.id.feeValue)
        totalValue = findViewById(R.id.totalValue)
        htmlText = findViewById(R.id.htmlText)
        seekPrice = findViewById(R.id.seekPrice)
        quantityValue = findViewById(R.id.quantityValue)
        priceValue = findViewById(R.id.priceValue)
        priceOptional = findViewById(R.id.priceOptional)
        expandableDetail = findViewById(R.id.expandableDetail)
        expandableTerms = findViewById(R.id.expandableTerms)
        feeDescription = findViewById(R.id.feeDescription)
        rangePrice = findViewById(R.id.rangePrice)
        fixedPrice = findViewById(R.id.fixedPrice)
        lockedPrice = findViewById(R.id.lockedPrice)
        priceLabelValue = findViewById(R.id.priceLabelValue)
        priceHintValue = findViewById(R.id.priceHintValue)
        fixedContainer = findViewById(R.id.fixedContainer)
        minusBtn = findViewById(R.id.minusBtn)
        plusBtn = findViewById(R.id.plusBtn)
        mainScroll = findViewById(R.id.mainScroll)
        termsIcon = findViewById(R.id.termsIcon)
        detailIcon = findViewById(R.id.detailIcon)
        feeModule = findViewById(R.id.feeModule)
        totalModule = findViewById(R.id.totalModule)
        cardDecim = findViewById(R.id.cardDecim)

        // At 1 the count stays at 1, but the text is still rewritten. That fires the quantity
        // watcher, which calls calcSumm again.
        minusBtn?.setOnClickListener {
            if (currQuantity > 1) {
                currQuantity = currQuantity - 1
            }

            quantityValue?.setText(currQuantity.toString())
        }

        plusBtn?.setOnClickListener {
            if (currQuantity < 99) {
                currQuantity = currQuantity + 1
            }
            quantityValue?.setText(currQuantity.toString())
        }

        // Maps seek progress onto the price range and snaps the result to a step. Each setText on
        // priceValue re-enters the price watcher.
        val onSeek: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Step the price is rounded to: 1 at the start, then 1% of the maximum
                var wholeNumber: Int = progress
                if (progress == 0) {
                    wholeNumber = 1
                } else if (progress > 1) {
                    wholeNumber = (max / 100).toInt().coerceAtLeast(1)
                }

                // Worked case with min 100, max 10000 and progress 37. The price is 100 + round(37
                // * 9900 / 100) = 3763. The step is 10000 / 100 = 100, so the integer division
                // floors the price to 3700.
                val price = min + Math.round(1.0 * progress * (max - min) / 100).toInt()
                currPrice = (price / wholeNumber * wholeNumber).toLong()
                // Flooring to the step can drop below the lower bound. With min 9950, max 10000
                // and progress 2, the price is 9951 and the step is 100, which gives 9900. The
                // price is then raised back to 9950.
                if (min > currPrice) {
                    currPrice = min
                }

                // Writing the text triggers the price watcher. That watcher repositions the bar
                // with this listener detached, so the two do not loop.
                priceValue?.setText(currPrice.toString().trim())
                calcSumm()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        }
        seekPrice?.setOnSeekBarChangeListener(onSeek)

        // Recomputes the totals when the quantity text changes, but only while the current price
        // text parses as a number. The quantity text itself is not read.
        quantityValue?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val currentPrice = priceValue?.text
                        .toString()
                        .replace(prefix, "")
                        .replace(" ", "")
                        .replace(",", "")
                        .toLongOrNull()
                if (currentPrice != null) {
                    calcSumm()
                }
            }
        })
        priceValue?.addTextChangedListener(object : TextWatcher {
            var text = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The prefix, spaces and commas are removed before parsing, so "USD 1,500" becomes
            // 1500. calcSumm runs even when parsing fails and then keeps the previous currPrice.
            override fun afterTextChanged(s: Editable?) {
                val currentPrice = priceValue?.text
                        .toString()
                        .replace(prefix, "")
                        .replace(" ", "")
                        .replace(",", "")
                        .toLongOrNull()
                calcSumm()

                if (currentPrice != null) {
                    // The buy button is enabled only for a price inside the inclusive bounds. The
                    // range hint turns to the error colour otherwise.
                    if (currentPrice in min..max) {
                        priceHintValue?.setTextColor(ContextCompat.getColor(mContext, R.color.TDarkDisabled))
                        btnBuy?.isEnabled = true
                    } else {
                        priceHintValue?.setTextColor(ContextCompat.getColor(mContext, R.color.TErrorMain))
                        btnBuy?.isEnabled = false
                    }
                    cardPrice?.text = currentPrice.toString()
                    // Detach the listener so moving the bar here does not rewrite the price
                    seekPrice?.setOnSeekBarChangeListener(null)
                    // Inverse of the seek mapping. With min 100, max 10000 and price 3700, the
                    // progress is 3600 * 100 / 9900 = 36 after integer division. The max == min
                    // test prevents a division by zero. A price below min gives a negative value,
                    // which ProgressBar clamps to its minimum.
                    val selSeek = ((currentPrice - min) * 100).toInt()
                    if (selSeek == 0 || max == min) {
                        seekPrice?.progress = 0
                    } else {
                        seekPrice?.progress = selSeek / (max - min).toInt()
                    }

                    seekPrice?.setOnSeekBarChangeListener(onSeek)
                }
            }
        })
    }

    fun getCurrentOfferId(): Long? {
        return currentOfferId
    }

    fun setCurrentOfferId(currentOfferId: Long?) {
        this.currentOfferId = currentOfferId
    }

    /**
     * Starts the merchant lookup (merchantId falls back to 0) with results delivered on the main
     * thread, then fills the synchronous fields straight away. The description text is set only in
     * the success callback, once the request answers.
     */
    fun setDetailes(card: GiftCardOfferEntity) {
        detailsRequest?.dispose()
        detailsRequest = BelvoTo.giftCardApi.getMerchantAdditionalRx(card.merchantId ?: 0L)
                .compose(RxSchedulersProvider().getIoToMainTransformerSingle<Response<MerchantAdditionalInfoEntity>>())
                .subscribe(
                        { response ->
                            var merchantResponse = response?.body()
                            if (merchantResponse != null) {
                                if (merchantResponse.merchantSettings != null) {
                                    validV?.visibility = View.VISIBLE
                                    validL?.visibility = View.VISIBLE

                                    // The cross-usage flag picks the string resource. The validity
                                    // days are formatted into it, and the card description follows
                                    // after a blank line.
                                    if (merchantResponse.merchantSettings!!.crossUsage) {
                                        description?.text =
                                            context.getString(
                                                R.string.is_cross_usage_true,
                                                card.numberOfDaysCardIsValidFromPurchaseTime
                                            ) + "\n\n" + card.description
                                    } else {
                                        description?.text =
                                            context.getString(
                                                R.string.is_cross_usage_false,
                                                card.numberOfDaysCardIsValidFromPurchaseTime
                                            ) + "\n\n" + card.description
                                    }
                                }
                            }

                            // This check covers both a null body and a body without
                            // merchantSettings. In either case the validity labels are hidden,
                            // just as they are on error.
                            if (response?.body()?.merchantSettings == null) {
                                validV?.visibility = View.GONE
                                validL?.visibility = View.GONE
                            }
                        },
                        { e ->
                            validV?.visibility = View.GONE
                            validL?.visibility = View.GONE
                        }
                )



        // Offer and id are taken from the card before the request answers. A later nomination
        // click in setPriceLocked can replace currentOfferId.
        this.currentOffer = card.giftCardOffer
        this.currentOfferId = card.id

        val sdf: SimpleDateFormat = SimpleDateFormat("dd.MM.yy", Locale.getDefault())
        if (card.availableForPurchaseTime != null) {
            var from: CharSequence = sdf.format(card.availableForPurchaseTime)
        }
        var to: CharSequence = ""
        if (card.expireForPurchaseTime != null) {
            to = sdf.format(card.expireForPurchaseTime)
        }

        validDuringV?.text = card.numberOfDaysCardIsValidFromPurchaseTime.toString() + " " +
                mContext.getString(R.string.days)

        description?.movementMethod = ScrollingMovementMethod()
        cardName?.text = card.name

        // Usage is compared by identity. Both WEBPAY and RETAIL_STORE_AND_WEBPAY show "online".
        // Any other value leaves the previous text in storeV.
        if (card.usage === Usage.WEBPAY) {
            storeV?.text = "online"
        } else if (card.usage === Usage.RETAIL_STORE) {
            storeV?.text = "retail store"
        } else if (card.usage === Usage.RETAIL_STORE_AND_WEBPAY) {
            storeV?.text = "online"
        }
    }


    /**
     * Disposing here stops a late response from writing to views that are no longer in the window.
     */
    override fun onDetachedFromWindow() {
        detailsRequest?.dispose()
        detailsRequest = null
        super.onDetachedFromWindow()
    }

    /**
     * The !! throws on a null currency. The prefix set here must be in place before setAmount adds
     * it to a locked price.
     */
    fun setCurrency(currency: String?) {
        prefix = currency!! + " "

        cardPriceCurrency?.text = currency
        mainPriceCurrency?.text = currency
        feeCurrency?.text = currency
        feeCurrencyLabel?.text = currency
        totalCurrency?.text = currency
    }

    /**
     * Resets the quantity text to "1" without changing currQuantity, applies the default price,
     * copies range bounds of 1 or more into min and max, and loads the fee. A bound below 1 or a
     * null bean keeps the previous bound.
     */
    fun setAmount(bean: GiftCardOfferEntity?) {
        quantityValue?.setText("1")
        if (bean?.defaultPrice != null) {
            setAmount(bean.defaultPrice!!)
            if (bean.priceLocked == true) {
                // A locked price is shown as the prefix plus the PriceHelper text. The cursor is
                // then moved to the end of that text.
                priceValue?.setText(PriceHelper.getPrice(bean.defaultPrice!!)?.trim())
                priceValue?.setText(prefix + priceValue?.text)
                Selection.setSelection(priceValue?.text as Spannable?, priceValue?.text!!.length)
            }
        }

        if ((bean?.rangeStart ?: 0L) >= 1) {
            min = bean?.rangeStart!!
        }
        seekMin?.setText(min.toString())
        if ((bean?.rangeEnd ?: 0L) >= 1) {
            max = bean?.rangeEnd!!
        }
        seekMax?.setText(max.toString())

        if (bean != null) {
            fee = bean.deliveryFee
            feeDescription?.text = " " + bean.deliveryFee.toString() + " per card"
            calcSumm()
        }

        // A zero fee hides every fee view. A later nonzero fee does not show them again here.
        if (fee == 0.toLong()) {
            feeDescription?.visibility = View.GONE
            feeCurrency?.visibility = View.GONE
            feeCurrencyLabel?.visibility = View.GONE
            feeDescription?.visibility = View.GONE
            feeValue?.visibility = View.GONE
            feeModule?.visibility = View.GONE
        }
        calcSumm()
    }

    /**
     * Total = (price + fee) * quantity, computed in Long. With price 3700, quantity 2 and fee 50,
     * the fee shows 100 and the total shows 7500.
     */
    fun calcSumm() {
        val currentPrice = priceValue?.text
                .toString()
                .replace(prefix, "")
                .replace(" ", "")
                .replace(",", "")
                .toLongOrNull()
        if (currentPrice != null) {
            currPrice = currentPrice
        }
        try {
            feeValue?.text = (currQuantity * fee).toString()
            totalValue?.text = (currPrice * currQuantity + currQuantity * fee).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A default of 0.0 changes nothing. Any other value is shown through PriceHelper and truncated
     * for currPrice, so 25.99 becomes 25.
     */
    fun setAmount(defaultPrice: Double) {
        if (defaultPrice != 0.0) {
            cardPrice?.text = PriceHelper.getPrice(defaultPrice)
            priceOptional?.setText(PriceHelper.getPrice(defaultPrice))

            currPrice = defaultPrice.toLong()
        }
    }

    /**
     * Configures the price area according to priceLocked. A null bean or a null flag leaves it
     * untouched. The !! on priceValue throws if the views are not bound yet.
     */
    fun setPriceLocked(bean: GiftCardOfferEntity?) {
        if (bean?.priceLocked != null) {
            priceValueHolder?.visibility = View.GONE
            priceValue!!.setEnabled(!bean.priceLocked!!)
            if (bean.priceLocked!!) {
                if (bean.nominations.isNotEmpty()) {
                    priceValueHolder?.visibility = View.VISIBLE
                    rangePrice?.visibility = View.GONE
                    lockedPrice?.visibility = View.VISIBLE
                    totalModule?.visibility = View.VISIBLE
                    var defVal: Double? = null
                    // Chooses the preselected nomination. With five nominations the index is 5 / 2
                    // - 1 = 1, with four it is also 1, and with one or two it is 0.
                    if (bean.nominations.size > 2) {
                        defVal = bean.nominations.get(bean.nominations.size / 2 - 1).value
                    } else {
                        defVal = bean.nominations.get(0).value
                    }

                    bean.nominations.forEach { giftcard ->
                        val dynamicFrame = FrameLayout(mContext)
                        // Each button sits in its own FrameLayout with weight 1, so the row is
                        // shared equally. The button is a centred 52dp square.
                        val param = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f)

                        dynamicFrame.layoutParams = param

                        val dynamicButton = Button(mContext)

                        val dynamicLine = View(mContext)

                        val paramBtn: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewUtils.dp2px(mContext, 52f), ViewUtils.dp2px(mContext, 52f))
                        paramBtn.gravity = Gravity.CENTER

                        dynamicButton.layoutParams = paramBtn

                        val paramLine: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewUtils.dp2px(mContext, 52f), ViewUtils.dp2px(mContext, 2f))
                        paramLine.gravity = Gravity.RIGHT

                        dynamicLine.layoutParams = paramLine

                        dynamicButton.background = ContextCompat.getDrawable(mContext, R.drawable.p_round_normal)
                        dynamicButton.setTextColor(ContextCompat.getColor(mContext, R.color.PrimaryMain))
                        dynamicButton.textSize = 11f
                        dynamicButton.text = ViewUtils.formatToK(giftcard.value?.toLong()!!)
                        // The hint keeps the raw nomination value for the click handler
                        dynamicButton.hint = giftcard.value!!.toLong().toString()

                        dynamicFrame.addView(dynamicButton)

                        fixedContainer?.addView(dynamicFrame)

                        // Resets the first child of every FrameLayout in the row to the normal
                        // style, then marks the tapped button as selected. It writes the value
                        // from the hint into priceValue, which runs the range check and the seek
                        // sync. It then takes the offer id of each nomination whose value equals
                        // the parsed hint; when several match, the last one wins.
                        dynamicButton.setOnClickListener { btn ->
                            val count: Int = fixedContainer?.childCount!!
                            if (count > 0) {
                                var ccnt = 0
                                do {
                                    val child = fixedContainer?.getChildAt(ccnt)
                                    if (child is FrameLayout) {
                                        val refBtn = (child.getChildAt(0) as Button)
                                        refBtn.background = ContextCompat.getDrawable(mContext, R.drawable.p_round_normal)
                                        refBtn.setTextColor(ContextCompat.getColor(mContext, R.color.PrimaryMain))
                                    }
                                    ccnt++
                                } while (ccnt < count)
                            }

                            btn.background = ContextCompat.getDrawable(mContext, R.drawable.p_round_selected)
                            (btn as Button).setTextColor(ContextCompat.getColor(mContext, R.color.WhiteMain))
                            priceValue?.setText(btn.hint.toString().trim())
                            priceOptional?.setText(btn.hint.toString())

                            val clPr = btn.hint.toString().toDoubleOrNull()
                            if (clPr != null) {
                                println("$clPr  clicked ")

                                bean.nominations.forEach { nom ->
                                    if (nom.value == clPr) {
                                        println("$clPr  giftcard.giftCardOfferId = ${nom.giftCardOfferId}    ")
                                        currentOfferId = nom.giftCardOfferId
                                    }
                                }
                            }

                            calcSumm()
                        }

                        // The nomination whose whole-number value equals the default is clicked in
                        // code, so the selection, the price and the offer id are set as if the
                        // user had tapped it.
                        when (true) {
                            defVal?.toLong() == giftcard.value!!.toLong() -> {
                                dynamicButton.performClick()
                                priceValue?.setText(defVal?.toLong().toString().trim())
                                currentOfferId = giftcard.giftCardOfferId
                            }
                            else -> {}
                        }
                    }
                } else {
                    // A locked price without nominations hides both the range and the button row
                    // and shows only the total.
                    rangePrice?.visibility = View.GONE
                    lockedPrice?.visibility = View.GONE
                    totalModule?.visibility = View.VISIBLE
                }
            } else {
                cardPriceCurrency?.text = mContext.getString(R.string.flexible_value)
                cardPrice?.visibility = View.GONE
                cardDecim?.visibility = View.GONE
                rangePrice?.visibility = View.VISIBLE
                priceLabelValue?.visibility = View.VISIBLE
                priceHintValue?.visibility = View.VISIBLE

                // A bound of 0 keeps the current min or max.
                if (bean.rangeStart.toInt() != 0) {
                    min = bean.rangeStart
                }
                if (bean.rangeEnd.toInt() != 0) {
                    max = bean.rangeEnd
                }

                // The !! throws when the offer has no currency code. The formatter uses the
                // default locale's currency pattern with a custom symbol, '.' as the decimal
                // separator and a space for grouping.
                val sym = ViewUtils.getCurrencySymbol(bean.currency!!)

                df = DecimalFormat.getCurrencyInstance() as DecimalFormat
                dfs = DecimalFormatSymbols()
                dfs?.currencySymbol = (sym?.trim()).toString() + " "
                dfs?.monetaryDecimalSeparator = '.'
                dfs?.groupingSeparator = ' '
                df?.decimalFormatSymbols = dfs

                // Range bounds are shown without the decimal part
                val separator = df?.decimalFormatSymbols?.monetaryDecimalSeparator
                // Everything after the decimal separator is dropped, and the separator itself is
                // removed too. When the pattern puts the symbol first, 100 formats as "$ 100.00"
                // and becomes "$ 100".
                val minSting = df?.format(min.toInt())?.replaceAfter(separator!!, "")?.replace(separator!!.toString(), "")?.replace(",", " ")
                val maxSting: String? = df?.format(max.toInt())?.replaceAfter(separator!!, "")?.replace(separator!!.toString(), "")?.replace(",", " ")

                priceHintValue?.text =
                        mContext.getString(
                                R.string.price_range,
                                minSting,
                                maxSting)

                // In flexible mode the price is entered through the range controls, so the holder,
                // the nomination row and the total module are hidden.
                priceValueHolder?.visibility = View.GONE
                lockedPrice?.visibility = View.GONE
                totalModule?.visibility = View.GONE
            }
        }
    }
}
