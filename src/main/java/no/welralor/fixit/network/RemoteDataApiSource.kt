/*
 * Wraps an OdinApi instance and exposes the salon, treatment, availability, product, appointment,
 * consent and donation calls, each returning the Flowable from OdinApi without subscribing,
 * mapping or caching. Callers build the arguments or request objects, call a method here and
 * subscribe to the result. The only transformation in this class turns product id lists into one
 * comma-joined string before the two discount calls. No state is held beyond the api reference, so
 * this class imposes no order on calls.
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

/**
 * api is a var and every method reads it at call time, so assigning a new OdinApi affects all
 * later calls but not Flowables already handed out.
 */
class RemoteDataApiSource(var api: OdinApi) {
    fun getSalonStatus(): Flowable<GetSalonStatusResp> {
        return api.getSalonStatus()
    }

    /**
     * chainid defaults to null, so calling with no argument forwards null to OdinApi.
     */
    fun getSalonStatusWithChainId(chainid: String? = null): Flowable<GetSalonStatusWithChainIdResp> {
        return api.getSalonStatusWithChainId(chainid)
    }

    fun getEmployeeTreatments(siteId: String?, customerId: String?): Flowable<GetEmployeeTreatmentsResp> {
        return api.getEmployeeTreatments(siteId, customerId)
    }

    fun getRecommendedTreatments(siteId: String?): Flowable<GetRecommendedTreatmentsResp> {
        return api.getRecommendedTreatments(siteId)
    }

    fun getPopularTreatments(siteId: String?): Flowable<GetPopularTreatmentsResp> {
        return api.getPopularTreatments(siteId)
    }

    fun getSites(chainid: Int?): Flowable<GetSitesResp> {
        return api.getSites(chainid)
    }

    /**
     * All five nullable strings are passed through in the same order; dateMonday is neither
     * formatted nor checked here.
     */
    fun getAvailableTimeWeek(employees:String?,treatments:String?,dateMonday:String?,site:String?, existingAppointmentId: String?): Flowable<GetAvailableTimeWeekResp> {
        return api.getAvailableTimeWeek(employees,treatments,dateMonday,site,existingAppointmentId)
    }
    /**
     * numberOfDays defaults to null and is forwarded unchanged along with date and site.
     */
    fun getSalonWorkTime(date:String?,site:String?, numberOfDays: String? = null): Flowable<GetSalonWorkTimeResp> {
        return api.getSalonWorkTime(date,site,numberOfDays)
    }

    fun getProducts(site: String?): Flowable<GetProductsResp> {
        return api.getProducts(site)
    }

    fun getCampaigns(site: String?): Flowable<GetCampaignsResp> {
        return api.getCampaigns(site)
    }

    /**
     * Joins ids with commas and always appends a trailing comma: listOf("12","34") gives "12,34,",
     * and an empty list gives ",". Both discount calls send their ids through this.
     */
    private fun parseProductIds(productIds: List<String>) = productIds.joinToString(separator = ",", postfix = ",")

    fun getProductDiscounts(productIds: List<String>, site: Int?): Flowable<GetProductDiscountsResp> {
        return api.getProductDiscounts(parseProductIds(productIds), site)
    }

    /**
     * Same id encoding and response type as getProductDiscounts, but calls
     * OdinApi.getProductBestIndividualDiscounts instead.
     */
    fun getProductBestIndividualDiscounts(productIds: List<String>, site: Int?): Flowable<GetProductDiscountsResp> {
        return api.getProductBestIndividualDiscounts(parseProductIds(productIds), site)
    }

    /**
     * Returns CreateAppointmentResp, the same response type as createAppointment and
     * editAppointment.
     */
    fun createProductReservation(request: ProductReservationRequest?): Flowable<CreateAppointmentResp> {
        return api.createProductReservation(request)
    }

    fun getRecommendedProducts(site: String?): Flowable<GetRecommendedProductsResp> {
        return api.getRecommendedProducts(site)
    }

    fun editProductsOnBooking(request: EditProductsOnBookingReq?): Flowable<EditProductsOnBookingResp> {
        return api.editProductsOnBooking(request)
    }

    fun addProductsToBooking(request: AddProductsToBookingReq?): Flowable<AddProductsToBookingResp> {
        return api.addProductsToBooking(request)
    }
    
    fun getAppointments(customerid: String?): Flowable<GetAppointmentsResp> {
        return api.getAppointments(customerid)

    }
    fun getTreatmentsEmployeePrice(employees:String?,treatments:String?,siteId:String?): Flowable<GetTreatmentsEmployeePriceResp> {
        return api.getTreatmentsEmployeePrice(treatments,siteId)

    }
    /**
     * site is an Int here, as in getRelatedTreatments, while getNextAvailableDate and
     * getGetClosestAvailableTime take it as a String.
     */
    fun getValidateAppointment(site:Int?,employeeId:String?,treatmentIds:String?,startTime:String?): Flowable<ValidateAppointmentResp> {
        return api.getValidateAppointment(site,employeeId,treatmentIds,startTime)
    }
    fun getNextAvailableDate(site:String?,employeeId:String?,treatmentIds:String?,startDate:String?): Flowable<GetNextAvailableDateResp> {
        return api.getNextAvailableDate(site,employeeId,treatmentIds,startDate)
    }

    /**
     * Argument order differs from getNextAvailableDate: the time comes first, then site, employee
     * and treatments.
     */
    fun getGetClosestAvailableTime(timeNow: String?,site:String?,employeeId:String?,treatmentIds:String?): Flowable<GetClosestAvailableTimeResp> {
        return api.getGetClosestAvailableTime(timeNow,site,employeeId,treatmentIds)
    }

    fun getRelatedTreatments(site: Int?, employeeId: String?, treatmentIds: String?, startTime: String?): Flowable<GetRelatedTreatmentsResp> {
        return api.getRelatedTreatments(site,employeeId, treatmentIds, startTime)
    }

    fun cancelAppointment(request: CancelAppointmentReq?): Flowable<CancelAppointmentResp> {
        return api.cancelAppointment(request)
    }
    fun createAppointment(request: CreateAppointmentReq?): Flowable<CreateAppointmentResp> {
        return api.createAppointment(request)
    }
    /**
     * The result is typed as BaseResponse itself, so only the shared code and message are
     * available to the caller.
     */
    fun logRelatedTreatmentsBooked(request: LogRelatedTreatmentsBookedReq?): Flowable<BaseResponse> {
        return api.logRelatedTreatmentsBooked(request)
    }
    fun editAppointment(request: EditAppointmentReq?): Flowable<CreateAppointmentResp> {
        return api.editAppointment(request)
    }

    /**
     * customerId is non-null and goes to OdinApi.getCustomerConsent; updateUserConsent likewise
     * maps to updateCustomerConsent, and both yield ConsentResponse.
     */
    fun getUserConsent(customerId: String): Flowable<ConsentResponse> {
        return api.getCustomerConsent(customerId)
    }

    fun updateUserConsent(req: UpdateCustomerConsentReq): Flowable<ConsentResponse> {
        return api.updateCustomerConsent(req)
    }

    fun getDonationCampaigns(site: Int?): Flowable<GetDonationCampaignsResp> {
        return api.getDonationCampaigns(site)
    }
}
