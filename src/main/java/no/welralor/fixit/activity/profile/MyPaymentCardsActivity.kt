/*
 * Lists the signed-in user's saved payment cards and lets each one be deleted. initSavedCards
 * fetches the cards off the main thread and rebuilds the list, with one CardListItem per card and
 * this activity as its listener. When an item asks for removal, onCardSavedRemove deletes the card
 * and, on success, runs initSavedCards again. Every subscription goes into one
 * CompositeDisposable, which is cleared in onDestroy so late responses don't touch destroyed
 * views.
 */
package no.welralor.fixit.activity.profile

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.belvoto.BelvoTo
import com.belvoto.data.model.SavedCard
import com.belvoto.ui.views.cards.CardListItem
import com.belvoto.ui.views.cards.CardsSpinnerAdapter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_payment_cards.*
import no.welralor.fixit.R
import no.welralor.fixit.util.initToolbar
import okhttp3.ResponseBody
import retrofit2.Response

class MyPaymentCardsActivity : AppCompatActivity(), CardsSpinnerAdapter.CardSavedListener {

    /**
     * Holds the fetch and delete subscriptions so they can be disposed together.
     */
    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_cards)
        val toolbar = initToolbar(findViewById(com.belvoto.R.id.toolbar) as Toolbar, this, true, false, false, false, "Betalingskort", null, null)
        toolbar?.setNavigationOnClickListener { onBackPressed() }

        initSavedCards()
    }

    override fun onDestroy() {
        // Disposes pending requests before the views go away.
        disposables.clear()
        super.onDestroy()
    }

    private fun initSavedCards() {

        // The request runs on the IO scheduler, and its result is handled on the main thread.
        BelvoTo.userApi.getSavedCards().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Response<ArrayList<SavedCard>>> {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onSuccess(response: Response<ArrayList<SavedCard>>) {
                if (response.isSuccessful && response.body() != null) {

                    println(response.body())

                    // An empty list shows the placeholder image and hides the list and its title.
                    // A non-empty list does the reverse.
                    if (response.body()?.isEmpty() == true) {

                        topImageView.visibility = View.VISIBLE
                        cardsList.visibility = View.GONE
                        listCardTitle.visibility = View.GONE

                    } else {

                        topImageView.visibility = View.GONE
                        cardsList.visibility = View.VISIBLE
                        listCardTitle.visibility = View.VISIBLE

                    }

                    // Old rows are removed first, so a reload after a delete doesn't duplicate
                    // cards.
                    cardsList.removeAllViews()
                    for (card: SavedCard in response.body()!!) {

                        val cardListItem = CardListItem(this@MyPaymentCardsActivity)
                        cardListItem.bind(card, this@MyPaymentCardsActivity)
                        cardsList.addView(cardListItem)
                    }

                } else {
                    topImageView.visibility = View.VISIBLE
                    cardsList.visibility = View.GONE
                }
            }

            // Network errors are only logged, and the views keep their current state.
            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
        })
    }

    override fun onCardSavedRemove(savedCard: SavedCard) {
        // The card id is widened to Long for the delete call.
        BelvoTo.userApi.deleteSaveCard(savedCard.id.toLong()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Response<ResponseBody>> {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onSuccess(responseBodyResponse: Response<ResponseBody>) {
                if (responseBodyResponse.isSuccessful) {
                    // Only a successful delete refetches the whole list, so the removed card
                    // disappears from the server's own data.
                    initSavedCards()
                }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
        })
    }
}
