/*
 * Supplies the three gift-card fragments and their tab titles to the ViewPager. The page count and
 * titles both come from NAMES, so that list must stay the same length as the cases handled in
 * getItem.
 */
package no.welralor.fixit.activity.giftcard

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import no.welralor.fixit.R

class TabsAdapter(val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val NAMES: java.util.ArrayList<Int> = arrayListOf(
            R.string.tab1,
            R.string.tab2,
            R.string.tab3)

    /**
     * Builds a new fragment for each position; any position outside 0–2 gets an empty Fragment.
     */
    override fun getItem(i: Int): Fragment {
        println("frag n = $i")
        when (i) {
            0->{
                return FragmentGCBuy()
            }
            1->{
                return FragmentGCSent()
            }
            2->{
                return FragmentGCReceived()
            }
            else->{
                return Fragment()
            }
        }
    }

    override fun getCount(): Int {
        return NAMES.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Positions index NAMES directly, so they must lie within 0–2.
        return context.getString(NAMES[position])

    }


}
