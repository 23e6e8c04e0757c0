/*
 * Drives a gift card configuration screen for an Activity: it wires the controls of a
 * CardConfigViewLayout, fills them from a GiftCardOfferEntity, and collects receiver, amount,
 * message, delivery time and optional media before a purchase. A purchase runs through purchase(),
 * which validates with buildPurchaseGiftCard, then executePurchaseRequest, which calls the
 * authorized or guest API, then onPurchase, which starts the media upload and makeStripe, and
 * makeStripe stores the client secret and calls listener.onPurchaseResult. Contact, camera, picker
 * and crop results come back only if the host forwards onActivityResult,
 * onRequestPermissionsResult and the picker callbacks (dateChosen, timeChosen). initViews must run
 * before bindData or any other method that reads cwl or rootView, because both are lateinit.
 * Failures reach the user through listener.onConfigError.
 */
package com.belvoto.controllers

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.ContactsContract
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.data.model.Contact
import com.belvoto.data.model.ErrorResponse
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.Media
import com.belvoto.data.model.PurchaseGiftCard
import com.belvoto.data.model.ResourceType
import com.belvoto.data.model.StripeSecretReq
import com.belvoto.data.model.TimeDate
import com.belvoto.evol.diggecard.ChooserHelper
import com.belvoto.evol.diggecard.ChooserType
import com.belvoto.evol.diggecard.ClientValidationException
import com.belvoto.evol.diggecard.DigConstants
import com.belvoto.evol.diggecard.PermissionUtils
import com.belvoto.evol.diggecard.StringUtils
import com.belvoto.ui.activity.GiftCardCropActivity
import com.belvoto.ui.dialog.CountryDialogFragment
import com.belvoto.ui.dialog.DatePickerFragment
import com.belvoto.ui.dialog.ErrorNumberDialogFragment
import com.belvoto.ui.dialog.MessageDialogFragment
import com.belvoto.ui.dialog.TimePickerFragment
import com.belvoto.ui.views.CardConfigViewLayout
import com.belvoto.ui.views.TimeHolder
import com.belvoto.utils.ContactUtils
import com.belvoto.utils.MediaUtils
import com.belvoto.utils.PriceHelper
import com.belvoto.utils.ViewUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.VideoPicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.kbeanie.multipicker.api.entity.ChosenVideo

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import retrofit2.Response

/**
 * The Activity passed as context is used both as a Context and to launch activities for result, so
 * every result code below returns to that Activity.
 */
class GiftCardConfigService(private val context: Activity, private val fragmentManager: FragmentManager, private val listener: GiftCardConfigListener) {
    /**
     * Written into the saved state under SAVE_INSTANCE_GIFTCARD_DEFAULT_PRICE.
     */
    internal var mDefaultPrice = 0.0
    /**
     * Set in initViews and wrapped into a snackbar-on-denied listener when chooseMediaType has to
     * ask for storage permission.
     */
    private lateinit var permListener: PermissionListener
    /**
     * Request number of the chooser item picked last, kept so that the matching capture or pick
     * action can be launched after the permission check.
     */
    private var mRequestNumber = 0
    /**
     * The current offer; it is handed back with every onConfigError and with onPurchaseResult.
     */
    internal var mGiftCardOfferBean: GiftCardOfferEntity? = null
    /**
     * Media picked, captured or cropped most recently; each new result replaces it. Its
     * resourceType goes into the purchase, and its mediaUri is uploaded after a successful
     * purchase.
     */
    var mMedia: Media? = null
    /**
     * FileProvider URI that the camera app writes to; onActivityResult reads it for
     * REQUEST_IMAGE_CAPTURE because that result intent carries no data URI.
     */
    var mCapturePhotoUri: Uri? = null

    /**
     * Only the first chosen video is used; an empty list would throw on list[0].
     */
    var mVideoPickerCallBack: VideoPickerCallback = object : VideoPickerCallback {
        override fun onVideosChosen(list: List<ChosenVideo>) {
            val chosenVideo = list[0]
            println("list.get(0) $chosenVideo")
            onMediaChosen(chosenVideo)

        }

        // Picker errors are dropped without feedback to the user.
        override fun onError(s: String) {

        }
    }

    /**
     * Like the video callback, this takes only the first image, and images go to cropping instead
     * of straight to the preview.
     */
    private var mImagePickerCallBack: ImagePickerCallback = object : ImagePickerCallback {
        override fun onImagesChosen(list: List<ChosenImage>) {
            onMediaChosen(list[0])

        }

        override fun onError(s: String) {

        }
    }
    /**
     * Both pickers are kept in fields so that onActivityResult can submit the result data to them;
     * there they are created and given their callback when still null.
     */
    internal var mVideoPicker: VideoPicker? = null
    internal var mImagePicker: ImagePicker? = null

    /**
     * Resolves a contact URI from the contact picker into a Contact in onActivityResult.
     */
    val mContactUtils: ContactUtils = ContactUtils(context.contentResolver, context.resources)

    val mStringUtils = StringUtils(context)

    /**
     * Copied from the offer's priceLocked whenever that is non-null; a null keeps the previous
     * value.
     */
    internal var mPriceLocked: Boolean = false

    internal lateinit var mPermissionListener: PermissionListener

