/*
 * Renders the front face of a gift card: the constructors inflate part_card_front2 into this
 * FrameLayout, onFinishInflate looks up the child views into nullable fields, and the bind
 * overloads fill them. The offer bind loads the card artwork through Glide, the purchase bind
 * fills the recipient, delivery time and a computed expiry, and the combined bind runs both,
 * passing the offer's validity length along. Every field starts null and is set only in
 * onFinishInflate, so all writes go through safe calls and do nothing when a view is absent.
 */
package com.belvoto.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belvoto.R
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.PurchaseGiftCard
import com.belvoto.utils.ViewUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CardFrontLayout : FrameLayout {
    var cardName : TextView? = null
    var cardImage : ImageView? = null
    var bgImage : LinearLayout? = null
    var storeImage : ImageView? = null
    var cardPrice : TextView? = null
    var data3 : LinearLayout? = null
    var data5 : TextView? = null
    var data4 : TextView? = null
    var data3Value : TextView? = null
    var data5Label : TextView?=null
    var data4Label : TextView?=null
    var data3Label : TextView?=null
    var data2Label : TextView?=null
    var data4Layout: LinearLayout? = null

    var infoGiftcardIconButton: ImageButton? = null
    var cardPriceCurrency: TextView? = null


    /**
     * Chains through the three-argument constructor with defStyleAttr 0, so the layout is inflated
     * in one place.
     */
    constructor(context: Context) : this(context, null,0)

    constructor(context: Context,attrs: AttributeSet?) : this(context, attrs,0)

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int) : super(context,attrs,defStyleAttr
    ) {
        LayoutInflater
            .from(context)
            .inflate(
                R.layout.part_card_front2,
                this
            )


    }

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int,defStyleRes: Int) : super(context,attrs,defStyleAttr,defStyleRes
    ) {
        LayoutInflater
            .from(context)
            .inflate(
                R.layout.part_card_front2,
                this
            )
    }

    /**
     * Resolves each child view by id once inflation completes; an id missing from the layout
     * yields null, and that field stays null.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        cardName = findViewById(R.id.storeNameTv)
        cardImage = findViewById<ImageView>(R.id.giftcardIv)
        bgImage = findViewById(R.id.bgImage)
        storeImage =findViewById(R.id.storeImage)
        cardPrice = findViewById(R.id.cardPriceTv)
        data3 = findViewById(R.id.data3)
        data5 = findViewById(R.id.data5)
        data4 = findViewById(R.id.data4)
        data3Value = findViewById(R.id.data3Value)
        data5Label = findViewById(R.id.data5Label)
        data4Label = findViewById(R.id.data4Label)
        data3Label = findViewById(R.id.data3Label)
        data2Label = findViewById(R.id.data2Label)
        data4Layout= findViewById(R.id.data4Layout)
        infoGiftcardIconButton= findViewById(R.id.infoGiftcardIconButton)
        cardPriceCurrency = findViewById(R.id.cardPriceCurrency)





    }


    fun bind(card : GiftCardEntity){

    }

    /**
     * Loads urlGiftcardResource into cardImage with the shared full-card request options; a null
     * card hands Glide a null model.
     */
    fun bind(card: GiftCardOfferEntity?){
        cardImage?.let {
            Glide.with(context)
                .load(card?.urlGiftcardResource)
                .apply(ViewUtils.getRequestOptionsForFullCard(context))
                .into(it)
        }



    }

    /**
     * Switches the card to its purchased state: it hides the info button, relabels the rows as
     * validity and recipient, and hides the delivery row while still filling its text.
     */
    fun bind(it: PurchaseGiftCard, days: Long) {
        infoGiftcardIconButton?.visibility = View.GONE

        data3Label?.text = context.getString(R.string.valid_during2)
        data4Label?.text = context.getString(R.string.t_recipient)

        data5Label?.visibility = View.INVISIBLE
        data5?.visibility = View.INVISIBLE
        // orEmpty keeps a missing receiver name from printing as null; the phone number is
        // inserted as it stands.
        data4?.text = "${it.nameReceiver.orEmpty()} ${it.phoneNumberFullReceiver}"

        // The expiry is counted from the delivery time, or from the current moment when none is
        // set.
        val date = it.deliverAtTime?: Date()

        try {

            val sdf = SimpleDateFormat("yyyy.MM.dd , HH:mm", Locale.getDefault())
            // A null deliverAtTime hands format a null value, which throws, so the catch writes a
            // dash instead.
            data5?.text = sdf.format(it.deliverAtTime?.time)

        } catch (e: Exception) {
            e.printStackTrace()
            data5?.text = "-"
        }

        try {

            val calc = Calendar.getInstance()
            calc.time = date
            // Adds whole calendar days and keeps the time of day: with days = 30, the expiry shows
            // the delivery time 30 days later.
            calc.add(Calendar.DAY_OF_YEAR, days.toInt())

            val sdf = SimpleDateFormat("yyyy.MM.dd , HH:mm", Locale.getDefault())
            data3Value?.text = sdf.format(calc.time)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Binds the artwork from the offer first, then the purchase details, using the offer's
     * numberOfDaysCardIsValidFromPurchaseTime as the validity offset.
     */
    fun bind(offer: GiftCardOfferEntity, it: PurchaseGiftCard) {
        bind(offer)

        bind(it,offer.numberOfDaysCardIsValidFromPurchaseTime)



    }


}
