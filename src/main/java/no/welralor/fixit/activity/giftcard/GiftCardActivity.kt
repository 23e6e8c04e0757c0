/*
 * Shows a gift card through a GiftCardService and moves the user on to configuring a purchase. The
 * activity is launched through start(), and onCreate reads the ids from the intent. It creates the
 * service with itself as listener, attaches the service to the card view, then asks it to bind
 * data. The service reports back through the GiftCardListener callbacks. A successful
 * configuration logs an analytics event and opens GiftCardConfigActivity, while an error is shown
 * as a toast.
 */
package no.welralor.fixit.activity.giftcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.belvoto.controllers.GiftCardListener
import com.belvoto.controllers.GiftCardService
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.MerchantInfoEntity
import com.belvoto.ui.views.CardViewLayout
import no.welralor.fixit.R
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.initToolbar

class GiftCardActivity: AppCompatActivity(), GiftCardListener
{
    companion object
    {
        val INTENT_EXTRA_GIFTCARD_ID = "INTENT_EXTRA_GIFTCARD_ID"
        val INTENT_EXTRA_ITEM_ID = "INTENT_EXTRA_ITEM_ID"
        val INTENT_EXTRA_GC_ID = "INTENT_EXTRA_GC_ID"
        val INTENT_EXTRA_GC_NAME = "INTENT_EXTRA_GC_NAME"

        // Puts the ids, the offer and the optional title into extras and launches the activity;
        // passing a null title means onCreate sets up no toolbar.
        fun start(context: Context, giftCardId:Long?, itemId:Long?, card:GiftCardOfferEntity?, title:String? = null)
        {
            val intent = Intent(context, GiftCardActivity::class.java)
            intent.putExtra(INTENT_EXTRA_GIFTCARD_ID, giftCardId)
            intent.putExtra(INTENT_EXTRA_ITEM_ID, itemId)
            intent.putExtra(INTENT_EXTRA_GC_ID, card)
            intent.putExtra(INTENT_EXTRA_GC_NAME, title)
            context.startActivity(intent)
        }
    }

    override fun onMoreStoreClick(mMerchantInfo: MerchantInfoEntity?) { }

    override fun onStoreClick(mMerchantInfo: MerchantInfoEntity?) { }

    // On success the offer id is logged first and then used to open the config screen; a null
    // currentOfferId throws at the !! after the analytics call has already been sent.
    override fun onConfigResult(mGiftCardOfferBean: GiftCardOfferEntity?, currentOfferId: Long?)
    {
        analytics.send(ActionAnalyticType.buyGiftcard_startPurchase_view_next, "", currentOfferId?.toString())
        GiftCardConfigActivity.start(this, mGiftCardOfferBean, currentOfferId!!)
    }

    override fun onConfigError(mGiftCardOfferBean: GiftCardOfferEntity?, currentOfferId: Long?, s: String)
    {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    }

    // Assigned in onCreate and released in onDestroy before the superclass teardown.
    private lateinit var gc: GiftCardService

    override fun onDestroy()
    {
        gc.onDestroy()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_card)
        // A missing gift card extra reads as -1, so both 0 and -1 count as "no gift card".
        val gciId = intent.getLongExtra(INTENT_EXTRA_GIFTCARD_ID, -1)
        val screenTitle = intent.getStringExtra(INTENT_EXTRA_GC_NAME)
        var itemId: Long? = null

        // The item id is only read when there is no gift card id: gciId 42 keeps itemId null,
        // while gciId -1 with an item extra of 7 binds (-1, 7), and a missing item extra also
        // becomes null.
        if (gciId==0L || gciId==-1L){
            itemId = intent.getLongExtra(INTENT_EXTRA_ITEM_ID, -1).takeIf { it != -1L }
        }

            gc = GiftCardService(applicationContext, this)

            val view = findViewById<CardViewLayout>(R.id.card_view)
            // The views are attached before bindData so the service has a layout to fill.
            gc.initViews(view)
            gc.bindData(gciId, itemId)

        if (screenTitle!=null)
        {
            val toolbar = findViewById<Toolbar>(com.belvoto.R.id.toolbar)
            initToolbar(toolbar, this, true, false, false, false, screenTitle, null, null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId)
        {
            android.R.id.home ->
            {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
