/*
 * Reports a payment outcome: success, or an error with an optional message.
 */
package com.belvoto.controllers

interface GiftCardPaymentListener {
    fun onError(error: String?)

    fun onPaymentSuccess()
}
