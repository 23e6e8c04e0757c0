/*
 * Declares Retrofit endpoints for the user account: fetching and creating the user, single sign-on
 * login, saved 3-D Secure cards with charge and delete, status counters, and one gift card by id
 * for users or by hash for guests. The Call methods run only when executed. The Single of Response
 * methods report HTTP errors as values, while getGiftCard and getGuestGiftCard fail with an
 * HttpException.
 */
package com.belvoto.data.api

import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.LoginSso
import com.belvoto.data.model.MerchCounter
import com.belvoto.data.model.PayWithSavedCardRequest
import com.belvoto.data.model.SavedCard
import com.belvoto.data.model.StripeCharge
import com.belvoto.data.model.User
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.ArrayList

interface UserApi {

    @GET("/user")
    fun getSynchronous(): Call<User>

    @POST("/user")
    fun createUserRx(@Body user: User): Single<Response<User>>

    @POST("/user/login/sso")
    fun loginSsoSync(@Body login: LoginSso): Call<User>

    @POST("/user/login/sso")
    fun loginSso(@Body login: LoginSso): Single<Response<User>>

    @GET("/user/card/3dsecure/list")
    fun getSavedCards(): Single<Response<ArrayList<SavedCard>>>

    @POST("/user/card/3dsecure/charge")
    fun payWithSaveCard(@Body request: PayWithSavedCardRequest): Single<Response<StripeCharge>>

    /**
     * The body stays an unconverted ResponseBody inside the Response, so the caller should close
     * it.
     */
    @DELETE("/user/card/3dsecure/{id}")
    fun deleteSaveCard(@Path("id") id: Long): Single<Response<ResponseBody>>

    @GET("/user/status/counters")
    fun getCounters(): Single<Response<List<MerchCounter>>>

    @GET("/user/giftcards/{id}")
    fun getGiftCard(@Path("id") id: Long): Single<GiftCardEntity>

    @GET("/guest/giftcard/{id}")
    fun getGuestGiftCard(@Path("id") hashId: String): Single<GiftCardEntity>
}
