/*
 * Contract for views that can show and hide a loading indicator.
 */
package no.welralor.fixit.activity.bookingnew.widgets

interface ILoaderUI {
    fun showLoader()
    fun hideLoader()
}
