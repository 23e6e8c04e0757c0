/*
 * Declares the Retrofit endpoints for gift cards: listing a user's cards, reading offers and
 * merchants, guest and user purchase, Stripe payment secrets, binding, delivery status, barcodes,
 * QR codes and scanned cards. Calls typed as a Single of Response emit even on HTTP errors. Those
 * typed as a bare Single fail with an HttpException on a non-2xx status instead. Each path starts
 * with a slash, so Retrofit resolves it from the base URL's host root rather than below any path
 * the base URL has.
 */
package com.belvoto.data.api

import com.belvoto.data.model.DeliveryStatusRequest
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.GiftCardScanned
import com.belvoto.data.model.MerchantAdditionalInfoEntity
import com.belvoto.data.model.MerchantInfoEntity
import com.belvoto.data.model.MyGiftCards
import com.belvoto.data.model.PayWithSavedCardRequest
import com.belvoto.data.model.PurchaseGiftCard
import com.belvoto.data.model.QRCodeRequest
import com.belvoto.data.model.StripeSecretReq
import com.belvoto.data.model.StripeSecretResponse
import com.dralelio.diggecard.model.BindGiftCardRequest
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Digge Core REST API.
 */
interface GiftCardApi {
    /**
     * This uses the same path as myGiftCards, but the returned Call does nothing until the caller
     * executes it, which blocks the calling thread, or enqueues it.
     */
    @GET("/user/giftcards")
    fun getMyGiftCardsSynchronous(): Call<MyGiftCards>

    @GET("/user/giftcards")
    fun myGiftCards(): Single<Response<MyGiftCards>>

    /**
     * This uses the same path as myGiftCards with a query appended, for example
     * /user/giftcards?extMerchantId=abc.
     */
    @GET("/user/giftcards")
    fun myExternalGiftCards(@Query("extMerchantId") extMerchantId: String): Single<Response<MyGiftCards>>

    /**
     * The merchant id here is a String, unlike the Long ids elsewhere, and the body decodes as a
     * list of offers rather than a single one.
     */
    @GET("/merchants/ext/{id}/giftcardoffers")
    fun getItemByRemoteMerchantRx(@Path("id") merchId: String, @Query("countryCode") countryCode: String): Single<Response<List<GiftCardOfferEntity>>>


    @GET("/merchants/info/{id}")
    fun getMerchantRx(@Path("id") merchantId: Long): Single<Response<MerchantInfoEntity>>

    @GET("/giftcardoffers/{id}")
    fun getGiftCardOfferByIdRx(@Path("id") sectiontId: Long, @Query("countryCode") countryCode: String): Single<Response<GiftCardOfferEntity>>

    @GET("/merchants/{id}")
    fun getMerchantAdditionalRx(@Path("id") merchantId: Long): Single<Response<MerchantAdditionalInfoEntity>>

    @GET("/sections/subsection/{id}")
    fun getItemsRx(@Path("id") sectiontId: Long, @Query("countryCode") countryCode: String): Single<Response<GiftCardOfferEntity>>

    @GET("/sections/item/{id}")
    fun getItemRx(@Path("id") sectiontId: Long, @Query("countryCode") countryCode: String): Single<Response<GiftCardOfferEntity>>

    @GET("/sections/item/itemId/{id}")
    fun getItemByItemIdRx(@Path("id") sectiontId: Long, @Query("countryCode") countryCode: String): Single<Response<GiftCardOfferEntity>>

    @POST("/user/giftcards")
    fun purchaseRx(@Body purchaseGiftCard: PurchaseGiftCard): Single<Response<GiftCardEntity>>

    /**
     * The guest and user variants post the same StripeSecretReq body and decode the same response
     * type; only the path differs.
     */
    @POST("/guest/giftcard/payment")
    fun getStripeSecretByGiftCard(@Body body: StripeSecretReq): Single<Response<StripeSecretResponse>>

    @POST("/user/giftcard/payment")
    fun getUserStripeSecretByGiftCard(@Body body: StripeSecretReq): Single<Response<StripeSecretResponse>>

    /**
     * This takes the same request type as UserApi.payWithSaveCard but decodes a secret response
     * rather than a charge.
     */
    @POST("/user/card/intent/charge")
    fun getUserStripeSecretCharge(@Body body: PayWithSavedCardRequest): Single<Response<StripeSecretResponse>>

    @POST("/guest/giftcard")
    fun createGuestGiftCard(@Body offer: PurchaseGiftCard): Single<Response<GiftCardEntity>>

    /**
     * It returns the entity directly, so a non-2xx status surfaces through onError instead of as a
     * Response.
     */
    @PUT("/user/giftcards/{giftcard_id}/deliverystatus")
    fun updateDeliveryStatusRx(@Path("giftcard_id") giftCardId: Long, @Body deliveryStatus: DeliveryStatusRequest): Single<GiftCardEntity>

    /**
     * A raw ResponseBody bypasses the converter, so the caller reads the bytes itself and must
     * close the body afterwards.
     */
    @GET("/user/giftcards/barcode/{id}")
    fun getBarcode(@Path("id") giftCardId: Long): Single<ResponseBody>

    @PUT("/user/giftcards/qrcode")
    fun sendQrCodeRx(@Body qrCode: QRCodeRequest): Single<GiftCardEntity>

    @POST("/user/giftcard/bind")
    fun bindGiftcardToUserRx(@Body purchaseGiftCard: BindGiftCardRequest): Single<Response<GiftCardEntity>>

    /**
     * This is the guest counterpart of bindGiftcardToUserRx, with the same request body and
     * response type.
     */
    @POST("/guest/giftcard/bind")
    fun bindGiftcardToGuestRx(@Body purchaseGiftCard: BindGiftCardRequest): Single<Response<GiftCardEntity>>



    /**
     * The scanned-card calls create, update and delete by id, each returning the entity directly,
     * so HTTP errors go to onError.
     */
    @POST("/user/giftcardscanned")
    fun scanRx(@Body giftCardScanned: GiftCardScanned): Single<GiftCardScanned>

    @PUT("/user/giftcardscanned")
    fun updateRx(@Body giftCardScanned: GiftCardScanned): Single<GiftCardScanned>

    @DELETE("/user/giftcardscanned/{giftcard_id}")
    fun deleteRx(@Path("giftcard_id") giftCardId: Long): Single<GiftCardScanned>
}
