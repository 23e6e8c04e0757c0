/*
 * Feeds a fragment pager one ProductDetailsFragment per media entry of a single ShopItem, handing
 * each fragment the item and its page index.
 */
package no.welralor.fixit.activity.bookingnew.products.adapter

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import no.welralor.fixit.activity.bookingnew.products.ProductDetailsFragment
import no.welralor.fixit.network.entity.ShopItem

class ProductDetailsPageAdapter(val context: Context?,
                                fm: FragmentManager,
                                val shopItem: ShopItem?) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int) : ProductDetailsFragment = ProductDetailsFragment.newInstance(shopItem, position)

    /**
     * A null item or a null media list gives zero pages.
     */
    override fun getCount() : Int = shopItem?.media?.size ?: 0

}
