/*
 * Loads the recommended treatments for a site, then the per-employee prices for them, and hands
 * the result to the UI. performGetRecommendedTreatmentsUseCase runs the first use case and builds
 * comma-joined id strings from its response. It then chains the price request and merges the
 * prices into the same response objects before posting them to treatmentsRecommendedLive.
 * isLoadingBind follows only the first request, and both use cases are disposed when the view
 * model is cleared.
 */
package no.welralor.fixit.activity.bookingnew.recomended

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.math.BigDecimal

import no.welralor.fixit.network.LiveResponse
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.GetRecommendedTreatmentsResp
import no.welralor.fixit.network.entity.GetTreatmentsEmployeePriceReq
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.GetRecommendedTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetTreatmentsEmployeePriceUseCase
import no.welralor.fixit.util.executeAndThen

class RecommendedTreatmentSectionViewModel(private val getRecommendedTreatmentsUseCase: GetRecommendedTreatmentsUseCase,
                                           private val getTreatmentsEmployeePriceUseCase: GetTreatmentsEmployeePriceUseCase) : ViewModel() {

    var booking : Booking? = null
    /**
     * Holds the last non-null recommendations response, the same object that later receives the
     * merged prices.
     */
    var recommended : GetRecommendedTreatmentsResp? = null




    val isLoadingBind = ObservableBoolean(false)

    /**
     * Each post carries the same response object: first without prices, then again once the price
     * request ends.
     */
    val treatmentsRecommendedLive = MutableLiveData<LiveResponse<GetRecommendedTreatmentsResp?>>()

    var selectedTreatments: MutableSet<Treatment> = mutableSetOf()


    override fun onCleared() {
        getRecommendedTreatmentsUseCase.dispose()
        getTreatmentsEmployeePriceUseCase.dispose()
        super.onCleared()
    }


    fun performGetRecommendedTreatmentsUseCase(siteId : String?) {
        // Cleared in both callbacks of the first request, so it is already off while prices load.
        isLoadingBind.set(true)
        getRecommendedTreatmentsUseCase.executeAndThen(
            siteId,
            { resp ->
                isLoadingBind.set(false)
                var treatmentIds = ArrayList<String>()
                var employeeIds = ArrayList<String>()
                // A null response posts nothing and leaves recommended unchanged.
                resp?.let {
                    recommended = resp
                    // Only one employee id is sent, and a missing one becomes an empty entry.
                    employeeIds.add(resp.recommendationData?.employeeId ?: "")
                    resp.recommendedTreatments?.forEach {
                        treatmentIds.add(it.treatmentID ?: "")
                    }
                    // Each id is followed by a comma, so treatment ids "a" and "b" give "a,b," and
                    // the single employee id "e" gives "e,".
                    var treatmentIdsString = ""
                    treatmentIds.forEach {
                        treatmentIdsString += "$it,"
                    }
                    var employeeIdsString = ""
                    employeeIds.forEach {
                        employeeIdsString += "$it,"
                    }
                    getTreatmentsEmployeePriceUseCase.executeAndThen(
                        GetTreatmentsEmployeePriceReq(employeeIdsString, treatmentIdsString, siteId),
                        {
                            it?.let {
                                it.treatmentList?.let {
                                    // Keys are treatment ids and values map employee ids to
                                    // prices; each recommended treatment with a matching id gets
                                    // that map, and keys with no match are skipped.
                                    for (entry in it.entries) {
                                        var key : String = entry.key
                                        var value : HashMap<String, BigDecimal> = entry.value
                                        resp.recommendedTreatments?.forEach {
                                            if (it.treatmentID == key)
                                                it.employeeIDsWithPrice = value
                                        }
                                    }
                                }
                            }

                            treatmentsRecommendedLive.postValue(LiveResponse.success(resp))
                        },
                        {
                            println(it)
                            // If the price request fails, the response is still posted, without
                            // prices.
                            treatmentsRecommendedLive.postValue(LiveResponse.success(resp))

                        }
                    )
                    // Posted at once so the list can show before prices arrive; the price
                    // callbacks post the same object again.
                    treatmentsRecommendedLive.postValue(LiveResponse.success(resp))
                }

            },
            {
                // A failed first request only clears the loading flag, and nothing is posted to
                // treatmentsRecommendedLive.
                println(it)
                isLoadingBind.set(false)
            })
    }






}
