/*
 * Runs the card payment flow for buying a gift card on a screen that hosts a
 * CardPaymentViewLayout, and reports outcomes through GiftCardPaymentListener. The host must call
 * initViews before bindData, because the Stripe client and the layout are late-initialized there,
 * and must forward onActivityResult, onNewIntent and the state callbacks. bindData shows either
 * the saved-card spinner or the new-card fields. onPayStripe then either creates a Stripe payment
 * method from the typed fields or asks the backend for a client secret for the chosen saved card;
 * both paths hand confirmation to Stripe, and the result returns through onActivityResult. After a
 * 3D Secure redirect, onNewIntent matches the returning query against the stored source and polls
 * the gift card status every 3 seconds, offering a retry dialog once the attempts run out.
 */
package com.belvoto.controllers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.data.model.ErrorResponse
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.GiftCardStatus
import com.belvoto.data.model.PayWithSavedCardRequest
import com.belvoto.data.model.ResourceType
import com.belvoto.data.model.SavedCard
import com.belvoto.data.model.StripeSecretResponse
import com.belvoto.evol.diggecard.StringUtils
import com.belvoto.ui.dialog.MessageDialogFragment
import com.belvoto.ui.views.CardPaymentViewLayout
import com.belvoto.ui.views.cards.CardsSpinnerAdapter
import com.belvoto.ui.views.cards.FieldHolder
import com.belvoto.utils.DigStripeUtils
import com.belvoto.utils.HttpErrorUtils
import com.belvoto.utils.PriceHelper
import com.belvoto.utils.ViewUtils
import com.google.gson.Gson
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.CardParams
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.Source
import com.stripe.android.model.SourceParams
import com.stripe.android.model.StripeIntent
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Date
import retrofit2.Response

/**
 * applicationContext supplies strings, the framework AlertDialogs and the browser redirect. The
 * activity given to initViews is what Stripe confirms against and what the appcompat dialogs
 * attach to.
 */
class GiftCardPaymentService(val applicationContext: Context, private val supportFragmentManager: FragmentManager, val listener: GiftCardPaymentListener) {


    /**
     * Set in initViews. Every appcompat AlertDialog and both confirmPayment calls use it, so
     * reaching them before initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity
    /**
     * Layout holding the card fields, spinner, checkboxes and pay button. Its children are
     * nullable and most calls reach them with ?., but the listeners, spinner binding and payment
     * builders use !!, so those paths need the views to exist.
     */
    lateinit var cwl: CardPaymentViewLayout

    /**
     * Recomputed on every bindData from the gift card's priceToPay.
     */
    private var mCanUsePsWin = false


    /**
     * Created in initViews. createPaymentMethod, both confirmPayment calls and onPaymentResult in
     * onActivityResult all go through this one instance.
     */
    private lateinit var stripe: Stripe

    /**
     * Milliseconds between status polls. With 15 attempts, one round waits 15 × 3000 = 45000 ms
     * before the retry dialog.
     */
    val GIFT_CARD_STATUS_REQUEST_DELAY = 3000

    /**
     * Intent extra keys read back by both onActivityResult and onResume.
     */
    val EXTRA_GIFTCARD_KEY = "extra.giftcard.key"

    val EXTRA_MEDIA_RESOURCE_URI_KEY = "extra.media.mediaUri.key"
    val EXTRA_MEDIA_RESOURCE_URI_TYPE = "extra.media.mediaUri.type"

    /**
     * Bundle keys written by onSaveInctanceState and read by onRestoreInstanceState.
     */
    val SAVE_INSTANCE_PURCHASE_MEDIA_RESOURCE_URI_KEY = "instance.purchase.media.key"
    val SAVE_INSTANCE_PURCHASE_MEDIA_RESOURCE_URI_TYPE = "instance.purchase.media.type.key"
    val SAVE_INSTANCE_PURCHASE_GIFT_CARD_KEY = "instance.purchase.giftcard.key"

