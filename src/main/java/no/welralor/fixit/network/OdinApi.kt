/*
 * Declares the remote booking-service endpoints as a Retrofit interface, so Retrofit builds each
 * HTTP call from the annotations and resolves every relative path against its base URL. GET
 * methods send their arguments as query parameters, and Retrofit leaves out any parameter whose
 * value is null. POST methods send a request object as a JSON body, converted by whichever
 * converter Retrofit is configured with. Every method returns an RxJava Flowable that carries the
 * parsed response. Each endpoint sets its own default requestVersion string, so callers normally
 * leave it out and only pass values for the lookup itself.
 */
package no.welralor.fixit.network

import io.reactivex.Flowable

import no.welralor.fixit.network.entity.AddProductsToBookingReq
import no.welralor.fixit.network.entity.AddProductsToBookingResp
import no.welralor.fixit.network.entity.BaseResponse
import no.welralor.fixit.network.entity.CancelAppointmentReq
import no.welralor.fixit.network.entity.CancelAppointmentResp
import no.welralor.fixit.network.entity.ConsentResponse
import no.welralor.fixit.network.entity.CreateAppointmentReq
import no.welralor.fixit.network.entity.CreateAppointmentResp
import no.welralor.fixit.network.entity.EditAppointmentReq
import no.welralor.fixit.network.entity.EditProductsOnBookingReq
import no.welralor.fixit.network.entity.EditProductsOnBookingResp
import no.welralor.fixit.network.entity.GetAppointmentsResp
import no.welralor.fixit.network.entity.GetAvailableTimeWeekResp
import no.welralor.fixit.network.entity.GetCampaignsResp
import no.welralor.fixit.network.entity.GetClosestAvailableTimeResp
import no.welralor.fixit.network.entity.GetDonationCampaignsResp
import no.welralor.fixit.network.entity.GetEmployeeTreatmentsResp
import no.welralor.fixit.network.entity.GetNextAvailableDateResp
import no.welralor.fixit.network.entity.GetPopularTreatmentsResp
import no.welralor.fixit.network.entity.GetProductDiscountsResp
import no.welralor.fixit.network.entity.GetProductsResp
import no.welralor.fixit.network.entity.GetRecommendedProductsResp
import no.welralor.fixit.network.entity.GetRecommendedTreatmentsResp
import no.welralor.fixit.network.entity.GetRelatedTreatmentsResp
import no.welralor.fixit.network.entity.GetSalonStatusResp
import no.welralor.fixit.network.entity.GetSalonStatusWithChainIdResp
import no.welralor.fixit.network.entity.GetSalonWorkTimeResp
import no.welralor.fixit.network.entity.GetSitesResp
import no.welralor.fixit.network.entity.GetTreatmentsEmployeePriceResp
import no.welralor.fixit.network.entity.LogRelatedTreatmentsBookedReq
import no.welralor.fixit.network.entity.ProductReservationRequest
import no.welralor.fixit.network.entity.UpdateCustomerConsentReq
import no.welralor.fixit.network.entity.ValidateAppointmentResp

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * All methods repeat the JSON Content-Type header; the Kotlin parameter name often differs from
 * the wire name in the annotation, and the annotation is what the server sees.
 */
interface OdinApi {

    /**
     * chainid is nullable, so a null value drops the parameter and the request becomes plain
     * GetSites?requestVersion=2.3.
     */
    @Headers("Content-Type:application/json")
    @GET("GetSites")
    fun getSites(
        @Query("chainid") chainid: Int?,
        @Query("requestVersion") reqVersion: String = "2.3"
    ): Flowable<GetSitesResp>

    /**
     * Same path as getSalonStatusWithChainId, but it never sends chainid and is parsed into a
     * different response type.
     */
    @Headers("Content-Type:application/json")
    @GET("GetSalonStatus")
    fun getSalonStatus(
        @Query("requestVersion") reqVersion: String = "2.1"
    ): Flowable<GetSalonStatusResp>

    /**
     * chainid defaults to null and is then omitted, so a call with no arguments sends the same
     * request as getSalonStatus but decodes it as GetSalonStatusWithChainIdResp.
     */
    @Headers("Content-Type:application/json")
    @GET("GetSalonStatus")
    fun getSalonStatusWithChainId(
        @Query("chainid") chainid: String? = null,
        @Query("requestVersion") reqVersion: String = "2.1"
    ): Flowable<GetSalonStatusWithChainIdResp>

    /**
     * indexFrom and indexTo default to a window of "1" to "20" and are sent as strings; callers
     * page by passing other bounds.
     */
    @Headers("Content-Type:application/json")
    @GET("GetAppointments")
    fun getAppointments(
        @Query("customerid") customerid: String?,
        @Query("indexFrom") indexFrom: String = "1",
        @Query("indexTo") indexTo: String = "20",
        @Query("requestVersion") reqVersion: String = "2.3"
    ): Flowable<GetAppointmentsResp>

