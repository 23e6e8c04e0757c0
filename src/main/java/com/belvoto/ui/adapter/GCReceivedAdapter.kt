/*
 * Lists gift cards in a RecyclerView, sorted by createdTime with the newest first, and mixes
 * header rows with card rows that use separate layouts. isMy switches a card row between two
 * views. The received view shows the sender, validity, an unopened overlay, a use button and an
 * info dialog. The sent view shows the receiver and the purchase date. The info dialog chains
 * requests: it loads the offer first, then the merchant settings and the merchant info in
 * parallel, and the dialog appears only when the merchant info arrives. Tapping the unopened
 * overlay marks the card OPENED locally, reports it to the server and then notifies
 * listener.onCardViewed.
 */
package com.belvoto.ui.adapter

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.animations.FadeOutAnimation
import com.belvoto.data.model.DeliveryStatus
import com.belvoto.data.model.DeliveryStatusRequest
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.GiftCardStatus
import com.belvoto.data.model.Media
import com.belvoto.data.model.MerchantAdditionalInfoEntity
import com.belvoto.data.model.MerchantInfoEntity
import com.belvoto.ui.views.EasyFlipView
import com.belvoto.ui.views.TimeHolder
import com.belvoto.ui.views.ZoomView
import com.belvoto.utils.PriceHelper
import com.belvoto.utils.ViewUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider
import com.google.android.material.tabs.TabLayout

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * View type constants shared by getItemViewType and onCreateViewHolder.
 */
const val TYPE_HEADER = 0
const val TYPE_ITEM = 1

/**
 * Suppresses deprecation warnings for APIs such as the no-argument Handler constructor used in
 * bind.
 */
