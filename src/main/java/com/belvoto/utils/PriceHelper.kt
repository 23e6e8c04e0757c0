/*
 * Converts prices between text and numbers and formats them for display. The string overloads
 * parse input. The Double overload prints whole numbers grouped by spaces. toPrice feeds
 * getPriceFormatted with the device's default locale.
 */
package com.belvoto.utils

import com.belvoto.data.model.DigCurrency

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.util.Currency
import java.util.Locale

class PriceHelper {

    companion object {
        fun getPrice(price: String?): Double? {
            // Null, empty and non-numeric text such as "12,5" all give null instead of throwing.
            return if(price != null && price.isNotEmpty()) {
                try {
                    price.toDouble()
                } catch (ex: NumberFormatException) {
                    null
                }
            } else null
        }

        fun getPrice(price: Double?): String? {
            var symbols = DecimalFormatSymbols()
            symbols.groupingSeparator = ' '
            symbols.decimalSeparator = ' '

            val decimalFormat = DecimalFormat("###,###.", symbols)
            return price?.let {
                try {
                    // The value is truncated to an Int first, so 1234567.8 is printed from
                    // 1234567, with spaces between the thousand groups.
                    decimalFormat.format(it.toInt())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
            }
        }

        fun getPrice(price: String?, locale : Locale) : Double {
            val nf = NumberFormat.getInstance(locale)
            try {
                return nf.parse(price).toDouble()
            } catch (e: ParseException) {
                // ParseException is rethrown as NumberFormatException, so callers handle one
                // exception type for bad input.
                throw NumberFormatException(e.message)
            }
        }

        fun getPriceFormatted(price: Double, digCurrency: DigCurrency?, locale : Locale): String {
            val symbols = DecimalFormatSymbols(locale)
            symbols.groupingSeparator = ' '
            val format = DecimalFormat("#,###.-", symbols)
            val currency = Currency.getInstance(digCurrency?.name);
            format.currency = currency
            // The currency symbol, mapped through ViewUtils, comes first and is separated from the
            // amount by a space.
            return "${ViewUtils.getCurrencySymbol(currency.symbol)} ${ format.format(price)}"
        }

        fun toPrice(price : Double, currency : DigCurrency): String {
            val locale = Locale.getDefault()
            return getPriceFormatted(price, currency, locale)
        }


    }


}
