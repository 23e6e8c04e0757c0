/*
 * Helpers for Android view code, all held in a companion object: dp-to-pixel conversion, screen
 * size, Glide image sizing, keyboard hiding, card colours, due-date and compact-number text, and
 * building adapter lists from a gift-card response. The only shared state is the read-only
 * currency map; every other result is computed from the arguments passed in. The two list builders
 * split cards by delivery status. They insert header rows (a GiftCardEntity with isHeader set and
 * the header title in merchantName) and then append the cards, so the adapter receives one flat
 * list.
 */
package com.belvoto.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.RequestOptions
import com.belvoto.R
import com.belvoto.data.model.DeliveryStatus
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.MyGiftCards
import java.util.Collections
import java.util.Random
import java.util.TreeMap
import kotlin.math.floor

class ViewUtils {
    companion object {
        /**
         * Maps currency codes to display symbols. Only these five codes are translated;
         * getCurrencySymbol passes any other code through unchanged.
         */
        val CURRENCIES: Map<String, String> = hashMapOf(
            "EUR" to "€",
            "USD" to "$",
            "NOK" to "kr",
            "UAH" to "₴",
            "GBP" to "£"
        )

        fun hideSoftKeyboard(activity: AppCompatActivity) {
            // Without a focused view there is no window token to pass, so the keyboard is hidden
            // only when some view has focus.
            if (activity.currentFocus != null) {
                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }
        }

        /**
         * An unknown code comes back as the code itself, so "CHF" yields "CHF" and null yields
         * null.
         */
        fun getCurrencySymbol(code: String?) = CURRENCIES[code] ?: code

        /**
         * Rounds dp × density to the nearest pixel, giving the same result as dpToPx. For example,
         * 10dp at density 2.75 is 27.5, which rounds to 28.
         */
        inline fun dp2px(context: Context, dp: Float): Int {
            val scale = context.resources.displayMetrics.density
            return Math.round(dp * scale)
        }

        /**
         * Asks Glide for an image as wide as the screen and 1/1.57 as tall. For example, a 1080 px
         * screen gives 1080 / 1.57 ≈ 687.9, which truncates to a height of 687.
         */
        fun getRequestOptionsForFullCard(context: Context): RequestOptions {
            val requestOptions = RequestOptions()

            return requestOptions.override(
                getScreenDimensions(context).x,
                (getScreenDimensions(context).x / 1.57).toInt()
            )
        }

        /**
         * Fills a fresh DisplayMetrics from the default display and returns its width and height
         * in pixels as a Point.
         */
        fun getScreenDimensions(context: Context): Point {
            val m = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val d = m.defaultDisplay

            val metrics = DisplayMetrics()
            d.getMetrics(metrics)

            val point = Point()
            point.set(metrics.widthPixels, metrics.heightPixels)
            return point
        }

        fun getDisplayMetrics(context: Context): DisplayMetrics {
            return context.resources.displayMetrics
        }

        fun dpToPx(context: Context, dp: Float): Int {
            return Math.round(dp * getDisplayMetrics(context).density)
        }

        // Background colour seeded by the entity id, plus a contrasting text colour
        fun getRandomColor(entityId: String): IntArray {
            // Index 0 holds the background colour and index 1 holds the text colour drawn on it.
            val result = IntArray(2)
            // Seeding with the id's hashCode makes the same id produce the same colour pair on
            // every call.
            val random = Random(entityId.hashCode().toLong())
            // nextDouble is in [0, 1), so each channel after flooring lies between 0 and 255.
            val r = floor((random.nextDouble() * 256)).toInt()
            val g = floor((random.nextDouble() * 256)).toInt()
            val b = floor((random.nextDouble() * 256)).toInt()
            result[0] = Color.rgb(r, g, b)

            // A channel sum above 450 counts as a light background and gets dark grey text. For
            // example, 200 + 180 + 100 = 480 picks #222222, while a sum of 450 or less picks
            // white.
            if (r+g+b > 450) {
                result[1] = Color.parseColor("#222222")
            } else {
                result[1] = Color.parseColor("#ffffff")
            }

            return result
        }

        fun getRandomColor(): String {
            val colors = arrayListOf("#ef5350",
                "#ff1744",
                "#e91e63",
                "#ec407a",
                "#d81b60",
                "#ad1457",
                "#9c27b0",
                "#ba68c8",
                "#8e24aa",
                "#6a1b9a",
                "#4a148c",
                "#d500f9",
                "#673ab7",
                "#5e35b1",
                "#311b92",
                "#4527a0",
                "#651fff",
                "#3f51b5",
                "#3f51b5",
                "#303f9f",
                "#1a237e",
                "#304ffe",
                "#3d5afe",
                "#64b5f6",
                "#1e88e5",
                "#0d47a1",
                "#00c853",
                "#2962ff",
                "#558b2f",
                "#00bcd4",
                "#009688",
                "#4caf50",
                "#66bb6a",
                "#2e7d32",
                "#7cb342",
                "#009688",
                "#64dd17",
                "#f57f17",
                "#ffea00",
                "#ffa000",
                "#ef6c00",
                "#ff5722",
                "#0288d1",
                "#607d8b",
                "#ffab00",
                "#bf360c",
                "#3e2723",
                "#c0ca33",
                "#fbc02d",
                "#aeea00",
                "#e91e63",
                "#f44336",
                "#9c27b0",
                "#673ab7",
                "#3f51b5",
                "#2196f3",
                "#00bcd4",
                "#009688",
                "#4caf50",
                "#8bc34a",
                "#cddc39",
                "#ffeb3b",
                "#ffc107",
                "#ff9800",
                "#ff5722"
            )
            // An unseeded Random picks a different entry on each call. Colours listed more than
            // once are chosen proportionally more often.
            return colors[Random().nextInt(colors.size)]
        }

        fun getDueFormatted(context: Context, time: Long): String {
            // Shows weekday, date and year with abbreviated weekday and month names, prefixed by
            // the literal "Due ".
            return "Due ".plus(
                DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_YEAR or
                        DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_DATE
                )
            )
        }

