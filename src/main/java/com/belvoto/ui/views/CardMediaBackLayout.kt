/*
 * Renders the back face of a gift card by inflating part_card_back2 into this FrameLayout and
 * resolving its child views in onFinishInflate. The single bind first hides the rotate button.
 * When a media resource with a URI is supplied, bind builds a Media item from that URI, shows the
 * rotate button unless the URI is the text null, and hands the item, the image view and the play
 * button to a ZoomView. A second pass loads the MediaResource itself into the image view through
 * Glide. The view fields stay null until onFinishInflate has run.
 */
package com.belvoto.ui.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvoto.R
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.Media
import com.belvoto.data.model.MediaResource
import com.belvoto.utils.ViewUtils

class CardMediaBackLayout : FrameLayout {
    var title : TextView? = null
    var btnRotate : ImageView? = null
    var playBtn : ImageView? = null
    var mediaIv : ImageView? = null
    var messageTv : TextView? = null
    var useBtn : Button? = null
    var newContent : RelativeLayout? = null
    var flipContent : EasyFlipView? = null
    var cardPriceTv : TextView? = null

    var data4Value : TextView? = null
    var data3Value : TextView? = null
    var data3Label : TextView? = null
    var storeNameTv : TextView? = null
    var infoButton: ImageButton? = null
    var messageHolder: LinearLayout? = null


    /**
     * Every shorter constructor ends in the three-argument one with defStyleAttr 0, which does the
     * inflation.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context,attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int) : super(context, attrs, defStyleAttr
    ) {
        LayoutInflater
            .from(context)
            .inflate(
                R.layout.part_card_back2,
                this
            )
    }

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int,defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes
    ) {
        LayoutInflater
            .from(context)
            .inflate(
                R.layout.part_card_back2,
                this
            )
    }

    /**
     * Only the views that bind and callers use are looked up; the fields declared but never
     * assigned here, such as useBtn and flipContent, remain null.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        title = findViewById(R.id.title)
        btnRotate = findViewById(R.id.btnRotate)
        playBtn = findViewById(R.id.playBtn)
        mediaIv = findViewById(R.id.mediaIv)
        messageTv = findViewById(R.id.messageTv)

        cardPriceTv = findViewById(R.id.cardPriceTv)


        data3Label = findViewById(R.id.data3Label)
        data3Value = findViewById(R.id.data3Value)
        data4Value = findViewById<TextView>(R.id.data4)
        storeNameTv = findViewById(R.id.storeNameTv)
        infoButton = findViewById(R.id.infoGiftcardIconButton)
        messageHolder = findViewById(R.id.messageHolder)

    }

    /**
     * Returns early on a null item, which leaves every view as it was; the activity is used only
     * to build the ZoomView.
     */
    fun bind(itemModel : GiftCardEntity?, media : MediaResource?, activity : FragmentActivity){
        if(itemModel == null){return}
        // The rotate button starts hidden and is shown again below only for a usable URI, so
        // rebinding without media leaves it hidden.
        btnRotate?.visibility = View.GONE

        media?.let {
            val mediaUri = media.mediaUri
            if (mediaUri != null) {
                // The same parsed URI serves as both the content URI and the thumbnail URI; the
                // two thumbnail fields are then set again with that value in Uri and string form.
                val mediaItem = Media(
                    Uri.parse(mediaUri),
                    media.resourceType,
                    Uri.parse(mediaUri)
                )
                // Compares with the literal text null, so only a URI with other content shows the
                // rotate button.
                if (mediaUri != "null") {
                    btnRotate?.visibility = View.VISIBLE
                }
                mediaItem.thumbnailUri = Uri.parse(mediaUri)
                mediaItem.thumbnail = mediaUri
                val zoomView =
                    ZoomView(
                        context?.resources,
                        activity
                    )
                zoomView.configureMediaResourceView(
                    mediaItem,
                    mediaIv!!,
                    playBtn!!
                )
            }
        }

        // Runs for any non-null media, even one whose URI was null, and loads the MediaResource
        // object itself as the Glide model into mediaIv with the full-card options.
        media?.let{
            val requestOptions = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(26))
            Glide.with(context)
                .load(it)
                .apply(ViewUtils.getRequestOptionsForFullCard(context))
                .into(mediaIv!!)
        }

    }
}
