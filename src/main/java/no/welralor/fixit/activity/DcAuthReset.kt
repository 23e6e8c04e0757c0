package no.welralor.fixit.activity

import no.welralor.fixit.FixITCoreApplication

/**
 * Callback action for resetting isDCAuthorized.
 */
object DcAuthReset : (() -> Unit) {
    override fun invoke() {
        // authCount is left unchanged, unlike AuthSuccessAction, which zeroes it.
        FixITCoreApplication.isDCAuthorized = false
    }
}
