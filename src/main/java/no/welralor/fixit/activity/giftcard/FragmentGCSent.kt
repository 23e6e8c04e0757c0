/*
 * Lists the gift cards the user has sent. It calls the same endpoint as the received list but maps
 * the response through getSentItemsForAdapter and passes no item listener. Data is fetched on each
 * resume. The stored cancel lambda is run both before a new fetch and in onPause, so at most one
 * request from this fragment is active. Any unsuccessful response, or a successful one with no
 * body, clears isDCAuthorized.
 */
package no.welralor.fixit.activity.giftcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.belvoto.BelvoTo
import com.belvoto.data.model.MyGiftCards
import com.belvoto.ui.adapter.GCReceivedAdapter
import com.belvoto.utils.ViewUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider

import kotlinx.android.synthetic.main.fragment_giftcards_sent.*

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R

import retrofit2.Response

class FragmentGCSent : Fragment() {
    var adapter: GCReceivedAdapter? = null
    private var cancelRequest: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_giftcards_sent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.setHasFixedSize(true)
    }

    override fun onResume() {
        super.onResume()
        fetchGC()
    }

    override fun onPause() {
        cancelRequest?.invoke()
        cancelRequest = null
        super.onPause()
    }

    private fun fetchGC() {
        // Cancels any earlier request so that a stale result cannot overwrite a newer one.
        cancelRequest?.invoke()
        val request = BelvoTo.giftCardApi.myExternalGiftCards(
            "${FixITCoreApplication.chainID}_${FixITCoreApplication.favouriteSiteIDInt}",
            ).compose(RxSchedulersProvider().getIoToMainTransformerSingle())
            .subscribe({ onCardsResult(it) }, { ViewUtils.onErrorRx(it) })
        cancelRequest = { request.dispose() }
    }

    private fun onCardsResult(response: Response<MyGiftCards>) {
        if (response.isSuccessful && response.body() != null) {
            if (context != null) {
                if (activity != null) {
                    // A null listener is passed and the last flag is false, whereas the received
                    // list passes this fragment and true.
                    adapter = GCReceivedAdapter(ViewUtils.getSentItemsForAdapter(context!!, response.body()), null, activity!!, false)
                    topImageView?.visibility = if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
                }
                recycler?.adapter = adapter
                adapter?.notifyDataSetChanged()
            }
        } else {
            // This branch also handles a successful response whose body is null.
            FixITCoreApplication.isDCAuthorized = false
        }
    }

    companion object {
        fun newInstance(): FragmentGCSent {
            return FragmentGCSent()
        }
    }
}
