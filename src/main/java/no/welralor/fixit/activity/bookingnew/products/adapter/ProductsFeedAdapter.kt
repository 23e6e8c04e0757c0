/*
 * Binds a fixed list of ShopItem objects into product cards inflated from list_item_pager_product,
 * loading the thumbnail with Picasso and filling in title, brand and price. Tapping a card gives
 * the listener a copy of the whole list, the tapped item and its position, the title and image
 * container views, and the construction flag unchanged.
 */
package no.welralor.fixit.activity.bookingnew.products.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import no.welralor.fixit.R
import no.welralor.fixit.network.entity.ShopItem
import no.welralor.fixit.util.setSafeClickListener

class ProductsFeedAdapter(private val items: List<ShopItem>,
                          private val listener: ItemProductClickListener,
                          private val addToUsedProductRecommendations: Boolean = false) : RecyclerView.Adapter<ProductsFeedAdapter.ProductHolder>() {

    /**
     * Keeps no view references, so onBindViewHolder looks up every view by id on each bind.
     */
    class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        return ProductHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_pager_product, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        val item = items[position]
        holder.itemView.let {
            val titleTv = it.findViewById<TextView>(R.id.titleTv)
            val priceTv = it.findViewById<TextView>(R.id.priceTv)
            val oldPriceTv = it.findViewById<TextView>(R.id.oldPriceTv)

            // Each media entry typed image starts a load into the same ImageView, so with several
            // images Picasso keeps only the last request.
            item.media?.forEach { product ->
                if (product.type == "image") {
                    // The http: prefix turns a thumb such as //host/a.jpg into a full URL.
                    Picasso.get().load("http:${product.thumb}").into(it.findViewById<ImageView>(R.id.image))
                }
            }

            item.setPromoContainer(it)
            item.setPriceTexts(oldPriceTv, priceTv)

            titleTv.text = item.name

            it.findViewById<TextView>(R.id.descTv).text = item.brand

            // Each tap copies the list into a new ArrayList and sends the position captured at
            // bind time.
            it.setSafeClickListener {
                listener.onItemsClick(
                        ArrayList(items),
                        item,
                        position,
                        titleTv,
                        it.findViewById<FrameLayout>(R.id.imageContainer),
                        addToUsedProductRecommendations
                )
            }
        }
    }

    /**
     * The views passed in let the receiver reach the tapped card's title and image area.
     */
    interface ItemProductClickListener {
        fun onItemsClick(list: ArrayList<ShopItem>,
                         current: ShopItem,
                         position: Int,
                         titleTv: TextView,
                         imageContainer: View,
                         addToUsedProductRecommendations: Boolean)
    }
}