    /**
     * media and type are only carried between intents and saved state here. They never affect the
     * payment.
     */
    var media: String? = null
    var type: ResourceType? = null

    /**
     * Saved card choosed by the user
     */
    private var currSavedCard: SavedCard? = null

    /**
     * Its id goes into the saved-card request and the authorized status poll, its giftCardHash
     * into the guest poll, and its cardGivenByUserName becomes the billing name. Inside this class
     * it is assigned only from intents and the saved bundle; bindData reads its own argument
     * instead.
     */
    var giftcardToPurchase: GiftCardEntity? = null

    /**
     * Query parameter names that returningFrom3dPayment compares with redirectSource.
     */
    private val QUERY_CLIENT_SECRET = "client_secret"
    private val QUERY_SOURCE_ID = "source"

    private val GIFT_CARD_STATUS_POLL_ATTEMPTS: Int = 15

    /**
     * Counts down once per scheduled poll. It is reset to 15 when the retry dialog appears or a
     * failure is reported.
     */
    private var pollGiftCardStatusAttempts = GIFT_CARD_STATUS_POLL_ATTEMPTS

    /**
     * Source the user was sent away to authorize. While it is null, returningFrom3dPayment
     * compares non-null query values with null, so no return intent is recognized.
     */
    internal var redirectSource: Source? = null
    internal var mGiftCardUrl: String? = null
    /**
     * The card's statusChangedTime from when polling last gave up or a failure was reported. While
     * it is set, a later PAYMENT_FAILED is reported only if the server's timestamp is newer.
     */
    internal var previousGiftCardStatusChangedTime: Date? = null

    /**
     * Shared by the saved-cards load, the saved-card secret request and each status fetch.
     */
    protected var disposables: CompositeDisposable = CompositeDisposable()

    private var cardsSpinnerAdapter: CardsSpinnerAdapter? = null

    var mHttpErrorUtils: HttpErrorUtils = HttpErrorUtils(StringUtils(applicationContext))
    /**
     * Receives the save-card flag from chSaveCard and performs the 3D Secure source request.
     */
    var mDigStripeUtils: DigStripeUtils = DigStripeUtils(applicationContext, "YOUR_STRIPE_PUBLISHABLE_KEY")

    /**
     * Must run before bindData. It hides both card areas so that bindData alone decides which one
     * becomes visible.
     */
    fun initViews(cwl1: CardPaymentViewLayout, context: AppCompatActivity) {

        this.activity = context
        // init stores the key that getInstance reads on the next line, so the order matters.
        PaymentConfiguration.init(activity, "YOUR_STRIPE_PUBLISHABLE_KEY")
        stripe = Stripe(
            context,
            PaymentConfiguration.getInstance(activity).publishableKey
        )

        this.cwl = cwl1
        this.cwl.listCardsHolder?.visibility = View.GONE
        this.cwl.newCardHolder?.visibility = View.GONE
    }

