/*
 * Loads one gift card offer over the network, fills a CardViewLayout with it and reports outcomes
 * to a GiftCardListener. initViews must run first, because it stores the lateinit layout, hides it
 * and wires the expand/collapse buttons. bindData(offerId, itemId) then fetches the offer, and a
 * successful response feeds bindData(item), which shows the card and starts two merchant requests.
 * Every subscription goes into one CompositeDisposable that onDestroy clears, and every request
 * failure ends in onError, which forwards the message to listener.onConfigError. The buy button
 * checks the price typed into the layout before calling onConfigResult.
 */
package com.belvoto.controllers

import android.content.Context
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.BaseRequestOptions
import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.MerchantAdditionalInfoEntity
import com.belvoto.data.model.MerchantInfoEntity
import com.belvoto.ui.views.CardViewLayout
import com.belvoto.utils.ViewUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

class GiftCardService(
    val applicationContext: Context,
    val listener: GiftCardListener
) {
    private var titleText: String? = ""
    private var mGiftCardUrl: String? = ""
    /**
     * Public and overwritten in turn: first the offerId argument, then itemId when given, then the
     * loaded offer's id.
     */
    var mOfferId: Long? = null
    private var mMerchantInfo: MerchantInfoEntity? = null
    private var mGiftCardOfferBean: GiftCardOfferEntity? = null
    /**
     * Set only by initViews; any bindData or callback path that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cwl: CardViewLayout

    /**
     * clear() disposes the held subscriptions but leaves the container usable, so a bindData after
     * onDestroy still registers new requests.
     */
    protected var disposables: CompositeDisposable = CompositeDisposable()

    fun onDestroy() {
        disposables.clear()
    }

    fun initViews(cardViewLayout: CardViewLayout) {
        this.cwl = cardViewLayout

        // Stays invisible until an offer reaches bindData(item); a failed or unsuccessful response
        // leaves it hidden.
        cwl.setVisibility(View.INVISIBLE)

        // Terms start collapsed here; the detail section is collapsed later, when data is bound.
        cwl.expandableTerms?.collapse()

        cwl.btnDetail?.setOnClickListener {
            cwl.expandableDetail?.toggle()
            cwl.description?.invalidate()
            // The icon is picked from isExpanded as read after toggle(): expanded shows
            // ic_arrow_down, otherwise ic_arrow_up.
            cwl.detailIcon?.setImageResource(if (cwl.expandableDetail!!.isExpanded) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up)
        }
        // Tapping the detail panel itself also toggles it, but without the description invalidate
        // that btnDetail does.
        cwl.expandableDetail?.setOnClickListener {
            cwl.expandableDetail?.toggle()
            cwl.detailIcon?.setImageResource(if (cwl.expandableDetail!!.isExpanded) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up)
        }

        cwl.btnTerms?.setOnClickListener { v ->
            cwl.expandableTerms?.toggle()
            cwl.termsIcon?.setImageResource(if (cwl.expandableTerms!!.isExpanded) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up)

            // The scroll to the fixed y of 3100 px is posted with a 500 ms delay, so it runs after
            // this click handler has returned.
            cwl.mainScroll?.postDelayed({
                cwl.mainScroll?.smoothScrollTo(0, 3100)
            }, 500)
        }
    }

    /**
     * Precondition: itemId must be non-null, or else offerId must be, otherwise mOfferId!! throws.
     * When itemId is given it wins and selects getItemByItemIdRx instead of
     * getGiftCardOfferByIdRx. Both results take the same onGiftCardOfferResult path.
     */
    fun bindData(offerId: Long?,
                 itemId: Long?) {
        mOfferId = offerId

        if (itemId != null) {
            mOfferId = itemId
            val disposable = BelvoTo.giftCardApi.getItemByItemIdRx(mOfferId!!, BelvoTo.getCountry().countryCode)
                .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                .subscribe ({
                    response -> onGiftCardOfferResult(response)
                }, {
                    e -> onError(e);
                })

            disposables.add(disposable)
        } else {
            val disposable = BelvoTo.giftCardApi.getGiftCardOfferByIdRx(mOfferId!!, BelvoTo.getCountry().countryCode)
                .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                .subscribe ({
                    response -> onGiftCardOfferResult(response)
                }, {
                    e -> onError(e);
                })

            disposables.add(disposable)
        }
    }

    /**
     * Needs cwl to be set. It reports the layout's current offer id rather than mOfferId and may
     * pass a null message.
     */
    private fun onError(t: Throwable){
        println(t)
        listener.onConfigError(mGiftCardOfferBean, cwl!!.getCurrentOfferId(), t.localizedMessage);
    }

    /**
     * Only a successful response is bound; other HTTP codes are dropped without any listener call.
     */
    private fun onGiftCardOfferResult(response: Response<GiftCardOfferEntity>) {
        if (response.isSuccessful){
            bindData(response.body())
        }
    }

    /**
     * item and its merchantId must be non-null, because item!! and merchantId!! throw otherwise,
     * and by then the card has already been made visible.
     */
    fun bindData(item: GiftCardOfferEntity?) {
        mGiftCardOfferBean = item

        cwl!!.setVisibility(View.VISIBLE)

        titleText = mGiftCardOfferBean?.name
        mGiftCardUrl = mGiftCardOfferBean?.urlGiftcardResource

        Glide.with(applicationContext)
            .load(mGiftCardUrl)
            .apply(ViewUtils.getRequestOptionsForFullCard(applicationContext) as BaseRequestOptions<*>)
            .into(cwl!!.cardImage!!)

        mOfferId = item!!.id

        cwl!!.setAmount(mGiftCardOfferBean)
        val currency = ViewUtils.getCurrencySymbol(mGiftCardOfferBean?.currency)
        cwl!!.setCurrency(currency)

        cwl!!.setDetailes(item)

        cwl!!.expandableDetail?.collapse()

        // Merchant info and additional info are requested side by side. Each failure goes to
        // onError on its own, so the listener can receive two error calls.
        disposables.add(BelvoTo.giftCardApi.getMerchantRx(mGiftCardOfferBean!!.merchantId!!).compose(RxSchedulersProvider().getIoToMainTransformerSingle())
            .subscribe ({
                response -> onMerchantResult(response)
            }, {
                e -> onError(e);
            }))

        disposables.add(BelvoTo.giftCardApi.getMerchantAdditionalRx(mGiftCardOfferBean!!.merchantId!!).compose(RxSchedulersProvider().getIoToMainTransformerSingle())
            .subscribe ({
                response -> onMerchantAdditionalResult(response)
            }, {
                e -> onError(e);
            }))

        cwl!!.setPriceLocked(mGiftCardOfferBean)

        cwl!!.btnBuy?.setOnClickListener {
            // Reads the typed amount back from the view. For example, with a prefix of "$",
            // "$1,250.00" loses the prefix, spaces and commas, becomes "1250.00" and parses to
            // 1250.0. Text that still isn't a number gives null.
            if(mGiftCardOfferBean != null) mGiftCardOfferBean!!.price = cwl!!.priceValue?.text.toString().replace(cwl!!.prefix, "").replace(" ", "").replace(",", "").toDoubleOrNull()

            // The check truncates with toInt, so 0.75 becomes 0 and is rejected like a null price,
            // while 1.2 becomes 1 and passes.
            if(mGiftCardOfferBean?.price == null || mGiftCardOfferBean?.price?.toInt()?.compareTo(0) == 0){
                listener!!.onConfigError(mGiftCardOfferBean, cwl!!.getCurrentOfferId(), "Invalid sum")
                return@setOnClickListener
            }else{
                listener!!.onConfigResult(mGiftCardOfferBean, cwl!!.getCurrentOfferId())
            }
        }
    }

    /**
     * Additional merchant info is only printed to stdout; no view or listener uses it.
     */
    private fun onMerchantAdditionalResult(response: Response<MerchantAdditionalInfoEntity>?) {
        if (response != null){
            println(response)
        }
    }

    /**
     * An unsuccessful response leaves the store image, buttons and terms untouched.
     */
    private fun onMerchantResult(response: Response<MerchantInfoEntity>) {
        if (response.isSuccessful){
            mMerchantInfo = response.body()

            Glide.with(applicationContext)
                .load(mMerchantInfo?.logoUrl)
                .into(cwl!!.storeImage!!)

            // The store and more-store click handlers exist only after this successful response,
            // and they pass the merchant info just stored.
            cwl!!.storeImage?.setOnClickListener { v -> listener!!.onStoreClick(mMerchantInfo) }

            cwl!!.moreStoreBtn?.setOnClickListener{
                v -> listener!!.onMoreStoreClick(mMerchantInfo)
            }

            val html = mMerchantInfo?.terms
            if (html != null) {
                // Without a custom font the terms HTML is loaded as-is. Otherwise it is wrapped in
                // a page whose @font-face points at BelvoTo.fontPath and whose body text is
                // justified.
                if (BelvoTo.fontPath == null) {
                    cwl!!.htmlText?.loadData(html!!, "text/html", "UTF-8")
                } else {
                    try {
                        val fontFamily = "font-family: MyFont;"

                        val head = ("<html><head>" +
                                "<style type=\"text/css\">" +
                                "@font-face {" +
                                "font-family: MyFont;" +
                                "src: url(" + BelvoTo.fontPath + ")}" +
                                "body {" + fontFamily +
                                "font-size: medium;" +
                                "text-align: justify;" +
                                "}" +
                                "</style></head>" +
                                "<body>")
                        val pre = "</body></html>"
                        val newHtml = head + html + pre
                        cwl!!.htmlText?.loadDataWithBaseURL(null, newHtml, "text/html", "UTF-8", null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception while building or loading the wrapped page falls back to
                        // loading the raw terms HTML.
                        cwl!!.htmlText?.loadData(html, "text/html", "UTF-8")
                    }
                }
            }
        }
    }

}
