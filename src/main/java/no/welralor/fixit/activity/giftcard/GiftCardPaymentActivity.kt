/*
 * Runs the gift card payment screen. It reads the purchase, offer and media extras from its launch
 * intent and binds them into the card front, data and back views. It creates a
 * GiftCardPaymentService in onCreate and passes it lifecycle events, saved state, activity results
 * and new intents. The service reports back through GiftCardPaymentListener: success opens the
 * gift cards screen on its send tab, and errors appear as a toast. onResume rebinds the card from
 * the service's purchase and decides whether the rotate button shows.
 */
package no.welralor.fixit.activity.giftcard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.belvoto.controllers.GiftCardPaymentListener
import com.belvoto.controllers.GiftCardPaymentService
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.MediaResource
import com.belvoto.data.model.PurchaseGiftCard
import com.belvoto.data.model.ResourceType
import com.belvoto.ui.views.CardDataLayout
import com.belvoto.ui.views.CardFrontLayout
import com.belvoto.ui.views.CardMediaBackLayout
import com.belvoto.ui.views.EasyFlipView

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener

class GiftCardPaymentActivity : AppCompatActivity(), GiftCardPaymentListener {
    override fun onPaymentSuccess() {
        analytics.send(ActionAnalyticType.buyGiftcard_continuePurchase_view_next, "", null)
        finish()
        // finish only schedules this activity to close, so it can still serve as the context that
        // starts the next screen.
        GiftCardsActivity.start(this, GiftCardsActivity.SEND_TAB, FixITCoreApplication.analyticLabel)
    }


    override fun onError(s: String?) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    }


    companion object {
        val EXTRA_GIFTCARD_KEY = "extra.giftcard.key"
        val EXTRA_GIFTCARD_OFFER_KEY = "extra.giftcardoffer.key"
        val EXTRA_MEDIA_RESOURCE_URI_KEY = "extra.media.mediaUri.key"
        val EXTRA_MEDIA_RESOURCE_URI_TYPE = "extra.media.mediaUri.type"
        val EXTRA_GIFTCARD_PURCHASE = "extra.card.purchase"




        /**
         * Starts the screen at once and also returns the intent it used. onCreate reads the
         * purchase and offer back with getSerializableExtra. Null arguments are stored as null
         * extras.
         */
        fun start(context: Context, giftCard: GiftCardEntity?, media: String?, giftCardOfferEntity: GiftCardOfferEntity?, type: ResourceType?, purchaseGiftCard: PurchaseGiftCard?): Intent {
            val intent = Intent(context, GiftCardPaymentActivity::class.java)
            intent.putExtra(EXTRA_GIFTCARD_KEY, giftCard)
            intent.putExtra(EXTRA_GIFTCARD_PURCHASE, purchaseGiftCard)
            intent.putExtra(EXTRA_GIFTCARD_OFFER_KEY, giftCardOfferEntity)
            intent.putExtra(EXTRA_MEDIA_RESOURCE_URI_KEY, media)
            intent.putExtra(EXTRA_MEDIA_RESOURCE_URI_TYPE, type)

            context.startActivity(intent)
            return intent
        }

    }



    /**
     * Assigned in onCreate, which Android runs before every other callback here that uses it.
     */
    private lateinit var gcs: GiftCardPaymentService
    override fun onResume() {
        super.onResume()
        // The media, type and purchase checks below read the service's state after this call.
        gcs.onResume(intent)
        // The card can only be flipped when there is non-video media for the back side
        if (!gcs.media.equals("null") && gcs.type != ResourceType.VIDEO) {
            findViewById<ImageView>(R.id.btnRotate)?.visibility = View.VISIBLE
            // Flips once, only when the front is showing, so each resume lands on the back side.
            if(findViewById<EasyFlipView>(R.id.flipContent)?.isFrontSide == true){
                findViewById<EasyFlipView>(R.id.flipContent)?.flipTheView()
            }
        } else {
            findViewById<ImageView>(R.id.btnRotate)?.visibility = View.GONE
        }
        gcs.giftcardToPurchase?.let {
            gcs.bindData(it)
            findViewById<CardFrontLayout>(R.id.card).bind(it)
            // The back gets a MediaResource built from the parsed media string with an empty first
            // argument, or null when there is no media.
            findViewById<CardMediaBackLayout>(R.id.cardBack).bind(it, gcs.media?.let { it1 -> MediaResource("", gcs.type, Uri.parse(it1)) }, this)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_card_payment)
        // as? turns a missing or mistyped purchase into null.
        val gcp = intent.getSerializableExtra(EXTRA_GIFTCARD_PURCHASE) as? PurchaseGiftCard
        // A missing offer gives null, but an extra of another type throws ClassCastException.
        val giftCardOfferEntity = intent.getSerializableExtra(EXTRA_GIFTCARD_OFFER_KEY) as GiftCardOfferEntity?
        gcs = GiftCardPaymentService(this, supportFragmentManager, this)
        gcs.initViews(findViewById(R.id.card_payment_view), this)
        // The offer alone binds the service and data view; the front and data views are bound
        // again with the purchase only when both are present.
        giftCardOfferEntity?.let {
            gcs.bind(it)
            findViewById<CardDataLayout>(R.id.cardData).bind(it)
            gcp?.let{
                findViewById<CardFrontLayout>(R.id.card).bind(giftCardOfferEntity,it)
                findViewById<CardDataLayout>(R.id.cardData).bind(giftCardOfferEntity,it)
            }

        }
        findViewById<ImageView>(R.id.btnRotate)?.let { rotate ->
            rotate.setSafeClickListener {
                findViewById<EasyFlipView>(R.id.flipContent)?.flipTheView(true)
            }
        }
        // The toolbar's back arrow goes through onBackPressed, while the home menu item in
        // onOptionsItemSelected simply finishes.
        initToolbar(findViewById(com.belvoto.R.id.toolbar), this, true, false, false, false, "Betaling gavekortet", null, null)?.let { toolbar->
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }


    override fun onDestroy() {
        // The service is released before the activity's own teardown.
        gcs.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The service adds its entries after the framework has saved the view state.
        gcs.onSaveInctanceState(outState)

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        gcs.onRestoreInstanceState(savedInstanceState)
        // Same rebinding as onResume; restore runs before onResume, so the card is bound twice on
        // that path.
        gcs.giftcardToPurchase?.let {
            gcs.bindData(it)
            findViewById<CardFrontLayout>(R.id.card).bind(it)
            findViewById<CardMediaBackLayout>(R.id.cardBack).bind(it, gcs.media?.let { it1 -> MediaResource("", gcs.type, Uri.parse(it1)) }, this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so flows the service started can finish here.
        gcs.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Lets the service react to a new intent while the screen is already running.
        gcs.onNewIntent(intent)
    }
}