@Suppress("DEPRECATION")
class GCReceivedAdapter(
    items: List<GiftCardEntity> = ArrayList(),
    val listener: SentGCListener?,
    val activity: FragmentActivity,
    val isMy: Boolean
) : RecyclerView.Adapter<GCReceivedAdapter.ItemRowHolder>() {
    /**
     * sortedByDescending builds a new list at construction, so later changes to the passed list
     * are not shown. Header entries are sorted by their own createdTime along with the cards, so a
     * header's position depends on that value.
     */
    private var dataList: List<GiftCardEntity> = items.sortedByDescending { it.createdTime }
    /**
     * Stays null until the first holder is created. The info dialog builder and its text lookups
     * read it.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemRowHolder {
        context = parent.context
        // Any view type other than the two constants throws IllegalArgumentException.
        val view: View = when (viewType) {
            TYPE_HEADER -> LayoutInflater.from(parent.context).inflate(R.layout.list_item_gift_card_header, parent, false)
            TYPE_ITEM -> LayoutInflater.from(parent.context).inflate(R.layout.list_item_gift_card_received, parent, false)
            else -> throw IllegalArgumentException()
        }
        return ItemRowHolder(view, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // The entry's isHeader flag alone decides which of the two layouts the row uses.
        return if (!dataList[position].isHeader) {
            TYPE_ITEM
        } else {
            TYPE_HEADER
        }
    }

    override fun onBindViewHolder(itemRowHolder: ItemRowHolder, position: Int) {
        val itemModel = dataList[position]
        // The position is passed so bind can tell whether this is the last row.
        itemRowHolder.bind(itemModel, position)
    }

    override fun getItemCount(): Int = dataList.size

    inner class ItemRowHolder(view: View, type: Int) : RecyclerView.ViewHolder(view) {
        /**
         * Every lookup may be null when the inflated layout, header or card, lacks that id, so
         * each use goes through a safe call or an explicit !!.
         */
        val flipContent: EasyFlipView? = view.findViewById(R.id.flipContent)
        var title: TextView? = view.findViewById(R.id.title)
        val playBtn: ImageView? = view.findViewById(R.id.playBtn)
        val messageTv: TextView? = view.findViewById(R.id.messageTv)
        val cardPriceTv: TextView? = view.findViewById(R.id.cardPriceTv)
        val cardPriceCurrency: TextView? = view.findViewById(R.id.cardPriceCurrency)
        val data3Label: TextView? = view.findViewById(R.id.data3Label)
        val data3Value: TextView? = view.findViewById(R.id.data3Value)
        val data4Label: TextView? = view.findViewById(R.id.data4Label)
        val data4Value: TextView? = view.findViewById(R.id.data4)
        val storeNameTv: TextView? = view.findViewById(R.id.storeNameTv)
        val giftcardIv: ImageView? = view.findViewById(R.id.giftcardIv)
        val mediaIv: ImageView? = view.findViewById(R.id.mediaIv)
        val btnRotate: ImageView? = view.findViewById(R.id.btnRotate)
        val useBtn: Button? = view.findViewById(R.id.useBtn)
        val newContent: RelativeLayout? = view.findViewById(R.id.newContent)
        val infoButton: ImageButton? = view.findViewById(R.id.infoGiftcardIconButton)

        var messageHolder: LinearLayout? = view.findViewById(R.id.messageHolder)
        var bottomMargin: View? = view.findViewById(R.id.bottomMargin)
        var data5Layout: LinearLayout? = view.findViewById(R.id.data5Layout)

        /**
         * Any deliveryStatus other than OPENED shows the overlay and hides the use button. Once
         * OPENED, the overlay is hidden and the use button is shown unless the card is USED. A
         * null entry changes nothing.
         */
        fun changeStateForLayoutElements(itemModel: GiftCardEntity?) {
            if (itemModel != null)
                if (itemModel.deliveryStatus != DeliveryStatus.OPENED) {
                    newContent?.visibility = View.VISIBLE
                    useBtn?.visibility = View.GONE
                } else {
                    newContent?.visibility = View.GONE

                    if (itemModel.giftCardStatus == GiftCardStatus.USED) {
                        useBtn?.visibility = View.GONE
                    } else {
                        ViewUtils.getCurrencySymbol(itemModel.currencyCode.toString())
                        useBtn?.visibility = View.VISIBLE
                    }
                }
        }

        fun bind(itemModel: GiftCardEntity?, position: Int) {
            if (itemModel == null)
                return

            // Only the last row shows bottomMargin. With 5 items, position 4 shows it and
            // positions 0 to 3 hide it. The else branch resets recycled rows.
            if (itemCount - 1 == position) {
                if (bottomMargin != null) bottomMargin!!.visibility = View.VISIBLE
            } else {
                if (bottomMargin != null) bottomMargin!!.visibility = View.GONE
            }

            // Header rows only take merchantName as their title and skip all card fields.
            if (itemModel.isHeader) {
                itemModel.merchantName?.let { title?.text = it }
            } else {
                storeNameTv?.text = itemModel.giftCardOfferName
                // The received-card view, for cards owned by the current user.
                if (isMy) {
                    data3Value?.text = itemModel.cardGivenByUserName
                    data3Label?.text = itemView.context.getString(R.string.from_gc)
                    data4Label?.text = itemView.context.getString(R.string.valid_gc)
                    data4Value?.text = TimeHolder.formatDateShort(itemModel.validUntilTime)

                    //check for state
                    changeStateForLayoutElements(itemModel)
                    // With a null listener the use button does nothing.
                    useBtn?.setOnClickListener { listener?.onUseCardClick(itemModel) }

                    infoButton?.visibility = View.VISIBLE
                    // Each click builds a fresh dialog view, so the tabs and texts set below never
                    // pile up across clicks.
                    infoButton?.setOnClickListener {
                        //info text and condition dialog
                        val builder = AlertDialog.Builder(context)
                        // Uses the adapter-wide context captured in onCreateViewHolder.
                        val dialogView = LayoutInflater.from(context).inflate(R.layout.info_giftcard_first_tab_layout, null)

                        builder.setView(dialogView)

                        // This stays null until the merchant info response creates the dialog, so
                        // the error handlers' dismiss calls only act once the dialog exists.
                        var alertDialog: AlertDialog? = null
                        val tabViewSecond = dialogView.findViewById<View>(R.id.tabViewSecond) as LinearLayout
                        // The second tab's content starts hidden, and the tab listener below
                        // toggles it.
                        tabViewSecond.visibility = View.GONE
                        val validForTextView = dialogView.findViewById<View>(R.id.valid_for_info_text) as TextView
                        val validDuringTextView = dialogView.findViewById<View>(R.id.valid_during_info_text) as TextView
                        val validDescriptionTextView = dialogView.findViewById<View>(R.id.descriptionTextFirst) as TextView
                        val descriptionSecondTab = dialogView.findViewById<View>(R.id.descriptionTextSecond) as WebView

                        // First request: the offer behind this card, for the current country.
                        // Every later step runs inside its success handler.
                        BelvoTo.giftCardApi
                            .getGiftCardOfferByIdRx(
                                itemModel.giftCardOfferId,
                                BelvoTo.getCountry().countryCode
                            )
                            .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                            .subscribe({

                                it?.let {
                                    val giftCardOfferEntity: GiftCardOfferEntity? = it.body()
                                    giftCardOfferEntity?.let { entity ->
                                        val dialogValidForLinear = dialogView.findViewById<View>(R.id.dialogValidForLinear) as LinearLayout
                                        val sdf = SimpleDateFormat("MM.dd.yy", Locale.getDefault())
                                        var valid_for_date = ""
                                        var valid_to_date = ""
                                        if (entity.availableForPurchaseTime != null) {
                                            valid_for_date = sdf.format(entity.availableForPurchaseTime)
                                        }
                                        if (entity.expireForPurchaseTime != null) {
                                            valid_to_date = sdf.format(entity.expireForPurchaseTime)
                                        }
                                        // Shows the offer's validity in days followed by the
                                        // localized word for days, for example 30 becomes "30"
                                        // plus that word.
                                        validDuringTextView.text = "${entity.numberOfDaysCardIsValidFromPurchaseTime} " + context?.getString(R.string.days)
                                        validDescriptionTextView.text = entity.description
                                        //get merchant settings
                                        BelvoTo.giftCardApi
                                            .getMerchantAdditionalRx(entity.merchantId!!)
                                            .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                                            .subscribe({ it1 ->
                                                val merchant: MerchantAdditionalInfoEntity? = it1?.body()
                                                // isSettings records whether merchantSettings was
                                                // present. Without settings, and on an error, the
                                                // "valid for" row is hidden.
                                                var isSettings = false
                                                merchant?.let { merchantSettings ->
                                                    merchantSettings.merchantSettings?.let { settings ->
                                                        dialogValidForLinear.visibility = View.VISIBLE
                                                        isSettings = true
                                                        // crossUsage picks the text saying the card works
                                                        // across the whole chain or only at the selected
                                                        // salon.
                                                        if (settings.crossUsage) {
                                                            validForTextView.setText(R.string.all_salons_in_the_chain)
                                                        } else {
                                                            validForTextView.setText(R.string.only_selected_salon)
                                                        }
                                                    }
                                                }

                                                if (!isSettings) dialogValidForLinear.visibility = View.GONE

                                            }, { err -> //api error
                                                dialogValidForLinear.visibility = View.GONE
                                            })

                                        // Runs in parallel with the settings request. Only this
                                        // response creates and shows the dialog, so if it fails or
                                        // has no body, no dialog appears. The settings response
                                        // may land before or after and updates the same dialog
                                        // view either way.
                                        BelvoTo.giftCardApi
                                            .getMerchantRx(entity.merchantId!!)
                                            .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                                            .subscribe({ it1 ->
                                                it1?.let { it2 ->
                                                    val merchantInfoEntity: MerchantInfoEntity? =
                                                        it2.body()
                                                    merchantInfoEntity?.let { merchantEntity ->
                                                        if (merchantEntity.terms.isNullOrEmpty()) {
                                                            // With no terms, the WebView shows the generic
                                                            // conditions text followed by the merchant's webUrl.
                                                            // Otherwise the terms are loaded as HTML.
                                                            descriptionSecondTab.loadData(itemView.context.getString(R.string.dialog_conditions_text) + " " + merchantEntity.webUrl, "text/html", "UTF-8")
                                                        } else {
                                                            descriptionSecondTab.loadData(merchantEntity.terms!!, "text/html", "UTF-8")
                                                        }
                                                        val tabLayout = dialogView.findViewById<View>(R.id.tabs1) as TabLayout
                                                        tabLayout.addTab(tabLayout.newTab().setText(R.string.detaljer))
                                                        tabLayout.addTab(tabLayout.newTab().setText(R.string.t_terms_and_cod))
                                                        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                                                            override fun onTabSelected(tab: TabLayout.Tab?) {
                                                                // Tab 0 hides the second tab's view, and any other
                                                                // tab shows it.
                                                                if (tab?.position == 0) {
                                                                    tabViewSecond.visibility = View.GONE
                                                                } else {
                                                                    tabViewSecond.visibility = View.VISIBLE
                                                                }
                                                            }

                                                            override fun onTabUnselected(tab: TabLayout.Tab?) {

                                                            }

                                                            override fun onTabReselected(tab: TabLayout.Tab?) {
                                                            }
                                                        })


                                                        alertDialog = builder.create()
                                                        alertDialog?.show()

                                                        // Created after show, and it dismisses through the
                                                        // same alertDialog reference.
                                                        val closeDialogButton = dialogView.findViewById<View>(R.id.closeDialogButton) as Button
                                                        closeDialogButton.setOnClickListener {
                                                            alertDialog?.dismiss()
                                                        }

                                                    }
                                                }
                                            }, {
                                                alertDialog?.dismiss()
                                            })


                                    }
                                }

                            },
                                {
                                    alertDialog?.dismiss()
                                })
                    }

                    // The status is set locally before the request, so
                    // changeStateForLayoutElements at the end of this handler hides the overlay
                    // and shows the use button whatever the server returns. Request errors are
                    // ignored, and onCardViewed runs only for a non-null response.
                    newContent?.setOnClickListener {
                        itemModel.deliveryStatus = DeliveryStatus.OPENED
                        BelvoTo.giftCardApi
                            .updateDeliveryStatusRx(itemModel.id, DeliveryStatusRequest(DeliveryStatus.OPENED))
                            .compose(RxSchedulersProvider().getIoToMainTransformerSingle())
                            .subscribe({ entity ->
                                if (entity != null) listener?.onCardViewed()
                            }, {
                            })
                        changeStateForLayoutElements(itemModel)
                        FadeOutAnimation(newContent).setListener {
                            // cards with media flip to show the media side once opened
                            if (itemModel.mediaResource != null) {
                                // Cards with media flip once at once and once more 800 ms later.
                                flipContent?.flipTheView(true)
                                Handler().postDelayed({ flipContent?.flipTheView(true) }, 800L)
                            }
                        }.animate()
                    }
                } else {
                    // The sent-card view has no use button, no overlay and no info button. data3
                    // holds the purchase date and data4 the receiver.
                    useBtn?.visibility = View.GONE
                    newContent?.visibility = View.GONE

                    data4Value?.text = itemModel.nameReceiver
                    data4Label?.text = itemView.context.getString(R.string.to_gc)
                    data3Label?.text = itemView.context.getString(R.string.purchase_date)
                    // Pattern: day.month.year, the literal word kl, then the 24-hour time.
                    data3Value?.text = SimpleDateFormat(
                        "dd.MM.yyyy 'kl' HH:mm",
                        Locale.getDefault()
                    ).format(itemModel.createdTime)
                    data5Layout?.visibility = View.GONE

                    infoButton?.visibility = View.GONE

                }

                // btnRotate is hidden by default and shown only when the card has a mediaResource.
                btnRotate?.visibility = View.GONE
                itemModel.mediaResource?.let {
                    btnRotate?.visibility = View.VISIBLE
                    // With media, a row left on its front side is flipped. Without media, a row on
                    // its back side is flipped (below). This way a recycled row starts from a
                    // consistent side.
                    if (flipContent?.isFrontSide() == true)
                        flipContent.flipTheView(false)

                    // The ZoomView fills mediaIv and playBtn from the media's resource URL, type
                    // and image URL. The !! throws if the layout lacks either view.
                    val zoomView = ZoomView(itemView.context.resources, activity)
                    val media = Media(
                        Uri.parse(it.urlResource),
                        it.resourceType,
                        Uri.parse(it.urlImage1)
                    )
                    zoomView.configureMediaResourceView(media, mediaIv!!, playBtn!!)
                }

                if (itemModel.mediaResource == null)
                    if (flipContent?.isBackSide() == true)
                        flipContent.flipTheView(false)

                // A null or empty message hides messageHolder.
                (itemModel.messageToReceiver ?: "").let {
                    if (it.isEmpty()) {
                        messageHolder?.visibility = View.GONE
                    } else {
                        messageTv?.text = it
                        messageHolder?.visibility = View.VISIBLE
                    }
                }

                // The same currency symbol is used as the separate label and as the hint prefix,
                // for example the symbol followed by " 0".
                cardPriceCurrency?.text = ViewUtils.getCurrencySymbol(itemModel.currencyCode.toString())
                cardPriceTv?.hint = ViewUtils.getCurrencySymbol(itemModel.currencyCode.toString()) + " 0"
                // The text is the PriceHelper.getPrice result converted to a string.
                cardPriceTv?.setText(PriceHelper.getPrice(itemModel.valueInitial).toString())

                // Loads giftCardResourceUrl when present. Otherwise it clears any pending Glide
                // load and the drawable, so a recycled row shows no stale card image.
                giftcardIv?.let { imageView ->
                    itemModel.giftCardResourceUrl?.let {
                        val requestOptions = RequestOptions()
                            .transforms(CenterCrop(), RoundedCorners(26))
                        Glide.with(itemView.context)
                            .load(itemModel.giftCardResourceUrl)
                            .apply(ViewUtils.getRequestOptionsForFullCard(itemView.context))
                            .into(imageView)
                    } ?: run {
                        Glide.with(itemView.context).clear(imageView)
                        imageView.setImageDrawable(null)
                    }
                }

                // Calling flipTheView with no argument flips the card on each tap of the rotate
                // button.
                btnRotate?.setOnClickListener { flipContent?.flipTheView() }

                //end of bind
                itemView.setOnClickListener {

                }
            }


        }
    }

}
