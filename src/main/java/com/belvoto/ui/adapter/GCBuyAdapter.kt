/*
 * Shows a fixed list of gift card offers in a RecyclerView and passes purchase taps to a
 * BuyGCListener. onCreateViewHolder inflates one row layout for every position. onBindViewHolder
 * hands the offer at that position to ItemRowHolder.bind, which fills the title, price label,
 * merchant name and image and then installs click handlers. A tap on the whole row and a tap on
 * its buy button both call the same listener method with the offer bound to that row.
 */
package com.belvoto.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvoto.R
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.utils.PriceHelper
import com.belvoto.utils.ViewUtils

class GCBuyAdapter(
    private val dataList: List<GiftCardOfferEntity> = ArrayList(),
    val listener: BuyGCListener
) : RecyclerView.Adapter<GCBuyAdapter.ItemRowHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_gift_card_buy, parent, false))


    override fun onBindViewHolder(itemRowHolder: ItemRowHolder, position: Int) {
        // Each bind rewrites every field and replaces both click listeners, so a recycled holder
        // shows and reports only the offer bound to it now.
        itemRowHolder.bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    inner class ItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each lookup is nullable, so a layout without one of these ids leaves that field null and
         * bind skips it through safe calls.
         */
        var title: TextView? = view.findViewById(R.id.title)
        var price: TextView? = view.findViewById(R.id.price)
        var store: TextView? = view.findViewById(R.id.store)
        val image: ImageView? = view.findViewById(R.id.image)


        fun bind(itemModel: GiftCardOfferEntity) {
            title?.let {
                // A null name clears the text explicitly, so a recycled row does not keep the
                // previous offer's title.
                if (itemModel.name != null)
                    it.text = itemModel.name
                else
                    it.text = null
            }
            // The !! throws when an offer has no currency, even when the flexible-value label will
            // be shown instead of a price.
            val priceSymbol = ViewUtils.getCurrencySymbol(itemModel.currency!!)
            // Without a fixed price (or a locked default price) the card value is chosen by the buyer
            if (itemModel.price == null && (itemModel.defaultPrice == null || itemModel.priceLocked != true)) {
                // Worked case: price null, defaultPrice 500 and priceLocked false gives the
                // flexible label. The same offer with priceLocked true falls to the else branch
                // and shows the default price.
                price?.text = itemView.context.getString(R.string.flexible_value)
            } else {
                // Uses price when set and defaultPrice otherwise, giving the currency symbol, a
                // space, the PriceHelper.getPrice result and a trailing ",-".
                price?.text = "$priceSymbol ${PriceHelper.getPrice(if(itemModel.price == null) itemModel.defaultPrice else itemModel.price)},-"
            }
            store?.text = itemModel.merchantName
            image?.also {
                // The merchant logo takes precedence, and the gift card resource image is used
                // only when there is no logo URL.
                if (itemModel.urlLogo != null) {
                    val requestOptions = RequestOptions().transforms(CenterCrop(), RoundedCorners(26))
                    Glide.with(itemView.context)
                        .load(itemModel.urlLogo)
                        .apply(ViewUtils.getRequestOptionsForFullCard(itemView.context))
                        .into(it)
                }
                else if (itemModel.urlGiftcardResource != null) {
                    val requestOptions = RequestOptions().transforms(CenterCrop(), RoundedCorners(26))
                    Glide.with(itemView.context)
                        .load(itemModel.urlGiftcardResource)
                        .apply(ViewUtils.getRequestOptionsForFullCard(itemView.context))
                        .into(it)
                }
                else {
                    // Clearing the Glide request and the drawable stops a recycled row from
                    // showing the previous offer's image, or from receiving it late.
                    Glide.with(itemView.context).clear(it)
                    it.setImageDrawable(null)
                }
            }

            // The button is looked up on every bind, and the !! throws if the row layout has no
            // btnBuy.
            itemView.findViewById<Button>(R.id.btnBuy)!!.setOnClickListener {
                listener.onBuyCardClick(itemModel)
            }
            itemView.setOnClickListener {
                listener.onBuyCardClick(itemModel)
            }

        }
    }
}
