/*
 * Shows the gift card offers that can be bought for the current merchant, and opens the purchase
 * screen when the user taps one. Loading starts in onViewCreated through an Rx Single whose result
 * is delivered on the main thread. The subscription is kept as a cancel lambda that onDestroyView
 * runs, so a late result does not touch a destroyed view. The result either fills the list through
 * GCBuyAdapter, which calls back onBuyCardClick, or shows an empty-state panel with a phone number
 * the user can dial.
 */
package no.welralor.fixit.activity.giftcard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.belvoto.BelvoTo
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.ui.adapter.BuyGCListener
import com.belvoto.ui.adapter.GCBuyAdapter
import com.belvoto.utils.ViewUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider

import kotlinx.android.synthetic.main.fragment_giftcards_buy.*

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.setSafeClickListener

import retrofit2.Response

class FragmentGCBuy : Fragment(), BuyGCListener {
    var adapter: GCBuyAdapter? = null
    private var cancelFetch: (() -> Unit)? = null

    override fun onBuyCardClick(card: GiftCardOfferEntity) {
        analytics.send(ActionAnalyticType.buyGiftcard_available_view_load, "", card.id.toString())
        // The `context!!` assertion throws if the fragment is not attached when the adapter
        // reports the click.
        GiftCardActivity.start(context!!, card.id, null, null, card.name)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_giftcards_buy, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fetchGC()
    }

    override fun onDestroyView() {
        cancelFetch?.invoke()
        cancelFetch = null
        super.onDestroyView()
    }

    private fun fetchGC() {
        // Safe calls are used because the synthetic view lookups give null when there is no view.
        recycler?.layoutManager = LinearLayoutManager(context)
        recycler?.setHasFixedSize(true)

        // The merchant key is "<chainID>_<favouriteSiteIDInt>"; for example, chain 12 and site 3
        // give "12_3".
        BelvoTo.giftCardApi.getItemByRemoteMerchantRx(
            "${FixITCoreApplication.chainID}_${FixITCoreApplication.favouriteSiteIDInt}",
            BelvoTo.getCountry().countryCode
            ).compose(RxSchedulersProvider().getIoToMainTransformerSingle())
            .subscribe({ onCardsResult(it) }, { ViewUtils.onErrorRx(it) })
            .let { d -> cancelFetch = { d.dispose() } }
    }

    private fun onCardsResult(response: Response<List<GiftCardOfferEntity>>) {
        // A non-success response clears isDCAuthorized and leaves the screen unchanged, while
        // thrown errors go to onErrorRx instead.
        if (response.isSuccessful.not()) {
            FixITCoreApplication.isDCAuthorized = false
            return
        }
        analytics.send(ActionAnalyticType.buyGiftcard_available_view_load, "", null)

        // A null body changes nothing, and an empty list shows the phone panel instead of the
        // list.
        response.body()?.let {
            if (it.isEmpty()) {
                // If currSite is null, phone is null but is still formatted into the text and the
                // tel: URI.
                val phone = FixITCoreApplication.currSite?.phone
                val phoneText = getString(R.string.phone_pattern, phone)
                phoneTextView?.text = phoneText
                noGcView?.visibility = View.VISIBLE
                phoneHolder?.setSafeClickListener {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:$phone")
                    startActivity(intent)
                }
            } else {
                noGcView?.visibility = View.GONE
                // A new adapter is built for each result, with this fragment as the click
                // listener.
                adapter = GCBuyAdapter(it, this)
                recycler?.adapter = adapter
            }
        }
    }

    companion object {
        fun newInstance(): FragmentGCBuy {
            return FragmentGCBuy()
        }
    }
}
