/*
 * Response adding no fields; everything it carries comes from BaseResponse.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

class EditProductsOnBookingResp : BaseResponse(), Serializable
