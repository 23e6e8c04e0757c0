package no.welralor.fixit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import no.welralor.fixit.R
import no.welralor.fixit.network.entity.Campaign
import no.welralor.fixit.network.entity.ShopItem

/**
 * Custom view for discounts in shop item images
 */
class PromoBannerContainer : View {
    /**
     * Gates both layout and drawing: while null, initVariables computes nothing and onDraw draws
     * nothing.
     */
    private var scaleFactor             : Float? = null
    private var position                : PromoBannerContainerPosition = PromoBannerContainerPosition.TopRight
    private var preDiscountText         : String? = null
    private var preDiscountTextPaint    : TextPaint? = null
    private var preDiscountTextPoint    : PointF? = null
    private var discountText            : String? = null
    private var discountTextPaint       : TextPaint? = null
    private var discountTextPoint       : PointF? = null
    /**
     * Assigned only by initVariables, once width is above zero and scaleFactor is set.
     */
    private lateinit var backgroundFrame: RectF
    private lateinit var backgroundPaint: Paint

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Init basic settings
     * @param context           The Context the layout is running in, through which it can
     *                          access the current theme, resources, etc.
     */
    private fun init(context: Context) {
        // Every instance takes this same fixed id.
        id                  = R.id.campaign_promotion_text_container
        backgroundPaint     = Paint().apply {
            isAntiAlias     = true
            color           = ContextCompat.getColor(context, R.color.DiscountBackground)
            style           = Paint.Style.FILL
        }
    }

    /**
     * Create new text paint
     * @param tf                Type face to use
     * @param ts                Text size
     * @return TextPaint instance
     */
    private fun createTextPaint(tf: Typeface?, ts: Float): TextPaint {
        return TextPaint().apply {
            typeface    = tf
            textSize    = ts
            textAlign   = Paint.Align.LEFT
            color       = ContextCompat.getColor(context, R.color.FWhiteMain)
            isAntiAlias = true
        }
    }

    /**
     * Calculate and initialize basic variables, like height, width and text sizes
     */
    private fun initVariables() {
        // Make sure we're allowed to initialize all variables
        if(width > 0 && scaleFactor != null) {
            // Set height and width of the background frame
            val frameWidth          = width.toFloat() * scaleFactor!!
            // The frame keeps 20% as margin. Example: width 200 and scale 0.5 give frameWidth 100,
            // margin 20 and fillerWidth 80. TopRight then gives xMargin 120, so the frame spans
            // 120..220.
            val availableMargin     = frameWidth * 0.2f
            val fillerWidth         = frameWidth - availableMargin
            val xMargin             = if(position == PromoBannerContainerPosition.TopRight) width - fillerWidth else -availableMargin
            val backgroundImageSize = frameWidth * 0.8f * (width.toFloat() / height)
            val halfBackgroundHeight= backgroundImageSize / 2f
            val textSize            = backgroundImageSize * 0.2f
            // The frame is centred on the top edge (TopRight) or the bottom edge (BottomLeft), so
            // only half of the oval falls inside the view.
            val yMargin             = if(position == PromoBannerContainerPosition.TopRight) -halfBackgroundHeight else height - halfBackgroundHeight
            backgroundFrame         = RectF(xMargin, yMargin, frameWidth + xMargin, backgroundImageSize + yMargin)

            // Create text paints for each text
            val tfg     = ResourcesCompat.getFont(context, R.font.niveau_grotesk_regular)
            preDiscountTextPaint    = createTextPaint(tfg, 0.8f * textSize)
            val discountPreRect     = Rect()
            // Ascent is negative, so subtracting this shifts the baseline so that the glyphs
            // centre vertically on the target y.
            val discountDescAscDiff : (TextPaint) -> Float  = {
                (it.descent() + it.ascent()) / 2
            }
            // With no text, the bounds stay empty, so this text adds zero height below.
            if(preDiscountText != null) {
                preDiscountTextPaint!!.getTextBounds(preDiscountText!!, 0, preDiscountText!!.length, discountPreRect)
            }
            // Create text paints for each text
            val tfm     = Typeface.create(ResourcesCompat.getFont(context, R.font.niveau_grotesk_medium), Typeface.BOLD)
            // The discount text shrinks to 90% when a pre-text shares the space.
            discountTextPaint       = createTextPaint(tfm, textSize * if(preDiscountText == null) 1.0f else 0.9f)
            val discountRect        = Rect()
            if(discountText != null) {
                discountTextPaint!!.getTextBounds(discountText!!, 0, discountText!!.length, discountRect)
            }

            // Calculate positions for the discount elements
            val textBackgroundHeight= halfBackgroundHeight - (discountPreRect.height() + discountRect.height())
            val topPaddingDiff      = textBackgroundHeight * 0.15f
            // The padding between the two lines applies only when there is a pre-text.
            val preDiscountPadding  = if(preDiscountText == null) 0f else topPaddingDiff
            val textHeightWithPadding = textBackgroundHeight - preDiscountPadding
            // For TopRight, yMargin is negative, so the text starts at the view's top. For
            // BottomLeft, it starts at the frame's centre line plus padding.
            val textTop             = if(yMargin < 0) 0f else yMargin + topPaddingDiff
            // This centres text within fillerWidth after an inset of half the margin. Example:
            // margin 20, filler 80, text 30 wide, xMargin 120 gives 120 + 10 + (80 - 10 - 30) / 2
            // = 150.
            val xCenteredPosition   : (TextPaint, String) -> Float = { paint: TextPaint, str: String ->
                val offset = availableMargin / 2f

                val x = (if(xMargin < 0f) -(offset / 2f) else xMargin + offset) + ((fillerWidth - offset - paint.measureText(str)) / 2f)

                x
            }
            val yPosition           = textTop + (textHeightWithPadding / 2f)
            if(preDiscountText != null) {
                preDiscountTextPoint = PointF(
                    xCenteredPosition(preDiscountTextPaint!!, preDiscountText!!),
                    discountPreRect.height() / 2f - discountDescAscDiff(preDiscountTextPaint!!) + yPosition
                )
            }
            if(discountText != null) {
                discountTextPoint   = PointF(
                    xCenteredPosition(discountTextPaint!!, discountText!!),
                    (discountPreRect.height() + preDiscountPadding) + (discountRect.height() / 2f - discountDescAscDiff(discountTextPaint!!)) + yPosition
                )
            }
        }
    }

