/*
 * Builds a vertical card-configuration form. The constructors inflate R.layout.card_config_view
 * into this LinearLayout, and onFinishInflate then stores the child views in public nullable
 * fields so that outside code can fill and read them. Two tab buttons switch delivery between now
 * and a chosen date. The choice is kept in isNowDate, and each tap swaps which date views are
 * visible and which tab looks pressed. Editing the receiver text clears the receiver image, and
 * setup selects the now tab, so isNowDate is true once inflation ends.
 */
package com.belvoto.ui.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvoto.R

class CardConfigViewLayout: LinearLayout {

    /**
     * These are public handles to child views. They stay null until onFinishInflate assigns them,
     * and an id absent from the layout leaves its field null, so callers must use safe calls.
     */
    var validFor: TextView? = null
    var timeNowBtn: Button? = null
    var timeDateBtn: Button? = null
    var cardPriceTv: TextView? = null
    var storeNameTv: TextView? = null
    var expValueTv: TextView? = null
    var cardPriceCurrency: TextView? = null
    var receiverIv: ImageView? = null
    var mediaIv: ImageView? = null
    var giftcardIv: ImageView? = null
    var receiverTv: TextView? = null
    var contactNameTv: TextView? = null
    var messageEt: EditText? = null
    var mediaLl: LinearLayout? = null
    var previewIv: ImageView? = null
    var calendarIv:ImageView? = null
    var deliveryDateBtn:RelativeLayout? = null
    var deliveryTimeBtn:RelativeLayout? = null
    var submitBtn:Button? = null
    var receiverBtn:RelativeLayout? = null
    var pickBtn:ImageButton? = null
    var dateTv:TextView? = null
    var addMediaIcon:ImageView? = null
    var addMediaLabel:TextView? = null
    var dateNwDesc:TextView? = null
    var data2Linear:LinearLayout? = null

    /**
     * This is true while the now tab is selected. The tab click listeners set it, and the
     * simulated tap on timeNowBtn in onFinishInflate makes it true, so readers can tell whether a
     * delivery date applies.
     */
    var isNowDate:Boolean = false

    /**
     * Each constructor sets this before any listener can run, and the click handlers use it to
     * resolve drawables and colors.
     */
    private lateinit var mContext: Context

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Inflating with attachToRoot set to true makes the layout's views children of this view.
     * Orientation is set after super has read the attributes, so it overrides any orientation
     * given in XML.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.card_config_view, this, true)

        orientation = VERTICAL
    }
    /**
     * This variant also takes a default style resource and repeats the same inflation and
     * orientation setup.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        mContext = getContext()
        LayoutInflater.from(getContext()).inflate(R.layout.card_config_view, this, true)

        orientation = VERTICAL
    }

    /**
     * The lookups and listener wiring happen here because the inflated children exist by this
     * point. The nullable casts pass through a null from findViewById when an id is absent.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        //find views
        cardPriceCurrency = findViewById(R.id.cardPriceCurrency) as TextView?
        receiverIv =findViewById(R.id.receiverIv) as ImageView?
        mediaIv =findViewById(R.id.mediaIv) as ImageView?
        giftcardIv =findViewById(R.id.giftcardIv) as ImageView?
        receiverTv =findViewById(R.id.receiverTv) as TextView?
        contactNameTv =findViewById(R.id.contactNameEt) as TextView?
        messageEt =findViewById(R.id.messageEt) as EditText?
        mediaLl = findViewById(R.id.mediaLl) as LinearLayout?
        previewIv = findViewById(R.id.mediaIv) as ImageView?
        deliveryDateBtn = findViewById(R.id.deliveryDateBtn) as RelativeLayout?
        calendarIv = findViewById(R.id.calendarIv) as ImageView?

        // deliveryTimeBtn is not looked up from the layout
        deliveryTimeBtn = deliveryTimeBtn
        submitBtn = findViewById(R.id.submitBtn) as Button?
        pickBtn = findViewById(R.id.pickBtn) as ImageButton?
        cardPriceTv = findViewById(R.id.cardPriceTv) as TextView?
        storeNameTv = findViewById(R.id.storeNameTv) as TextView?
        expValueTv = findViewById(R.id.expValueTv) as TextView?
        timeNowBtn = findViewById(R.id.timeNowBtn) as Button?
        timeDateBtn = findViewById(R.id.timeDateBtn) as Button?

        receiverBtn = findViewById(R.id.receiverBtn) as RelativeLayout?
        dateTv = findViewById(R.id.dateTv) as TextView?

        addMediaIcon = findViewById(R.id.addMediaIcon) as ImageView?
        addMediaLabel = findViewById(R.id.addMediaLabel) as TextView?
        validFor = findViewById(R.id.validForTextViewConfig) as TextView?
        data2Linear = findViewById(R.id.data2) as LinearLayout?
        dateNwDesc = findViewById(R.id.dateNwDesc)as TextView?;

        // Any edit to the receiver text, including text set from code, removes the receiver image.
        // Code that sets both should therefore set the text first and the image afterwards.
        receiverTv?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                receiverIv?.setImageDrawable(null)
            }
        })

        // Selecting now shows the now description and hides the delivery-date row. It gives this
        // tab the left pressed background with white text and resets the date tab to its normal
        // background and primary text color.
        timeNowBtn?.setOnClickListener {
            view->
            isNowDate = true;
            dateNwDesc?.setVisibility(View.VISIBLE)
            deliveryDateBtn?.visibility = View.GONE
            view.background = ContextCompat.getDrawable(mContext, R.drawable.btn_tab_left_pressed_bg)
            ( view as Button).setTextColor(ContextCompat.getColor(mContext, R.color.WhiteMain))

            timeDateBtn?.background = ContextCompat.getDrawable(mContext, R.drawable.btn_tab_right_normal_bg)
            timeDateBtn?.setTextColor(ContextCompat.getColor(mContext, R.color.PrimaryMain))
        }

        // "now" is the selected tab by default
        timeNowBtn?.callOnClick()

        // This handler mirrors the now handler, showing the date row and using the right-hand
        // pressed style. It is attached after the simulated tap on the now tab, so that initial
        // tap runs only the now handler.
        timeDateBtn?.setOnClickListener {
            view->

            isNowDate = false;

            dateNwDesc?.setVisibility(View.GONE)
            deliveryDateBtn?.visibility = View.VISIBLE
            view.background = ContextCompat.getDrawable(mContext, R.drawable.btn_tab_right_pressed_bg)
            ( view as Button).setTextColor(ContextCompat.getColor(mContext, R.color.WhiteMain))

            timeNowBtn?.background = ContextCompat.getDrawable(mContext, R.drawable.btn_tab_left_normal_bg)
            timeNowBtn?.setTextColor(ContextCompat.getColor(mContext, R.color.PrimaryMain))
        }
    }



}
