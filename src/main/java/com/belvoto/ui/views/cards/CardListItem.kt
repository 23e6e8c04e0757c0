/*
 * A list row that inflates the card layout into itself; bind then shows a saved card's masked last
 * four digits and brand icon, and sends remove taps to the listener.
 */
package com.belvoto.ui.views.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvoto.R
import com.belvoto.data.model.SavedCard

class CardListItem : LinearLayout {
    private var icon: ImageView? = null
    private var title: TextView? = null
    private var remove: TextView? = null
    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    /**
     * All three constructors call this, so the child views exist before bind runs; attaching to
     * this LinearLayout makes it the inflated row's parent.
     */
    private fun initViews(context: Context) {
        this.mContext = context
        LayoutInflater.from(context).inflate(R.layout.list_item_card, this, true)
        icon = findViewById(R.id.iv_card)
        title = findViewById(R.id.tv_card)
        remove = findViewById(R.id.btn_remove)
    }

    /**
     * Each call replaces the previous click listener, so a reused row removes the card it last
     * showed; a null last4 or brand throws.
     */
    fun bind(card: SavedCard, listener: CardsSpinnerAdapter.CardSavedListener) {
        remove!!.setOnClickListener { listener.onCardSavedRemove(card) }
        title!!.text = "**** **** **** " + card.last4!!
        // The brand is lowercased first, so "Visa" selects the visa icon, and any other brand
        // falls to the default icon.
        when (card.brand!!.toLowerCase()) {
            "mastercard" -> icon!!.setImageResource(R.drawable.pk_card_master)
            "visa" -> icon!!.setImageResource(R.drawable.pk_card_visa)
            else -> icon!!.setImageResource(R.drawable.pk_default_card)
        }
    }
}
