package no.welralor.fixit.activity

import no.welralor.fixit.FixITCoreApplication

/**
 * Callback action for clearing isDCAuthorized.
 */
object DcAuthDenied : (() -> Unit) {
    override fun invoke() {
        // Same effect as DcAuthReset; authCount also stays unchanged.
        FixITCoreApplication.isDCAuthorized = false
    }
}
