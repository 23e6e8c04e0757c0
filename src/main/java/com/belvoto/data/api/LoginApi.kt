/*
 * Declares Retrofit login calls that post a Login body for a User. loginNew and loginSynchronous
 * share one path, as an Rx Single or as a Call the caller runs.
 */
package com.belvoto.data.api

import com.belvoto.data.model.Login
import com.belvoto.data.model.User
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Digge Core REST APIs.
 */
interface LoginApi {
    @POST("/user/login")
    fun loginNew(@Body login: Login): Single<Response<User>>

    @POST("/user/fblogin")
    fun loginFacebookNew(@Body login: Login): Single<Response<User>>

    @POST("/user/login")
    fun loginSynchronous(@Body login: Login): Call<User>
}
