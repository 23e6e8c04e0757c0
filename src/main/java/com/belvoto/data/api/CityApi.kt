/*
 * Declares Retrofit endpoints for country and city data. The country calls wrap a Response in a
 * Single, so HTTP error codes arrive as values. The city calls return Calls that the caller
 * executes or enqueues.
 */
package com.belvoto.data.api

import com.belvoto.data.model.Cities
import com.belvoto.data.model.City
import com.belvoto.data.model.CountryEntity
import com.belvoto.data.model.CountryResponsEntity
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET

/**
 * Digge Core REST API.
 */
interface CityApi {

    @GET("/countries")
    fun getCountriesPrefixes(): Single<Response<List<CountryEntity>>>

    @GET("/countries/default")
    fun getDefaultCountries(): Single<Response<CountryResponsEntity>>

    @GET("/cities")
    fun getCitiesSynchronous(): Call<List<City>>

    @GET("/cities/categories")
    fun getCitiesAndTheirCategoriesSynchronous(): Call<Cities>
}