    /**
     * The response type CreateAppointmentResp is shared with editAppointment and
     * createProductReservation, so all three results are read the same way.
     */
    @Headers("Content-Type:application/json")
    @POST("CreateAppointment")
    fun createAppointment(@Body request: CreateAppointmentReq?): Flowable<CreateAppointmentResp>

    /**
     * Posts to EditAppointment but reuses CreateAppointmentResp for the reply.
     */
    @Headers("Content-Type:application/json")
    @POST("EditAppointment")
    fun editAppointment(@Body request: EditAppointmentReq?): Flowable<CreateAppointmentResp>

    /**
     * Product reservations also come back as CreateAppointmentResp.
     */
    @Headers("Content-Type:application/json")
    @POST("CreateProductReservation")
    fun createProductReservation(@Body request: ProductReservationRequest?): Flowable<CreateAppointmentResp>

    /**
     * treatmentIds is one pre-built string; the caller must join several ids itself, since
     * Retrofit only URL-encodes the value.
     */
    @Headers("Content-Type:application/json")
    @GET("GetTreatmentsEmployeePrice")
    fun getTreatmentsEmployeePrice(
        @Query("treatmentIds") treatments: String?,
        @Query("site") site: String?,
        @Query("requestVersion") reqVersion: String = "2.0"
    ): Flowable<GetTreatmentsEmployeePriceResp>

    /**
     * existingAppointmentId defaults to null and is then omitted; dateMonday is passed through
     * unchecked in whatever format the caller builds.
     */
    @Headers("Content-Type:application/json")
    @GET("GetAvailableTimeWeek")
    fun getAvailableTimeWeek(
        @Query("employees") employees: String?,
        @Query("treatments") treatments: String?,
        @Query("dateMonday") dateMonday: String?,
        @Query("site") site: String?,
        @Query("existingAppointmentId") existingAppointmentId: String? = null,
        @Query("requestVersion") reqVersion: String = "2.2"
    ): Flowable<GetAvailableTimeWeekResp>

    /**
     * The Kotlin parameter treatmentIds goes out under the query name "treatments", not
     * "treatmentIds".
     */
    @Headers("Content-Type:application/json")
    @GET("GetClosestAvailableTime")
    fun getGetClosestAvailableTime(
        @Query("wantedTime") wantedTime: String?,
        @Query("site") site: String?,
        @Query("employeeId") employeeId: String?,
        @Query("treatments") treatmentIds: String?,
        @Query("requestVersion") reqVersion: String = "2.1"
    ): Flowable<GetClosestAvailableTimeResp>

    /**
     * Unlike most methods here, the site is an Int sent as "siteId" rather than a String sent as
     * "site".
     */
    @Headers("Content-Type:application/json")
    @GET("ValidateAppointment")
    fun getValidateAppointment(
        @Query("siteId") site: Int?,
        @Query("employeeId") employeeId: String?,
        @Query("treatmentIds") treatmentIds: String?,
        @Query("startTime") startTime: String?,
        @Query("requestVersion") reqVersion: String = "2.1"
    ): Flowable<ValidateAppointmentResp>

    /**
     * numberOfDays is optional; when it is null, only date, site and requestVersion are sent.
     */
    @Headers("Content-Type:application/json")
    @GET("GetSalonWorkTime")
    fun getSalonWorkTime(
        @Query("date") date: String?,
        @Query("site") site: String?,
        @Query("numberOfDays") numberOfDays: String? = null,
        @Query("requestVersion") reqVersion: String = "2.2"
    ): Flowable<GetSalonWorkTimeResp>

    /**
     * The site id goes out as "site" and customerId as "customerId"; a null customerId is left out
     * of the request.
     */
    @Headers("Content-Type:application/json")
    @GET("GetEmployeeTreatments")
    fun getEmployeeTreatments(
        @Query("site") siteId: String?,
        @Query("customerId") customerId: String?,
        @Query("requestVersion") requestVersion: String = "2.3"
    ): Flowable<GetEmployeeTreatmentsResp>

    /**
     * Only the site and requestVersion are sent.
     */
    @Headers("Content-Type:application/json")
    @GET("GetRecommendedTreatments")
    fun getRecommendedTreatments(
        @Query("site") siteId: String?,
        @Query("requestVersion") requestVersion: String = "2.3"
    ): Flowable<GetRecommendedTreatmentsResp>

    /**
     * The site argument is sent under the name "favoriteSiteId", unlike getRecommendedProducts,
     * which sends it as "site".
     */
    @Headers("Content-Type:application/json")
    @GET("GetProducts")
    fun getProducts(
        @Query("favoriteSiteId") site: String?,
        @Query("requestVersion") requestVersion: String = "2.4"
    ): Flowable<GetProductsResp>

    /**
     * The site is again sent as "favoriteSiteId".
     */
    @Headers("Content-Type:application/json")
    @GET("GetCampaigns")
    fun getCampaigns(
        @Query("favoriteSiteId") site: String?,
        @Query("requestVersion") requestVersion: String = "2.0"
    ): Flowable<GetCampaignsResp>