    /**
     * Absolute path of the newest camera temp file, set by createImageFile.
     */
    internal lateinit var mCurrentPhotoPath: String

    internal var mGiftCardUrl: String? = null
    internal var mOfferId: Long? = null
    /**
     * Starts as an empty Contact so that the text watchers can store a typed number and name
     * before any contact is picked.
     */
    internal var mContact: Contact? = Contact()
    internal var mOutputPath: String? = null
    /**
     * Created in initViews, filled by dateChosen and timeChosen, and replaced with a fresh
     * TimeDate by purchase when the layout reports isNowDate.
     */
    internal var mTimeDate: TimeDate? = null
    /**
     * The most recent validated purchase, passed back with onPurchaseResult.
     */
    internal var mPurchaseGiftCard: PurchaseGiftCard? = null
    lateinit var cwl: CardConfigViewLayout
    internal lateinit var rootView: ViewGroup
    val mPermissionUtils: PermissionUtils = PermissionUtils()
    val mMediaUtils = MediaUtils()

    /**
     * Dexter-style callbacks forward to PermissionUtils.
     */
    fun onPermissionDenied(response: PermissionDeniedResponse) {
        PermissionUtils.onPermissionDenied(response)
    }

    fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
        PermissionUtils.onPermissionRationalReadPhoneState(context, token)
    }

    /**
     * Must be the first call: it stores the layout, root view and permission listener and attaches
     * every click and text handler. The media preview stays hidden until loadThumbnail shows it.
     */
    fun initViews(cwl1: CardConfigViewLayout,
                  rootView: ViewGroup, listener: PermissionListener) {
        permListener = listener
        this.rootView = rootView
        this.cwl = cwl1

        cwl.submitBtn?.setOnClickListener {
            purchase()
        }

        cwl.mediaLl?.setOnClickListener {
            onClickChooseMediaType()
        }

        cwl.pickBtn?.setOnClickListener {
            onReceiverClick()
        }

        cwl.receiverTv?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each edit overwrites the contact's phone number, so typing after picking a contact
            // replaces the picked number.
            override fun afterTextChanged(s: Editable?) {
                mContact?.phoneNumber = s?.toString()
            }
        })

        cwl.contactNameTv?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                mContact?.displayName = s?.toString()
            }
        })

        // All three date controls open the same picker, and dateChosen then chains on to the time
        // picker.
        cwl.deliveryDateBtn?.setOnClickListener {
            showDatePickerDialog()
        }

        cwl.calendarIv?.setOnClickListener {
            showDatePickerDialog()
        }

        cwl.dateTv?.setOnClickListener {
            showDatePickerDialog()
        }

        cwl.mediaIv?.visibility = View.GONE

        mTimeDate = TimeDate()


    }

    /**
     * Fills the card views from the offer and then asks the merchant API for settings that decide
     * the "valid for" label.
     */
    fun bindData(giftCardOfferBean: GiftCardOfferEntity?) {
        mGiftCardOfferBean = giftCardOfferBean
        mGiftCardUrl = giftCardOfferBean?.urlGiftcardResource
        cwl.cardPriceCurrency?.text = ViewUtils.getCurrencySymbol(mGiftCardOfferBean?.currency)


        // Throws if the layout has no giftcardIv.
        Glide.with(context).load(mGiftCardUrl).into(cwl.giftcardIv!!)

        mOfferId = mGiftCardOfferBean?.id
        setPriceLocked(mGiftCardOfferBean)
        setAmount(mGiftCardOfferBean)

        cwl.storeNameTv?.text = mGiftCardOfferBean?.name
        // With numberOfDaysCardIsValidFromPurchaseTime = 30 the text becomes "30 " followed by the
        // localized days string.
        cwl.expValueTv?.text = mGiftCardOfferBean?.numberOfDaysCardIsValidFromPurchaseTime.toString() + " " + context.getString(R.string.days)

        (BelvoTo.giftCardApi.getMerchantAdditionalRx(mGiftCardOfferBean?.merchantId ?: 0L))
            .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
            .subscribe({ mainInfo ->
                val mainInfoNotNull = mainInfo?.body()
                // The validity row is shown only when merchant settings are present: crossUsage
                // true selects the all-salons label, false the single-salon label.
                mainInfoNotNull?.merchantSettings?.let { merchantSettings ->
                    cwl.data2Linear?.visibility = View.VISIBLE
                    if (merchantSettings.crossUsage) {
                        cwl.validFor?.setText(R.string.all_salons_in_the_chain)
                    } else {
                        cwl.validFor?.setText(R.string.only_selected_salon)
                    } }
                // Absent settings hide the row, and so does a failed request in the error handler
                // below.
                if (mainInfo?.body()?.merchantSettings == null) {
                    cwl.data2Linear?.visibility = View.GONE
                }
            },
                {
                    //err
                    cwl.data2Linear?.visibility = View.GONE
                })
    }

    fun setReceiverPic(url: String) {
        Glide.with(context).load(url).into(cwl.receiverIv!!)
    }

    /**
     * Sends an entity with only the new card id and media type, plus the media URI. The caller
     * checks that the URI is non-null, which the !! below relies on. The upload result is only
     * printed.
     */
    private fun initiateUpload(card: GiftCardEntity?) {
        if (card == null) return
        val uploadCard = GiftCardEntity()
        uploadCard.id = card.id
        uploadCard.resourceType = mMedia?.resourceType ?: ResourceType.NONE

        BelvoTo.uploadCardService.uploadMediaRx(uploadCard, mMedia?.mediaUri!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ fileResource -> println("err $fileResource") }
                ) { err -> println("res $err") }
    }

    /**
     * Applies a fetched offer the same way bindData does, minus the labels and the merchant
     * lookup. An unsuccessful response changes nothing.
     */
    private fun onGiftCardOfferResult(giftCardOfferBeanResponse: Response<GiftCardOfferEntity>) {
        if (!giftCardOfferBeanResponse.isSuccessful) return

        mGiftCardOfferBean = giftCardOfferBeanResponse.body()

        mGiftCardUrl = mGiftCardOfferBean?.urlGiftcardResource
        Glide.with(context).load(mGiftCardUrl).into(cwl.giftcardIv!!)

        mOfferId = mGiftCardOfferBean?.id
        setPriceLocked(mGiftCardOfferBean)
        setAmount(mGiftCardOfferBean)
    }

    /**
     * Called by the host when the user edits the number in the error dialog. Both the contact and
     * the visible field take the new number.
     */
    fun onErrorNumberDialogClick(errorType: Int, newPhoneNumber: String) {
        mContact?.phoneNumber = newPhoneNumber
        cwl.receiverTv?.text = newPhoneNumber
    }

    /**
     * Runs every check first and throws a single ClientValidationException holding every failure.
     * For example, a null giftCardId together with an empty phone number yields the keys
     * giftCardId and phoneNumberReceiver. A message is always accepted, and a null timeDate leaves
     * deliverAtTime unset.
     */
    @Throws(ClientValidationException::class)
    fun buildPurchaseGiftCard(giftCardId: Long?, contact: Contact?, amountStr: String, message: String,
                              resourceType: ResourceType?, timeDate: TimeDate?): PurchaseGiftCard {
        val errorMap = HashMap<String, String>()
        val purchaseGiftCard = PurchaseGiftCard()

        purchaseGiftCard.resourceType = resourceType

        // A null result from PriceHelper.getPrice is treated as an invalid amount.
        val amount = PriceHelper.getPrice(amountStr)
        if (amount != null)
            purchaseGiftCard.valueInitial = amount
        else {
            errorMap["amount"] = mStringUtils.getString(R.string.activity_purchase_validation_amount)
        }


        if (giftCardId != null)
            purchaseGiftCard.giftCardOfferId = giftCardId
        else
            errorMap["giftCardId"] = mStringUtils.getString(R.string.activity_purchase_validation_giftcard)


        // The receiver name is copied only together with a non-empty phone number.
        if (contact?.phoneNumber != null && !contact.phoneNumber!!.isEmpty()) {
            purchaseGiftCard.phoneNumberFullReceiver = contact.phoneNumber
            purchaseGiftCard.nameReceiver = contact.displayName
        } else
            errorMap["phoneNumberReceiver"] = mStringUtils.getString(R.string.activity_purchase_validation_receiver_phonenumber)


        purchaseGiftCard.messageToReceiver = message


        // A date without a time adds a "time" error, a time without a date adds a "date" error,
        // and both together set deliverAtTime. When isDateAndTimeNull is true, deliverAtTime is
        // still taken from asDate.
        if (timeDate != null) {
            if (!timeDate.isDateAndTimeNull()) {
                when {
                    timeDate.hasDate() && !timeDate.hasTime() ->
                        errorMap["time"] = mStringUtils.getString(R.string.activity_purchase_validation_time)
                    !timeDate.hasDate() && timeDate.hasTime() ->
                        errorMap["date"] = mStringUtils.getString(R.string.activity_purchase_validation_date)
                    else ->
                        purchaseGiftCard.deliverAtTime = timeDate.asDate
                }
            } else {
                purchaseGiftCard.deliverAtTime = timeDate.asDate
            }

        }

        if (!errorMap.isEmpty()) {
            throw ClientValidationException(errorMap)
        }
        return purchaseGiftCard
    }

    /**
     * Validates the form and submits it. A validation failure is turned into field errors instead
     * of a request.
     */
    fun purchase() {

        try {
            // When the layout is in "now" mode, any picked date is discarded in favour of a fresh
            // TimeDate.
            if (cwl.isNowDate) {
                mTimeDate = TimeDate()
            }
            val res = if (mMedia != null) mMedia!!.resourceType else ResourceType.NONE
            mContact?.displayName = cwl.contactNameTv?.text?.toString()
            // Spaces are removed from the price text, so "1 000" is parsed as "1000". The !! on
            // cardPriceTv and messageEt throws outside the catch below if those views are absent.
            mPurchaseGiftCard = buildPurchaseGiftCard(mOfferId, mContact, cwl.cardPriceTv!!.text.toString().replace(" ", "").trim(),
                    cwl.messageEt!!.text.toString(), res, mTimeDate)

            executePurchaseRequest(mPurchaseGiftCard!!)
        } catch (e: ClientValidationException) {
            e.printStackTrace()
            // The copy is mutable because setError removes each key it shows. The first key left
            // over, for example giftCardId or time, is then reported through the listener, so
            // errors without a field are not lost.
            val validationErrors = e.map.toMutableMap()

            setError(cwl.receiverTv, "phoneNumberReceiver", validationErrors)
            setError(cwl.cardPriceTv, "amount", validationErrors)
            setValidationErrors(validationErrors.values.firstOrNull())
        }

    }


    /**
     * Chooses the authorized or guest endpoint from the login state. A 401 is reported with a null
     * offer and the message "401", any other response goes to onPurchase, and transport failures
     * go to onErrorMessage.
     */
    private fun executePurchaseRequest(purchaseGiftCard: PurchaseGiftCard) {
        val single: Single<Response<GiftCardEntity>>
        if (BelvoTo.isAuthorized()) {
            single = buildPurchaseRequest(purchaseGiftCard)
        } else {
            single = buildGuestPurchaseRequest(purchaseGiftCard)
        }

        single.subscribeWith(object : SingleObserver<Response<GiftCardEntity>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(giftCard: Response<GiftCardEntity>) {
                if (giftCard.code() == 401) {
                    listener.onConfigError(null, "401")
                } else {
                    onPurchase(giftCard)
                }
            }

            override fun onError(e: Throwable) {
                onErrorMessage(e)
            }
        })
    }

    /**
     * Both request builders run the call on the IO scheduler and deliver the result on the main
     * thread, so the observers may touch views.
     */
    private fun buildPurchaseRequest(purchaseGiftCard: PurchaseGiftCard): Single<Response<GiftCardEntity>> {
        return BelvoTo.giftCardApi.purchaseRx(purchaseGiftCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun buildGuestPurchaseRequest(purchaseGiftCard: PurchaseGiftCard): Single<Response<GiftCardEntity>> {
        return BelvoTo.giftCardApi.createGuestGiftCard(purchaseGiftCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Forwards the exception's localized message, which may be null, to the listener.
     */
    private fun onErrorMessage(e: Throwable) {
        e.printStackTrace()
        println(e.toString())
        listener.onConfigError(mGiftCardOfferBean, e.localizedMessage)
    }

    /**
     * On success the media is uploaded only when a media URI exists, but makeStripe runs in either
     * case. A 400 is parsed as an ErrorResponse and mapped to dialogs, and every other status gets
     * the generic error string.
     */
    private fun onPurchase(purchasedCard: Response<GiftCardEntity>) {
        if (purchasedCard.isSuccessful) {
            val card = purchasedCard.body()

            if (mMedia != null) {
                if (mMedia!!.mediaUri != null) {
                    initiateUpload(card)
                }
            }
            makeStripe(card)

        } else if (purchasedCard.code() == 400) {
            try {
                val gson = Gson()
                val errorJson = purchasedCard.errorBody()!!.string()
                purchasedCard.errorBody()!!.string()
                val err = gson.fromJson(errorJson, ErrorResponse::class.java)
                val validationErrors = err.validationErrors
                // Only the three keys below open a dialog, and any other validation key is
                // ignored. If the error body cannot be read or parsed, the catch below reports the
                // generic error.
                for (key in validationErrors.keys) {
                    when (key) {
                        "invalidCountryPrefix" -> MessageDialogFragment.newInstance("", validationErrors[key] ?: "", purchasedCard.code())
                                .show(fragmentManager, MessageDialogFragment.FRAGMENT_TAG)
                        "phoneCountryPrefix" -> showErroNumberDialog(validationErrors[key] ?: "", validationErrors["phoneNumber"] ?: "", "---")
                        "phoneNumberFullReceiver" -> showErroNumberDialog(validationErrors[key] ?: "", validationErrors["phoneNumber"] ?: "", validationErrors["prefix"] ?: "---")
                    }

                }

            } catch (geex: Exception) {
                geex.printStackTrace()
                listener.onConfigError(mGiftCardOfferBean, context.getString(R.string.video_media_what_error_not_found))

            }

        } else {
            listener.onConfigError(mGiftCardOfferBean, context.getString(R.string.video_media_what_error_not_found))

        }
    }

    /**
     * Requests the payment client secret for the new card id, sent as a string or null. The secret
     * is stored globally before onPurchaseResult fires. A failure goes only to ViewUtils.onErrorRx
     * and does not notify the listener.
     */
    private fun makeStripe(card: GiftCardEntity?) {
        val stripeSecretReq = StripeSecretReq(card?.id?.toString())
        BelvoTo.giftCardApi
                .getUserStripeSecretByGiftCard(stripeSecretReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                .subscribe({ stripeSecret ->
                    BelvoTo.stripeSecret = stripeSecret?.body()?.clientSecret
                    listener.onPurchaseResult(card, mMedia, mGiftCardOfferBean, mPurchaseGiftCard)
                },

                        { err ->
                            ViewUtils.onErrorRx(err)
                        }

                )
    }

    /**
     * When the number starts with the prefix, that many leading characters are cut. For example,
     * "+4712345678" with "+47" becomes "12345678". The default empty prefix leaves the number
     * unchanged.
     */
    private fun showErroNumberDialog(errorMessage: String, number: String = "", prefix: String = "") {
        var strippedPhoneNumber = number
        if (strippedPhoneNumber.startsWith(prefix)) {
            strippedPhoneNumber = strippedPhoneNumber.substring(prefix.length)
        }
        // An existing dialog under the same tag is reused, and a reused dialog keeps the message
        // and number it was created with. Because of the isAdded check, a dialog that is already
        // on screen is not shown twice.
        val errorDialog = fragmentManager.findFragmentByTag(ErrorNumberDialogFragment.FRAGMENT_TAG)
        var errorNumberDialogFragment: ErrorNumberDialogFragment? = null

        if (errorDialog is ErrorNumberDialogFragment) {
            errorNumberDialogFragment = errorDialog
        }
        if (errorNumberDialogFragment == null) {
            errorNumberDialogFragment = ErrorNumberDialogFragment.newInstance(errorMessage, 1, strippedPhoneNumber, prefix)
        }

        if (!errorNumberDialogFragment.isAdded) {
            errorNumberDialogFragment.show(fragmentManager, ErrorNumberDialogFragment.FRAGMENT_TAG)
        }

    }

    fun onClickChooseMediaType() {
        chooseMediaType()
    }

    /**
     * Shows the media chooser. The tapped index is mapped to a request number through
     * ChooserHelper. When the camera and storage permissions are already held, the action launches
     * at once. Otherwise Dexter asks for write-storage permission only, and the remembered
     * mRequestNumber is not launched from here.
     */
    fun chooseMediaType() {
        var dialog: AlertDialog.Builder = AlertDialog.Builder(context)
        dialog.setTitle(R.string.fragment_dialog_choose_media_choose_media)
                .setItems(ChooserHelper.getMediaChoosers(context, ChooserType.VIDEO_AND_IMAGE)) { dialog, which ->
                    val requestNumber = ChooserHelper.getChooserRequestNumber(which)

                    mRequestNumber = requestNumber

                    if (mPermissionUtils.hasPermissionShowDialog(context,
                                    PermissionUtils.MY_PERMISSIONS_CAMERA_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        chooseMedia(mRequestNumber)
                    } else {
                        mPermissionListener = PermissionUtils.buildSnackbarOnDeniedPermissionListener(permListener, rootView)
                        Dexter.withActivity(context)
                                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(mPermissionListener)
                                .check()


                    }

                }

        dialog.show()
    }

    /**
     * Maps the four chooser request numbers to their actions, and any other number does nothing.
     */
    private fun chooseMedia(requestNumber: Int) {
        if (requestNumber == ChooserHelper.REQUEST_PICK_PICTURE) {
            pickPhotoFromGallery()

        } else if (requestNumber == ChooserHelper.REQUEST_CAPTURE_VIDEO) {
            shootVideo()
        } else if (requestNumber == ChooserHelper.REQUEST_PICK_VIDEO) {
            pickVideoFromGallery()

        } else if (requestNumber == ChooserHelper.REQUEST_CAPTURE_PICTURE) {
            dispatchTakePictureIntent()
        }
    }

    /**
     * Does nothing when no camera app resolves the intent or when the temp file cannot be created,
     * because the IOException is swallowed and file stays null.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {
            var file: File? = null
            try {

                file = createImageFile()
            } catch (ignored: IOException) {

            }

            if (file != null) {
                // The authority packageName + ".fileprovider" must match a FileProvider declared
                // for the app, or getUriForFile throws.
                mCapturePhotoUri = FileProvider.getUriForFile(context,
                        context.packageName + ".fileprovider",
                        file)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturePhotoUri)
                context.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The name uses the pattern yyyyMMdd_HHmmss after "JPEG_". createTempFile adds random
        // digits before ".jpg", so names do not collide.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */

                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        )
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * No output URI is given, so the captured video's URI arrives in the result intent's data
     * under REQUEST_VIDEO_CAPTURE.
     */
    private fun shootVideo() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (takeVideoIntent.resolveActivity(context.packageManager) != null) {
            context.startActivityForResult(takeVideoIntent, DigConstants.REQUEST_VIDEO_CAPTURE)
        }
    }

    /**
     * The video picker is kept in mVideoPicker, but the image picker below is a local.
     * onActivityResult therefore creates a new mImagePicker for image results.
     */
    private fun pickVideoFromGallery() {
        mVideoPicker = VideoPicker(context)
        mVideoPicker!!.setVideoPickerCallback(mVideoPickerCallBack)
        mVideoPicker!!.pickVideo()
    }


    private fun pickPhotoFromGallery() {
        val imagePicker = ImagePicker(context)
        imagePicker.setImagePickerCallback(mImagePickerCallBack)
        imagePicker.pickImage()
    }

    /**
     * On API 23 and above, a missing READ_CONTACTS permission triggers a request with
     * MY_PERMISSIONS_CONTACT and a return. onRequestPermissionsResult calls this method again once
     * the permission is granted. Below API 23 the picker opens directly.
     */
    fun onReceiverClick() {
        val hasReadContactPermission: Boolean
        if (Build.VERSION.SDK_INT >= 23) {
            hasReadContactPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

            if (!hasReadContactPermission) {
                context.requestPermissions(
                        arrayOf(Manifest.permission.READ_CONTACTS), PermissionUtils.MY_PERMISSIONS_CONTACT)
                return
            }
        }
        val i = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        context.startActivityForResult(i, PICK_CONTACT)

    }

    /**
     * A successful thumbnail shows the preview and hides the "add media" label and icon, and a
     * failed one does the reverse.
     */
    fun postThumbSetHook(success: Boolean) {
        cwl.mediaIv?.visibility = if (success) View.VISIBLE else View.GONE
        cwl.addMediaLabel?.visibility = if (success) View.GONE else View.VISIBLE
        cwl.addMediaIcon?.visibility = if (success) View.GONE else View.VISIBLE
    }

    /**
     * Glide's into returns a non-null target, so the placeholder icon is set only when photoUri is
     * null.
     */
    fun setReceiverImage(photoUri: String?) {
        val target = if (photoUri != null) {
            Glide.with(context).load(photoUri).into(cwl.receiverIv!!)
        } else {
            null
        }
        if (target == null) {
            cwl.receiverIv?.setImageResource(R.drawable.ic_contact_box)
        }


    }

    /**
     * The picker's limit flag is set, and the chosen date reaches dateChosen through the host.
     */
    fun showDatePickerDialog() {
        val datePickerFragment = DatePickerFragment()
        val args = Bundle()
        args.putBoolean(DatePickerFragment.ARGS_LIMIT, true)
        datePickerFragment.arguments = args

        datePickerFragment.show(fragmentManager, DatePickerFragment.FRAGMENT_TAG)
    }

    /**
     * Uses the DatePickerFragment.ARGS_LIMIT key for the time picker as well.
     */
    fun showTimePickerDialog() {
        val datePickerFragment = TimePickerFragment()
        val args = Bundle()
        args.putBoolean(DatePickerFragment.ARGS_LIMIT, true)
        datePickerFragment.arguments = args

        datePickerFragment.show(fragmentManager, TimePickerFragment.FRAGMENT_TAG)
    }

    /**
     * After a date is picked the time picker opens. If the user cancels it, only a date remains,
     * and buildPurchaseGiftCard rejects that with a "time" error.
     */
    fun dateChosen(year: Int, month: Int, day: Int) {
        mTimeDate?.setDate(year, month, day)

        setTimeUi(mTimeDate)

        showTimePickerDialog()
    }

    fun timeChosen(hourOfDay: Int, minute: Int) {
        mTimeDate?.setTime(hourOfDay, minute)
        setTimeUi(mTimeDate)
    }

    /**
     * Does nothing when the offer or its price is null, so the field keeps its previous text. A
     * missing deliveryFee counts as 0.
     */
    fun setAmount(bean: GiftCardOfferEntity?) {
        val deliveryFee = bean?.deliveryFee ?: 0L

        if (bean?.price != null) {
            val price = bean.price
            setAmount(price ?: 0.0 + deliveryFee)
        }
    }


    /**
     * A value of exactly 0.0 leaves the price field unchanged. A null still reaches
     * PriceHelper.getPrice.
     */
    fun setAmount(defaultPrice: Double?) {
        if (defaultPrice != 0.0) {
            cwl.cardPriceTv?.text = PriceHelper.getPrice(defaultPrice)
        }
    }

    fun setPriceLocked(bean: GiftCardOfferEntity?) {
        if (bean?.priceLocked != null) {
            mPriceLocked = bean.priceLocked!!
        }
    }

    /**
     * A date alone shows the date string and clears the field's error. When a time is also set,
     * the date-time string replaces that text.
     */
    fun setTimeUi(timeDate: TimeDate?) {
        if (timeDate != null && timeDate.hasDate()) {
            cwl.dateTv?.text = TimeHolder.toIsoStringOnlyYear(timeDate.year, timeDate.month, timeDate.day)
            cwl.dateTv?.error = null
        }


        if (timeDate != null && timeDate.hasTime()) {
            cwl.dateTv?.text = TimeHolder.toIsoStringDateTime(timeDate.year, timeDate.month, timeDate.day,
                    timeDate.hourOfDay, timeDate.minute)
        }
    }

    /**
     * When the map holds propertyName, the view gets focus and the error text, and the key is
     * removed so that purchase's fallback report skips it. A Button also sends the message to the
     * listener. When the key is absent, the error is cleared, and views that are not EditText are
     * also focused.
     */
    fun setError(view: TextView?, propertyName: String, map: MutableMap<String, String>) {
        if (map.containsKey(propertyName)) {
            if (view is Button) {
                listener.onConfigError(mGiftCardOfferBean, map[propertyName])
            }
            view?.requestFocus()
            view?.error = map[propertyName]
            map.remove(propertyName)
        } else {
            if (view is EditText) {
                view.error = null
            } else if (view != null) {
                view?.requestFocus()
                view?.error = null
            }
        }

    }

    /**
     * A null means nothing was left over after setError, so nothing is reported.
     */
    protected fun setValidationErrors(validationErrors: String?) {
        if (validationErrors != null) {
            listener.onConfigError(mGiftCardOfferBean, validationErrors)
        }
    }

    /**
     * Re-applies a new offer like bindData, but without the store name, expiry, currency or
     * merchant lookup.
     */
    fun onNewIntent(giftCardOfferBean: GiftCardOfferEntity?) {
        mGiftCardOfferBean = giftCardOfferBean
        mGiftCardUrl = giftCardOfferBean?.urlGiftcardResource
        Glide.with(context).load(mGiftCardUrl).into(cwl.giftcardIv!!)

        mOfferId = mGiftCardOfferBean?.id
        if (mGiftCardOfferBean?.priceLocked != null) {
            mPriceLocked = mGiftCardOfferBean!!.priceLocked!!
        }
        setAmount(mGiftCardOfferBean)
    }

    /**
     * The host Activity must forward its results here. Contact, picker and capture codes are
     * handled in the chain below, and the crop result is checked separately afterwards.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = data?.data

                // The !! throws when an OK result carries no data URI. The contact is filled in a
                // callback that replaces mContact as a whole, and a failure to load the photo is
                // printed but does not stop the fields from updating.
                mContactUtils.getContactFromUri(uri!!, context
                ) { contact ->
                    mContact = contact
                    cwl.receiverTv?.text = mContact?.phoneNumber
                    cwl.contactNameTv?.text = mContact?.displayName
                    try {
                        setReceiverImage(mContact?.photoUri?.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    cwl.receiverTv?.error = null
                }
            } else {
                listener.onConfigError(mGiftCardOfferBean, context.getString(R.string.contact_error_or_aborted))
            }

        } else if (requestCode == 5333) {
            if (mVideoPicker == null) {
                mVideoPicker = VideoPicker(context)
                mVideoPicker!!.setVideoPickerCallback(mVideoPickerCallBack)
            }
            mVideoPicker!!.submit(data)


        } else if (requestCode == 3111) {
            if (mImagePicker == null) {

                mImagePicker = ImagePicker(context)
                mImagePicker!!.setImagePickerCallback(mImagePickerCallBack)
            }
            mImagePicker!!.submit(data)

        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // The captured photo URI serves as both media and thumbnail URI and is then sent to
            // cropping, so the preview updates only after REQUEST_CROP.
            if (mCapturePhotoUri != null && resultCode == Activity.RESULT_OK) {
                mMedia = Media(mCapturePhotoUri, ResourceType.IMAGE, mCapturePhotoUri)

                val m = mMedia
                if (resultCode == Activity.RESULT_OK) {
                    goCrop(m, true)
                }
            }
        } else if (requestCode == DigConstants.REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
            val videoUri = data?.data
            println("videoUri + $videoUri")
            mMedia = Media(videoUri, ResourceType.VIDEO, getThumbnailPath(videoUri))

            loadThumbnail(mMedia)
        }

        // A successful crop becomes the image media, or Uri.EMPTY when the result has no data. A
        // canceled crop that carries INTENT_EXTRA_CAPTUR restarts the camera when the flag is true
        // and the gallery when it is false.
        if (requestCode == DigConstants.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                var data1 = data?.data
                if (data1 == null) {
                    data1 = Uri.EMPTY
                }
                println("uri crop + $data1")
                mMedia = Media(data1, ResourceType.IMAGE, data1)
                loadThumbnail(mMedia)

            } else if (resultCode == 0 && data != null && data.hasExtra(GiftCardCropActivity.INTENT_EXTRA_CAPTUR)) {
                if (data.getBooleanExtra(GiftCardCropActivity.INTENT_EXTRA_CAPTUR, false)) {
                    dispatchTakePictureIntent()
                } else {
                    pickPhotoFromGallery()
                }

            }
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees around the origin, with filtering enabled.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                matrix, true)
    }

    /**
     * Resolves the video's file path through the DATA column and returns null when the URI,
     * cursor, first row or path is missing. It then builds a MINI_KIND frame thumbnail and stores
     * it through getImageUri.
     */
    fun getThumbnailPath(contentUri: Uri?): Uri? {
        if (contentUri == null) return null
        val filePathColumn = arrayOf(MediaStore.Video.Media.DATA)
        // managedQuery ties the cursor to the Activity's lifecycle, so it is not closed here.
        val cursor = context.managedQuery(contentUri, filePathColumn, null, null, null) ?: return null
        val columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        if (!cursor.moveToFirst()) return null
        val videoPath = cursor.getString(columnIndex) ?: return null
        return getImageUri(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND))
    }

    /**
     * insertImage adds the bitmap to the device gallery under the title "Title" and returns its
     * URI string. When the insert fails, the null path becomes Uri.parse("").
     */
    fun getImageUri(inImage: Bitmap?): Uri {
        val bytes = ByteArrayOutputStream()
        inImage?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, inImage, "Title", null)
        return Uri.parse(path ?: "")
    }

    /**
     * Videos get their preview right away, while images go through GiftCardCropActivity first.
     */
    private fun onMediaChosen(chosenFile: ChosenFile) {
        if (chosenFile is ChosenVideo) {
            mMedia = buildMediaFromChosenVideo(chosenFile)
            loadThumbnail(mMedia)
        } else if (chosenFile is ChosenImage) {
            mMedia = buildMediaFromChosenImage(chosenFile)

            goCrop(mMedia, false)
        }

    }

    /**
     * A null media makes the string "null" here, because Kotlin's toString on a null reference
     * returns "null".
     */
    private fun goCrop(media: Media?, isCapture: Boolean) {
        GiftCardCropActivity.start(context, media?.mediaUri.toString(), isCapture)
    }

    /**
     * A null media skips loading and calls postThumbSetHook(false), which shows the "add media"
     * controls again. Errors while reading EXIF are swallowed, so the orientation stays NORMAL.
     */
    fun loadThumbnail(media: Media?) {
        if (media != null) {
            var requestOptions = RequestOptions()
            println(media.toString())
            var orientation = ExifInterface.ORIENTATION_NORMAL
            try {
                val iStream = context.contentResolver?.openInputStream(media.mediaUri!!)
                iStream!!.use {
                    val ie = ExifInterface(it)
                    orientation = ie.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                }

            } catch (ignored: Exception) {

            }

            // The rotation options are computed from EXIF but the thumbnail is loaded with a plain center crop
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> requestOptions = requestOptions.transform(RotateTransformation(context, 90f))
                ExifInterface.ORIENTATION_ROTATE_180 -> requestOptions = requestOptions.transform(RotateTransformation(context, 180f))
                ExifInterface.ORIENTATION_ROTATE_270 -> requestOptions = requestOptions.transform(RotateTransformation(context, 270f))
                ExifInterface.ORIENTATION_NORMAL -> {
                }
                ExifInterface.ORIENTATION_UNDEFINED -> requestOptions = requestOptions.transform(RotateTransformation(context, 90f))
            }

            Glide.with(context).load(media.mediaUri).apply(RequestOptions().centerCrop()).into(cwl.mediaIv!!)
        }

        postThumbSetHook(media != null)

    }

    /**
     * The third URI points at the original file when a preview thumbnail exists and at an empty
     * path otherwise. The raw thumbnail path is passed as the fourth argument.
     * buildMediaFromChosenImage follows the same rule with thumbnailPath.
     */
    private fun buildMediaFromChosenVideo(chosenVideo: ChosenVideo): Media {
        return Media(Uri.fromFile(File(chosenVideo.originalPath)),
                ResourceType.VIDEO,
                Uri.fromFile(File(if (chosenVideo.previewThumbnail == null) "" else chosenVideo.originalPath)),
                chosenVideo.previewThumbnail)

    }

    private fun buildMediaFromChosenImage(chosenImage: ChosenImage): Media {
        return Media(Uri.fromFile(File(chosenImage.originalPath)),
                ResourceType.IMAGE,
                Uri.fromFile(File(if (chosenImage.thumbnailPath == null) "" else chosenImage.originalPath)),
                chosenImage.thumbnailPath)
    }

    /**
     * Saves the contact, the offer id (0 when null), the URL, the lock flag, the default price,
     * the delivery time and the offer. The chosen media and the camera URI are not written here.
     */
    fun onSaveInstanceState(outState: Bundle?) {
        if (outState != null) {

            outState.putSerializable(SAVE_INSTANCE_CONTACT_URI_KEY, mContact)
            outState.putLong(SAVE_INSTANCE_GIFTCARD_ID_KEY, mOfferId ?: 0L)
            outState.putString(SAVE_INSTANCE_GIFTCARD_URL_KEY, mGiftCardUrl)
            outState.putBoolean(SAVE_INSTANCE_GIFTCARD_PRICE_LOCKED, mPriceLocked)
            outState.putDouble(SAVE_INSTANCE_GIFTCARD_DEFAULT_PRICE, mDefaultPrice)

            outState.putParcelable(SAVE_INSTANCE_TIMEDATE_KEY, mTimeDate)

            outState.putSerializable(SAVE_INSTANCE_GIFTCARD_OFFER_BEAN, mGiftCardOfferBean)
        }
    }


    /**
     * Handles only the contact permission code. A denial is reported with a fixed English message,
     * and a grant reopens the contact picker.
     */
    fun onRequestPermissionsResult(requestCode: Int,
                                   permissions: Array<String>,
                                   grantResults: IntArray) {

        if (requestCode == PermissionUtils.MY_PERMISSIONS_CONTACT) {
            val isAllGranted = mPermissionUtils.isAllGranted(grantResults)

            if (!isAllGranted) {
                listener.onConfigError(mGiftCardOfferBean, "Please accept Contact permission")
            } else {
                onReceiverClick()
            }
        }

    }

    fun onPermissionGranted(response: PermissionGrantedResponse) {

    }

    /**
     * The request codes here must stay distinct from DigConstants' codes and from 5333 and 3111,
     * which onActivityResult also checks. The string keys are Bundle keys for the saved state.
     */
    companion object {
        val PICK_CONTACT = 2
        val SAVE_INSTANCE_MEDIA_URI_KEY = "mediaUriKey"
        val SAVE_INSTANCE_MEDIA_FILE_PATH_KEY = "filePathKey"
        val SAVE_INSTANCE_REQUEST_NUMBER_KEY = "requestNumberKey"
        val SAVE_INSTANCE_OUTPUT_PATH_KEY = "OutputPathKey"
        val SAVE_INSTANCE_CONTACT_URI_KEY = "contactUriKey"
        val SAVE_INSTANCE_GIFTCARD_ID_KEY = "giftCardIdKey"
        val SAVE_INSTANCE_GIFTCARD_URL_KEY = "giftCardUrlKey"
        val SAVE_INSTANCE_TIMEDATE_KEY = "timeDateKey"
        val SAVE_INSTANCE_GIFTCARD_DEFAULT_PRICE = "giftCardDefaultPrice"
        val SAVE_INSTANCE_GIFTCARD_PRICE_LOCKED = "giftCardPriceLocked"
        val SAVE_INSTANCE_GIFTCARD_OFFER_BEAN = "giftCardOfferBean"
        val REQUEST_IMAGE_CAPTURE = 20001
    }
}
