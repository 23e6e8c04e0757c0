/*
 * Declares multipart Retrofit uploads that attach a media file to a user gift card, a scanned gift
 * card, or a guest gift card identified by hash. Each request carries two parts: the
 * MediaResource, serialized by the configured converter under the part name json with an 8-bit
 * transfer encoding, and a prebuilt file part that supplies its own headers.
 */
package com.belvoto.data.api

import com.belvoto.data.model.MediaResource
import io.reactivex.Flowable
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Digge Core REST API.
 */
interface MediaApi {
    /**
     * The Flowable emits the single decoded MediaResource, and an HTTP error or network failure
     * arrives through onError.
     */
    @POST("/user/giftcard/{giftCardId}/mediafile")
    @Multipart
    fun uploadMediaRx(@Path("giftCardId") giftCardId: Long,
                      @Part(value = "json", encoding = "8-bit") mediaFileResourceUpload: MediaResource,
                      @Part mediaFile: MultipartBody.Part): Flowable<MediaResource>

    @POST("/user/giftcard/{giftCardId}/mediafile")
    @Multipart
    fun uploadMediaSynchronous(@Path("giftCardId") giftCardId: Long,
                               @Part(value = "json", encoding = "8-bit") mediaFileResourceUpload: MediaResource,
                               @Part mediaFile: MultipartBody.Part): Call<MediaResource>

    @POST("/user/giftcardscanned/{scannedGiftCardId}/mediafile")
    @Multipart
    fun uploadScannedMediaSynchronous(@Path("scannedGiftCardId") scannedGiftCardId: Long,
                                      @Part(value = "json", encoding = "8-bit") mediaFileResourceUpload: MediaResource,
                                      @Part mediaFile: MultipartBody.Part): Call<MediaResource>

    /**
     * The guest variant identifies the card by a String hash in the path rather than by a numeric
     * id.
     */
    @POST("/guest/giftcard/mediafile/{hash}")
    @Multipart
    fun uploadGuestMediaSynchronous(@Path("hash") giftCardHash: String,
                                    @Part(value = "json", encoding = "8-bit") mediaFileResourceUpload: MediaResource,
                                    @Part mediaFile: MultipartBody.Part): Call<MediaResource>
}
