/*
 * Lists where something may be used: retail store, web pay, both or neither.
 */
package com.belvoto.data.model

    enum class Usage {
       RETAIL_STORE, WEBPAY, RETAIL_STORE_AND_WEBPAY, NONE
}
