/*
 * Pager adapter with a single blank-titled page that shows a RecommendedTreatmentFragment for the
 * given booking, and keeps the most recently created fragment in a field.
 */
package no.welralor.fixit.activity.bookingnew.recomended.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import no.welralor.fixit.activity.bookingnew.recomended.RecommendedTreatmentFragment
import no.welralor.fixit.network.entity.Booking

class RecommendedPageAdapter(val context: Context?, fm: FragmentManager, val booking : Booking?) : FragmentPagerAdapter(fm) {

    /**
     * Set by every getItem call, so reading it before the pager has requested a page throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recommendedTreatmentFragment : RecommendedTreatmentFragment

    /**
     * Holds one blank title, so getCount returns 1 and the only valid position is 0.
     */
    private val NAMES = arrayListOf(
        " "
    )


    override fun getItem(position: Int): Fragment {
        recommendedTreatmentFragment = RecommendedTreatmentFragment.newInstance(booking)
        return recommendedTreatmentFragment
    }
    override fun getCount(): Int {
        return NAMES.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return NAMES[position]
    }



}
