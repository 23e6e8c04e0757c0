/*
 * Lists the gift cards the user has received for the current merchant, and reloads them each time
 * the fragment resumes. The request's Disposable is kept and disposed in onPause, so results do
 * not arrive while the fragment is paused. onCardsResult builds a GCReceivedAdapter with this
 * fragment as its listener and shows topImageView when the adapter has no items. When the adapter
 * reports that a card was viewed, the fragment waits two seconds and then reloads per-merchant
 * card counters into application-wide state: one count for this merchant and a list for all the
 * others.
 */
package no.welralor.fixit.activity.giftcard

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.belvoto.BelvoTo
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.MerchCounter
import com.belvoto.data.model.MyGiftCards
import com.belvoto.ui.activity.BarcodeActivity
import com.belvoto.ui.adapter.GCReceivedAdapter
import com.belvoto.ui.adapter.SentGCListener
import com.belvoto.utils.ViewUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_giftcards_received.*

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R

import retrofit2.Response

class FragmentGCReceived : Fragment(), SentGCListener {
    var adapter: GCReceivedAdapter? = null
    private var request: Disposable? = null

    override fun onUseCardClick(card: GiftCardEntity) {
        BarcodeActivity.start(context!!, card.id)
    }

    override fun onCardViewed() {
       // The Handler uses the current thread's looper, and the posted runnable is not tied to the
       // fragment lifecycle.
       Handler().postDelayed({
           getCounters()
       },2000)
    }

    override fun onBuyCardClick(card: GiftCardOfferEntity) {
        // Intentionally blank
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_giftcards_received, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.setHasFixedSize(true)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume means the list is refreshed, for example, after returning from
        // the barcode screen.
        fetchGC()
    }

    override fun onPause() {
        request?.dispose()
        request = null
        super.onPause()
    }

    private fun fetchGC() {
        // Uses the same "<chainID>_<favouriteSiteIDInt>" merchant key as the buy screen.
        request = BelvoTo.giftCardApi.myExternalGiftCards(
            "${FixITCoreApplication.chainID}_${FixITCoreApplication.favouriteSiteIDInt}",
            ).compose(RxSchedulersProvider().getIoToMainTransformerSingle())
            .subscribe({ onCardsResult(it) }, { ViewUtils.onErrorRx(it) })
    }

    private fun onCardsResult(response: Response<MyGiftCards>) {
        // A failed response or a null body leaves the current list untouched.
        if (response.isSuccessful && response.body() != null) {
            if (context != null) {
                if (activity != null) {
                    // The adapter is only rebuilt when activity is non-null; otherwise the code
                    // below re-attaches and refreshes the previous adapter, which may be null.
                    adapter = GCReceivedAdapter(ViewUtils.getReceivedItemsForAdapter(context!!, response.body()), this, activity!!, true)
                    topImageView?.visibility = if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
                }
                recycler?.adapter = adapter
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun getCounters(){
        // salonsBage is emptied before the request, so it stays empty if the request fails or is
        // unsuccessful.
        FixITCoreApplication.salonsBage = arrayListOf()
        println("tokenn \n ${FixITCoreApplication.pushRegistrationID}")

       var counters = listOf<MerchCounter>()
        BelvoTo.userApi.getCounters()
            .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
            .subscribe({
                println(it)
                if (!it.isSuccessful) return@subscribe

                counters = it.body()?: listOf()
                // The counter is reset first, so it reads 0 when this merchant is absent from the
                // response.
                FixITCoreApplication.currentSalonCardsCounter.value = 0
                val fixitMerchantID = FixITCoreApplication.chainID.toString()+"_"+FixITCoreApplication.favouriteSiteIDInt

                // With key "12_3", a counter whose merchantId is "12_3" sets the current counter,
                // and every other counter is appended to salonsBage; if several counters match,
                // the last one wins.
                counters.forEach {counter->
                    if (counter.merchantId == fixitMerchantID)
                        FixITCoreApplication.currentSalonCardsCounter.value = counter.cardsCount
                    else  FixITCoreApplication.salonsBage.add(counter)
                }

            }, { it.printStackTrace() })
    }

    companion object {
        fun newInstance(): FragmentGCReceived {
            return FragmentGCReceived()
        }
    }
}