    /**
     * Set discount text, based on the item
     * @param shopItem          The ShopItem to extract discount text from
     * @param scaleFactor       The scale factor to use when displaying the discount text
     * @param position          Where to display the discount container
     */
    fun setDiscountText(shopItem: ShopItem, scaleFactor: Float?, position: PromoBannerContainerPosition? = null) {
        // A null position keeps the current one.
        this.position = position ?: this.position
        shopItem.discountPercentageString?.let {
            var isBenefitCampaign   = false
            // For itemType 4, a Campaign with benefitRule 2 counts as a benefit campaign.
            shopItem.itemType?.let { itt ->
                if(itt == 4) {
                    (shopItem as? Campaign)?.run {
                        isBenefitCampaign   = benefitRule == 2
                    }
                }
            }
            if(shopItem is Campaign && (isBenefitCampaign || listOf(2, 3).contains(shopItem.itemType))) {
                // Shows benefit campaign
                if(isBenefitCampaign) {
                    preDiscountText   = "${(shopItem as Campaign).benefitQty} for kr "
                    discountText    = (shopItem as Campaign).benefitValue1
                }
                // Shows existing campaign/discount
                else {
                    preDiscountText = context.getString(R.string.campaign_discount_pre)
                    // This drops the first character of the percentage string. An empty string
                    // throws here.
                    discountText    = it.substring(1)
                }
            }
            // Shows the discount string as is
            else {
                preDiscountText = null
                discountText    = it
            }
            // This must be set before initVariables, which skips all work while it is null.
            this.scaleFactor    = scaleFactor
            initVariables()
        } ?: run {
            // Without a discount string the banner is hidden. The old texts remain but are not
            // drawn.
            this.scaleFactor    = null
        }

        invalidate()
    }

    /**
     * Draw and display text
     * @param canvas            The canvas to draw to
     * @param text              The text to display
     * @param at                The point where the text should be drawn
     * @param withPaint         The paint annotated with text settings
     */
    private fun drawText(canvas: Canvas?, text: String?, at: PointF?, withPaint: TextPaint?) {
        if(text != null && canvas != null) {
            canvas.drawText(text, at!!.x, at.y, withPaint!!)
        }
    }

    /**
     * Draw the background arc and the discount texts
     * @param canvas            The canvas to draw to
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            if(scaleFactor != null) {
                // Angles run clockwise from 3 o'clock, so 0..180 draws the lower half and 180..360
                // the upper half. Either way, only the part inside the view shows.
                val startAngle = if(position == PromoBannerContainerPosition.TopRight) 0f else 180f
                canvas.drawArc(backgroundFrame, startAngle, 180f, false, backgroundPaint)
                drawText(canvas, preDiscountText, preDiscountTextPoint, preDiscountTextPaint)
                drawText(canvas, discountText, discountTextPoint, discountTextPaint)
            }
        }
    }

    /**
     * Triggers when the view size is changed
     * @param w                 The new width
     * @param h                 The new height
     * @param oldw              The old width
     * @param oldh              The old height
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // All geometry derives from the view size. A discount set before layout, while width is 0,
        // computes nothing until now.
        initVariables()
    }
}
