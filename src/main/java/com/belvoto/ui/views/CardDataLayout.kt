/*
 * A FrameLayout that inflates the part_card_data layout into itself, looks up its child views once
 * inflation finishes, and fills them from gift card offers, owned gift cards or purchases through
 * overloaded bind methods. Every view field stays null until onFinishInflate runs, and each bind
 * writes through safe calls, so a bind made before that changes nothing. The two-argument bind
 * with an offer and a purchase runs the offer bind first and then the purchase bind.
 */
package com.belvoto.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.belvoto.R
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.MediaResource
import com.belvoto.data.model.PurchaseGiftCard
import com.belvoto.utils.PriceHelper
import com.belvoto.utils.ViewUtils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CardDataLayout : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    var flipContent: EasyFlipView? = null
    var newContent: RelativeLayout? = null

    var bgImage: LinearLayout? = null
    var messageTv: TextView? = null
    var cardName: TextView? = null
    var cardImage: ImageView? = null
    var storeImage: ImageView? = null
    var cardPrice: TextView? = null
    var cardPriceCurrency: TextView? = null
    var data2Label: TextView? = null
    var data3: LinearLayout? = null
    var data3Value: TextView? = null
    var data3Label: TextView? = null
    var data4Label: TextView? = null
    var data4Value: TextView? = null
    var data4Layout: LinearLayout? = null
    var data5Label: TextView? = null
    var data5Layout: LinearLayout? = null

    var infoButton: ImageButton? = null
    var title: TextView? = null
    var playBtn: ImageView? = null
    var mediaIv: ImageView? = null
    var cardPriceTv: TextView? = null
    var storeNameTv: TextView? = null
    var infoGiftcardIconButton: ImageButton? = null
    var messageHolder: LinearLayout? = null


    var useBtn: Button? = null

    var btnRotate: ImageView? = null

    var data5: TextView? = null
    var data4: TextView? = null

    /**
     * With attachToRoot set to true, the inflated layout is added as a child of this FrameLayout
     * instead of being returned on its own.
     */
    init {
        // initialize the view
        LayoutInflater.from(context).inflate(R.layout.part_card_data, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Several fields share one view: cardName and storeNameTv both use storeNameTv, cardPrice
        // and cardPriceTv both use cardPriceTv, infoButton and infoGiftcardIconButton both use the
        // info icon, and data4 and data4Value both use R.id.data4, so writing through either name
        // changes the same view.
        messageHolder = findViewById(R.id.messageHolder)
        cardName = findViewById(R.id.storeNameTv)
        cardImage = findViewById(R.id.giftcardIv)
        bgImage = findViewById(R.id.bgImage)
        storeImage = findViewById(R.id.storeImage)
        cardPrice = findViewById(R.id.cardPriceTv)
        data3 = findViewById(R.id.data3)
        data5 = findViewById(R.id.data5)
        data4 = findViewById(R.id.data4)
        data3Value = findViewById(R.id.data3Value)
        data5Label = findViewById(R.id.data5Label)
        data4Label = findViewById(R.id.data4Label)
        data3Label = findViewById(R.id.data3Label)
        data2Label = findViewById(R.id.data2Label)
        data4Layout = findViewById(R.id.data4Layout)
        data5Layout = findViewById(R.id.data5Layout)
        infoGiftcardIconButton = findViewById(R.id.infoGiftcardIconButton)
        cardPriceCurrency = findViewById(R.id.cardPriceCurrency)
        title = findViewById(R.id.title)
        playBtn = findViewById(R.id.playBtn)
        btnRotate = findViewById(R.id.btnRotate)
        mediaIv = findViewById(R.id.mediaIv)
        messageTv = findViewById(R.id.messageTv)
        cardPriceTv = findViewById(R.id.cardPriceTv)
        data3Label = findViewById(R.id.data3Label)
        data3Value = findViewById(R.id.data3Value)
        data4Value = findViewById(R.id.data4)
        storeNameTv = findViewById(R.id.storeNameTv)
        infoButton = findViewById(R.id.infoGiftcardIconButton)
    }

    /**
     * Fills the currency symbol, card name and price from an offer; a null offer still runs,
     * passing null on to the currency and price helpers.
     */
    fun bind(card: GiftCardOfferEntity?) {

        val currencySymbol = ViewUtils.getCurrencySymbol(card?.currency)

        cardPriceCurrency?.text = currencySymbol

        card?.numberOfDaysCardIsValidFromPurchaseTime

        cardName?.text = card?.name
        val formattedPrice: String? = PriceHelper.getPrice(card?.price)

        // only show a price that is above zero once the grouping spaces are removed
        if (formattedPrice != null) {
            // For example, "1 250" becomes 1250 and is shown. A price of zero leaves cardPrice
            // with whatever text it already had.
            if (formattedPrice.replace(" ", "").toLong() > 0) {
                cardPrice?.text = formattedPrice
            }
        }
        cardPriceCurrency?.text = currencySymbol
    }

    fun bind(itemModel: GiftCardEntity?, media: MediaResource?, activity: FragmentActivity) {

        // A null item leaves every view unchanged.
        if (itemModel == null) return

        storeNameTv?.text = itemModel.giftCardOfferName
        // This writes into the R.id.data4 view, the same view the purchase bind fills with the
        // recipient.
        data4Value?.text = TimeHolder.formatDateShort(itemModel.validUntilTime)

        itemModel.mediaResource
    }

    /**
     * Reuses the data rows for a purchase: data4 holds the recipient, data5 holds the delivery
     * time, and the info icon is hidden.
     */
    fun bind(it: PurchaseGiftCard, days: Long) {

        infoGiftcardIconButton?.visibility = View.GONE

        data3Label?.text = context.getString(R.string.valid_during2)

        data4Label?.text = context.getString(R.string.t_recipient)

        data5Label?.text = context.getString(R.string.purchase_date)
        data5Label?.visibility = View.VISIBLE

        // Data5 shows the "now" label first so that it stays if formatting the delivery time fails
        // below.
        data5?.text = context.getString(R.string.now_label)
        data5Layout?.visibility = View.VISIBLE

        if (!it.nameReceiver.isNullOrEmpty()) {
            // A receiver with a name shows as "name, phone"; without one only the phone number is
            // shown.
            data4?.text = it.nameReceiver + ", " + it.phoneNumberFullReceiver
        } else {
            data4?.text = it.phoneNumberFullReceiver.toString()
        }
        val messageToReceiver = it.messageToReceiver
        // A null message leaves messageHolder at its current visibility; only an empty message
        // hides it.
        if (messageToReceiver != null) {
            if (messageToReceiver.isEmpty()) {
                messageHolder?.visibility = View.GONE
            } else {
                messageTv?.text = messageToReceiver
                messageHolder?.visibility = View.VISIBLE
            }
        }


        val deliveryTime: Date? = it.deliverAtTime
        // A null deliveryTime makes format throw; the catch then leaves data5 showing the "now"
        // label set above.
        try {
            data5Label?.visibility = View.VISIBLE
            // The pattern gives the day, month and year joined by dots, then the literal word "kl"
            // and a 24-hour time.
            val dateFormat: DateFormat = SimpleDateFormat("dd.MM.yyyy 'kl' HH:mm", Locale.getDefault())
            data5?.text = dateFormat.format(deliveryTime?.time)
            data5Layout?.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The data3 row is hidden at the end, so the label written to data3Label earlier is not
        // shown.
        data3?.visibility = View.GONE
    }


    fun bind(offer: GiftCardOfferEntity, it: PurchaseGiftCard) {

        // Fills the offer fields first; the purchase bind below touches only the data rows, the
        // message and the info icon.
        bind(offer)

        //bind card specific data
        bind(it, offer.numberOfDaysCardIsValidFromPurchaseTime)
    }
}
