/*
 * Logs a Firebase Analytics event named after the action type, with the customer id, the current
 * site id if there is one, an event label and an optional object id.
 */
package no.welralor.fixit.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import no.welralor.fixit.FixITCoreApplication

object analytics {

    fun send(type: ActionAnalyticType, label: String? = FixITCoreApplication.analyticLabel,
             objectId: String? = null
    ) {

        // A null label clears the stored label and sends an empty one. An empty label sends the
        // stored label unchanged. Any other label becomes the new stored label.
        val eventLabel = when {
            label == null -> { FixITCoreApplication.analyticLabel = null; "" }
            label.isEmpty() -> FixITCoreApplication.analyticLabel
            else -> { FixITCoreApplication.analyticLabel = label; label }
        }

        val bundle = Bundle()
        bundle.putString("customer_id", FixITCoreApplication.getCustomerID())

        FixITCoreApplication.currSite?.let {
            bundle.putInt("site_id", it.siteIdInt)
        }

        bundle.putString("event_label", eventLabel)

        objectId?.let {
            bundle.putString("object_id", it)
        }

        FirebaseAnalytics.getInstance(FixITCoreApplication.getApp()).logEvent(type.toString(), bundle)
    }
}