    fun bindData(giftcardToPurchase: GiftCardEntity) {

        // For example, a priceToPay of 500 sets the flag and 501 clears it.
        if (giftcardToPurchase.priceToPay <= 500) {
            mCanUsePsWin = true
        } else {
            mCanUsePsWin = false
        }


        // Authorized users load their saved cards asynchronously. The new-card and save-card
        // listeners below are attached straight away, without waiting for the result.
        if (BelvoTo.isAuthorized()) {
            BelvoTo.userApi.getSavedCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Response<ArrayList<SavedCard>>> {
                    override fun onSuccess(response: Response<ArrayList<SavedCard>>) {
                        if (response.isSuccessful) {
                            val cards = response.body()
                            // The adapter is replaced even for a null or empty list, so the
                            // spinner always reflects the latest response.
                            bindSavedCardsSpinner(cards)
                            if (cards != null && cards.size > 0) {
                                // With at least one saved card, the spinner is shown, the save box
                                // is pre-checked, and onPayStripe will take the saved-card path.
                                cwl.chSaveCard?.isChecked = true
                                cwl.listCardsHolder?.visibility = View.VISIBLE
                                cwl.newCardHolder?.visibility = View.GONE
                            } else {
                                // Without saved cards, the user goes straight to typing a card,
                                // with focus in the number field.
                                cwl.listCardsHolder?.visibility = View.GONE
                                cwl.newCardHolder?.visibility = View.VISIBLE
                                cwl.mFieldHolder?.requestCreditCardFocus()
                            }
                        } else {
                            // A failed response only clears the loading state. Neither holder is
                            // made visible, so both stay hidden as initViews left them.
                            showBtnProgress(null, -1)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        throwable.printStackTrace()
                        showBtnProgress(null, -1)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }


                })


            // onPayStripe picks its path from newCardHolder's visibility, so this click is what
            // moves an authorized user from a saved card to a typed one.
            cwl.chNewCard!!.setOnClickListener {
                cwl.listCardsHolder!!.visibility = View.GONE
                cwl.newCardHolder!!.visibility = View.VISIBLE
            }

            cwl.chSaveCard!!.setOnCheckedChangeListener { buttonView, isChecked ->
                mDigStripeUtils.setSaveCard(isChecked)
            }
        } else {
            // Guests get no save option and can only enter a new card.
            cwl.chSaveCard?.visibility = View.GONE

            cwl.chNewCard?.visibility = View.VISIBLE
            cwl.newCardHolder?.visibility = View.VISIBLE
        }

        // The button and the card-complete callback both lead to onPayStripe, so finishing the
        // fields starts payment without a button press.
        cwl.mCardBtn?.setOnClickListener {
            onPayStripe()
        }


        cwl.mFieldHolder?.setOuterListener(object : FieldHolder.CardCompleteListener {
            override fun onCardEntered() {
                onPayStripe()

                // The keyboard is hidden only when the constructor's context is itself an
                // activity.
                if (applicationContext is AppCompatActivity)
                    ViewUtils.hideSoftKeyboard(applicationContext)
            }

        })
    }


