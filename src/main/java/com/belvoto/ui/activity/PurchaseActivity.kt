/*
 * Lets the user set up and buy a gift card for one offer: it shows the offer's image, price and
 * validity, lets the user pick a receiver from contacts, attach media and choose a delivery date
 * and time, then sends a purchase request. The offer arrives in the launching intent, in
 * onNewIntent, or from the saved bundle after recreation, and onSaveInstanceState writes the
 * fields that onCreate reads back. purchase builds a PurchaseGiftCard through PurchaseUtils, and
 * executePurchaseRequest sends it as a user or a guest request on an io thread, handling the reply
 * on the main thread. A 400 reply is parsed into per-field errors that open dialogs, while a 401
 * starts LogoutService.
 */
package com.belvoto.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.controllers.DialogListeners
import com.belvoto.data.model.Contact
import com.belvoto.data.model.ErrorResponse
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.PurchaseGiftCard
import com.belvoto.data.model.ResourceType
import com.belvoto.data.model.TimeDate
import com.belvoto.evol.diggecard.ClientValidationException
import com.belvoto.evol.diggecard.PermissionUtils
import com.belvoto.evol.diggecard.StringUtils
import com.belvoto.services.LogoutService
import com.belvoto.ui.dialog.CountryDialogFragment
import com.belvoto.ui.dialog.DatePickerFragment
import com.belvoto.ui.dialog.ErrorNumberDialogFragment
import com.belvoto.ui.dialog.MessageDialogFragment
import com.belvoto.ui.dialog.TimePickerFragment
import com.belvoto.ui.views.CardConfigViewLayout
import com.belvoto.ui.views.TimeHolder
import com.belvoto.utils.ContactUtils
import com.belvoto.utils.DigFileUtils
import com.belvoto.utils.ImageUtils
import com.belvoto.utils.MediaUtils
import com.belvoto.utils.PriceHelper
import com.belvoto.utils.ProfilePicUtils
import com.belvoto.utils.PurchaseUtils
import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException
import retrofit2.Response

/**
 * Extends BaseMediaActivity for media picking and thumbnails, and receives the date, time and
 * phone-number dialog results through its overrides of dateChosen, timeChosen and
 * onErrorNumberDialogClick.
 */
class PurchaseActivity : BaseMediaActivity(), DialogListeners {
  internal lateinit var mPurchaseUtils: PurchaseUtils
  internal lateinit var mMediaUtils: MediaUtils
  internal lateinit var mContactUtils: ContactUtils
  internal lateinit var mProfilePicUtils: ProfilePicUtils
  /**
   * Delivery moment sent with the purchase; filled by dateChosen and timeChosen, and replaced by a
   * fresh TimeDate when the layout reports the "now" option at purchase time.
   */
  internal var mTimeDate: TimeDate? = null
  internal var mGiftCardUrl: String? = null
  /**
   * Saved as 0 when null, and the restore path treats a saved 0 as no offer, so an offer id of 0
   * cannot survive recreation.
   */
  internal var mOfferId: Long? = null
  /**
   * Taken from the offer's priceLocked only when that value is non-null, and carried through the
   * saved bundle.
   */
  internal var mPriceLocked: Boolean = false
  /**
   * Saved and restored with the bundle; a value of 0.0 leaves the price text untouched in
   * setAmount.
   */
  internal var mDefaultPrice: Double = 0.0
  private lateinit var cwl: CardConfigViewLayout
  internal var mGiftCardOfferBean: GiftCardOfferEntity? = null
  internal var mContact: Contact? = null
  /**
   * Passed to showBtnProgress on each purchase outcome.
   */
  var mSubmitBtn: Button? = null

  /**
   * Overrides the base activity's hook to return the layout's main container.
   */
  override fun getRootView(): ViewGroup {
    return findViewById(R.id.mainHolder)!!
  }

