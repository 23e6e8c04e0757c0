/*
 * Declares a file-private extension on ViewUtils.Companion that takes a Throwable and does nothing
 * with it.
 */
package no.welralor.fixit.activity.giftcard

import com.belvoto.utils.ViewUtils

private fun ViewUtils.Companion.onErrorRx(it: Throwable) {

}
