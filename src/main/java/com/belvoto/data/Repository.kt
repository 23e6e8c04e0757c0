/*
 * Fetches a single gift card offer for a given country, either by section item id or by item id,
 * by passing each call straight to the remote data source and returning its observable unchanged.
 * No error handling or caching happens here, so subscribers see whatever the remote source emits.
 */
package com.belvoto.data

import com.belvoto.data.model.CountryEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.source.DCLocaleDataSource
import com.belvoto.data.source.DCRemoteDataSource
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.Response

/**
 * Loads gift card offers through the remote data source.
 */
class Repository
(var remoteDataSource: DCRemoteDataSource, var localDataSource: DCLocaleDataSource?) {

    fun getItem(mOfferId: Long,
                countryEntity: CountryEntity): Observable<Response<GiftCardOfferEntity>> {
        return remoteDataSource.getItem(mOfferId,countryEntity)

    }

    fun getItemByItemId(mOfferId: Long,
                        countryEntity: CountryEntity): Observable<Response<GiftCardOfferEntity>> {
        return remoteDataSource.getItemByItemId(mOfferId,countryEntity)

    }


    fun deleteAll(): Completable {

        var completable = Completable.complete()

        return completable

    }

}
