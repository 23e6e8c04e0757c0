package com.belvoto.data.source

import com.belvoto.data.model.GiftCardOfferEntity

import io.reactivex.Completable
import io.reactivex.Observable

import retrofit2.Response

/**
 * Main entry point for accessing gift card offer data.
 */
interface DCDataSource  {



    /**
     * Results arrive wrapped in a Retrofit Response, so callers check HTTP status themselves.
     */
    fun getItem(mOfferId: Long): Observable<Response<GiftCardOfferEntity>>

    fun deleteAll(): Completable

}