    /**
     * The path is GetDonationCampaignForSite, and the site is an Int sent as "siteId".
     */
    @Headers("Content-Type:application/json")
    @GET("GetDonationCampaignForSite")
    fun getDonationCampaigns(
            @Query("siteId") site: Int?,
            @Query("requestVersion") requestVersion: String = "2.0"
    ): Flowable<GetDonationCampaignsResp>

    /**
     * The site is sent as "site"; otherwise this call works like getRecommendedTreatments.
     */
    @Headers("Content-Type:application/json")
    @GET("GetPopularTreatments")
    fun getPopularTreatments(
            @Query("site") siteId: String?,
            @Query("requestVersion") requestVersion: String = "2.1"
    ): Flowable<GetPopularTreatmentsResp>

    /**
     * The Kotlin parameter treatmentIds is sent as "treatments", as in getGetClosestAvailableTime.
     */
    @Headers("Content-Type:application/json")
    @GET("GetNextAvailableDate")
    fun getNextAvailableDate(
            @Query("site") site: String?,
            @Query("employeeId") employeeId: String?,
            @Query("treatments") treatmentIds: String?,
            @Query("startDate") startDate: String?,
            @Query("requestVersion") reqVersion: String = "2.1"
    ): Flowable<GetNextAvailableDateResp>

    /**
     * productIds is non-null, so it is always part of the query; siteId may be dropped when null.
     */
    @Headers("Content-Type:application/json")
    @GET("GetProductDiscounts")
    fun getProductDiscounts(
            @Query("productIds") productIds: String,
            @Query("siteId") site: Int?,
            @Query("requestVersion") reqVersion: String = "2.0"
    ): Flowable<GetProductDiscountsResp>

    /**
     * This call has the same parameters as getProductDiscounts and decodes into the same
     * GetProductDiscountsResp, so callers can handle both results with one code path.
     */
    @Headers("Content-Type:application/json")
    @GET("GetProductBestIndividualDiscounts")
    fun getProductBestIndividualDiscounts(
            @Query("productIds") productIds: String,
            @Query("siteId") site: Int?,
            @Query("requestVersion") reqVersion: String = "2.0"
    ): Flowable<GetProductDiscountsResp>

    /**
     * The query names and types match getValidateAppointment: an Int siteId, employeeId,
     * treatmentIds and startTime.
     */
    @Headers("Content-Type:application/json")
    @GET("GetRelatedTreatments")
    fun getRelatedTreatments(
        @Query("siteId") site: Int?,
        @Query("employeeId") employeeId: String?,
        @Query("treatmentIds") treatmentIds: String?,
        @Query("startTime") startTime: String?,
        @Query("requestVersion") reqVersion: String = "2.1"
    ): Flowable<GetRelatedTreatmentsResp>

    /**
     * The request object is serialized as the JSON body of the POST.
     */
    @Headers("Content-Type:application/json")
    @POST("AddProductsToBooking")
    fun addProductsToBooking(@Body request: AddProductsToBookingReq?): Flowable<AddProductsToBookingResp>

    /**
     * This call returns its own CancelAppointmentResp rather than the shared appointment response.
     */
    @Headers("Content-Type:application/json")
    @POST("CancelAppointment")
    fun cancelAppointment(@Body request: CancelAppointmentReq?): Flowable<CancelAppointmentResp>

    /**
     * This call changes the products already attached to a booking and returns
     * EditProductsOnBookingResp.
     */
    @Headers("Content-Type:application/json")
    @POST("EditProductsOnBooking")
    fun editProductsOnBooking(@Body request: EditProductsOnBookingReq?): Flowable<EditProductsOnBookingResp>

    /**
     * The reply is read only as BaseResponse, with no endpoint-specific fields.
     */
    @Headers("Content-Type:application/json")
    @POST("LogRelatedTreatmentsBooked")
    fun logRelatedTreatmentsBooked(@Body request: LogRelatedTreatmentsBookedReq?): Flowable<BaseResponse>

    /**
     * checksum is a non-null Int, so it is always sent; a caller that omits it sends checksum=0.
     */
    @Headers("Content-Type:application/json")
    @GET("GetCustomerConsent")
    fun getCustomerConsent(@Query("customerId") customerId: String, @Query("requestVersion") reqVersion: String = "2.1", @Query("checksum") checksum: Int = 0): Flowable<ConsentResponse>

    /**
     * The body is non-null here, and the reply shares ConsentResponse with getCustomerConsent.
     */
    @Headers("Content-Type:application/json")
    @POST("UpdateCustomerConsent")
    fun updateCustomerConsent(@Body updateCustomerConsentReq: UpdateCustomerConsentReq): Flowable<ConsentResponse>

    /**
     * The site goes out as "site", unlike getProducts, and requestVersion defaults to "2.4".
     */
    @Headers("Content-Type:application/json")
    @GET("GetRecommendedProducts")
    fun getRecommendedProducts(
            @Query("site") site: String?,
            @Query("requestVersion") requestVersion: String = "2.4"
    ): Flowable<GetRecommendedProductsResp>
}
