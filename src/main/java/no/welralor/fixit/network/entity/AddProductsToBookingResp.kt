/*
 * Response for adding products, carrying only BaseResponse's code and message.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

class AddProductsToBookingResp: BaseResponse(), Serializable
