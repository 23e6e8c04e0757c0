/*
 * Customer update handler whose success override has an empty body, so a successful update
 * triggers no extra action.
 */
package no.welralor.fixit.activity.bookingnew.summary

import no.welralor.fixit.model.vo.Customer
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler

class UpdateAppointmentCustomerHandler : UpdateCustomerResponseHandler() {
    override fun onSuccess(customer: Customer) {
    }

}