        fun getTimeDueFormatted(context: Context, time: Long): String {
            // Uses the same format as getDueFormatted with the time of day added.
            return "Due ".plus(
                DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_YEAR or
                        DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_DATE or
                        DateUtils.FORMAT_SHOW_TIME
                )
            )
        }

        /**
         * Shortens a number to at most one decimal and a magnitude suffix. For example, 1500 gives
         * "1.5k", 2000 gives "2k", 12000 gives "12k" and 999999 gives "999k".
         */
        fun formatToK(value: Long): String {
            val suffixes = TreeMap<Long, String>()
            suffixes[1_000L] = "k"
            suffixes[1_000_000L] = "M"
            suffixes[1_000_000_000L] = "G"
            suffixes[1_000_000_000_000L] = "T"
            suffixes[1_000_000_000_000_000L] = "P"
            suffixes[1_000_000_000_000_000_000L] = "E"

            // Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
            if (value == java.lang.Long.MIN_VALUE) return formatToK(java.lang.Long.MIN_VALUE + 1)
            // Negative values are formatted as their absolute value with a leading minus sign.
            if (value < 0) {
                return "-" + formatToK(-value)
            }
            // Values under 1000 need no suffix, which also guarantees that floorEntry below finds
            // a threshold.
            if (value < 1000) {
                return value.toString() //deal with easy case
            }

            // Takes the largest threshold not above the value. For example, 1500 maps to 1000 and
            // "k".
            val e = suffixes.floorEntry(value)
            val divideBy = e.key
            val suffix = e.value

            // Dividing by a tenth of the threshold keeps one extra digit. For example, 1500 / 100
            // gives 15, and 12000 / 100 gives 120.
            val truncated = value / (divideBy / 10) //the number part of the output times 10
            // A decimal is shown only when the shortened number is below 10 and its tenths digit
            // is non-zero. So 15 becomes "1.5", while 20 and 120 are printed as whole numbers.
            val hasDecimal = truncated < 100 && truncated / 10.0 != (truncated / 10).toDouble()
            return if (hasDecimal)
                (truncated / 10.0).toString() + suffix
            else
                (truncated / 10).toString() + suffix
        }

        fun onErrorRx(it: Throwable?) {
            // Prints the stack trace and does nothing when given null.
            it?.printStackTrace()
        }

        /**
         * Delivered cards go under a "new" header and all others go under an "old" header. The old
         * header is added only when both groups are non-empty, so a list of only undelivered cards
         * has no header at all. A null response or null list yields an empty result.
         */
        fun getReceivedItemsForAdapter(context: Context?, response: MyGiftCards?): List<GiftCardEntity> {
            val myGiftCards = mutableListOf<GiftCardEntity>()
            val newCards = mutableListOf<GiftCardEntity>()
            val oldCards = mutableListOf<GiftCardEntity>()


            response?.giftCardsReceived?.forEach {
                if (it.deliveryStatus == DeliveryStatus.DELIVERED) {
                    newCards.add(it)
                } else {
                    oldCards.add(it)
                }
            }

            if (newCards.size > 0) {
                val giftCardHeader = GiftCardEntity()
                giftCardHeader.isHeader = true
                giftCardHeader.merchantName = context?.getString(R.string.new_gc_header)
                myGiftCards.add(giftCardHeader)
            }
            // Sorts delivered cards by createdTime in ascending order before they are appended.
            // Undelivered cards keep the order the response gave them.
            Collections.sort(newCards, object : Comparator<GiftCardEntity> {
                override fun compare(o1: GiftCardEntity, o2: GiftCardEntity)
                        = compareValues(o1.createdTime, o2.createdTime)

            })

            myGiftCards.addAll(newCards)

            if (oldCards.size > 0 && newCards.size > 0) {
                val giftCardHeader = GiftCardEntity()
                giftCardHeader.isHeader = true
                giftCardHeader.merchantName = context?.getString(R.string.old_gc_header)
                myGiftCards.add(giftCardHeader)
            }
            myGiftCards.addAll(oldCards)

            return myGiftCards
        }

        /**
         * Follows the same grouping and header rules as getReceivedItemsForAdapter, but both
         * groups keep response order because nothing is sorted. The Context here must be non-null.
         */
        fun getSentItemsForAdapter(context: Context, response: MyGiftCards?): List<GiftCardEntity> {
            val myGiftCards = mutableListOf<GiftCardEntity>()

            val newCards = mutableListOf<GiftCardEntity>()
            val oldCards = mutableListOf<GiftCardEntity>()


            response?.giftCardsSent?.forEach {
                if (it.deliveryStatus == DeliveryStatus.DELIVERED) {
                    newCards.add(it)
                } else {
                    oldCards.add(it)
                }
            }

            if (newCards.size > 0) {
                val giftCardHeader = GiftCardEntity()
                giftCardHeader.isHeader = true
                giftCardHeader.merchantName = context.getString(R.string.new_gc_header)
                myGiftCards.add(giftCardHeader)
            }
            myGiftCards.addAll(newCards)

            if (oldCards.size > 0 && newCards.size > 0) {
                val giftCardHeader = GiftCardEntity()
                giftCardHeader.isHeader = true
                giftCardHeader.merchantName = context.getString(R.string.old_gc_header)
                myGiftCards.add(giftCardHeader)
            }
            myGiftCards.addAll(oldCards)

            return myGiftCards
        }
    }
}