  /**
   * Overrides the base activity's hook to return the card layout's media image, so cwl must be set
   * before it is called.
   */
  override fun getThumbnailIv(): ImageView {
    return cwl.mediaIv!!
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_purchase)

    // These lateinit helpers are created before any click listener is attached, since the
    // listeners reach them through purchase and onReceiverClick.
    mProfilePicUtils = ProfilePicUtils(ImageUtils(this), DigFileUtils(""))
    mMediaUtils = MediaUtils()
    mPurchaseUtils = PurchaseUtils(StringUtils(this))
    mContactUtils = ContactUtils(contentResolver, resources)

    cwl = findViewById<View>(R.id.card_config_view) as CardConfigViewLayout

    cwl.submitBtn?.setOnClickListener { purchase() }
    cwl.mediaLl?.setOnClickListener { onClickChooseMediaType() }
    cwl.receiverIv?.setOnClickListener { onReceiverClick() }
    cwl.receiverBtn?.setOnClickListener { onReceiverClick() }
    cwl.deliveryDateBtn?.setOnClickListener { showDatePickerDialog() }

    // Recreation path: each value read here is written under the same key in onSaveInstanceState.
    if (savedInstanceState != null) {
      loadThumbnail(mMedia)
      
      mContact = savedInstanceState.getSerializable(SAVE_INSTANCE_CONTACT_URI_KEY) as? Contact
      mContact?.let { setReceiverImage(it.photoUri?.let { photoUri -> Uri.parse(photoUri.toString()) }) }

      // getLong gives 0 for a missing key, and a saved 0 stands for a null offer id, so both leave
      // mOfferId null.
      savedInstanceState.getLong(SAVE_INSTANCE_GIFTCARD_ID_KEY).let {
        if (it != 0L) mOfferId = it
      }


      mGiftCardUrl = savedInstanceState.getString(SAVE_INSTANCE_GIFTCARD_URL_KEY)
      if (mGiftCardUrl != null) {
        mPicassoUtils.loadGiftCardUrl(Uri.parse(mGiftCardUrl), cwl.giftcardIv!!)
      }

      // getDouble gives 0.0 for a missing key, which setAmount ignores, so the price field keeps
      // its layout text.
      mDefaultPrice = savedInstanceState.getDouble(SAVE_INSTANCE_GIFTCARD_DEFAULT_PRICE)
      setAmount(mDefaultPrice)
      mGiftCardOfferBean = savedInstanceState.getSerializable(SAVE_INSTANCE_GIFTCARD_OFFER_BEAN) as? GiftCardOfferEntity
      
      mPriceLocked = savedInstanceState.getBoolean(SAVE_INSTANCE_GIFTCARD_PRICE_LOCKED)

      mTimeDate = savedInstanceState.getParcelable(SAVE_INSTANCE_TIMEDATE_KEY)
    } else {
      // First launch: the media image stays hidden until postThumbSetHook reports a loaded
      // thumbnail.
      cwl.mediaIv?.visibility = View.GONE
      
      //get the GiftCardOfferBean from the intent
      if (intent.hasExtra(INTENT_EXTRA_GIFTCARD_OFFER)) {
        val offerBean = intent.getSerializableExtra(INTENT_EXTRA_GIFTCARD_OFFER)
        mGiftCardOfferBean = offerBean as? GiftCardOfferEntity
        mGiftCardUrl = mGiftCardOfferBean?.urlGiftcardResource
        mPicassoUtils.loadGiftCardUrl(mGiftCardUrl!!, cwl.giftcardIv!!)
        mOfferId = mGiftCardOfferBean!!.id

        setPriceLocked(mGiftCardOfferBean) //sets the global for price locked

        setAmount(mGiftCardOfferBean)

        cwl.storeNameTv?.text = mGiftCardOfferBean?.name
        // Shows the validity as the day count followed by the days string, for example 30 and the
        // days text.
        cwl.expValueTv?.text = "${mGiftCardOfferBean?.numberOfDaysCardIsValidFromPurchaseTime} ${getString(R.string.days)}"
        

      }

      // Falls back to the contact box icon when ProfilePicUtils finds no receiver picture.
      val findProfilePic = mProfilePicUtils.getReceiverPic()
      if (findProfilePic != null) {
        cwl.receiverIv!!.setImageBitmap(findProfilePic)
      } else {
        cwl.receiverIv?.setImageResource(R.drawable.ic_contact_box)
      }

      // A fresh TimeDate here means dateChosen and timeChosen always have an object to fill after
      // onCreate.
      mTimeDate = TimeDate()
    }
  }

  /**
   * Applies a fetched offer the same way the intent path does; a reply that is not successful
   * changes nothing.
   */
  private fun onGiftCardOfferResult(response: Response<GiftCardOfferEntity>) {
    if (response.isSuccessful) {
      mGiftCardOfferBean = response.body()
      mGiftCardUrl = mGiftCardOfferBean!!.urlGiftcardResource
      mPicassoUtils.loadGiftCardUrl(mGiftCardUrl!!, cwl.giftcardIv!!)
      mOfferId = mGiftCardOfferBean!!.id
      setPriceLocked(mGiftCardOfferBean)
      setAmount(mGiftCardOfferBean)
    }
  }

  override fun getActivity(): Activity {
    return this
  }

  /**
   * Replaces the offer, image, id, price lock and price for an instance that is already running;
   * unlike onCreate, it does not update the store name or validity text.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    if (intent.hasExtra(INTENT_EXTRA_GIFTCARD_OFFER)) {
      //get the GiftCardOfferBean from the intent
      val ser = intent.getSerializableExtra(INTENT_EXTRA_GIFTCARD_OFFER)
      mGiftCardOfferBean = ser as? GiftCardOfferEntity
      mGiftCardUrl = mGiftCardOfferBean!!.urlGiftcardResource
      mPicassoUtils.loadGiftCardUrl(mGiftCardUrl!!, cwl.giftcardIv!!)
      mOfferId = mGiftCardOfferBean!!.id
      if (mGiftCardOfferBean!!.priceLocked != null) {
        mPriceLocked = mGiftCardOfferBean!!.priceLocked!!
      }
      setAmount(mGiftCardOfferBean)
    }
  }

  /**
   * Writes every key that the restore branch of onCreate reads, with a null offer id stored as 0.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putSerializable(SAVE_INSTANCE_CONTACT_URI_KEY, mContact)
    outState.putLong(SAVE_INSTANCE_GIFTCARD_ID_KEY, mOfferId ?: 0L)
    outState.putString(SAVE_INSTANCE_GIFTCARD_URL_KEY, mGiftCardUrl)
    outState.putBoolean(SAVE_INSTANCE_GIFTCARD_PRICE_LOCKED, mPriceLocked)
    outState.putDouble(SAVE_INSTANCE_GIFTCARD_DEFAULT_PRICE, mDefaultPrice)
    outState.putParcelable(SAVE_INSTANCE_TIMEDATE_KEY, mTimeDate)
    outState.putSerializable(SAVE_INSTANCE_GIFTCARD_OFFER_BEAN, mGiftCardOfferBean)
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  /**
   * Stores the corrected number from the error number dialog; nothing happens when no contact has
   * been chosen.
   */
  override fun onErrorNumberDialogClick(errorType: Int, newfoneNumber: String?) {
    mContact?.phoneNumber = newfoneNumber
  }

  /**
   * Builds and sends the purchase; on a client-side validation failure no request is made, and the
   * errors are shown instead.
   */
  fun purchase() {
    try {
      if (cwl.isNowDate) {
        mTimeDate = TimeDate()
      }

      // A purchase without attached media is sent with ResourceType.NONE.
      val rType: ResourceType?
      if (mMedia != null) {
        rType = mMedia?.resourceType
      } else {
        rType = ResourceType.NONE
      }

      // buildPurchaseGiftCard throws ClientValidationException with a map from property name to
      // message when an input is rejected.
      executePurchaseRequest(
          mPurchaseUtils.buildPurchaseGiftCard(mOfferId, mContact, cwl.cardPriceTv!!.text.toString(),
              cwl.messageEt!!.text.toString(), rType, mTimeDate))

    } catch (e: ClientValidationException) {
      // Copied into a mutable map so that setError can remove the entries it shows on fields,
      // leaving only the others for the toast.
      val validationErrors = e.map.toMutableMap()

      setError(cwl.receiverTv, "phoneNumberReceiver", validationErrors)

      setError(cwl.cardPriceTv, "amount", validationErrors)
      // For example, with entries for phoneNumberReceiver, amount and one other key, the first two
      // go to the receiver and price fields, and the toast shows the third.
      setValidationErrors(validationErrors.values.firstOrNull())
    }

  }

  private fun executePurchaseRequest(purchaseGiftCard: PurchaseGiftCard) {
    // A stored user selects the purchase endpoint; otherwise the guest gift card endpoint is used.
    val single = if (mPreferenceUtils.hasUser()) buildPurchaseRequest(
        purchaseGiftCard)
    else buildGuestPurchaseRequest(purchaseGiftCard)

    single.subscribeWith<SingleObserver<Response<GiftCardEntity>>>(
        object : SingleObserver<Response<GiftCardEntity>> {
          override fun onSubscribe(d: Disposable) {

          }

          override fun onSuccess(giftCard: Response<GiftCardEntity>) {
            // A 401 reply starts LogoutService and skips onPurchase; every other status, 400
            // included, goes to onPurchase.
            if (giftCard.code() == 401) {
              startService(Intent(this@PurchaseActivity, LogoutService::class.java))
              return
            } else {
              onPurchase(giftCard)
            }
          }

          // Reached when the request itself fails rather than returning a response.
          override fun onError(e: Throwable) {
            showBtnProgress(mSubmitBtn, -1)
            onPurchaseError(e)
          }
        })
  }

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
   * Toasts the HTTP message for any status except 400, which stays silent here.
   */
  private fun onPurchaseError(throwable: Throwable) {
    val httpEx = throwable as HttpException
    if (httpEx.code() != 400) {
      mToastUtils.showToast(httpEx.message())
    }
  }

  /**
   * Handles a returned response in three cases: success, a 400 with field errors, and any other
   * status, which shows a generic toast.
   */
  private fun onPurchase(response: Response<GiftCardEntity>) {
    if (response.isSuccessful) {
      showBtnProgress(mSubmitBtn, 100)
      val giftCard = response.body()
      showBtnProgress(mSubmitBtn, 100)
      // The attached media is inserted before moving on, so the next screen gets its URI, or null.
      val mediaUri = insertMediaResourceAndGetUri(giftCard)
      // Only a logged-in user moves on to ConfigGiftCardActivity; a guest purchase ends with a
      // toast.
      if (mPreferenceUtils.hasUser()) {
        startActivity(ConfigGiftCardActivity.startMe(this, giftCard, mediaUri))
      } else {
        mToastUtils.showToast("not logged in")
      }
    } else if (response.code() == 400) {
      showBtnProgress(mSubmitBtn, -1)
      try {
        val gson = Gson()
        // The error body is read as text and then parsed with Gson into ErrorResponse, whose
        // validationErrors keys pick the dialog to show.
        val resError = response.errorBody()!!.string()
        response.errorBody()!!.string()
        val errorResponse = gson.fromJson(resError, ErrorResponse::class.java)
        // Keys other than the three handled here are ignored.
        for (s in errorResponse.validationErrors.keys) {
          when (s) {
            "phoneCountryPrefix" -> {
              // The dialog gets this key's message, the phoneNumber value as the number and "---"
              // as the prefix, so the number is trimmed only if it starts with "---".
              val phoneNumber = errorResponse.validationErrors["phoneNumber"] as String?
              val errorNumber = errorResponse.validationErrors[s] as String?
              val prefix = if (phoneNumber == null) "" else phoneNumber
              val sufix = if (errorNumber == null) "" else errorNumber
              
              showErroNumberDialog(sufix, prefix, "---")
            }

            "phoneNumberFullReceiver" -> {
              // The server's prefix, or "---" when none is given, is both stripped from the number
              // and shown in the dialog.
              val errorPrefix = errorResponse.validationErrors["prefix"] as String?
              val prefix = if (errorPrefix == null) "---" else errorPrefix
              val errorNumber = errorResponse.validationErrors["phoneNumber"] as String?
              val number = if (errorNumber == null) "" else errorNumber
              val errorMessage = errorResponse.validationErrors[s] as String?
              val sufix = if (errorMessage == null) "" else errorMessage
              
              showErroNumberDialog(sufix, number, prefix)
            }

            "invalidCountryPrefix" -> {
              val errorMessage = errorResponse.validationErrors[s] as String?
              val sufix = if (errorMessage == null) "" else errorMessage
              // Shows the prefix error message in a plain message dialog together with the
              // response code.
              MessageDialogFragment.newInstance("", sufix, response.code()).show(supportFragmentManager,
                  MessageDialogFragment.FRAGMENT_TAG)
            }
          }
        }

      } catch (e: Exception) {
        e.printStackTrace()
        mToastUtils.showToast(R.string.video_media_what_error_not_found)
      }

    } else {
      showBtnProgress(mSubmitBtn, -1)
      mToastUtils.showToast(R.string.video_media_what_error_not_found)
    }
  }

  private fun showErroNumberDialog(errorMessage: String, number: String = "", prefix: String = "") {
    var finalNumber = number
    // This drops the first prefix.length characters when the number starts with the prefix. For
    // example, "+351912345678" with prefix "+351" gives "912345678". An empty prefix always
    // matches and leaves the number whole.
    if (number.startsWith(prefix)) {
      finalNumber = number.substring(prefix.length, number.length)
    }
    // A dialog already found under the tag is reused as it is, so the message, number and prefix
    // computed here reach only a newly created instance.
    val f = supportFragmentManager.findFragmentByTag(ErrorNumberDialogFragment.FRAGMENT_TAG) as? ErrorNumberDialogFragment ?: ErrorNumberDialogFragment.newInstance(errorMessage, 1, finalNumber, prefix)
    // The isAdded check keeps the same fragment from being shown twice.
    if (!f.isAdded) f.show(supportFragmentManager,
        ErrorNumberDialogFragment.FRAGMENT_TAG)
  }

  /**
   * Returns null when there is no media, when the media has no URI, or when the insert throws, in
   * which case the exception text is toasted.
   */
  private fun insertMediaResourceAndGetUri(giftCard: GiftCardEntity?): Uri? {
    var mediaUri: Uri? = null
    if (mMedia != null) {
      if (mMedia?.mediaUri != null) {
        try {
          mediaUri = mMediaUtils.insertMediaResource(giftCard,
              mMedia?.mediaUri).mediaUri_2
        } catch (e: Exception) {
          mToastUtils.showToast(e.toString())
        }

      }
    }
    return mediaUri
  }

  fun onClickChooseMediaType() {
    super.chooseMediaType()
  }

  fun onReceiverClick() {
    // From API 23, a missing READ_CONTACTS grant triggers a permission request and returns;
    // onRequestPermissionsResult calls this method again once the permission is granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) !=
          PackageManager.PERMISSION_GRANTED) {

        requestPermissions(
            arrayOf<String>(Manifest.permission.READ_CONTACTS),
            PermissionUtils.MY_PERMISSIONS_CONTACT)
        return
      }
    }
    val contactPickerIntent = Intent(Intent.ACTION_PICK)
    contactPickerIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE// Show user only contacts w/ phone numbers
    startActivityForResult(contactPickerIntent, PICK_CONTACT)
  }

  /**
   * Handles only the PICK_CONTACT request: a picked contact becomes the receiver and clears the
   * receiver field's error, and a cancelled pick shows the error_fields toast.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == PICK_CONTACT) {
      if (resultCode == Activity.RESULT_OK) {
        // data must be non-null on RESULT_OK, because its URI is dereferenced with !!.
        mContactUtils.getContactFromUri(data?.data!!,
            applicationContext) {
          mContact = it
          cwl.receiverTv!!.text = mContact!!.displayName
          setReceiverImage(mContact?.photoUri?.let { photoUri -> Uri.parse(photoUri.toString()) })
          cwl.receiverTv!!.error = null
        }
      } else {
        mToastUtils.showToast(R.string.error_fields)
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<String>,
                                          grantResults: IntArray) {
    if (requestCode == PermissionUtils.MY_PERMISSIONS_CONTACT) {
      // A denial shows a toast and leaves the receiver unset; a grant repeats the contact pick.
      if (!mPermissionUtils.isAllGranted(grantResults)) {
        mToastUtils.showToast("Please accept Contact permission")
      } else {
        onReceiverClick()
      }
    }
  }

  /**
   * A loaded thumbnail shows the media image and hides the add-media label and icon; a failure
   * does the reverse.
   */
  override fun postThumbSetHook(success: Boolean) {
    cwl.mediaIv!!.visibility = if (success) View.VISIBLE else View.GONE
    cwl.addMediaLabel!!.visibility = if (success) View.GONE else View.VISIBLE
    cwl.addMediaIcon!!.visibility = if (success) View.GONE else View.VISIBLE
  }

  fun setReceiverImage(photoUri: Uri?) {
    // A null photo URI leaves the current receiver image in place.
    if (photoUri != null) {
      mPicassoUtils.loadContact(photoUri, cwl.receiverIv!!)
    }
  }

  /**
   * Starts the chain date picker, then dateChosen, then the time picker, then timeChosen, with the
   * limit flag set in the picker's arguments.
   */
  fun showDatePickerDialog() {
    val newFragment = DatePickerFragment()
    val args = Bundle()
    args.putBoolean(DatePickerFragment.ARGS_LIMIT, true)
    newFragment.arguments = args
    newFragment.show(supportFragmentManager, DatePickerFragment.FRAGMENT_TAG)

  }

  fun showTimePickerDialog() {
    val newFragment = TimePickerFragment()
    val args = Bundle()
    // The time picker gets its limit flag under the DatePickerFragment key constant.
    args.putBoolean(DatePickerFragment.ARGS_LIMIT, true)
    newFragment.arguments = args
    newFragment.show(supportFragmentManager, TimePickerFragment.FRAGMENT_TAG)
  }

  /**
   * When the map holds propertyName, the message is put on the view, and also toasted for a
   * Button, then removed from the map; otherwise an EditText's error is cleared without moving
   * focus, and any other non-null view takes focus before its error is cleared.
   */
  fun setError(view: TextView?, propertyName: String, map: MutableMap<String, String>) {
    if (map.containsKey(propertyName)) {
      if (view is Button) {
        mToastUtils.showToast(map[propertyName]!!)
      }
      view!!.requestFocus()
      (view as TextView).error = map[propertyName]
      map.remove(propertyName)
    } else {
      if (view is EditText) {
        (view as TextView).error = null
      } else if (view != null) {
        view.requestFocus()
        view.error = null
      }
    }
  }

  /**
   * Shows the remaining validation message as a toast; null means nothing is left to show.
   */
  protected fun setValidationErrors(validationErrors: String?) {
    if (validationErrors != null) {
      mToastUtils.showToast(validationErrors)
    }
  }

  // Button progress indication is currently a no-op
  private fun showBtnProgress(mSubmitBtn: Button?, circleBtnError: Int) {}

  override fun dateChosen(year: Int, month: Int, day: Int) {
    // mTimeDate is set in both branches of onCreate before a picker can call back.
    mTimeDate!!.setDate(year, month, day)
    setTimeUi(mTimeDate)
    // Opening the time picker right after the date makes the user pick a time as well.
    showTimePickerDialog()
  }

  override fun timeChosen(hourOfDay: Int, minute: Int) {
    mTimeDate!!.setTime(hourOfDay, minute)
    setTimeUi(mTimeDate)
  }

  fun setAmount(bean: GiftCardOfferEntity?) {
    // An offer without a default price leaves the price field as it is.
    if(bean?.defaultPrice != null){
      setAmount(bean?.defaultPrice!!)
    }
  }

  fun setAmount(defaultPrice: Double) {
    // A price of 0.0 counts as no price; any other value, such as 25.0, is formatted by
    // PriceHelper into the price field.
    if (defaultPrice != 0.toDouble()) {
      cwl.cardPriceTv!!.text = PriceHelper.getPrice(defaultPrice)
    }
  }

  fun setPriceLocked(bean: GiftCardOfferEntity?) {
    if (bean?.priceLocked != null) {
      mPriceLocked = bean.priceLocked!!
    }
  }

  /**
   * Both the date and the date-with-time text go into the same dateTv, so once a time is set, the
   * second block overwrites the date-only text.
   */
  fun setTimeUi(timeDate: TimeDate?) {
    if (timeDate != null && timeDate.hasDate()) {
      if (cwl.dateTv != null) {
        cwl.dateTv!!.text = TimeHolder.toIsoStringOnlyYear(timeDate.year,
            timeDate.month, timeDate.day)
      }
      // Clears an error left on the date field by an earlier failed validation.
      cwl.dateTv!!.error = null
    }

    if (timeDate != null && timeDate.hasTime()) {
      if (cwl.dateTv != null) {
        cwl.dateTv!!.text = TimeHolder.toIsoStringDateTime(timeDate.year,
            timeDate.month, timeDate.day, timeDate.hourOfDay, timeDate.minute)
      }
    }
  }

  companion object {

    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate.
     */
    val SAVE_INSTANCE_CONTACT_URI_KEY = "contactUriKey"


    val SAVE_INSTANCE_GIFTCARD_ID_KEY = "giftCardIdKey"
    val SAVE_INSTANCE_GIFTCARD_URL_KEY = "giftCardUrlKey"
    val SAVE_INSTANCE_TIMEDATE_KEY = "timeDateKey"
    val SAVE_INSTANCE_GIFTCARD_DEFAULT_PRICE = "giftCardDefaultPrice"
    val SAVE_INSTANCE_GIFTCARD_PRICE_LOCKED = "giftCardPriceLocked"
    val SAVE_INSTANCE_GIFTCARD_OFFER_BEAN = "giftCardOfferBean"

    /**
     * Request code that onActivityResult matches to the contact picker.
     */
    val PICK_CONTACT = 2
    val INTENT_EXTRA_GIFTCARD_OFFER = "INTENT_EXTRA_GIFTCARD_OFFER"
    val INTENT_EXTRA_GIFTCARD_ID = "INTENT_EXTRA_GIFTCARD_ID"

    /**
     * Starts the purchase screen and returns the intent it used; NEW_TASK lets a context that is
     * not an activity start it, and without an offer, onCreate leaves the offer fields unset.
     */
    fun start(context: Context, offer: GiftCardOfferEntity?,
                itemId: Long): Intent{
      val purchaseActivityIntent = Intent(context, PurchaseActivity::class.java)
      purchaseActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
      offer?.let {
        purchaseActivityIntent.putExtra(INTENT_EXTRA_GIFTCARD_OFFER, it)
      }
      purchaseActivityIntent.putExtra(INTENT_EXTRA_GIFTCARD_ID, itemId)
      context.startActivity(purchaseActivityIntent)
      return  purchaseActivityIntent
    }
  }
}
