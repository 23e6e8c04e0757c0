/*
 * Shows a gift card's amount, fee and total, then takes payment either by card or by a mobile
 * payment confirmed with a four-digit PIN. onCreate reads the gift card and an optional media Uri
 * from the intent, fills the price views, and wires both pay buttons. Card payment with a new card
 * is handed to DigStripeUtils, while saved-card and mobile payments call the backend directly.
 * When a return link matching redirectSource arrives in onNewIntent, the gift card status is
 * polled. A retry dialog appears once pollGiftCardStatusAttempts runs out, and
 * previousGiftCardStatusChangedTime keeps an old failure from being reported twice.
 */
package com.belvoto.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.data.model.DigCurrency
import com.belvoto.data.model.ErrorResponse
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardStatus
import com.belvoto.data.model.PayWithSavedCardRequest
import com.belvoto.data.model.PsWinPaymentRequest
import com.belvoto.data.model.SavedCard
import com.belvoto.data.model.StripeCharge
import com.belvoto.ui.dialog.MessageDialogFragment
import com.belvoto.ui.dialog.OkCancelDialogFragment
import com.belvoto.ui.views.cards.CardsSpinnerAdapter
import com.belvoto.ui.views.cards.FieldHolder
import com.belvoto.utils.ContactTransformation
import com.belvoto.utils.DigStripeUtils
import com.belvoto.utils.ImageUtils
import com.belvoto.utils.PicassoUtils
import com.belvoto.utils.PriceHelper
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.stripe.android.model.CardParams
import com.stripe.android.model.Source
import com.stripe.android.model.SourceParams

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import retrofit2.Response

/**
 * A class that encapsulates the logic for collecting user payment information (card/app specific)
 * and processing orders.
 */
