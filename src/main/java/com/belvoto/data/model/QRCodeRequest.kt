/*
 * Wraps one QR code string; getqrCode is its only accessor.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

class QRCodeRequest(@field:Expose private val qrCode: String) {

    fun getqrCode(): String {
        return qrCode
    }
}
