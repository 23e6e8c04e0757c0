package no.welralor.fixit.activity

import no.welralor.fixit.FixITCoreApplication

/**
 * Callback action for setting isDCAuthorized, resetting the auth count and reloading the counters.
 */
class AuthSuccessAction(val activity: MainActivity) : (() -> Unit) {
    override fun invoke() {
        FixITCoreApplication.isDCAuthorized = true
        FixITCoreApplication.authCount = 0
        // Flag and count are updated before the counters reload, so the reload sees them.
        activity.getCounters()
    }
}
