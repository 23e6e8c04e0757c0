/*
 * Shows one media item of a shop item, chosen by the position passed in the fragment arguments.
 * onCreateView runs initViews, which reads the item and the position and sizes the image and
 * shadow views as squares as wide as the screen. It then loads the image with Picasso, or sets up
 * a video preview with a play button. After that, onViewCreated tags the first item for the
 * shared-element transition and resumes the host activity's postponed enter transition, so
 * initViews must set position before that point.
 */
package no.welralor.fixit.activity.bookingnew.products

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat

import com.belvoto.data.model.Media
import com.belvoto.data.model.ResourceType
import com.belvoto.ui.views.ZoomView
import com.squareup.picasso.Picasso

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_product_media.*
import kotlinx.android.synthetic.main.fragment_product_media.view.*

import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseFragment
import no.welralor.fixit.databinding.FragmentProductMediaBinding
import no.welralor.fixit.network.entity.Campaign
import no.welralor.fixit.network.entity.ShopItem

class ProductDetailsFragment : BaseFragment() {

    /**
     * Set from the arguments in initViews and read later in setUpTransition, so its value depends
     * on onCreateView having run first.
     */
    var position: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding = bind<FragmentProductMediaBinding>(R.layout.fragment_product_media, container)
        initViews(binding.root)
        return binding.root
    }

    private fun initViews(root: View) {
        this.root = root

        // The safe cast gives null if the argument is missing or is not a ShopItem, and then no
        // media is loaded.
        val shopItem = arguments?.getSerializable(EXTRA_SHOP_ITEM) as? ShopItem
        position = arguments?.getInt(EXTRA_POSITION, 0) ?: 0

        val isCampaign = shopItem is Campaign
        // The media collection is turned into a list so it can be indexed by position; a null item
        // or null media gives a null product.
        val product = shopItem?.media?.toList()?.get(position)

        val width = resources.displayMetrics.widthPixels.toFloat()
        val layoutParams = (root.mediaIv.layoutParams as FrameLayout.LayoutParams)
        val shadowLayoutParams = (root.shadowIv.layoutParams as FrameLayout.LayoutParams)

        // Makes both views square, so a 1080 px wide screen gives 1080 px tall image and shadow
        // views.
        layoutParams.height = width.toInt()
        shadowLayoutParams.height = width.toInt()
        // Campaign items hide the shadow but keep its space, since INVISIBLE still takes part in
        // layout.
        root.shadowIv.visibility = if (isCampaign) View.INVISIBLE else View.VISIBLE

        if (product != null) {
            when (product.type) {
                // With no media type, nothing is loaded and the play button keeps its layout
                // visibility.
                null -> Unit
                "image" -> {
                    // The image URL gets an "http:" prefix and is cropped to a width-by-width
                    // square.
                    Picasso.get().load("http:${product.url}").resize(width.toInt(), width.toInt()).centerCrop().into(root.mediaIv)
                    root.playBtn.visibility = View.GONE
                }
                else -> {
                    root.playBtn.visibility = View.VISIBLE
                    // Any non-image type is treated as video; the video URL is parsed as given,
                    // while the thumbnail gets the "http:" prefix.
                    ZoomView(context?.resources, activity!!).configureMediaResourceView(Media(Uri.parse("${product.url}"), ResourceType.VIDEO, Uri.parse("http:${product.thumb}")), root.mediaIv, root.playBtn)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpTransition()
    }

    private fun setUpTransition() {
        // Only the item at position 0 gets the "image" transition name, so only it can take part
        // in the shared-element transition.
        if (position == 0) {
            mediaIv.transitionName = "image"
        }
        // Runs for every position and resumes the enter transition the host activity postponed.
        ActivityCompat.startPostponedEnterTransition(activity as Activity)
    }

    companion object {

        const val EXTRA_SHOP_ITEM = "extra shop item"
        const val EXTRA_POSITION = "extra position"

        /**
         * Stores the item and the position in the arguments bundle, which Android restores when it
         * recreates the fragment.
         */
        fun newInstance(product: ShopItem?, position: Int) = ProductDetailsFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_SHOP_ITEM, product as Serializable?)
            bundle.putInt(EXTRA_POSITION, position)
            arguments = bundle
        }
    }
}
