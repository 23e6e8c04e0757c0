/*
 * Shows recommended treatments for a Booking passed in the "extra booking" extra and lets the user
 * carry the picks into the booking flow. onCreate stores the booking in the view model before
 * building the pager adapter, so the pages receive it, and a floating counter shows how many
 * treatment ids the booking holds. Either button copies the recommendation fragment's selection
 * into the booking through addBooking, then opens TreatmentActivity with that booking. When that
 * flow returns a booking, onActivityResult swaps it in and pushes it and its selections back into
 * the fragment's view model.
 */
package no.welralor.fixit.activity.bookingnew.recomended

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator
import java.io.Serializable
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.bookingnew.recomended.adapters.RecommendedPageAdapter
import no.welralor.fixit.activity.bookingnew.treatments.TreatmentActivity
import no.welralor.fixit.activity.bookingnew.widgets.ExtendedFabLayout
import no.welralor.fixit.databinding.ActivityRecommendedTreatmentContainerBinding
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.GetRecommendedTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetTreatmentsEmployeePriceUseCase
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.util.startCircularReveal

class RecommendedTreatmentActivity : BaseActivity() {

    /**
     * Built on first access, which is the booking assignment in onCreate.
     */
    internal val viewModel: RecommendedTreatmentSectionViewModel by lazy {
        RecommendedTreatmentSectionViewModel(GetRecommendedTreatmentsUseCase(), GetTreatmentsEmployeePriceUseCase())
    }

    /**
     * Null until onCreate finds the view; every use goes through a safe call, so calls made
     * earlier do nothing.
     */
    var extFab: ExtendedFabLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only devices below API 26 are locked to portrait.
        if (Build.VERSION.SDK_INT < 26) {
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
        bind<ActivityRecommendedTreatmentContainerBinding>(R.layout.activity_recommended_treatment_container)
        // A missing extra, or a value that is not a Booking, leaves the booking null, and every
        // later booking edit then silently does nothing.
        viewModel.booking =
            if (intent.hasExtra("extra booking")) intent.getSerializableExtra("extra booking") as? Booking else null

        findViewById<View>(R.id.toolbar).let {
            (it as? Toolbar).initToolbar(
                this,
                true,
                false,
                false,
                false,
                getString(R.string.reccomended_title),
                null
            )?.setNavigationOnClickListener {
                onBackPressed()
            }
        }

        // Must be assigned before initializerViews, because the button listeners are attached
        // through extFab and would be skipped while it is null.
        extFab = findViewById(R.id.extFab)
        initializerViews()

        // The counter starts at 0, and after 400 ms it shows the booking's treatment id count,
        // falling back to 0 when the booking or its list is null.
        extFab?.setQuantity(0)
        Handler().postDelayed({
            extFab?.setQuantity(viewModel.booking?.treatmentsIds?.size ?: 0)

        }, 400)

        val main = findViewById<FrameLayout>(R.id.mainContentHolder)

        main?.startCircularReveal(false)

    }

    /**
     * Does nothing while extFab is still null.
     */
    fun setFabQuantity(value: Int) {
        extFab?.setQuantity(value)
    }


    private fun initializerViews() {
        // The adapter receives the booking as it is now, so the booking must be set before this
        // call.
        val tabsAdapter = RecommendedPageAdapter(this, supportFragmentManager, viewModel.booking)
        findViewById<ViewPager>(R.id.pager).adapter = tabsAdapter
        findViewById<ViewPagerIndicator>(R.id.indicator).setupWithViewPager(findViewById(R.id.pager))
        // Both buttons rewrite the booking and then pass the same booking object to
        // TreatmentActivity, so the next screen sees the fragment's picks.
        extFab?.wideBtn?.setSafeClickListener {
            addBooking(tabsAdapter)
            TreatmentActivity.start(this, viewModel.booking)
        }
        extFab?.fabBtn?.setSafeClickListener {
            println(tabsAdapter.recommendedTreatmentFragment.getSharedRecommendations())

            addBooking(tabsAdapter)
            TreatmentActivity.start(this, viewModel.booking)
        }
    }


