/*
 * A vertical LinearLayout that inflates card_payment_view into itself and exposes its child views
 * as internal nullable fields for other code to drive. The framework calls onFinishInflate only
 * when this view is itself inflated from XML, so the fields are bound there and stay null if the
 * view is built in code. clearFocusForCardInput and setLoading reach the children only through
 * safe calls, so both do nothing on unbound fields.
 */
package com.belvoto.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.belvoto.R
import com.belvoto.ui.views.cards.FieldHolder

class CardPaymentViewLayout : LinearLayout {

    private lateinit var mContext: Context

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The one- and two-argument constructors chain here; attachToRoot true adds the layout's
     * children directly under this view rather than nesting a second root.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = getContext()
        LayoutInflater.from(context).inflate(R.layout.card_payment_view, this, true)
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Repeats the setup of the three-argument constructor, so any change to one must be made in
     * the other.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        mContext = getContext()
        LayoutInflater.from(context).inflate(R.layout.card_payment_view, this, true)
        orientation = LinearLayout.VERTICAL
    }

    /**
     * All of these stay null until onFinishInflate has run.
     */
    internal var chSaveCard: CheckBox? = null
    /**
     * findViewById casts to the declared type, so the view with id tv_another_card must be a
     * LinearLayout or the lookup throws.
     */
    internal var chNewCard: LinearLayout? = null
    internal var listCardsHolder: LinearLayout? = null
    internal var newCardHolder: LinearLayout? = null
    internal var spCards: AppCompatSpinner? = null
    internal var mFieldHolder: FieldHolder? = null
    internal var mCardBtn: Button? = null
    internal var mProgress: ProgressBar? = null
    internal var paymentContent: FrameLayout? = null

    internal var priceToPay: TextView? = null

    /**
     * The inflated children already exist by this point, which is why lookups happen here rather
     * than in the constructors.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        chSaveCard = findViewById(R.id.ch_save_card)
        chNewCard = findViewById(R.id.tv_another_card)
        listCardsHolder = findViewById(R.id.list_cards_holder)
        newCardHolder = findViewById(R.id.new_card_holder)
        spCards = findViewById(R.id.sp_cards)
        mFieldHolder = findViewById(R.id.activity_payment_field_holder)
        mCardBtn = findViewById(R.id.activity_payment_card_btn)
        mProgress = findViewById(R.id.progress_spinner)
        paymentContent = findViewById(R.id.paymentContent)
        priceToPay = findViewById(R.id.priceToPay)
    }

    /**
     * Clearing the key listener stops the card number field from taking keyboard input, and
     * nothing here restores it; focus is then cleared from the inner fields outward. Any exception
     * is printed and swallowed.
     */
    fun clearFocusForCardInput() {
        try {
            mFieldHolder?.cardNumHolder?.cardField?.keyListener = null
            mFieldHolder?.cardNumHolder?.cardField?.clearFocus()
            mFieldHolder?.cvvEditText?.clearFocus()
            mFieldHolder?.cardNumHolder?.clearFocus()
            mFieldHolder?.clearFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True hides the payment content behind the progress bar and dims the button to 0.7 alpha
     * while disabling it; false reverses every change, so repeated calls with the same value are
     * harmless.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            mProgress?.visibility = View.VISIBLE
            paymentContent?.visibility = View.GONE
            mCardBtn?.alpha = 0.7f
            mCardBtn?.isEnabled = false
            mCardBtn?.isClickable = false
        } else {
            mProgress?.visibility = View.GONE
            paymentContent?.visibility = View.VISIBLE
            mCardBtn?.alpha = 1f
            mCardBtn?.isEnabled = true
            mCardBtn?.isClickable = true
        }
    }


}
