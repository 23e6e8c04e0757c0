/*
 * Shows each SavedCard in a spinner as a masked number, a brand icon and an optional remove
 * button, using the same row for the closed spinner and the dropdown. Both getView and
 * getDropDownView call getCustomView, which inflates a new row each time and ignores convertView.
 */
package com.belvoto.ui.views.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belvoto.R
import com.belvoto.data.model.SavedCard

class CardsSpinnerAdapter(context: Context, textViewResourceId: Int,
                          private val cards:List<SavedCard>,
                          private val listener: CardSavedListener?):ArrayAdapter<Any>(context, textViewResourceId, cards) {

    /**
     * Receives remove taps; without a listener, remove buttons are hidden.
     */
    interface CardSavedListener{
        fun onCardSavedRemove(savedCard: SavedCard)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent);
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent);
    }

    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup):View{

        val card = cards[position]
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.list_item_card, parent, false)

        val tvCard = layout.findViewById<TextView>(R.id.tv_card)!!
        val btnRemove = layout.findViewById<Button>(R.id.btn_remove)!!

        if(listener!=null){
            btnRemove.isClickable = true
            // The tap only reports the card to the listener; the adapter does not change the list
            // itself.
            btnRemove.setOnClickListener {
                listener.onCardSavedRemove(card)
            }
        }else{
            btnRemove.visibility=View.GONE
        }

        // Only last4 is shown, e.g. "**** **** **** 4242"; a null last4 throws.
        tvCard.text = "**** **** **** ${card.last4!!}"

        val ivCard = layout.findViewById<ImageView>(R.id.iv_card)!!

        // Case is ignored, so "VISA" picks the visa icon; other brands get the default icon, and a
        // null brand throws.
        when (card.brand!!.toLowerCase()) {
            "mastercard" -> ivCard.setImageResource(R.drawable.pk_card_master)
            "visa" -> ivCard.setImageResource(R.drawable.pk_card_visa)
            else -> ivCard.setImageResource(R.drawable.pk_default_card)
        }

        return layout
    }
}
