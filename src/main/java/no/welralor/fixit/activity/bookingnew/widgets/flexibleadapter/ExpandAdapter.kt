/*
 * Extends FlexibleAdapter for lists of mixed IFlexible items, passing the item list, listener
 * object and a true flag straight to the base constructor. updateDataSet and isEmpty add nothing
 * beyond the base class. A private handler callback changes which message codes report as
 * consumed.
 */
package no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter

import android.os.Message
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class ExpandAdapter(items: List<IFlexible<*>>, listeners: Any?) : FlexibleAdapter<IFlexible<*>?>(
    items, listeners,
    true
) {


    override fun updateDataSet(items: List<IFlexible<*>?>?, animate: Boolean) {
        super.updateDataSet(items, animate)


    }


    override fun isEmpty(): Boolean {

        return super.isEmpty()

    }

    private inner class MyHandlerCallback : HandlerCallback() {
        override fun handleMessage(message: Message): Boolean {
            // The base handler runs first for every message, so its work still happens even for
            // codes reported below as not consumed.
            var consumed = super.handleMessage(message)
            // Messages 1, 2, 3 and 8 keep the base result, 10 and 11 are always handled, the rest never
            when (message.what) {
                1, 2, 3, 8 -> {
                }
                10, 11 -> consumed = true
                else -> consumed = false
            }
            return consumed
        }
    }

    companion object {
        private val TAG = ExpandAdapter::class.java.simpleName
    }
}
