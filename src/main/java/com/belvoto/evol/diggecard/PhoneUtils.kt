/*
 * Reads the device's line-one phone number and splits it into a country code and a national part
 * with libphonenumber. It falls back to NORWEGIAN_PREFIX when the number is absent or cannot be
 * parsed.
 */
package com.belvoto.evol.diggecard

import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

class PhoneUtils(internal var mTelephonyManager: TelephonyManager) {

    internal var phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    fun getLine1Number(): LineNumber {
        // Parsing with UNKNOWN_REGION succeeds only when the number carries its own country code.
        // For example, "+4712345678" gives prefix 47 and national "12345678"; otherwise the raw
        // string is kept with prefix 47.
        val line1Number = mTelephonyManager.line1Number ?: return LineNumber(NORWEGIAN_PREFIX, "")
        try {
            val parse = phoneUtil.parse(line1Number, UNKNOWN_REGION)
            return LineNumber(parse)
        } catch (e: NumberParseException) {
            return LineNumber(NORWEGIAN_PREFIX, line1Number)
        }

    }


    class LineNumber {
        var prefix: Int
        var national: String

        constructor(prefix: Int, national: String) {
            this.prefix = prefix
            this.national = national
        }

        constructor(phoneNumber: Phonenumber.PhoneNumber) {
            this.prefix = phoneNumber.countryCode
            this.national = phoneNumber.nationalNumber.toString()
        }
    }

    companion object {

        val NORWEGIAN_PREFIX = 47
        private val UNKNOWN_REGION = "ZZ"
    }
}
