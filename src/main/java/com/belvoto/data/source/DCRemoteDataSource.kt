/*
 * Fetches one gift card offer from the remote API for a country, subscribing on the io scheduler
 * and delivering on the ui scheduler, and returns the whole Retrofit Response so callers can
 * inspect the status and body.
 */
package com.belvoto.data.source

import com.belvoto.data.api.GiftCardApi
import com.belvoto.data.model.CountryEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.utils.schedulers.SchedulerProvider

import io.reactivex.Completable
import io.reactivex.Observable

import retrofit2.Response

/**
 * Concrete implementation of a remote data source.
 */
class DCRemoteDataSource(private val schedulerProvider: SchedulerProvider, var api: GiftCardApi) {

    fun getItem(mOfferId: Long, countryEntity: CountryEntity): Observable<Response<GiftCardOfferEntity>> {
        // Only the country code is sent; the rest of the CountryEntity is not read.
        return api.getItemRx(mOfferId, countryEntity.countryCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .toObservable()
    }

    fun getItemByItemId(mOfferId: Long, countryEntity: CountryEntity): Observable<Response<GiftCardOfferEntity>> {
        return api.getItemByItemIdRx(mOfferId, countryEntity.countryCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .toObservable()
    }

    /**
     * Completes at once, with nothing remote to clear.
     */
    fun deleteAll(): Completable {
        return Completable.complete()
    }

}
