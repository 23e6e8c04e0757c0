package no.welralor.fixit.activity

import android.view.View

/**
 * Switches to chain 0 when invoked with a view.
 */
class ViewSwitchChainZero(val activity: MainActivity) : ((View?)->Unit) {
    override fun invoke(view: View?) {
        // The view is ignored; any view, even null, triggers the switch.
        activity.switchChain(0)
    }
}
