/*
 * Shows recommended treatments for a booking under one expandable header and tracks which ones the
 * user has selected, mirroring the count on the hosting activity's extended FAB. initViews reads
 * the Booking from the arguments, sets up the adapter, observes the view model's live data and
 * starts the fetch. bindRecommended then builds the header with its sub-items and preselects
 * treatments already in the booking. Item clicks arrive in onTreatmentClick, which edits
 * viewModel.selectedTreatments; notifyAdapters then copies that set back onto each treatment's
 * isSelected flag and redraws the list.
 */
package no.welralor.fixit.activity.bookingnew.recomended

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

import java.util.UUID

import kotlinx.android.synthetic.main.fragment_recommended_treatment.view.recycler

import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseFragment
import no.welralor.fixit.activity.bookingnew.recomended.adapters.TreatmentRecommendedExpandableHeader
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentExpandableHeader
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemListener
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItem
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItemData
import no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter.ExpandAdapter
import no.welralor.fixit.databinding.FragmentRecommendedTreatmentBinding
import no.welralor.fixit.network.LiveResponseStatus
import no.welralor.fixit.network.entity.BaseResponse
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.GetRecommendedTreatmentsResp
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.GetRecommendedTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetTreatmentsEmployeePriceUseCase
import no.welralor.fixit.util.observeExt
import no.welralor.fixit.util.CircleAnimationUtil

