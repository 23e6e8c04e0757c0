/*
 * Hosts the gift card configuration step by handing almost all work to a GiftCardConfigService.
 * onCreate reads an optional offer, builds the service with this activity as its config, dialog
 * and permission listener, attaches the views and then binds the offer. After that, the activity
 * is mostly a pass-through. Date and time picks, phone-number dialog clicks, Dexter permission
 * callbacks, activity results, permission results, state saving and new intents are all forwarded
 * to the service. The service reports back through onPurchaseResult, which leads to
 * GiftCardPaymentActivity, or through onConfigError, which shows a toast.
 */
package no.welralor.fixit.activity.giftcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.belvoto.BelvoTo
import com.belvoto.controllers.DialogListeners
import com.belvoto.controllers.GiftCardConfigListener
import com.belvoto.controllers.GiftCardConfigService
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.Media
import com.belvoto.data.model.MerchantInfoEntity
import com.belvoto.data.model.PurchaseGiftCard
import com.belvoto.ui.views.CardConfigViewLayout
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import no.welralor.fixit.R
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.initToolbar

class GiftCardConfigActivity : AppCompatActivity(), GiftCardConfigListener, DialogListeners, PermissionListener
{
    // Created in onCreate; every forwarding callback below uses it, so none of them may run before
    // onCreate has assigned it.
    private lateinit var gcs:GiftCardConfigService

    companion object
    {
        val INTENT_EXTRA_GIFTCARD_OFFER = "INTENT_EXTRA_GIFTCARD_OFFER"
        val INTENT_EXTRA_GIFTCARD_ID = "INTENT_EXTRA_GIFTCARD_ID"

        // Adds NEW_TASK so a non-activity context can launch it, and CLEAR_TOP so any activities
        // above an existing instance are removed. The offer extra is only added when it is
        // non-null, which matches the hasExtra check in onCreate. The returned intent is the one
        // already passed to startActivity.
        fun start(context: Context, offer: GiftCardOfferEntity?, itemId: Long) : Intent
        {
            val intent = Intent(context, GiftCardConfigActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (offer != null)
            {
                intent.putExtra(INTENT_EXTRA_GIFTCARD_OFFER, offer)
            }
            intent.putExtra(INTENT_EXTRA_GIFTCARD_ID, itemId)
            context.startActivity(intent)
            return intent;
        }
    }

    override fun onPermissionGranted(response: PermissionGrantedResponse)
    {
        gcs.onPermissionGranted(response)
    }

    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken)
    {
        gcs.onPermissionRationaleShouldBeShown(permission, token)
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse)
    {
        gcs.onPermissionDenied(response)
    }

    override fun dateChosen(year: Int, month: Int, day: Int)
    {
        gcs.dateChosen(year, month, day)
    }

    override fun timeChosen(hourOfDay: Int, minute: Int)
    {
        gcs.timeChosen(hourOfDay, minute)
    }

    // A null phone number throws at the !! before reaching the service.
    override fun onErrorNumberDialogClick(errorType: Int, newfoneNumber: String?)
    {
        gcs.onErrorNumberDialogClick(errorType, newfoneNumber!!)
    }

    override fun onMoreStoreClick(mMerchantInfo: MerchantInfoEntity?) { }

    override fun onStoreClick(mMerchantInfo: MerchantInfoEntity?) { }

    override fun onConfigError(mGiftCardOfferBean: GiftCardOfferEntity?, s: String?)
    {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    }

    // Nothing happens unless BelvoTo reports the user as authorized. The delivery-time event is
    // only sent when deliverAtTime is set. If media or its uri is null, the string "null" is
    // passed on as the media uri.
    override fun onPurchaseResult(giftCardEntity: GiftCardEntity?, media: Media?, giftCardOfferEntity: GiftCardOfferEntity?, mPurchaseGiftCard: PurchaseGiftCard?)
    {
        if (BelvoTo.isAuthorized())
        {
            if(giftCardEntity?.deliverAtTime!=null)
                analytics.send(ActionAnalyticType.buyGiftcard_continuePurchase_delivry_set, "", giftCardEntity.deliverAtTime?.toString() )

            analytics.send(ActionAnalyticType.buyGiftcard_continuePurchase_view_next, "", null )
            GiftCardPaymentActivity.start(this, giftCardEntity, media?.mediaUri.toString(), giftCardOfferEntity, media?.resourceType, mPurchaseGiftCard)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_card_config)

        // The offer is optional. If the extra is missing, or is not a GiftCardOfferEntity, as?
        // yields null and bindData receives null.
        var hasExtra = intent.hasExtra(INTENT_EXTRA_GIFTCARD_OFFER)

        var mGiftCardOfferBean = if(hasExtra) {
            intent.getSerializableExtra(INTENT_EXTRA_GIFTCARD_OFFER) as? GiftCardOfferEntity
        }else{
            null
        }

        // The service gets the activity context (not the application context) and the support
        // fragment manager, presumably for the date, time and error dialogs it reports through
        // DialogListeners.
        gcs = GiftCardConfigService(this, supportFragmentManager, this)

        val view = findViewById<CardConfigViewLayout>(R.id.card_config_view)
        val mainHolder = findViewById<LinearLayout>(R.id.mainHolder)
        // As in GiftCardActivity, the views must be attached before bindData.
        gcs.initViews(view, mainHolder, this)
        gcs.bindData(mGiftCardOfferBean)

        val toolbar = findViewById<Toolbar>(com.belvoto.R.id.toolbar)
        initToolbar(toolbar, this, true, false, false, false, "Konfigurer gavekortet", null, null)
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

    // Runs when an existing instance receives a new launch intent; only an intent carrying an
    // offer extra is forwarded, and that offer may be null after the cast.
    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        if (intent.hasExtra(GiftCardConfigActivity.INTENT_EXTRA_GIFTCARD_OFFER))
        {
            val gcOffer = intent.getSerializableExtra(GiftCardConfigActivity.INTENT_EXTRA_GIFTCARD_OFFER) as? GiftCardOfferEntity
            gcs.onNewIntent(gcOffer)
        }
    }

    // Results go to the service after the superclass has handled them, so the service sees every
    // request code this activity receives.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        gcs.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        gcs.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // The service adds its own state to the same bundle once the superclass has written the view
    // state.
    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        gcs.onSaveInstanceState(outState)
    }
}
