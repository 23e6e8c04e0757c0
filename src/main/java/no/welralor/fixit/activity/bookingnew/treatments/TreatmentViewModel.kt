/*
 * Holds the state for picking treatments during a booking and publishes it to the UI through
 * LiveData and a bindable loading flag. getData starts a chain of three network calls: sites, then
 * popular treatments, then employee treatments. Each step starts the next from its success
 * callback, so an error at any step ends the chain and no treatment list is posted. The sites step
 * picks out the booking's site and its employees, and the last step merges favourites and
 * recommended prices into one sorted list for treatmentsLive. Clicked treatments build up in a set
 * that is posted again after each click.
 */
package no.welralor.fixit.activity.bookingnew.treatments

import android.content.Context
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.subscribers.DisposableSubscriber
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemView
import no.welralor.fixit.network.LiveResponse
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.GetEmployeeTreatmentsReq
import no.welralor.fixit.network.entity.GetSalonStatusWithChainIdResp
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.GetEmployeeTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetPopularTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetRecommendedTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetSalonStatusWithChainIdUseCase
import no.welralor.fixit.network.usecases.GetSitesUseCase
import no.welralor.fixit.util.executeAndThen

class TreatmentViewModel(private val getEmployeeTreatmentsUseCase: GetEmployeeTreatmentsUseCase,
                         private val getRecommendedTreatmentsUseCase: GetRecommendedTreatmentsUseCase,
                         private val getPopularTreatmentsUseCase: GetPopularTreatmentsUseCase,
                         private val getSitesUseCase: GetSitesUseCase,
                         private val getSalonStatusUseCase: GetSalonStatusWithChainIdUseCase,
                         val context: Context
) : ViewModel() {

    var booking: Booking? = null
    var employee: Employee? = null
    var trietmentsAll : List<TreatmentItemView>? = null
    var employees : List<Employee>? = null
    var preselectedTreatment: Treatment? = null
    val isLoadingBind = ObservableBoolean(false)
    val getSalonStatusLive = MutableLiveData<GetSalonStatusWithChainIdResp>()
    val treatmentsLive = MutableLiveData<LiveResponse<List<TreatmentItemView>>>()
    /**
     * Starts as an empty list, so the merge loop and updateTreatments have a list to work with
     * before the employee response arrives.
     */
    var treatmentsEmployee : List<Treatment>? = ArrayList()
    var treatmentsWithTreatmentIDs : List<Treatment> = ArrayList()
    val employeesLive = MutableLiveData<LiveResponse<Set<Employee>>>()



    /**
     * Its elements are changed in place by the employee-treatments step, which copies prices onto
     * them.
     */
    var treatmentsRecommended: List<Treatment>? = ArrayList()
    var treatmentsPopular: List<Treatment>? = ArrayList()
    var sortedTreatments: List<TreatmentItemView> = ArrayList()


    //output
    val selectedTreatmentsLive: MutableLiveData<LiveResponse<Set<Treatment>>> = MutableLiveData()
    /**
     * The same instance is posted on every click, so observers see one growing set rather than
     * separate snapshots.
     */
    var selectedTreatments: MutableSet<Treatment> = mutableSetOf()
    var focusedTreatments: MutableSet<Treatment> = mutableSetOf()


    /**
     * Disposes every use case so that pending requests do not call back into a cleared model.
     */
    override fun onCleared() {
        getEmployeeTreatmentsUseCase.dispose()
        getRecommendedTreatmentsUseCase.dispose()
        getPopularTreatmentsUseCase.dispose()
        getSitesUseCase.dispose()
        getSalonStatusUseCase.dispose()
        super.onCleared()
    }


    init {
        isLoadingBind.set(false)
    }

    // Loads sites first, then popular treatments, then the employee treatments
    fun getData()
    {
        performgetSitesUseCase()
    }


    fun performGetEmployeeTreatmentsUseCase(siteId : String?) {


        // Set to true before the request and cleared in both callbacks, so the loading indicator
        // cannot stay on after a failure.
        isLoadingBind.set(true)
        getEmployeeTreatmentsUseCase.executeAndThen(

            GetEmployeeTreatmentsReq(
                siteId,
                FixITCoreApplication.customerID

            ),

            onSuccess = { getEmployeeTreatmentsResp ->
                isLoadingBind.set(false)
                getEmployeeTreatmentsResp?.let { employeeTreatments ->

                    this.treatmentsEmployee = employeeTreatments.treatments

                    // Favourites come from the booking's customer and are resolved against the
                    // employee treatments that were just loaded, so they depend on this response.
                    this.treatmentsWithTreatmentIDs = Treatment.treatmentsWithTreatmentIDs(booking?.customer?.favouriteTreatments?.toMutableList(), this.treatmentsEmployee)


                    // For each employee treatment, every recommended treatment with the same
                    // treatmentID gets its employeeIDsWithPrice. The nested loop costs employees ×
                    // recommended comparisons, for example 30 × 5 = 150.
                    this.treatmentsEmployee?.forEach {employeeTreatment ->
                        this.treatmentsRecommended?.forEach {recTreatment ->
                        if (employeeTreatment.treatmentID == recTreatment.treatmentID)
                        {
                            recTreatment.employeeIDsWithPrice = employeeTreatment.employeeIDsWithPrice
                        }}

                    }
                    // Arguments are passed by position as employee, popular, recommended and
                    // favourites, which matches updateTreatments' parameter order.
                    updateTreatments(this.treatmentsEmployee, this.treatmentsPopular, this.treatmentsRecommended, this.treatmentsWithTreatmentIDs)

                }
            },

            onError =  {

                println(it)
                isLoadingBind.set(false) })
    }

    fun performgetSitesUseCase() {

        getSitesUseCase.executeAndThen(

            FixITCoreApplication.chainID,

            onSuccess = {

                it?.let{getSitesResp ->

                    getSitesResp.sites?.forEach {

                        // The fetched site object replaces booking.site. If no site matches,
                        // employees keeps its previous value.
                        if (it.siteID == booking?.site?.siteID)
                        {
                            employees = it.employees?.filterNotNull()
                            booking?.site = it

                        }
                    }
                }

                this@TreatmentViewModel.employees?.let {
                    // Converting to a set drops duplicate employees by equality. The elements are
                    // the same objects as in employees, so isSelected also shows up there.
                    val ms = it.toMutableSet()

                    // The `!!` cannot fail because booking was checked for null in the same
                    // condition.
                    if (booking != null && booking!!.hasEmployees())
                    {
                        ms.forEach {employee ->
                            if (employee.employeeID == booking?.selectedEmployeeID)
                            {
                                employee.isSelected = true
                            }

                        }
                    }
                    // postValue is used so the result can be delivered from whatever thread the
                    // callback runs on.
                    employeesLive.postValue(LiveResponse.success(ms))
                }

                performGetPopularTreatmentsUseCase( booking?.site?.siteID)

            },

            onError =  {

                println(it)


            })
    }

    private fun performGetRecommendedTreatmentsUseCase() {

        isLoadingBind.set(true)
        getRecommendedTreatmentsUseCase.executeAndThen(
            booking?.site?.siteID,
            onSuccess = { getRecommendedTreatmentsResp ->
                isLoadingBind.set(false)
                getRecommendedTreatmentsResp?.let { treatments ->

                    this@TreatmentViewModel.treatmentsRecommended = treatments.recommendedTreatments
                    // Every recommended treatment is flagged to show its category.
                    this@TreatmentViewModel.treatmentsRecommended?.forEach { treatment -> treatment.isShowCategory = true }

                }
            },

            onError =  {

                println(it)
                isLoadingBind.set(false) })
    }

    private fun performGetPopularTreatmentsUseCase(siteId : String?) {

        isLoadingBind.set(true)
        getPopularTreatmentsUseCase.executeAndThen(

            siteId,
            onSuccess = { getPopularTreatmentsResp ->
                isLoadingBind.set(false)
                getPopularTreatmentsResp?.let { treatments ->

                    this@TreatmentViewModel.treatmentsPopular = treatments.treatments

                }


                performGetEmployeeTreatmentsUseCase( booking?.site?.siteID)
            },

            onError =  {

                println(it)
                isLoadingBind.set(false) })
    }

    fun performGetSalonStatusUseCase(chainId: String) {
        // Only non-null responses reach getSalonStatusLive. onComplete and onError do nothing.
        getSalonStatusUseCase.execute(object : DisposableSubscriber<GetSalonStatusWithChainIdResp>() {

            override fun onNext(t: GetSalonStatusWithChainIdResp?) {
                t?.let { getSalonStatusLive.postValue(t) }
            }

            override fun onComplete() {

            }

            override fun onError(t: Throwable?) {

            }
        }, chainId)
    }

    fun updateTreatments(
        employeeTreatments: List<Treatment>? = null, popularTreatments: List<Treatment>? = null, recommendedTreatments: List<Treatment>? = null,
        favTreatments : List<Treatment>? = null ) {

        // A null result from sortTreatments becomes an empty list, so observers always receive a
        // non-null list.
        sortedTreatments =
            Treatment.sortTreatments(employeeTreatments, favTreatments, popularTreatments, recommendedTreatments, booking?.site?.extraTextTreatments ) ?: ArrayList()

        treatmentsLive.postValue(LiveResponse.success(sortedTreatments))

    }


    fun onTreatmentClick( treatmentItemView: TreatmentItemView, item: Treatment, position: Int, itemView: View )
    {

        // Because this is a set, clicking the same treatment twice adds it once, as judged by
        // Treatment equality. Nothing here removes items.
        selectedTreatments.add(item)
        selectedTreatmentsLive.postValue(LiveResponse.success(selectedTreatments))

    }





}
