/*
 * Loads three independent data sets for a booking's product screen and merges them into one
 * combined LiveData. The three sets are shop categories built from campaigns and recommended
 * products, related treatments from an appointment request, and donation campaigns. Products come
 * from a chain: the campaigns call stores its result in shared state, then the
 * recommended-products call reads it and builds categories. Each loader posts a LiveResponse to
 * its own MutableLiveData. A MediatorLiveData recomputes the merged result whenever any source
 * changes and emits Loading until all three hold a value. The booking must be set before the
 * perform calls, since every request reads its site, treatments or date.
 */
package no.welralor.fixit.activity.bookingnew.products

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.activity.bookingnew.products.adapter.TreatmentItemView
import no.welralor.fixit.network.LiveResponse
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.Campaign
import no.welralor.fixit.network.entity.Category
import no.welralor.fixit.network.entity.GetCampaignsOrProductsReq
import no.welralor.fixit.network.entity.GetDonationCampaignsReq
import no.welralor.fixit.network.entity.GetDonationCampaignsResp
import no.welralor.fixit.network.entity.GetRelatedTreatmentsResp
import no.welralor.fixit.network.entity.GetValidateAppointmentReq
import no.welralor.fixit.network.entity.Product
import no.welralor.fixit.network.entity.Recommendation
import no.welralor.fixit.network.usecases.GetCampaignsUseCase
import no.welralor.fixit.network.usecases.GetDonationCampaignsUseCase
import no.welralor.fixit.network.usecases.GetProductBestIndividualDiscountsUseCase
import no.welralor.fixit.network.usecases.GetRecommendedProductsUseCase
import no.welralor.fixit.network.usecases.GetRelatedTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetValidateAppointmentUseCase
import no.welralor.fixit.util.executeAndThen

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class ProductsViewModel(
    private val getCampaignsUseCase: GetCampaignsUseCase,
    private val getRecommendedProductsUseCase: GetRecommendedProductsUseCase,
    private val getRelatedTreatmentsUseCase: GetRelatedTreatmentsUseCase,
    private val getValidateAppointmentUseCase: GetValidateAppointmentUseCase,
    private val getDonationCampaignsUseCase: GetDonationCampaignsUseCase,
    val getProductBestIndividualDiscountsUseCase: GetProductBestIndividualDiscountsUseCase
) : ViewModel() {
    /**
     * Read by every perform method; if it or its site ID is null, the product chain sends no
     * request and the products source never gets a value.
     */
    var booking: Booking? = null
    /**
     * Minutes reported by the related-treatments call, reset to 0 when the success response is
     * null.
     */
    var relatedTime: Int = 0
    val isLoadingBind = ObservableBoolean(false)
    val getProductsLive: MutableLiveData<LiveResponse<ProductsWithRecommendations>> = MutableLiveData()
    val getRelatedTreatmentsLive: MutableLiveData<LiveResponse<GetRelatedTreatmentsResp>> = MutableLiveData()
    val getDonationCampaignsLive: MutableLiveData<LiveResponse<GetDonationCampaignsResp>> = MutableLiveData()
    val relatedTreatmentsHeaderLive: MutableLiveData<String> = MutableLiveData("PASSER TIL DIN BESTILLING")

    val getProductsAndRelatedLive: MediatorLiveData<ProductsAndRelatedDataResult> = MediatorLiveData()

    val relatedList: MutableList<TreatmentItemView> = mutableListOf()
    /**
     * Written by the campaigns call and read later by the recommended-products call, so it must be
     * set before that call runs; it falls back to an empty list when the response lists no
     * campaigns.
     */
    var campaigns: List<Campaign> = mutableListOf()
    /**
     * This one list instance is cleared and refilled on each update and handed by reference to
     * ProductsWithRecommendations, so an earlier posted result sees later contents.
     */
    var categories: MutableList<Category> = mutableListOf()

    /**
     * Base of the two states that the merged LiveData can emit.
     */
    open class ProductsAndRelatedDataResult

    class ProductsAndRelatedDataSuccess(
        val products: ProductsWithRecommendations?,
        val relatedTreatmentsResp: GetRelatedTreatmentsResp?,
        val donationCampaigns: GetDonationCampaignsResp?
    ) : ProductsAndRelatedDataResult()

    class ProductsAndRelatedDataLoading : ProductsAndRelatedDataResult()


    // Success only once all three sources have delivered a response
    private fun combineLatestData(
        getProducts: LiveData<LiveResponse<ProductsWithRecommendations>>,
        getRelatedTreatments: LiveData<LiveResponse<GetRelatedTreatmentsResp>>,
        getDonationCampaignsLive: LiveData<LiveResponse<GetDonationCampaignsResp>>
    ): ProductsAndRelatedDataResult {
        /**
         * Reads each source's current value rather than the value that triggered the call, so any
         * single change re-evaluates all three.
         */
        val product = getProducts.value
        val relatedTreatments = getRelatedTreatments.value
        val donationCampaigns = getDonationCampaignsLive.value

        /**
         * A source counts as delivered once it holds any LiveResponse, even one with null data, so
         * Success may carry null fields. If the related-treatment or product calls fail, a
         * response with null data is posted.
         */
        return if (product != null && relatedTreatments != null && donationCampaigns != null)
            ProductsAndRelatedDataSuccess(
                product.data,
                relatedTreatments.data,
                donationCampaigns.data,
            )
        else
            ProductsAndRelatedDataLoading()
    }

    /**
     * Registers each source with the same recompute step, so the merged value starts updating once
     * an observer is active; before all three arrive, each emission is a fresh Loading.
     */
    init {
        getProductsAndRelatedLive.addSource(getProductsLive) {
            getProductsAndRelatedLive.value = combineLatestData(getProductsLive, getRelatedTreatmentsLive, getDonationCampaignsLive)
        }
        getProductsAndRelatedLive.addSource(getRelatedTreatmentsLive) {
            getProductsAndRelatedLive.value = combineLatestData(getProductsLive, getRelatedTreatmentsLive, getDonationCampaignsLive)
        }
        getProductsAndRelatedLive.addSource(getDonationCampaignsLive) {
            getProductsAndRelatedLive.value = combineLatestData(getProductsLive, getRelatedTreatmentsLive, getDonationCampaignsLive)
        }
    }

    /**
     * Disposes the five use cases before the ViewModel is torn down.
     */
    override fun onCleared() {
        getCampaignsUseCase.dispose()
        getRecommendedProductsUseCase.dispose()
        getRelatedTreatmentsUseCase.dispose()
        getValidateAppointmentUseCase.dispose()
        getDonationCampaignsUseCase.dispose()
        super.onCleared()
    }

    /**
     * Starts the chain with campaigns; on error it posts success with null data, so the merged
     * result can still reach Success.
     */
    fun performGetProducts() {
        booking?.site?.siteID?.let { siteID ->
            getCampaignsUseCase.executeAndThen(
                GetCampaignsOrProductsReq(siteID = siteID),
                onSuccess = { resp ->
                    resp?.let {
                        // Stored before the next call because updateProducts copies this field
                        // rather than taking it from the response.
                        campaigns = it.campaigns ?: mutableListOf()

                        performGetRecommendedProductsUseCase()
                    }
                },
                onError = { e ->
                    println(e)
                    getProductsLive.postValue(LiveResponse.success(null))
                }
            )
        }
    }

    /**
     * A successful call with a null response posts nothing, which leaves the merged result in
     * Loading.
     */
    private fun performGetRecommendedProductsUseCase() {
        booking?.site?.siteID?.let { siteID ->
            getRecommendedProductsUseCase.executeAndThen(
                GetCampaignsOrProductsReq(siteID = siteID),
                onSuccess = { resp ->
                    resp?.let { response ->
                        updateProducts(
                            campaigns.toMutableList(),
                            response.recentlyBoughtProducts?.toMutableList(),
                            response.recommendedProducts?.toMutableList(),
                            response.recommendationData,
                        )
                    }
                },
                onError = { e ->
                    println(e)
                    getProductsLive.postValue(LiveResponse.success(null))
                }
            )
        }
    }

    fun performGetDonationCampaignsUseCase() {
        // Falls back to the application's favourite site when the booking has no site.
        val siteIdInt = booking?.site?.siteIdInt ?: FixITCoreApplication.favouriteSiteIDInt

        // Success and error both post a success response, the error path with an empty list, so
        // this source always delivers and never holds the merge back.
        getDonationCampaignsUseCase.executeAndThen(
            GetDonationCampaignsReq(siteIdInt),
            onSuccess = { resp -> getDonationCampaignsLive.postValue(LiveResponse.success(resp ?: GetDonationCampaignsResp(emptyList()))) },
            onError = { getDonationCampaignsLive.postValue(LiveResponse.success(GetDonationCampaignsResp(emptyList()))) }
        )
    }

    /**
     * Rebuilds categories from campaigns and recently bought products, with an empty list passed
     * as the third argument, and then attaches the recommended products to the recommendation
     * object itself.
     */
    private fun updateProducts(campaignProducts: MutableList<Campaign>, recentlyBoughtProducts: MutableList<Product>?, recommendedProducts: MutableList<Product>?, recommendation: Recommendation?) {
        categories.clear()
        categories.addAll(Campaign.categorizeShopItems(campaignProducts, recentlyBoughtProducts, mutableListOf(), recommendation))
        recommendation?.recommendedProducts = recommendedProducts

        // postValue can be called from any thread, which these callbacks may need.
        getProductsLive.postValue(LiveResponse.success(ProductsWithRecommendations(categories, recommendation)))
    }

    fun performRelated() {
        var treatmentsString = ""
        // Each ID is followed by a comma, so IDs 3 and 7 become "3,7,".
        booking?.treatmentsIds?.forEach { treatmentsString += "$it," }

        // Formats the booking date as, for example, "2020-05-01 14:30:00".
        val dtf: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
        val date = dtf.print(booking?.date)

        // Uses "-1" as the employee ID when none is selected.
        val req = GetValidateAppointmentReq(
            employeeId = booking?.selectedEmployeeID ?: "-1",
            treatmentsIds = treatmentsString,
            startTime = date,
            siteIdInt = booking?.site?.siteIdInt
        )

        // On success the header shows the number of returned treatments, 0 when the response or
        // its list is null; on error the header keeps its previous text.
        getRelatedTreatmentsUseCase.executeAndThen(
            request = req,
            onSuccess = { resp ->
                relatedTime = resp?.minutesAvailable ?: 0
                getRelatedTreatmentsLive.postValue(LiveResponse.success(resp))
                relatedTreatmentsHeaderLive.postValue(String.format("ANDRE BESTILTE OGSÅ  (%s)", resp?.treatments?.size ?: 0))
            },
            onError = { e ->
                println(e)
                getRelatedTreatmentsLive.postValue(LiveResponse.success(null))
            }
        )
    }

    /**
     * Holds the categories list by reference, which is the same shared instance as the ViewModel's
     * categories field.
     */
    class ProductsWithRecommendations(
        var categories: MutableList<Category> = mutableListOf(),
        var recommendation: Recommendation? = null
    )
}