// Digge Stripe payment
class ConfigGiftCardActivity : BaseDCActivity(),
        OkCancelDialogFragment.DecisionListener,
        DigStripeUtils.CallbackListener {


    /**
     * Built in onCreate, so reading it earlier throws because it is lateinit.
     */
    lateinit var mPicassoUtils: PicassoUtils
    lateinit var mDigStripeUtils: DigStripeUtils

    private lateinit var mPicasso: Picasso

    /**
     * Read from the intent in onCreate. Its amounts, ids and hash feed every price view and every
     * request below.
     */
    lateinit var giftcardToPurchase: GiftCardEntity
    /**
     * Set by initGiftCard. It is false when priceToPay exceeds 500.0, and enableMobilePaymentView
     * then keeps the mobile button hidden.
     */
    var mCanUsePsWin: Boolean = false

    var mMediaResourceUri: Uri? = null
    var mFieldHolder: FieldHolder? = null
    var mOfferIv: ImageView? = null
    var mPinEt: EditText? = null
    var spCards: AppCompatSpinner? = null

    var chSaveCard: CheckBox? = null
    var chNewCard: TextView? = null
    var listCardsHolder: LinearLayout? = null
    var newCardHolder: LinearLayout? = null


    var mObserver: ContentObserver? = null
    var mProgressBar: ProgressBar? = null
    var mMediaProgressTxt: TextView? = null
    /**
     * The statusChangedTime recorded when a failure was shown or a polling round ran out. A later
     * PAYMENT_FAILED response counts as new only if its time is after this one.
     */
    var previousGiftCardStatusChangedTime: Date? = null
    /**
     * Set by the spinner's selection listener and null until an item is selected.
     */
    private var currSavedCard: SavedCard? = null

    var mCardBtn: Button? = null
    var mMobileBtn: Button? = null
    var psWinDescTv: TextView? = null
    var mMobilPaymentDescll: LinearLayout? = null
    /**
     * The source a return link must match in returningFrom3dPayment, by both client secret and id.
     */
    var redirectSource: Source? = null
    private var cardsSpinnerAdapter: CardsSpinnerAdapter? = null

    /**
     * Together with the 3000 ms delay, one full polling round waits at least 15 × 3 s = 45 s
     * before the retry dialog appears.
     */
    private val GIFT_CARD_STATUS_POLL_ATTEMPTS = 15


    /**
     * Returns this activity; bindSavedCardsSpinner uses it as the adapter's context.
     */
    override fun getActivity(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        chSaveCard = findViewById(R.id.ch_save_card)
        chNewCard = findViewById(R.id.tv_another_card)

        listCardsHolder = findViewById(R.id.list_cards_holder)
        newCardHolder = findViewById(R.id.new_card_holder)

        spCards = findViewById(R.id.sp_cards)

        mFieldHolder = findViewById(R.id.activity_payment_field_holder)
        mMobileBtn = findViewById(R.id.activity_payment_mobile_btn)
        mCardBtn = findViewById(R.id.activity_payment_card_btn)
        mPinEt = findViewById(R.id.activity_payment_pin_et)
        mMobilPaymentDescll = findViewById(R.id.activity_payment_mobiledesc_ll)
        mOfferIv = findViewById(R.id.activity_payment_offer_iv)
        psWinDescTv = findViewById(R.id.activity_payment_mobiledesc_tv)
        this.mMediaProgressTxt = findViewById(R.id.activity_payment_uploading_media_txt)
        this.mProgressBar = findViewById(R.id.activity_payment_horizontal_progress_native)

        // The Picasso listener body is empty, so image load failures are reported to it and
        // ignored.
        mPicasso = Picasso.Builder(this).listener { _, _, _ ->
        }.build()

        mPicassoUtils = PicassoUtils(mPicasso, ContactTransformation(ImageUtils(this)))
        mDigStripeUtils = DigStripeUtils(applicationContext)


        initToolbar(true, true, 0)

        val intent = intent
        if (intent.hasExtra(EXTRA_MEDIA_RESOURCE_URI_KEY)) {
            mMediaResourceUri = intent.getParcelableExtra(EXTRA_MEDIA_RESOURCE_URI_KEY)
        }
        // The gift card extra is required: a missing or null extra makes this non-null cast throw.
        giftcardToPurchase = intent.getSerializableExtra(EXTRA_GIFTCARD_KEY) as GiftCardEntity

        // Must run after the views are found, the gift card is read and mPicassoUtils is built,
        // because it uses all three.
        initGiftCard()
        // Observe changes to the media resource.
        if (mMediaResourceUri != null) {
            // Watches the Uri and its descendants (notifyForDescendants is true). onDestroy
            // unregisters the observer.
            mObserver = buildObserver(mMediaResourceUri!!)
            contentResolver.registerContentObserver(mMediaResourceUri!!, true, mObserver!!)

        }

        // The listener is set before any card action, so DigStripeUtils can report failures
        // through onError.
        mDigStripeUtils.setListener(this)
        initCardViews()
        mCardBtn?.setOnClickListener {
            onPayStripe(mCardBtn)
        }

        mMobileBtn?.setOnClickListener {
            onPsWinClick()
        }
    }

    /**
     * Both holders start hidden. A signed-in user then sees the saved-card list or the new-card
     * form, depending on what the request returns. A guest sees the new-card form right away,
     * without the save-card checkbox.
     */
    private fun initCardViews() {
        listCardsHolder!!.visibility = View.GONE
        newCardHolder!!.visibility = View.GONE

        if (mPreferenceUtils.hasUser()) {
            showBtnProgress(mCardBtn, 50)

            BelvoTo.userApi.getSavedCards()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Response<ArrayList<SavedCard>>> {

                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onSuccess(response: Response<ArrayList<SavedCard>>) {
                            if (response.isSuccessful) {
                                val cards = response.body()
                                bindSavedCardsSpinner(cards)
                                // A non-empty list shows the spinner and unchecks "save card". A
                                // null or empty body opens the new-card form and focuses the card
                                // number field.
                                if (cards != null && cards.size > 0) {
                                    chSaveCard!!.isChecked = false
                                    listCardsHolder!!.visibility = View.VISIBLE
                                    newCardHolder!!.visibility = View.GONE
                                } else {
                                    listCardsHolder!!.visibility = View.GONE
                                    newCardHolder!!.visibility = View.VISIBLE
                                    mFieldHolder!!.requestCreditCardFocus()
                                }
                            } else {
                                // On a non-2xx response, or on onError below, both holders keep
                                // the GONE set at the start of the method.
                                showBtnProgress(mCardBtn, -1)
                            }
                        }

                        override fun onError(throwable: Throwable) {
                            throwable.printStackTrace()
                            showBtnProgress(mCardBtn, -1)
                        }

                    })

            // Showing the form makes onPayStripe take its new-card path, since it chooses the path
            // by newCardHolder visibility.
            chNewCard!!.setOnClickListener {
                listCardsHolder!!.visibility = View.GONE
                newCardHolder!!.visibility = View.VISIBLE
            }

            // Each change of the checkbox is forwarded to DigStripeUtils.
            chSaveCard!!.setOnCheckedChangeListener { buttonView, isChecked ->
                mDigStripeUtils.setSaveCard(isChecked)
            }
        } else {
            chSaveCard?.visibility = View.GONE
            chNewCard?.visibility = View.VISIBLE

            newCardHolder?.visibility = View.VISIBLE

        }
    }

    /**
     * Called for every successful response, including a null body. The spinner's selection drives
     * currSavedCard.
     */
    private fun bindSavedCardsSpinner(cards: ArrayList<SavedCard>?) {

        // A null body binds an empty list.
        cardsSpinnerAdapter = CardsSpinnerAdapter(getActivity(), R.layout.list_item_card, cards?.toList() ?: listOf(), null)
        spCards!!.adapter = cardsSpinnerAdapter
        spCards!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The cast assumes every adapter item is a SavedCard.
                currSavedCard = cardsSpinnerAdapter!!.getItem(position) as SavedCard
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    /**
     * currencyCode and giftCardResourceUrl must be non-null or the !! throws. For example, a
     * priceToPay of 500.0 still allows mobile payment, while 500.01 disables it and hides the PIN
     * field.
     */
    private fun initGiftCard() {
        setText(R.id.activity_payment_amount_txt, getPrice(giftcardToPurchase.valueInitial, giftcardToPurchase.currencyCode!!))
        setText(R.id.activity_payment_fee_txt, getPrice(giftcardToPurchase.deliveryFee, giftcardToPurchase.currencyCode!!))
        setText(R.id.activity_payment_total_txt, getPrice(giftcardToPurchase.priceToPay, giftcardToPurchase.currencyCode!!))
        mPicassoUtils.loadGiftCardUrl(giftcardToPurchase.giftCardResourceUrl!!, mOfferIv!!)
        if (giftcardToPurchase.priceToPay > 500.0) {
            mCanUsePsWin = false
            psWinDescTv!!.setText(R.string.activity_payment_description_pswin_overmaxamount)
            mPinEt!!.visibility = View.GONE
        } else {
            mCanUsePsWin = true
            psWinDescTv!!.setText(R.string.activity_payment_description_pswin)
        }

    }

    /**
     * Unregisters the observer registered in onCreate, if one was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mObserver != null) {
            contentResolver.unregisterContentObserver(mObserver!!)
        }
    }

    private fun enableCardPaymentView() {
        mMobileBtn!!.visibility = View.GONE
        mMobilPaymentDescll!!.visibility = View.GONE
        mCardBtn!!.visibility = View.VISIBLE
        mFieldHolder!!.visibility = View.VISIBLE
    }

    /**
     * When mobile payment is not allowed, the description stays visible but neither pay button is
     * visible, so submitBtn returns null.
     */
    private fun enableMobilePaymentView() {
        if (mCanUsePsWin) {
            mMobileBtn!!.visibility = View.VISIBLE
            mPinEt!!.requestFocus()
        } else {
            mMobileBtn!!.visibility = View.GONE
        }
        mMobilPaymentDescll!!.visibility = View.VISIBLE
        mCardBtn!!.visibility = View.GONE
        mFieldHolder!!.visibility = View.GONE
    }

    /**
     * The Handler binds to the calling thread's looper, which is the main thread in onCreate.
     * onChange only prints the Uri and the flag.
     */
    private fun buildObserver(uri: Uri): ContentObserver {
        return object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                println("URI = $uri selfChange = $selfChange")
            }
        }
    }

    /**
     * An invalid PIN sets an error on the field and sends no request.
     */
    fun onPsWinClick() {
        if (isPinValid) {
            showBtnProgress(mMobileBtn, 50)
            executePostPsWinRequest()
        }
    }

    /**
     * Checks only the text length, and sets a field error as a side effect. For example, "" gives
     * the empty error, "123" gives the not-four error, and "1234" returns true.
     */
    val isPinValid: Boolean
        get() {
            val pin = mPinEt!!.text.toString()
            if (pin.length == 0) {
                mPinEt!!.error = getString(R.string.activity_payment_validation_pin_empty)
                return false
            } else if (pin.length != 4) {
                mPinEt!!.error = getString(R.string.activity_payment_validation_pin_not_four)
                return false
            }
            return true
        }

    private fun executePostPsWinRequest() {
        buildPostPsWinRequest().subscribeWith(object : SingleObserver<String> {
            override fun onSubscribe(d: Disposable) {}

            // The server's string body becomes the text of the success dialog.
            override fun onSuccess(response: String) {
                onPsWinSuccess(response)
            }

            override fun onError(e: Throwable) {
                onPsWinError(e)
            }
        })
    }

    private fun onPsWinSuccess(response: String) {
        showBtnProgress(mMobileBtn, 100)

        displayPSWinPaymentCompletedSuccessfully(response)
    }

    private fun onPsWinError(throwable: Throwable) {
        showBtnProgress(mMobileBtn, -1)
        val header = getString(R.string.activity_payment_failure_header)
        showMessageDialog(header, mHttpErrorUtils.getErrorText(throwable))
    }

    private fun buildPostPsWinRequest(): Single<String> {
        // Sends the PIN text with remoteId. The saved-card and status requests use id instead.
        return BelvoTo.paymentApi.postPsWinRx(PsWinPaymentRequest(mPinEt!!.text.toString(), giftcardToPurchase.remoteId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * If both buttons are visible, the card button wins. If neither is visible, the result is
     * null.
     */
    val submitBtn: Button?
        get() {
            if (mCardBtn != null &&
                    mCardBtn!!.visibility == View.VISIBLE) {
                return mCardBtn
            } else if (mMobileBtn != null &&
                    mMobileBtn!!.visibility == View.VISIBLE) {
                return mMobileBtn
            }
            return null
        }

    /**
     * Formats with the device's default locale, so the same value can display differently on
     * different devices.
     */
    fun getPrice(value: Double, currency: DigCurrency): String {
        val locale = Locale.getDefault()
        return PriceHelper.getPriceFormatted(value, currency, locale)
    }

    /**
     * Returns false without calling super, reporting every menu item as unhandled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    fun onForgotPin() {
    }

    //Stripe


    private fun onPayStripe(cardBtn: Button?) {
        // Guests always take the new-card path, because initCardViews shows this holder for them.
        // Signed-in users take it after an empty card list or a tap on the "another card" view.
        if (newCardHolder!!.visibility == View.VISIBLE) {
            if (mFieldHolder!!.isFieldsValid) {
                createStripeToken()
            } else {
                showBtnProgress(cardBtn, -1)
                mToastUtils.showToast(R.string.activity_payment_notvalid_card)
            }
        } else {
            // This path runs whenever the new-card form is hidden. currSavedCard is set by the
            // spinner's selection listener; without a selection the card id is null.
            val request = PayWithSavedCardRequest(giftcardToPurchase.id, currSavedCard?.id)
            showBtnProgress(mCardBtn, 50)
            BelvoTo.userApi.payWithSaveCard(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Response<StripeCharge>> {

                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onSuccess(response: Response<StripeCharge>) {
                            if (response.isSuccessful) {
                                onCardPaymentSuccess()
                            } else {
                                showBtnProgress(mCardBtn, -1)
                                try {
                                    val gson = Gson()
                                    // The error body can only be read once.
                                    val errorBody = response.errorBody()!!.string()
                                    // Parsed only to pick a message. Invalid JSON or a null error
                                    // body lands in the catch below, with no dialog.
                                    val errorResponse = gson.fromJson(errorBody, ErrorResponse::class.java)
                                    // The raw body stays as the message when no branch below
                                    // replaces it, for example when validationErrors is empty on a
                                    // non-400 code.
                                    var errorMessage: String? = errorBody


                                    // For a 400 the message is the "cardId" entry, which is null
                                    // if that key is absent. For other codes it is the value of
                                    // the last key iterated; with entries a→"x" and b→"y" iterated
                                    // in that order, "y" is shown.
                                    if (response.code() == 400) {
                                        errorMessage = errorResponse.validationErrors.get("cardId")
                                    } else {
                                        for (key in errorResponse.validationErrors.keys) {
                                            errorMessage = errorResponse.validationErrors.get(key)
                                        }
                                    }

                                    // Uses an empty header and passes the HTTP status code to the
                                    // dialog.
                                    MessageDialogFragment.newInstance("", errorMessage, response.code())
                                            .show(supportFragmentManager, MessageDialogFragment.FRAGMENT_TAG)

                                } catch (ex: Exception) {
                                    showBtnProgress(mCardBtn, -1)
                                    ex.printStackTrace()
                                }

                            }

                        }

                        override fun onError(throwable: Throwable) {
                            showBtnProgress(mCardBtn, -1)
                            throwable.printStackTrace()
                        }
                    })
        }
    }

    /**
     * Gives the gift card to DigStripeUtils, which carries on the payment. A failure returns
     * through onError.
     */
    private fun createStripeToken() {

        showBtnProgress(mCardBtn, 50)
        mDigStripeUtils.setGiftCardTarget(giftcardToPurchase)
    }


    /**
     * Stores the source before opening its redirect URL, so the later return link can be matched
     * against it. source must be non-null, and a missing URL becomes an empty string.
     */
    private fun onThreeDSourceSuccess(source: Source?) {
        redirectSource = source
        showBtnProgress(mMobileBtn, 50)
        redirectUserToCompleteAuthorization(source!!.redirect?.url ?: "")
    }

    /**
     * A missing number becomes "" and a missing month or year becomes 0. Non-numeric month or year
     * text makes toInt throw.
     */
    private fun createCardParams(): SourceParams {
        val card = CardParams(
                mFieldHolder?.cardNumber ?: "",
                (mFieldHolder?.exprMonth ?: "0").toInt(),
                (mFieldHolder?.exprYear ?: "0").toInt(),
                mFieldHolder?.cvv
        )
        return SourceParams.createCardParams(card)
    }

    /**
     * Callback from DigStripeUtils. Its message is shown as a toast after the card button progress
     * is reset.
     */
    override fun onError(error: String) {
        showError(error)
    }

    private fun showError(errorMessage: String) {
        showBtnProgress(mCardBtn, -1)
        mToastUtils.showToast(errorMessage)
    }

    private fun displayStripePaymentCompletedSuccessfully() {
        val header = getString(R.string.activity_payment_stripe_success_header)
        val body = getString(R.string.activity_payment_stripe_success_text)
        showMessageDialog(header, body)
    }

    private fun displayPSWinPaymentCompletedSuccessfully(body: String) {
        val header = getString(R.string.activity_payment_pswin_success_header)
        showMessageDialog(header, body)
    }

    private fun showMessageDialog(header: String, body: String) {
        MessageDialogFragment.newInstance(header, body)
                .show(supportFragmentManager, MessageDialogFragment.FRAGMENT_TAG)
    }

    /**
     * The return link must carry both client_secret and source. Both must equal the values of the
     * source saved in onThreeDSourceSuccess; with none saved in this instance the link is not
     * matched.
     */
    private fun returningFrom3dPayment(intent: Intent): Boolean {
        // The caller checks that data is non-null before calling this.
        val clientSecret = intent.data!!.getQueryParameter(QUERY_CLIENT_SECRET)
        val sourceId = intent.data!!.getQueryParameter(QUERY_SOURCE_ID)
        return clientSecret != null && sourceId != null
                && clientSecret == redirectSource?.clientSecret
                && sourceId == redirectSource?.id
    }

    /**
     * Only an intent with data, a query and a matching source starts a status check. That first
     * check does not use up a polling attempt.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.data != null && intent.data!!.query != null && returningFrom3dPayment(intent)) {
            executeGetGiftCardStatusRequest()
        }
    }

    private fun showSuccessDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.gift_card_purchase_successful)
                .setPositiveButton(R.string.ok_button
                ) { _, _ -> goToMainActivity() }
        builder.show()
    }

    private fun goToMainActivity() {
    }

    /**
     * Opens the URL with ACTION_VIEW. If no app can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    private fun redirectUserToCompleteAuthorization(externalUrl: String): Unit {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(externalUrl)
        startActivity(intent)
    }

    /**
     * On error, the exception text is shown as a toast and no further poll is scheduled.
     */
    private fun executeGetGiftCardStatusRequest() {
        buildGetGiftCard().subscribe(object : SingleObserver<GiftCardEntity> {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
            override fun onSuccess(giftCard: GiftCardEntity) {
                handleGetGiftCardSuccess(giftCard)
            }

            override fun onError(e: Throwable) {
                mToastUtils.showToast(e.toString())
            }
        })
    }

    /**
     * Signed-in users are looked up by id. Guests are looked up by giftCardHash, which must be
     * non-null.
     */
    private fun buildGetGiftCard(): Single<GiftCardEntity> {
        return if (mPreferenceUtils.hasUser()) {
            BelvoTo.userApi.getGiftCard(giftcardToPurchase.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            BelvoTo.userApi.getGuestGiftCard(giftcardToPurchase.giftCardHash!!
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    private fun handleGetGiftCardSuccess(giftCard: GiftCardEntity) {
        when (giftCard.giftCardStatus) {
            // Payment failed.
            GiftCardStatus.PAYMENT_FAILED -> handleCardPaymentFailed(giftCard)
            // PENDING and any status other than PAYMENT_FAILED or VALID use up one polling
            // attempt.
            GiftCardStatus.PENDING -> pollAndFailAfterAttemps(giftCard)
            GiftCardStatus.VALID -> onCardPaymentSuccess()
            else -> pollAndFailAfterAttemps(giftCard)
        }
    }

    private fun onCardPaymentSuccess() {
        showBtnProgress(mCardBtn, 100)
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
     * A first failure is shown at once. After an earlier failure or an exhausted polling round, a
     * failure is shown only if its statusChangedTime is later, so a failure already seen leads to
     * more polling.
     */
    private fun handleCardPaymentFailed(giftCard: GiftCardEntity) {
        if (previousGiftCardStatusChangedTime != null) {
            handleResponseWithPreviousFailures(giftCard)
        } else {
            onPaymentFailed(giftCard)
        }
    }

    private var pollGiftCardStatusAttempts = GIFT_CARD_STATUS_POLL_ATTEMPTS

    /**
     * With the counter at 15, each call decrements it and schedules a fetch. After 15 scheduled
     * fetches the counter is 0, so the next call records the time, resets the counter to 15 and
     * opens the retry dialog. Retry then starts a fresh round.
     */
    fun pollAndFailAfterAttemps(giftCard: GiftCardEntity) {
        if (pollGiftCardStatusAttempts > 0) {
            pollGiftCardStatusAttempts--
            executeGiftCardStatusRequestWithDelay()
        } else {
            previousGiftCardStatusChangedTime = giftCard.statusChangedTime
            pollGiftCardStatusAttempts = GIFT_CARD_STATUS_POLL_ATTEMPTS
            showRetryDialog(giftCard)
        }
    }

    /**
     * Not cancelable, so the user must choose one of the two buttons.
     */
    private fun showRetryDialog(giftCard: GiftCardEntity): AlertDialog {
        return AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Purchase pending")
                .setMessage("Please check payment status again")
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    goToMainActivity()
                }
                .setPositiveButton(R.string.btn_retry
                ) { dialog, _ ->
                    dialog.dismiss()
                    pollAndFailAfterAttemps(giftCard)
                }
                .show()
    }

    /**
     * Records the failure time so a later failure must be newer to be shown, and resets the
     * counter for the next round.
     */
    private fun onPaymentFailed(giftCard: GiftCardEntity) {
        previousGiftCardStatusChangedTime = giftCard.statusChangedTime

        showBtnError(mCardBtn, R.string.payment_failed)
        pollGiftCardStatusAttempts = GIFT_CARD_STATUS_POLL_ATTEMPTS
    }

    private fun isGiftCardUpToDate(giftCard: GiftCardEntity): Boolean {
        // statusChangedTime must be non-null. The earlier time is non-null here, because
        // handleCardPaymentFailed checks it before calling.
        return giftCard.statusChangedTime!!.after(previousGiftCardStatusChangedTime)
    }

    private fun executeGiftCardStatusRequestWithDelay() {
        // The Handler uses the calling thread's looper, which is the main thread here, since it is
        // called from observers that deliver on the main thread.
        Handler().postDelayed({ executeGetGiftCardStatusRequest() }, GIFT_CARD_STATUS_REQUEST_DELAY.toLong())
    }

    private fun showBtnError(c: Button?, errorTextResId: Int) {
    }

    private fun showBtnProgress(button: Button?, progress: Int) {
    }

    override fun onCancel() {
    }

    override fun onOk() {
    }


    companion object {

        val EXTRA_GIFTCARD_KEY = "extra.giftcard.key"
        val EXTRA_MEDIA_RESOURCE_URI_KEY = "extra.media.mediaUri.key"
        private val QUERY_CLIENT_SECRET = "client_secret"
        private val QUERY_SOURCE_ID = "source"
        /**
         * The delay in milliseconds between status fetches.
         */
        val GIFT_CARD_STATUS_REQUEST_DELAY = 3000

        /**
         * Builds the intent but does not start it. The casts pick the Serializable and Parcelable
         * overloads of putExtra. A null gift card is accepted here, but it makes onCreate throw.
         */
        fun startMe(context: Context, giftCard: GiftCardEntity?, mediaResourceUri: Uri?): Intent {
            val intent = Intent(context, ConfigGiftCardActivity::class.java)
            intent.putExtra(EXTRA_GIFTCARD_KEY, giftCard as Serializable?)
            intent.putExtra(EXTRA_MEDIA_RESOURCE_URI_KEY, mediaResourceUri as Parcelable?)
            return intent
        }
    }

}
