/*
 * Declares Retrofit endpoints for merchant details and section items. Each one wraps a Response in
 * a Single, so a non-2xx status still emits normally and the caller must check isSuccessful. Only
 * network or body conversion failures reach onError.
 */
package com.belvoto.data.api

import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.MerchantInfoEntity
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Digge Core REST API.
 */
interface DiggeCardApi {

    @GET("/merchants/info/{id}")
    fun getMerchantRx(@Path("id") merchantId: Long): Single<Response<MerchantInfoEntity>>

    @GET("/sections/subsection/{id}")
    fun getItemsRx(@Path("id") sectiontId: Long, @Query("countryCode") countryCode: String): Single<Response<GiftCardOfferEntity>>

    @GET("/sections/item/{id}")
    fun getItemRx(@Path("id") sectiontId: Long, @Query("countryCode") countryCode: String): Single<Response<GiftCardOfferEntity>>

    @GET("/sections/item/itemId/{id}")
    fun getItemByItemIdRx(@Path("id") sectiontId: Long, @Query("countryCode") countryCode: String): Single<Response<GiftCardOfferEntity>>
}