class RecommendedTreatmentFragment :
    BaseFragment(),
    TreatmentItemListener,
    FragmentShareRecommendations {


    /**
     * True from the start to the end of the fly-to-FAB animation started in onTreatmentClick.
     */
    var isAnimationPlaying: Boolean = false
    /**
     * A new instance is created for every selection, so each click animates its own item view.
     */
    var anim: CircleAnimationUtil = CircleAnimationUtil()

    /**
     * Delays the FAB refresh after a deselection; only one refresh is ever pending, because
     * callbacks are cleared before each post.
     */
    var handlerAnimationStop = Handler()

    override fun getRecommendedEntity(): GetRecommendedTreatmentsResp? = viewModel.recommended

    /**
     * Returns the live set, but a deselection replaces viewModel.selectedTreatments with a new
     * set, so a reference taken earlier stops reflecting later changes.
     */
    override fun getSharedRecommendations(): MutableSet<Treatment> = viewModel.selectedTreatments

    /**
     * Lazy, so the view model and its use cases are created once, on first access.
     */
    val viewModel: RecommendedTreatmentSectionViewModel by lazy {
        RecommendedTreatmentSectionViewModel(
            getRecommendedTreatmentsUseCase = GetRecommendedTreatmentsUseCase(),
            getTreatmentsEmployeePriceUseCase = GetTreatmentsEmployeePriceUseCase()
        )
    }

    /**
     * On selection the treatment is added at once, but the FAB count and the list refresh wait
     * until the animation ends. On deselection both happen immediately, and another count update
     * and reset check follows 400 ms later.
     */
    override fun onTreatmentClick(currentTreatment: Treatment, position: Int, itemView: View,
                                  header: TreatmentExpandableHeader?) {
        val activity = activity as? RecommendedTreatmentActivity
        val extFab = activity?.extFab
        if (currentTreatment.isSelected) {
            viewModel.selectedTreatments.add(currentTreatment)

            anim = CircleAnimationUtil()
            // Requires the fragment to be attached to a RecommendedTreatmentActivity with an
            // extFab; otherwise these !! calls throw NullPointerException.
            anim.attachActivity(this.activity!!)
            anim.setDestView(extFab?.fabBtn!!)
            anim.setTargetView(itemView)
            anim.setAnimationListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isAnimationPlaying = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    extFab?.setQuantity(viewModel.selectedTreatments.size)
                    notifyAdapters()
                    isAnimationPlaying = false
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            anim.startAnimation()
        } else {
            // Matches by treatmentID, not by identity, so another Treatment object with the same
            // ID is removed too; with {A(id1), B(id2)}, deselecting id1 leaves {B}.
            viewModel.selectedTreatments = viewModel.selectedTreatments
                .filter { treatment -> treatment.treatmentID != currentTreatment.treatmentID }.toMutableSet()
            // Quick deselections collapse into a single refresh, 400 ms after the last one.
            handlerAnimationStop.removeCallbacksAndMessages(null)
            handlerAnimationStop.postDelayed({
                updatedFabItemsQty()
            }, 400)
            extFab?.setQuantity(viewModel.selectedTreatments.size)
            notifyAdapters()
        }
    }

    /**
     * Re-reads the current activity because it runs delayed, and calls reset on the FAB once the
     * selection is empty.
     */
    private fun updatedFabItemsQty() {
        val activity = activity as? RecommendedTreatmentActivity
        val extFab = activity?.extFab
        extFab?.setQuantity(viewModel.selectedTreatments.size)
        if (viewModel.selectedTreatments.size < 1) extFab?.reset()
    }

    /**
     * Only clears selection on sub-items whose treatment ID is missing from the given set; it
     * never marks present items as selected. The FAB count is refreshed once for each item it
     * clears.
     */
    fun updateSelectedTreatments(treatmentsEntities: MutableSet<Treatment>) {
        val treatmentEntitiesId = treatmentsEntities.map { treatment -> treatment.treatmentID }
        adapter.currentItems.forEach {
            if (it is TreatmentSubItem) {
                if (!treatmentEntitiesId.contains(it.data.data.treatmentID)) {
                    it.data.data.isSelected = false
                    updatedFabItemsQty()
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Backing list handed to the adapter; bindRecommended clears and refills it on every
     * successful response.
     */
    private val items: ArrayList<AbstractFlexibleItem<*>> = ArrayList()
    val adapter = ExpandAdapter(items, this)

    /**
     * First clears every treatment under each TreatmentExpandableHeader, then selects those whose
     * ID matches any selected entity, so stale flags cannot survive. The cost is treatments times
     * selections.
     */
    fun notifyAdapters() {
        adapter.currentItems.forEach { item ->
            if (item is TreatmentExpandableHeader) {
                item.item.treatments?.forEach { treatment ->
                    treatment.isSelected = false;
                    viewModel.selectedTreatments.forEach { selectedTreatmentEntity ->
                        if (treatment.treatmentID == selectedTreatmentEntity.treatmentID) {
                            treatment.isSelected = true
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val contentViewBinding =
            bind<FragmentRecommendedTreatmentBinding>(
                R.layout.fragment_recommended_treatment,
                container
            )
        // The layout binds to the same lazily created view model that the rest of the fragment
        // uses.
        contentViewBinding.viewModel = viewModel
        initViews(contentViewBinding.root)
        return contentViewBinding.root
    }

    private fun initViews(root: View) {
        this.root = root
        // Headers start expanded and stay expanded when another header expands, and no expand
        // scrolling or item-count animation limit applies.
        adapter.addListener(this)
        adapter.expandItemsAtStartUp()
            .setAutoCollapseOnExpand(false)
            .setAutoScrollOnExpand(false)
            .setAnimateToLimit(Int.MAX_VALUE)
        val layoutManager = SmoothScrollLinearLayoutManager(context)
        root.recycler.layoutManager = layoutManager
        root.recycler.adapter = adapter
        root.recycler.itemAnimator = DefaultItemAnimator()
        adapter.setLongPressDragEnabled(false).setHandleDragEnabled(false)

        // Only non-null emissions are forwarded to bindRecommended.
        observeExt(viewModel.treatmentsRecommendedLive, this) {
            when {
                it != null -> {
                    bindRecommended(
                        status = it.status,
                        data = it.data,
                        error = it.error
                    )
                }
            }
        }

        // Set by newInstance; null if the argument is absent or not a Booking, in which case a
        // null site ID is sent to the fetch.
        val someCircularDataModel: Booking? =
            arguments?.getSerializable(
                EXTRA_BOOKING) as? Booking

        val someCircularsSiteId = someCircularDataModel?.site?.siteID

        // Must be assigned before the fetch, because bindRecommended reads viewModel.booking to
        // preselect treatments.
        viewModel.booking = someCircularDataModel

        viewModel.performGetRecommendedTreatmentsUseCase(someCircularsSiteId)
    }

    private fun bindRecommended(status: LiveResponseStatus,
                                data: GetRecommendedTreatmentsResp?,
                                error: BaseResponse?) {
        // Only SUCCESS changes the list; every other status leaves the current items as they are.
        when (status) {
            LiveResponseStatus.SUCCESS -> {
                // Cleared first so that a repeated success does not add a second header.
                items.clear()
                data?.let {
                    // The fixed ID "1" works because each response yields exactly one header.
                    val headerItem = TreatmentRecommendedExpandableHeader(
                        "1",
                        it.recommendationData,
                        this)
                    it.recommendedTreatments?.forEach { treatment ->
                        //  preselect treatments already in the booking
                        treatment.notBookable = false
                        treatment.isShowCategory = true
                        // For example, if the booking holds IDs [t1, t3] and the response returns
                        // t1 and t2, only t1 is selected and added to the shared set.
                        treatment.isSelected =
                            viewModel.booking?.treatmentsIds?.contains(treatment.treatmentID) ?: false
                        if (treatment.isSelected) {
                            viewModel.selectedTreatments.add(treatment)
                        }
                        val treatmentData = TreatmentSubItemData(
                                treatment,
                                data.recommendationData?.employeeId,
                                null
                        )
                        // A treatment without an ID gets a random UUID, so the sub-item still has
                        // an ID.
                        val treatmentSubItem = TreatmentSubItem(
                                treatment.treatmentID ?: UUID.randomUUID().toString(),
                                treatmentData,
                                this)

                        treatmentSubItem.header = headerItem
                        headerItem.addSubItem(treatmentSubItem)
                    }
                    items.add(headerItem)
                }

                // Replaces the adapter's data with the rebuilt list without animating the change.
                adapter.updateDataSet(items, false)
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Stores the booking as a Serializable under EXTRA_BOOKING; initViews reads it back from
         * the arguments.
         */
        fun newInstance(booking: Booking?): RecommendedTreatmentFragment {
            val fragment = RecommendedTreatmentFragment()
            val extras = Bundle()
            extras.putSerializable(EXTRA_BOOKING, booking)
            fragment.arguments = extras
            return fragment
        }

        /**
         * Argument key shared by newInstance and initViews.
         */
        const val EXTRA_BOOKING = "extra booking"
    }
}
