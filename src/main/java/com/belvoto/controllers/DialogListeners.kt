/*
 * Callbacks a dialog uses to report an error choice with an optional new phone number, a date or a
 * time.
 */
package com.belvoto.controllers

interface DialogListeners {
    fun onErrorNumberDialogClick(errorType: Int, newPhoneNumber: String?)

    fun dateChosen(year: Int, month: Int, day: Int)

    fun timeChosen(hourOfDay: Int, minute: Int)
}
