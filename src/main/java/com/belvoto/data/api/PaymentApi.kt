/*
 * Posts a payment request through Retrofit; the Single emits the body as a String, or errors on a
 * non-2xx status.
 */
package com.belvoto.data.api

import com.belvoto.data.model.PsWinPaymentRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Digge Core REST API.
 */
interface PaymentApi {

    @POST("/payment/issuepswinpayment")
    fun postPsWinRx(@Body psWinRequest: PsWinPaymentRequest): Single<String>

}