    /**
     * Replaces the booking's treatment ids, entities and used recommendations with the fragment's
     * picks. A null treatmentID is stored as an empty string.
     */
    internal fun addBooking(tabsAdapter: RecommendedPageAdapter) {
        // The count is read before the lists are cleared, so it reflects the fragment's current
        // picks. With two picks, ids "a" and null, treatmentsIds becomes ["a", ""].
        val selectedSize = tabsAdapter.recommendedTreatmentFragment.getSharedRecommendations().size
        viewModel.booking?.treatmentsIds?.clear()
        viewModel.booking?.treatmentsEntities?.clear()
        viewModel.booking?.usedTreatmentRecommendations?.clear()

        for (t in tabsAdapter.recommendedTreatmentFragment.getSharedRecommendations()) {
            viewModel.booking?.treatmentsIds?.add(t.treatmentID ?: "")
            viewModel.booking?.treatmentsEntities?.add(t)
            viewModel.booking?.usedTreatmentRecommendations?.add(t)
        }

        val employeeIDLastUses = tabsAdapter.recommendedTreatmentFragment.getRecommendedEntity()?.recommendationData?.employeeId
        // with picked recommendations use the recommending employee, otherwise the customer's favourite one
        if (selectedSize > 0) {
            // A pick with no employee id in the recommendation leaves employeesIds unchanged, and
            // so does no pick with no favourite employee.
            if (employeeIDLastUses != null) {
                viewModel.booking?.employeesIds?.clear()
                viewModel.booking?.employeesIds?.add(employeeIDLastUses)
            }
        } else {
            val favouriteEmployeeID = FixITCoreApplication.currCustomer.favouriteEmployeeID
            if (favouriteEmployeeID != null) {
                viewModel.booking?.employeesIds?.clear()
                viewModel.booking?.employeesIds?.add(favouriteEmployeeID)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the booking request code is handled, and the result code is not checked.
        if (requestCode == BookingFlowNavigator.REQUEST_CODE_BOOKING) {
            val newBooking =
                if (data != null && data.hasExtra("extra booking")) data.getSerializableExtra("extra booking") as? Booking else null

            // update recommendations at suggestation if the user selected other types
            if (newBooking != null) {
                // Changed entities are copied. Unchanged or null entities keep newBooking's own list.
                val newTreatments: List<Treatment>? =
                    if (newBooking.treatmentsEntities != viewModel.booking?.treatmentsEntities) {
                        newBooking.treatmentsEntities?.filterNotNull()
                    } else {
                        null
                    }
                // The returned booking replaces the stored one entirely, and the earlier lists are
                // not merged into it.
                viewModel.booking = newBooking


                if (newTreatments != null) viewModel.booking!!.usedTreatmentRecommendations =
                    newTreatments.toMutableList()
                // The plain cast needs the adapter that initializerViews set on the pager.
                val tabsAdapter =
                    findViewById<ViewPager>(R.id.pager).adapter as RecommendedPageAdapter
                tabsAdapter.recommendedTreatmentFragment.viewModel.booking = viewModel.booking
                // A null usedTreatmentRecommendations list gives an empty selection, and duplicate
                // treatments collapse into one entry in the set.
                tabsAdapter.recommendedTreatmentFragment.viewModel.selectedTreatments =
                    viewModel.booking!!.usedTreatmentRecommendations?.filterNotNull()?.toMutableSet()
                        ?: mutableSetOf()
                viewModel.booking?.treatmentsEntities?.let {
                    tabsAdapter.recommendedTreatmentFragment.updateSelectedTreatments(
                        it.filterNotNull().toMutableSet()
                    )
                }
            }
        }
    }

    companion object {
        /**
         * A null booking is still put under the key, so onCreate reads it back as null, and a null
         * context starts nothing.
         */
        fun start(context: Context?, booking: Booking?) {
            val intent = Intent(context, RecommendedTreatmentActivity::class.java)
            intent.putExtra("extra booking", booking as Serializable?)
            context?.startActivity(intent)
        }
    }
}