    /**
     * Stripe's onPaymentResult delivers the outcome of a confirmPayment started by either path.
     * Succeeded leads to the success dialog; every other status, and any error, shows a dialog
     * whose OK passes the same message to listener.onError.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {

                val paymentIntent = result.intent
                val status = paymentIntent.status

                if (status == StripeIntent.Status.Succeeded) {
                    // Payment completed
                    onCardPaymentSuccess()
                } else if (paymentIntent.requiresConfirmation()) {

                    val alertDialog = AlertDialog.Builder(activity).apply {
                        setMessage(activity.getString(R.string.er_confirmation))
                        setPositiveButton("OK") { dialog, which ->
                            listener.onError(activity.getString(R.string.er_confirmation))
                        }
                    }
                    val dialog: AlertDialog = alertDialog.create()
                    dialog.show()

                } else {
                    val alertDialog = AlertDialog.Builder(activity).apply {
                        // lastPaymentError may be absent, in which case both the dialog and the
                        // listener get a null message.
                        setMessage(paymentIntent.lastPaymentError?.message)
                        setPositiveButton("OK") { dialog, which ->
                            listener.onError(paymentIntent.lastPaymentError?.message)
                        }
                    }
                    val dialog: AlertDialog = alertDialog.create()
                    dialog.show()
                }


            }

            override fun onError(e: Exception) {
                println("onError ${e.localizedMessage}")
                val alertDialog = AlertDialog.Builder(activity).apply {
                    setMessage(e.localizedMessage)
                    setPositiveButton("OK") { dialog, which ->
                        listener.onError(e.localizedMessage)
                    }
                }
                val dialog: AlertDialog = alertDialog.create()
                dialog.show()
            }

        })


        // Runs for every result after Stripe has been given it. A non-gift-card value under the
        // gift card key throws ClassCastException; the catch prints it, and media and type keep
        // their newly read values.
        try {
            media = data?.getStringExtra(EXTRA_MEDIA_RESOURCE_URI_KEY)
            type = data?.getSerializableExtra(EXTRA_MEDIA_RESOURCE_URI_TYPE) as? ResourceType
            giftcardToPurchase =
                data?.getSerializableExtra(EXTRA_GIFTCARD_KEY) as GiftCardEntity?
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onResume(intent: Intent?) {
        // Overwrites all three fields, so an intent without these extras sets them to null.
        media = intent?.getStringExtra(EXTRA_MEDIA_RESOURCE_URI_KEY)
        type = intent?.getSerializableExtra(EXTRA_MEDIA_RESOURCE_URI_TYPE) as? ResourceType
        giftcardToPurchase =
            intent?.getSerializableExtra(EXTRA_GIFTCARD_KEY) as GiftCardEntity?

    }

    fun onSaveInctanceState(outState: Bundle) {
        outState.putString(SAVE_INSTANCE_PURCHASE_MEDIA_RESOURCE_URI_KEY, media)
        outState.putSerializable(SAVE_INSTANCE_PURCHASE_MEDIA_RESOURCE_URI_TYPE, type)
        outState.putSerializable(SAVE_INSTANCE_PURCHASE_GIFT_CARD_KEY, giftcardToPurchase)

    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null bundle changes nothing. Each field is overwritten only when its key is present,
        // so missing keys keep the current values.
        savedInstanceState?.let {

            if (it.containsKey(SAVE_INSTANCE_PURCHASE_MEDIA_RESOURCE_URI_KEY)) {
                media = it.getString(SAVE_INSTANCE_PURCHASE_MEDIA_RESOURCE_URI_KEY)
            }

            if (it.containsKey(SAVE_INSTANCE_PURCHASE_MEDIA_RESOURCE_URI_TYPE)) {
                type = it.getSerializable(SAVE_INSTANCE_PURCHASE_MEDIA_RESOURCE_URI_TYPE) as? ResourceType
            }

            if (it.containsKey(SAVE_INSTANCE_PURCHASE_GIFT_CARD_KEY)) {
                giftcardToPurchase =
                    it.getSerializable(SAVE_INSTANCE_PURCHASE_GIFT_CARD_KEY) as? GiftCardEntity
            }

        }
    }

    fun onDestroy() {
        // Disposed, not cleared: a status poll still posted subscribes into it and ends at once.
        disposables.dispose()

    }


    /**
     * The spinner is the only source of currSavedCard. Until a selection event arrives, it stays
     * null.
     */
    private fun bindSavedCardsSpinner(cards: ArrayList<SavedCard>?) {


        cardsSpinnerAdapter =
            CardsSpinnerAdapter(applicationContext, R.layout.list_item_card, cards?.toList() ?: listOf(), null)
        cwl.spCards!!.adapter = cardsSpinnerAdapter
        cwl.spCards!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // A selection only records the card. Payment starts from the pay button.
                currSavedCard = cardsSpinnerAdapter!!.getItem(position) as SavedCard
            }
        }


    }

    private fun enableCardPaymentView() {
        cwl.mCardBtn!!.visibility = View.VISIBLE
        cwl.mFieldHolder!!.visibility = View.VISIBLE
    }


    /**
     * A visible newCardHolder means a typed card, checked locally before anything is sent.
     * Otherwise the saved card in currSavedCard is charged through the backend.
     */
    private fun onPayStripe() {

        // Validate
        if (cwl.newCardHolder?.visibility == View.VISIBLE) {
            if (cwl.mFieldHolder!!.isFieldsValid) {
                createStripePayment()
            } else {
                showBtnProgress(null, -1)
                listener.onError(applicationContext.getString(R.string.activity_payment_notvalid_card))
            }
            return
        }

        // Either id may be null when the gift card or a spinner selection is missing; they are
        // sent as they are.
        val paymentData: PayWithSavedCardRequest =
            PayWithSavedCardRequest(giftcardToPurchase?.id, currSavedCard?.id)


        // 50 is the only state that turns loading on.
        showBtnProgress(null, 50)

        BelvoTo.giftCardApi.getUserStripeSecretCharge(paymentData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<StripeSecretResponse>> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(t: Response<StripeSecretResponse>) {


                    if (t.isSuccessful) {
                        val response = t.body()
                        // Only the client secret is used. An empty body gives an empty secret, and
                        // Stripe still starts confirmation, whose outcome arrives in
                        // onActivityResult.
                        val clientSecret = response?.clientSecret ?: ""
                        val confirmParams = ConfirmPaymentIntentParams
                            .create(clientSecret)
                        stripe.confirmPayment(this@GiftCardPaymentService.activity, confirmParams)
                    } else {
                        showBtnProgress(null, -1)
                        try {
                            val gson = Gson()
                            val errorResponse =
                                gson.fromJson(
                                    t.errorBody()!!.string(),
                                    ErrorResponse::class.java
                                )
                            var errorMessage: String? = t.errorBody()!!.string()
                            // A 400 shows the message for the cardId field. Other codes show the
                            // last validation message in the map's iteration order, and an empty
                            // map keeps the text read from the error body. Any exception while
                            // parsing or showing falls into the catch, which only clears loading.
                            if (t.code() == 400) {
                                errorMessage = errorResponse.validationErrors.get("cardId")
                            } else {
                                errorResponse.validationErrors.keys.forEach {
                                    errorMessage = errorResponse.validationErrors.get(it)
                                }
                            }


                            val alertDialog = AlertDialog.Builder(activity).apply {
                                setMessage(errorMessage)
                                setPositiveButton("OK") { dialog, which ->
                                    listener.onError(errorMessage)
                                }
                            }
                            val dialog: AlertDialog = alertDialog.create()
                            dialog.show()

                        } catch (e: Exception) {
                            showBtnProgress(null, -1)
                            e.printStackTrace()
                        }

                    }
                }

                // Network or conversion failures report the throwable's message directly, without
                // a dialog.
                override fun onError(t: Throwable) {
                    showBtnProgress(null, -1)
                    t.printStackTrace()
                    listener.onError(t.message)
                }

            })
    }


    /**
     * Only state 50 means loading; for example, -1 and 100 both turn it off. The first argument is
     * ignored.
     */
    private fun showBtnProgress(mCardBtn: Any?, state: Int) {
        cwl.setLoading(state == 50)
    }

    /**
     * Reached only after isFieldsValid passed. A missing expiry month or year becomes 0.
     */
    private fun createStripePayment() {
        showBtnProgress(null, 50)
        val card: PaymentMethodCreateParams.Card = PaymentMethodCreateParams.Card.Builder()
            .setCvc(cwl.mFieldHolder?.cvv)
            .setNumber(cwl.mFieldHolder?.cardNumber)
            .setExpiryYear(cwl.mFieldHolder?.exprYear?.toInt() ?: 0)
            .setExpiryMonth(cwl.mFieldHolder?.exprMonth?.toInt() ?: 0)
            .build()

        val billingDetails = PaymentMethod.BillingDetails.Builder()
            .setName(giftcardToPurchase?.cardGivenByUserName)
            .build()

        // The checkbox state travels as metadata "save" with the string "true" or "false". For
        // guests the box is hidden but still read, so it must be present in the layout.
        val params: PaymentMethodCreateParams =
            PaymentMethodCreateParams.create(
                card, billingDetails,
                mapOf("save" to cwl.chSaveCard!!.isChecked.toString())
            )


        // On success the new payment method goes straight to confirmation. An exception thrown
        // while starting it is only printed.
        stripe.createPaymentMethod(params, null, null, object : ApiResultCallback<PaymentMethod> {
            override fun onSuccess(result: PaymentMethod) {
                try {
                    confirmStripePayment(result)
                } catch (e: Exception) {
                    println(e)
                }
            }

            override fun onError(e: Exception) {
                println(e)
                showBtnProgress(null, -1)
                listener.onError(e.message)
            }

        })
    }


    /**
     * The result returns through onActivityResult, the same as on the saved-card path. A payment
     * method without an id is sent as an empty string.
     */
    private fun confirmStripePayment(result: PaymentMethod) {
        // Unlike the saved-card path, this confirmation uses the secret held by BelvoTo rather
        // than one fetched for this payment.
        stripe.confirmPayment(
            this@GiftCardPaymentService.activity,
            ConfirmPaymentIntentParams.createWithPaymentMethodId(
                result.id ?: "",
                BelvoTo.stripeSecret ?: ""
            )
        )

    }

    /**
     * Call the buildThreeDSingleObservable and get a source, that can be used for
     * redirecting the user for 3D secure authentication.
     */
    private fun chargeThreeDSecureCard() {

        // Loading is turned on before the io-thread request. onThreeDSourceSuccess turns it on
        // again, so it stays on through the redirect.
        showBtnProgress(null, 50)
        buildThreeDSingleObservable()
            .subscribe(object : SingleObserver<SourceWrapper> {
                override fun onSuccess(sourceWrapper: SourceWrapper) {
                    // A source is used only when the wrapper also marks the card as eligible.
                    // Otherwise the user is asked for a 3D Secure card.
                    if (sourceWrapper.source != null && sourceWrapper.threeDSecureEligible) {
                        onThreeDSourceSuccess(sourceWrapper.source)
                    } else {
                        listener.onError(applicationContext.getString(R.string.please_use_three_d_secure_card))
                        showBtnProgress(null, -1)
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    listener.onError(e.message)
                    showBtnProgress(null, -1)

                }

                override fun onSubscribe(d: Disposable) {


                }
            })
    }


    /**
     * fromCallable delays makeThreeDRequest until subscription and runs it on an io thread.
     * Anything it throws reaches onError on the main thread.
     */
    private fun buildThreeDSingleObservable(): Single<SourceWrapper> {


        return Single.fromCallable {
            mDigStripeUtils.makeThreeDRequest(createCardParams())
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Pairs the source from makeThreeDRequest with whether the card supports 3D Secure.
     */
    class SourceWrapper(val source: Source?, val threeDSecureEligible: Boolean) {
    }

    /**
     * The Stripe SDK should have provided a Source object aka. threeDSecureSource
     * Which is enough to start the redirect of the user.
     */
    private fun onThreeDSourceSuccess(source: Source?) {
        // Stored before leaving the app, so returningFrom3dPayment can match the return intent
        // against its client secret and id.
        redirectSource = source
        showBtnProgress(null, 50)
        redirectUserToCompleteAuthorization(source?.redirect?.url)
    }

    /**
     * Build Stripe card source params from the entered card fields
     */
    private fun createCardParams(): SourceParams {

        // A missing number becomes an empty string, and a missing month or year becomes 0.
        val cardParams = CardParams(
            cwl.mFieldHolder?.cardNumber ?: "",
            cwl.mFieldHolder?.exprMonth?.toInt() ?: 0,
            cwl.mFieldHolder?.exprYear?.toInt() ?: 0,
            cwl.mFieldHolder?.cvv
        )

        return SourceParams.createCardParams(cardParams)
    }


    /**
     * This is a simple message that the payment has now completed successfully.
     */
    private fun displayStripePaymentCompletedSuccessfully() {
        val header = this.applicationContext.getString(R.string.activity_payment_stripe_success_header)
        val text = this.applicationContext.getString(R.string.activity_payment_stripe_success_text)
        showMessageDialog(header, text)
    }

    private fun displayPSWinPaymentCompletedSuccessfully(text: String?) {
        val header = applicationContext.getString(R.string.activity_payment_pswin_success_header)

        showMessageDialog(header, text)
    }

    /**
     * Shown through the constructor's FragmentManager under MessageDialogFragment's fixed tag.
     */
    private fun showMessageDialog(header: String, text: String?) {
        MessageDialogFragment.newInstance(header, text, -1)
            .show(supportFragmentManager, MessageDialogFragment.FRAGMENT_TAG)
    }

    /**
     * Detect if the user has come back from the 3D Secure authorization step.
     *
     * The incoming intent's query must carry the client secret and the id of the
     * source the user was redirected with.
     */
    private fun returningFrom3dPayment(intent: Intent): Boolean {
        // onNewIntent has already checked that data and its query are present, so these !! calls
        // hold there. For example, a return with the right source id but a different secret gives
        // false.
        val relevantClientSecret: String? = intent.data!!.getQueryParameter(QUERY_CLIENT_SECRET)
        val relevantSourceId: String? = intent.data!!.getQueryParameter(QUERY_SOURCE_ID)


        return (null != relevantClientSecret
                && null != relevantSourceId
                && relevantClientSecret == redirectSource?.clientSecret
                && relevantSourceId == redirectSource?.id)
    }


    /**
     * Only an intent whose data has a query is checked. A matching return starts status polling
     * with the attempt counter wherever the last round left it.
     */
    fun onNewIntent(intent: Intent) {
        intent.data?.let {
            if (intent.data != null && intent.data!!.query != null) {
                if (returningFrom3dPayment(intent)) {
                    executeGetGiftCardStatusRequest()
                }
            }
        }


    }

    private fun showSuccessDialog() {
        // Built on applicationContext with the framework AlertDialog. Its OK button ends the flow
        // through listener.onPaymentSuccess.
        val builder = android.app.AlertDialog.Builder(applicationContext)
        builder.setMessage(R.string.gift_card_purchase_successful)
            .setPositiveButton(R.string.ok_button) { dialog, id ->
                goToMainActivity()
            }
        builder.show()
    }

    private fun goToMainActivity() {
        listener.onPaymentSuccess()
    }


    /**
     * Open the authorization URL with a view intent, so the user can complete the payment
     */
    private fun redirectUserToCompleteAuthorization(externalUrl: String?) {

        if (externalUrl != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl))
            applicationContext.startActivity(intent)
        }
    }


    /**
     * One status fetch. Its result decides whether to finish, fail or schedule another fetch, and
     * an error stops polling, reports the text and clears loading.
     */
    private fun executeGetGiftCardStatusRequest() {
        buildGetGiftCard()
            .subscribe(object : SingleObserver<GiftCardEntity> {
                override fun onSuccess(giftCard: GiftCardEntity) {
                    handleGetGiftCardSuccess(giftCard)
                }

                override fun onError(e: Throwable) {
                    listener.onError(e.toString())
                    e.printStackTrace()
                    showBtnProgress(null, -1)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    private fun buildGetGiftCard(): Single<GiftCardEntity> {

        // Authorized users are looked up by id and guests by giftCardHash. Both use !!, so a
        // missing gift card, or a missing hash for a guest, throws NullPointerException here
        // before any subscription.
        return if (BelvoTo.isAuthorized()) {
            BelvoTo.userApi
                .getGiftCard(giftcardToPurchase!!.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        } else
            BelvoTo.userApi.getGuestGiftCard(giftcardToPurchase!!.giftCardHash!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun handleGetGiftCardSuccess(giftCard: GiftCardEntity) {

        // VALID finishes and PAYMENT_FAILED goes to failure handling. PENDING and every other
        // status keep polling.
        when (giftCard.giftCardStatus) {
            GiftCardStatus.VALID -> {
                onCardPaymentSuccess()
            }
            GiftCardStatus.PENDING -> {
                pollAndFailAfterAttemps(giftCard); }
            GiftCardStatus.PAYMENT_FAILED -> {
                handleCardPaymentFailed(giftCard)
            }
            else -> { pollAndFailAfterAttemps(giftCard) }
        }
    }

    private fun onCardPaymentSuccess() {
        showBtnProgress(null, 100)
        showSuccessDialog()
    }

    private fun handleResponseWithPreviousFailures(giftCard: GiftCardEntity) {
        if (isGiftCardUpToDate(giftCard)) {
            onPaymentFailed(giftCard)
        } else {
            println("Gift card status not updated yet. Polling again...")
            pollAndFailAfterAttemps(giftCard)
        }
    }

    /**
     * The first failure is reported at once. After an earlier round has recorded a timestamp, the
     * failure is reported only if it is newer than that timestamp; otherwise polling continues.
     */
    private fun handleCardPaymentFailed(giftCard: GiftCardEntity) {
        if (previousGiftCardStatusChangedTime != null) {
            handleResponseWithPreviousFailures(giftCard)
        } else {
            onPaymentFailed(giftCard)
        }
    }

    /**
     * Trace: the counter starts at 15 and the first fetch is not counted. Each non-final result
     * uses one attempt and schedules a fetch 3 s later, so the 16th non-final result finds 0,
     * records the timestamp, resets to 15 and shows the retry dialog. Retry calls back in with 15,
     * and the cycle repeats.
     */
    fun pollAndFailAfterAttemps(giftCard: GiftCardEntity) {
        if (pollGiftCardStatusAttempts > 0) {
            pollGiftCardStatusAttempts--
            executeGiftCardStatusRequestWithDelay()
        } else {
            // Recorded so that a PAYMENT_FAILED in a later round can be compared by
            // handleCardPaymentFailed.
            previousGiftCardStatusChangedTime = giftCard.statusChangedTime
            pollGiftCardStatusAttempts = GIFT_CARD_STATUS_POLL_ATTEMPTS
            showRetryDialog(giftCard)
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Cancel calls
     * listener.onPaymentSuccess through goToMainActivity, and Retry starts a fresh round of polls.
     */
    private fun showRetryDialog(giftCard: GiftCardEntity): android.app.AlertDialog {
        return android.app.AlertDialog.Builder(applicationContext)
            .setCancelable(false)
            .setTitle("Purchase pending")
            .setMessage("Please check payment status again")
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                goToMainActivity()
            }
            .setPositiveButton(R.string.btn_retry) { dialog, _ ->
                dialog.dismiss()
                pollAndFailAfterAttemps(giftCard)
            }
            .show()
    }

    private fun onPaymentFailed(giftCard: GiftCardEntity) {
        // Recording the time and resetting the counter means a later round treats this failure as
        // already seen and gets a full set of attempts.
        previousGiftCardStatusChangedTime = giftCard.statusChangedTime
        showBtnError(null, R.string.payment_failed)
        pollGiftCardStatusAttempts = GIFT_CARD_STATUS_POLL_ATTEMPTS
    }

    /**
     * Called only while previousGiftCardStatusChangedTime is set. A fetched card without
     * statusChangedTime throws NullPointerException. after is strict: a timestamp 5 seconds later
     * gives true, and an equal one gives false, which leads to another poll.
     */
    private fun isGiftCardUpToDate(giftCard: GiftCardEntity): Boolean {
        val statusChangedTime = giftCard.statusChangedTime

        return statusChangedTime!!.after(previousGiftCardStatusChangedTime)
    }

    private fun executeGiftCardStatusRequestWithDelay() {
        // Here it is reached only from main-thread callbacks, so the no-argument Handler posts
        // onto the main looper.
        Handler().postDelayed({ executeGetGiftCardStatusRequest() }, GIFT_CARD_STATUS_REQUEST_DELAY.toLong())
    }

    fun bind(offer: GiftCardOfferEntity) {
        // Shows the offer's price, formatted by PriceHelper, in the layout's price field.
        cwl.priceToPay?.text = PriceHelper.getPrice(offer.price)
    }

    private fun showBtnError(mCardBtn: Button?, statusFailed: Int) {

    }


}
