/*
 * Keeps the action feed counter in step with the pager by formatting each selected page against
 * the action count, saving the text in the shared reference and showing it.
 */
package no.welralor.fixit.activity

import android.widget.TextView
import kotlin.jvm.internal.Ref
import no.welralor.fixit.R
import no.welralor.fixit.modelnew.Action
import no.welralor.fixit.util.CustomOverflowPagerIndicator

internal class ActionPageSelectedListener(
        private val pattern: Ref.ObjectRef<String>,
        private val mainActivity: MainActivity, private val actions: List<Action>) : CustomOverflowPagerIndicator.PageSelectedListener {

    override fun onPageSelected(page: Int) {
        // page is zero-based, so page 0 of 5 actions formats as 1 and 5.
        pattern.element = mainActivity.getString(R.string.action_feed_pattern, page + 1, actions.size)
        mainActivity.findViewById<TextView>(R.id.actionFeedCounter).text = pattern.element
    }
}
