/*
 * Carries a charge's amount, currency, capture and paid flags and failure details for Gson, every
 * field marked @Expose; absent nullable fields stay null and the Booleans stay false.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

class StripeCharge {

    @Expose
    var amount: Int? = null

    @Expose
    var captured: Boolean = false

    @Expose
    var currency: String? = null


    @Expose
    var description: String? = null

    @Expose
    var failureCode: String? = null

    @Expose
    var failureMessage: String? = null

    @Expose
    var id: Long? = null

    @Expose
    var livemode: Boolean = false


    @Expose
    var paid: Boolean = false


    @Expose
    var statementDescription: String? = null

}
